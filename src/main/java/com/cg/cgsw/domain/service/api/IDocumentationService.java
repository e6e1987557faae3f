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
    boolean saveDocumentation(DtoDocumentation documentation, Collection<EDmpModule> invalidModules,
        boolean updateKvConnect, boolean skipBeforeAndAfterImportStuff);

    /**
     * Looks up by documentation guid; the overload below looks up by patient guid and module.
     */
    DtoDocumentation getDocumentation(String documentationGuid);

    DtoDocumentation getDocumentation(String patientGuid, EDmpModule module);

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
     * Builds a new documentation for a module and patient from the given module versions; the
     * overload below uses an AIS patient id and old data instead.
     */
    DtoDocumentation createDocumentation(String module, String patientId, Collection<DmpModul> moduleVersions);

    // Dispatch list operations
    DtoDocumentationDispatch[] getDispatchList();

    /**
     * Overload of getDispatchList that takes a value limiting which dispatches are shown.
     */
    DtoDocumentationDispatch[] getDispatchList(String newestShowDispatch);

    DtoDispatch[] getKvConnectDispatchList();

    DtoDispatch[] getAllKimDispatches();

    /**
     * Records when a received KV-Connect mail was read.
     */
    void setKvConnectReadTime(DtoKvConnectMailReceived receivedMail);

    // Documentation number operations
    DtoSystemCaseNumber getNumberTemplate();

    /**
     * The three flags choose external, generated or automatic case numbers and are saved together
     * with the template values.
     */
    boolean updateCaseNumberTemplate(String[] inputValues, boolean externalCaseNumber, boolean useNumberGenerator, boolean automaticCaseNumber);

    String[] showCaseNumber(String[] inputArray);

    DtoDocumentation createDocumentation(String aisPatientId, String module, HashMap<Integer, DtoDocumentationModul> moduleList,
        DtoDocumentationOldData documentationOldData);

    ECreateDocumentation[] checkForFistDocumentation(String aisId);

    /**
     * maxSizeOfCaseNumber limits the length of the generated number.
     */
    String createDmpCaseNumber(String aisId, int maxSizeOfCaseNumber);

    /**
     * A case number is checked against a given insurance, so the same number can be valid for one
     * insurance and not another.
     */
    boolean checkDmpCaseNumber(String dmpCaseNumber, String insurance);

    // Traffic operations
    boolean saveXmlExportFile(String documentationGuid, EDmpModule module, final File finalFile);

    /**
     * Sets the dispatch date through the XML protocol guid, not the documentation guid.
     */
    boolean setDispatchDate(String xmlProtocolGuid, EDmpModule module);

    /**
     * Copies the stored export into copiedFile; cdInsert marks a copy meant for CD.
     */
    boolean getXmlExportFile(String documentationGuid, EDmpModule module, File copiedFile, boolean cdInsert);

    Date[] getSendingList(String patientGuid, String module);

    /**
     * Links a dispatch protocol to the patient, practice BSNR and module.
     */
    boolean insertDispatchList(DtoDocumentationDispatchProtocol protocol, String patientGuid, String patientBSNR, String module);

    void saveKvConnectModule(String titlepage, EDmpModule module);

    void updateProtocolAttachments(DtoDocumentationDispatchProtocol protocol);

    // Generate physician xml
    boolean generateKbvXml(String protocol, EDmpModule module, String existingXmlPath, String documentID);

    /**
     * Overloads differ only in the optional documentID and, in the KeepBSNR variant, in keeping
     * the BSNR unchanged.
     */
    boolean generateKbvXml(String protocol, EDmpModule module, String existingXmlPath);
    
    boolean generateKbvXmlKeepBSNR(String protocol, EDmpModule module, String existingXmlPath);

    /**
     * Builds one multimorbid XML from several protocols under one document id.
     */
    void generateKbvMultimorbidXml(String[] protocol, String documentID, String path);

    boolean generateAccompanyingLetterXml(String protocol, String disease, String path, String doctorGuid, String insuranceIk,
        String laufendeNr, String laNumber);

    // Delete operations
    boolean deleteDocumentation(String documentationGuid, EDmpModule module);

    /**
     * Records a print time; getPrintDate and getPrintTime read it back per patient and module.
     */
    boolean setDocumentationPrintTime(String documentationGuid, EDmpModule module);

    String getPrintDate(String patientGuid, EDmpModule module);

    String getPrintTime(String patientGuid, EDmpModule module);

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
    boolean createDummyDocumentation(String patientGuid, EDmpModuleType dmpModuleType) throws DalException;

    /**
     * 
     * @param documentationGuid
     *            is a guid
     * @return the documentation (with modules and meta data) for the given documentation guid. Also returns invisible XML modules.
     */
    DtoDocumentation getDocumentationIncludingInvisible(String documentationGuid);

    /**
     * Like getDocumentation by patient and module, but also returns invisible modules.
     */
    DtoDocumentation getDocumentationIncludingInvisible(String patientGuid, EDmpModule dmpModule);

    Collection<EnrolledModule> getEnrolledModules(String patientGuid);

    /**
     * Sets the enrolled modules for a patient to the given collection.
     */
    void enrollModules(String patientGuid, Collection<EnrolledModule> enrolledModules);

    boolean saveQuestionnaire(String documentationGuid, EDmpModule module, QuestionnaireData questionnaireData);

    QuestionnaireData getQuestionnaire(String documentationGuid);

    /**
     * Returns the XML blob consistency problems found for one documentation.
     */
    List<DtoXmlBlobConsistencyEntry> getXmlBlobConsistencyProblems(String documentationGuid);
}
