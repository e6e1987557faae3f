package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationOldData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCaseNumber;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Documentation lifecycle: creation, saving, XML generation, dispatch, case numbers and deletion.
 */
public interface IDocumentationService {
    // Documentation Crud Operation
    boolean saveDocumentation(DtoDocumentation documentation, Collection<EDmpModule> modules,
        boolean create, boolean delete);

    /**
     * Looks up by documentation number; the overload below looks up by number and module.
     */
    DtoDocumentation getDocumentation(String number);

    DtoDocumentation getDocumentation(String number, EDmpModule module);

    /**
     * Regenerates the stored XML for every documentation and returns a count; file access may
     * throw IOException.
     */
    int generateAndSaveDocumentationXmlForAllDocumentations() throws IOException;

    /**
     * Same as above, but across all organizations rather than only the current one.
     */
    int generateAndSaveDocumentationXmlForAllDocumentationsForAllOrganizations() throws IOException;

    DtoDocumentationList[] getListOfNotSendDocumentations();

    /**
     * Covers all organizations, unlike getListOfNotSendDocumentations.
     */
    DtoDocumentationList[] getListOfNotSendDocumentationsForAllOrganizations();

    /**
     * Takes the state after and before an edit, in that order, so the version can be decided from
     * the difference between them.
     */
    boolean incrementVersion(DtoDocumentation documentationAfter, DtoDocumentation documentationBefore);

    /**
     * Builds a new documentation for a patient and LANR from the given modules; the
     * overload below takes the modules as a map and old data instead.
     */
    DtoDocumentation createDocumentation(String patientid, String lanr, Collection<DmpModul> modules);

    // Dispatch list operations
    DtoDocumentationDispatch[] getDispatchList();

    /**
     * Overload of getDispatchList that shows only the dispatches of the patient.
     */
    DtoDocumentationDispatch[] getDispatchList(String patient);

    DtoDispatch[] getKvConnectDispatchList();

    DtoDispatch[] getAllKimDispatches();

    /**
     * Records when a received KV-Connect mail was read.
     */
    void setKvConnectReadTime(DtoKvConnectMailReceived receivedMail);

    // Documentation number operations
    DtoSystemCaseNumber getNumberTemplate();

    /**
     * create and delete choose whether the template blocks are saved or removed; reset starts the
     * case number counter again.
     */
    boolean updateCaseNumberTemplate(String[] blocks, boolean create, boolean delete, boolean reset);

    String[] showCaseNumber(String[] blocks);

    DtoDocumentation createDocumentation(String patientid, String lanr, HashMap<Integer, DtoDocumentationModul> modules,
        DtoDocumentationOldData documentationOldData);

    ECreateDocumentation[] checkForFistDocumentation(String patientId);

    /**
     * dmpModul is the number of the module the case number is made for.
     */
    String createDmpCaseNumber(String patientId, int dmpModul);

    /**
     * A case number is checked against a given patient, so the same number can be valid for one
     * patient and not another.
     */
    boolean checkDmpCaseNumber(String dmpCaseNumber, String patientId);

    // Traffic operations
    boolean saveXmlExportFile(String documentId, EDmpModule module, final File exportFile);

    /**
     * Sets the dispatch date of the documentation's module.
     */
    boolean setDispatchDate(String documentId, EDmpModule module);

    /**
     * Copies the stored export into exportFile; toShow marks a copy meant to be shown.
     */
    boolean getXmlExportFile(String documentId, EDmpModule module, File exportFile, boolean toShow);

    Date[] getSendingList(String datefrom, String dateto);

    /**
     * Links a dispatch protocol to the KV-Connect message id, KIM message id and KIM package name.
     */
    boolean insertDispatchList(DtoDocumentationDispatchProtocol protocol, String kvConnectMessageId, String kimMessageId, String kimPackageName);

    void saveKvConnectModule(String messageId, EDmpModule module);

    void updateProtocolAttachments(DtoDocumentationDispatchProtocol protocol);

    // Generate physician xml
    boolean generateKbvXml(String fileName, EDmpModule module, String documentId, String xsl);

    /**
     * Overloads differ only in the optional xsl and, in the KeepBSNR variant, in keeping
     * the BSNR unchanged.
     */
    boolean generateKbvXml(String fileName, EDmpModule module, String documentId);
    
    boolean generateKbvXmlKeepBSNR(String fileName, EDmpModule module, String documentId);

    /**
     * Builds one multimorbid XML at path from several XML files with the style sheet xsl.
     */
    void generateKbvMultimorbidXml(String[] xmlPaths, String xsl, String path);

    boolean generateAccompanyingLetterXml(String fileName, String createDate, String fromDate, String uptoDate, String dmpModul,
        String xkmFileName, String ikNumber);

    // Delete operations
    boolean deleteDocumentation(String doc, EDmpModule module);

    /**
     * Records a print time; getPrintDate and getPrintTime read it back per documentation and module.
     */
    boolean setDocumentationPrintTime(String documentationId, EDmpModule module);

    String getPrintDate(String documentationId, EDmpModule module);

    String getPrintTime(String documentationId, EDmpModule module);

    String generateNewDocId();

    /**
     * Hides one module of a documentation; the documentation passed must include its invisible
     * modules.
     */
    void setModuleInvisible(DtoDocumentation currentDocumentationIncludingInvisible, EDmpModule dmpModule);

    /**
     * Creates a placeholder documentation for a patient and module type; database errors surface
     * as DalException.
     */
    boolean createDummyDocumentation(String patientId, EDmpModuleType dmpModuleType) throws DalException;

    /**
     * 
     * @param documentNumber
     *            is a document number
     * @return the documentation (with modules and meta data) for the given document number. Also returns invisible XML modules.
     */
    DtoDocumentation getDocumentationIncludingInvisible(String documentNumber);

    /**
     * Like getDocumentation by number and module, but also returns invisible modules.
     */
    DtoDocumentation getDocumentationIncludingInvisible(String documentNumber, EDmpModule dmpModule);

    Collection<EnrolledModule> getEnrolledModules(String patientId);

    /**
     * Sets the enrolled modules for a patient to the given collection.
     */
    void enrollModules(String patientId, Collection<EnrolledModule> enrolledModules);

    boolean saveQuestionnaire(String documentNumber, EDmpModule module, QuestionnaireData questionnaireData);

    QuestionnaireData getQuestionnaire(String documentId);

    /**
     * Returns the XML blob consistency problems found for the practice with the BSNR.
     */
    List<DtoXmlBlobConsistencyEntry> getXmlBlobConsistencyProblems(String bsnr);
}
