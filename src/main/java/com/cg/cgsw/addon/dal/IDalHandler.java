/*
 * Declares the program's data-access operations, each name prefixed with the area it belongs to.
 * The areas run from assistant data and dispatch mail through documentations, doctors, patients,
 * practices and system settings to users and workstation settings. Results come back as booleans,
 * DTOs, arrays, collections, maps or files. Some methods add throws clauses such as DalException,
 * IOException, SQLException, DaoException or KIMUnkownMessageIdException. DalUnrelatedQueries and
 * DalWorkstation in this package define methods with the same names and parameter lists as most of
 * the DalUnrelatedQueries_ entries and all of the WorkstationDal_ entries.
 */
package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationBdt;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationOldData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationRegistrationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationShort;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCaseNumber;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMReceipt;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.utilities.exception.KIMUnkownMessageIdException;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvisible;
import com.cg.cgsw.dmp.objectcollection.dto.DtoActivationCode;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBurner;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvModulVersion;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCardReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTimerTreatmentModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserDuplicate;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserProfile;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiInsuranceFund;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPatientData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeKv;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoInsuranceHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientAfterJoin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientForSearch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSerialLetter;
import com.cg.cgsw.dmp.objectcollection.entities.Patient;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * The data access of the program; the prefix of each method names its area.
 */
public interface IDalHandler {
    // ---- AssistDal ----
    boolean AssistDal_addData(String id, String key, String value, String module);

    boolean AssistDal_deleteData(String id, String key);

    /**
     * getData takes only a key, while adding, updating and deleting also take an id. addData and
     * updateData share the same four parameters.
     */
    String AssistDal_getData(String key);

    boolean AssistDal_updateData(String id, String key, String value, String module);

    // ---- DalUnrelatedQueries ----
    DtoHealthPass DalUnrelatedQueries_addHealthPassData(DtoHealthPass healthpass);

    /**
     * The DalUnrelatedQueries method of this signature matches the first argument against the
     * SCOPE column, whatever it holds. It returns false for a null first argument without a query,
     * and true for an existing row even when that row's value is null.
     */
    boolean DalUnrelatedQueries_doesUnrelatedEntryExist(String bsnr, EUnrelatedType data);

    /**
     * DalUnrelatedQueries' method reads the "*" scope. It returns Integer, DateTime, String or
     * null according to the stored tag, so callers must check or cast the Object.
     */
    Object DalUnrelatedQueries_getUnrelatedData(EUnrelatedType type);

    /**
     * Same lookup for a given scope. Example: a value saved with saveUnrelatedDataNew(scope, type,
     * dt) comes back here as a DateTime.
     */
    Object DalUnrelatedQueries_getUnrelatedData(String mac, EUnrelatedType type);

    /**
     * DalUnrelatedQueries' method deletes every stored row for the pass's patient and year. It
     * then inserts one row for each non-null String field of each present page, so fields of other
     * types are not kept.
     */
    boolean DalUnrelatedQueries_saveHealthpass(DtoHealthPass healthpass);

    /**
     * DalUnrelatedQueries' method stores under "*" and tags the value INT, DATETIME or STRING from
     * its runtime class. Any other class is stored as its toString() text and read back as a
     * String.
     */
    boolean DalUnrelatedQueries_saveUnrelatedData(EUnrelatedType type, Object data);

    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, int data);

    /**
     * With these three overloads, a bare null third argument matches both the String and the
     * DateTime form and does not compile, so callers must cast it. An Integer argument selects the
     * int form through unboxing.
     */
    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, String data);

    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, DateTime data);

    /**
     * DalUnrelatedQueries' method uses the first argument as the scope, just as the MAC overload
     * does, so both write the same row for the same scope and type.
     */
    boolean DalUnrelatedQueries_saveUnrelatedDataNew(String bsnr, EUnrelatedType type, DateTime data);

    // ---- DatabaseDal ----
    void DatabaseDal_update(String mac) throws DalException, IOException;

    // ---- Dispatch ----
    boolean Dispatch_checkIfNew(DtoKvConnectMail mail);

    List<DtoKIMMailReceived> Dispatch_getAllKimMail();

    List<DtoKvConnectMailReceived> Dispatch_getAllMail();

    boolean Dispatch_hasOpenKIMDispatches();

    boolean Dispatch_saveKIMCallback(DtoKIMCallback dtoKIMCallback);

    /**
     * The only Dispatch_ method with a throws clause; it declares KIMUnkownMessageIdException
     * besides its boolean result.
     */
    boolean Dispatch_saveKIMReceipt(KIMReceipt receipt) throws KIMUnkownMessageIdException;

    boolean Dispatch_saveKIMSendRequest(DtoKIMSendRequest dtoKimSendRequest);

    boolean Dispatch_saveMailRecvieved(DtoKvConnectMailReceived mail, String receivedMessageId);

    boolean Dispatch_saveMailSend(DtoKvConnectMail mail);

    boolean Dispatch_setKimAcknowledgementStatus(String kimId, String acknowledgementStatus, DateTime readTime);

    /**
     * Keyed by messageID, while setKimAcknowledgementStatus takes a kimId; both take the read time
     * as a DateTime.
     */
    boolean Dispatch_setKimReceiptReadTime(String messageID, DateTime readTime);

    /**
     * The only Dispatch_ method returning void, so callers receive no success flag. It takes the
     * whole received-mail DTO rather than an id and a time.
     */
    void Dispatch_setKvConnectReadTime(DtoKvConnectMailReceived mailReceived);

    boolean Dispatch_updateKIMCallbackDataVital(DtoKIMCallback dtoKIMCallback);

    // ---- DispatchDal ----
    int DispatchDal_getDocDispatchKimCount(boolean countErrors);

    /**
     * Same shape as DispatchDal_getDocDispatchKimCount: a countErrors flag in, an int out.
     */
    int DispatchDal_getDocDispatchKVConnectCount(boolean countErrors);

    List<DtoKIMMailReceived> DispatchDal_getMailsFromKIMMessageId(String kimMessageId, boolean readReceipt);

    /**
     * Batch form that takes a Set of ids and returns a Map from String to mail lists. Unlike the
     * single-id KIM lookup, it has no readReceipt flag.
     */
    Map<String, List<DtoKIMMailReceived>> DispatchDal_getMailsFromKIMMessageIds(Set<String> messageIds);

    List<DtoKvConnectMailReceived> DispatchDal_getMailsFromKvConnectMessageId(String kvConnectMessageId);

    /**
     * Same batch shape as the KIM form: a Set of ids in, a Map from String to lists out.
     */
    Map<String, List<DtoKvConnectMailReceived>> DispatchDal_getMailsFromKvConnectMessageIds(Set<String> messageIds);

    // ---- DocumentationDal ----
    ECreateDocumentation[] DocumentationDal_checkFirstDocumentation(String patientId);

    DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules);

    /**
     * Adds a DtoDocumentationOldData to the patient id, lanr and module map of the three-argument
     * form.
     */
    DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules, DtoDocumentationOldData oldData);

    /**
     * Declares DalException besides its boolean result.
     */
    boolean DocumentationDal_createDummyDocumentation(String patientId, EDmpModuleType dmpModul) throws DalException;

    boolean DocumentationDal_deleteDocumentation(String doc, EDmpModule module);

    void DocumentationDal_enrollModules(String patientId, Collection<EnrolledModule> modules);

    String DocumentationDal_getDateOfFirstDocumentation();

    DtoDocumentationDispatch[] DocumentationDal_getDispatchList();

    DtoDocumentationDispatch[] DocumentationDal_getDispatchList(String patient);

    /**
     * Takes the same parameters as getDispatchProtokoll and getDispatchTransportLetter. Only
     * getDispatchProtokoll returns a boolean; this method and the transport-letter one return
     * void.
     */
    void DocumentationDal_getDispatchMediumLabel(File exportFile, String documentId, String dispatchDate);

    DtoDocumentationDispatch[] DocumentationDal_getDispatchProtocolList(String lkrnr, int[] module, String dateFrom,
            String dateTo, boolean ignoreDuplicates);

    boolean DocumentationDal_getDispatchProtokoll(File exportFile, String documentId, String dispatchDate);

    void DocumentationDal_getDispatchTransportLetter(File exportFile, String documentId, String dispatchDate);

    /**
     * Four getDocumentation overloads: by number alone, with an EInvisible, with an EDmpModule, or
     * with both.
     */
    DtoDocumentation DocumentationDal_getDocumentation(String number);

    DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EInvisible invisible);

    DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EDmpModule module, EInvisible invisible);

    DtoDocumentation DocumentationDal_getDocumentation(String number, EDmpModule module);

    /**
     * The only DocumentationDal_ method declaring SQLException, which is checked, so callers must
     * catch it or declare it.
     */
    DtoDocumentationDispatch DocumentationDal_getDocumentationDispatchOnlyMessageId(String idDocumentation)
            throws SQLException;

    // ---- DoctorDal ----
    DtoDoctorShow DoctorDal_findMedicalperson(String id);

    DtoDoctorShow DoctorDal_findMedicalpersonByGuid(String guid);

    String DoctorDal_findMedicalpersonId(String lanr, String bsnr);

    String[] DoctorDal_getDoctorNameList();

    boolean DoctorDal_isLanrSaved(String lanr);

    Collection<DtoDoctorList> DoctorDal_listMedicalperson();

    boolean DoctorDal_pseudonymizeDoctor(DtoDoctorShow dtoDoctorShow, String bsnr, String lanrOld, String lanrNew);

    boolean DoctorDal_updateMedicalperson(DtoDoctorShow dtoDoctorShow, boolean create, boolean delete,
            boolean uploadFile);

    // ---- DocumentationDal ----
    DtoDocumentationHistory DocumentationDal_getDocumentationHistory(String patientNumber);

    DtoDocumentationHistory DocumentationDal_getDocumentationHistoryWithBSNR(String patientNumber, String bsnr);

    DtoDocumentationStartState DocumentationDal_getDocumentationStartState(String today);

    DtoDocumentationStatistic[] DocumentationDal_getDocumentationStatistic(
            DalDocumentation.DocumentationStatisticParameter param, String bsnr);

    /**
     * Returns the nested DalDocumentation.DocumentationStatisticParameter type that
     * getDocumentationStatistic takes, so callers can get one through this interface.
     */
    DalDocumentation.DocumentationStatisticParameter DocumentationDal_getDocumentationStatisticParameterInstance();

    Path DocumentationDal_getDocumentationXMLBlobPath(String documentNumber, EDmpModule module);

    /**
     * Takes a List, while getDocumentationStatistic returns an array, so its results need
     * converting before they are passed here.
     */
    File DocumentationDal_getDocuStatisticXml(List<DtoDocumentationStatistic> docuStatisticList, String path,
            String xslPath, Map<String, String> mapOption);

    Collection<EnrolledModule> DocumentationDal_getEnrolledModules(String patientId);

    boolean DocumentationDal_getExportFile(String documentId, EDmpModule dmpModule, File exportFile, boolean toShow);

    String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul);

    DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentations();

    DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations();

    DtoDocumentationShort[] DocumentationDal_getNotSentDocumentations(String patientId);

    DtoDocumentationShort[] DocumentationDal_getOpenDocumentations(String patientId);

    String DocumentationDal_getPrintDate(String documentationId, EDmpModule module);

    String DocumentationDal_getPrintTime(String documentationId, EDmpModule module);

    QuestionnaireData DocumentationDal_getQuestionnaire(String documentId);

    DtoDocumentationStatistic[] DocumentationDal_getRecallDocumentations(String bsnr, RecallQueryParameter parameter);

    /**
     * Takes the array type that getRecallDocumentations returns. The overload below adds a
     * rowSorter string.
     */
    File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate);

    File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate, String rowSorter);

    DtoDocumentationRegistrationStatistic DocumentationDal_getRegistrationStatistic(String year);

    /**
     * Takes the DTO that getRegistrationStatistic returns, along with the same year string.
     */
    File DocumentationDal_getRegistrationStatisticXml(DtoDocumentationRegistrationStatistic dto, String path,
            String xslPath, String year);

    List<DtoXmlBlobConsistencyEntry> DocumentationDal_getXmlBlobConsistencyProblems(String bsnr);

    boolean DocumentationDal_hasAlreadyNewDocuForRecallList(String caseNumber, String documentId, String module);

    boolean DocumentationDal_hasBeenContactedForRecallList(String docGuid);

    boolean DocumentationDal_incrementVersionNumber(DtoDocumentation dtoNew, DtoDocumentation dtoOld);

    boolean DocumentationDal_insertDispatchList(DtoDocumentationDispatchProtocol protocol, String kvConnectMessageId,
            String kimMessageId, String kimPackageName);

    /**
     * Returns void, while hasBeenContactedForRecallList answers for the same docGuid with a
     * boolean.
     */
    void DocumentationDal_saveContactedStatusForRecallList(String docGuid, boolean contacted);

    boolean DocumentationDal_saveExportFile(String documentId, EDmpModule dmpModule, File exportFile);

    /**
     * Has the same parameter types as saveExportFile (String, EDmpModule, File), so mixing the two
     * up still compiles.
     */
    boolean DocumentationDal_saveExportFileKeepBSNR(String docId, EDmpModule module, File docXml);

    void DocumentationDal_saveKvConnectModule(String messageId, EDmpModule dmpModule);

    boolean DocumentationDal_saveQuestionnaire(String documentNumber, EDmpModule dmpModule, QuestionnaireData data);

    Date[] DocumentationDal_selectDispatchDates(String datefrom, String dateto);

    boolean DocumentationDal_setDispatchedDate(String documentId, EDmpModule dmpModule);

    boolean DocumentationDal_setOldDocumentationsAsInvisble();

    boolean DocumentationDal_setPrintTime(String documentationId, EDmpModule module);

    /**
     * Declares DalException and takes a Collection of modules plus the create and delete flags.
     */
    boolean DocumentationDal_updateDocumentation(DtoDocumentation doc, Collection<EDmpModule> modules,
            boolean create, boolean delete) throws DalException;

    // ---- DocumentDal ----
    String DocumentDal_getNewDocumentId();

    // ---- InterfaceDal ----
    boolean InterfaceDal_generateAccompanyingLetterXml(String fileName, String createDate, String fromDate,
            String uptoDate, String dmpModul, String xkmFileName, String ikNumber);

    /**
     * Has the parameters of the three-argument generateDocumentationLetterXml below, and no xsl
     * argument.
     */
    boolean InterfaceDal_generateDocumenationLetterXmlKeepBSNR(String fileName, EDmpModule dmpModul, String documentId);

    boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul, String documentId,
            String xsl);

    /**
     * The four-argument overload above adds an xsl string to these three parameters.
     */
    boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul, String documentId);

    Collection<DtoDocumentationBdt> InterfaceDal_generateExport(String outputPath);

    void InterfaceDal_generateMultiMorbidXml(String[] xmlPaths, String xsl, String path);

    // ---- GuiDal ----
    DtoGuiPatientData GuiDal_comboBoxInformation();

    String GuiDal_insuranceFundName(String iknumber);

    DtoGuiInsuranceFund[] GuiDal_insuranceFundNameList(String search);

    String GuiDal_insuranceFundVknr(String iknumber);

    DtoGuiPracticeLogin GuiDal_loginPractice();

    DtoGuiPracticeKv GuiDal_practiceData();

    // ---- IsurancyHistoryDal ----
    Collection<DtoInsuranceHistory> IsurancyHistoryDal_getInsuranceHistory(String patientGuid) throws DalException;

    // ---- KbvDal ----
    boolean KbvDal_checkIncuranceKvArea(String ikNumber);

    int KbvDal_checkKvk(String ikNumber, String insuranceKind);

    boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow);

    /**
     * Returns an int, while updateSdda returns a boolean for the same DTO type.
     */
    int KbvDal_createSdda(DtoKbvSddaShow dtoKbvSddaShow);

    String[] KbvDal_getCostGroupList();

    String KbvDal_getDataacceptanceName(String dataacceptanceId);

    String KbvDal_getIncuranceGroup(String ikNumber);

    DtoKbvModulVersion KbvDal_getKbvModulInformations();

    String KbvDal_getKimEmailForDataacceptance(DtoKbvSddaPractice dtoKbvSddaPractice);

    Collection<DtoKbvSddaList> KbvDal_getSddaConnectedList();

    DtoKbvSddaList[] KbvDal_getSddaList();

    /**
     * Gives the same DTO type as getSddaList, but as a Collection instead of an array.
     */
    Collection<DtoKbvSddaList> KbvDal_getSddaListCollection();

    String[] KbvDal_getSddaNameList();

    /**
     * The only KbvDal_ method with a throws clause; it declares the checked IOException.
     */
    void KbvDal_importSdda(String fileName) throws IOException;

    boolean KbvDal_setOrganizationUseKvConnect();

    DtoKbvSddaShow KbvDal_showAssignedDataacceptance(String kvOrgid);

    DtoKbvInsuranceShow KbvDal_showIncurance(String insuranceNumber);

    boolean KbvDal_updateIncurance(DtoKbvInsuranceShow incurance);

    boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence);

    boolean KbvDal_updateSdda(DtoKbvSddaShow dtoKbvSddaShow);

    boolean KbvDal_updateSddaConnection(DtoKbvSddaPractice dtoDataPoint, boolean newDataPoint, boolean removeDataPoint);

    // ---- LogDal ----
    boolean LogDal_addLogEntry(String aisUserId, String logMessage);

    // ---- MigrationDal ----
    UpdateRegistration MigrationDal_getUpdateRegistrationData();

    boolean MigrationDal_isMigrated();

    boolean MigrationDal_isRegistered();

    void MigrationDal_setRegistered(File registrationPdf);

    // ---- PatientDal ----
    boolean PatientDal_addContactDataToPatient(DtoPatientShow dtoPatientShow);

    DtoPatientInactive[] PatientDal_allPatientList(boolean active);

    boolean PatientDal_deletePatient(String patid);

    DtoPatientShow PatientDal_findPatient(String patientId, boolean isAis);

    /**
     * Unlike the two-argument findPatient, this search by name, birthday, ik and insurance key
     * declares DalException.
     */
    DtoPatientShow PatientDal_findPatient(String lastname, String firstname, String birthday, String ik,
            String insurancekey) throws DalException;

    String PatientDal_getNewPatientId();

    DtoPatientShow PatientDal_getPatientFromUUID(String patientUUID);

    DtoPatientShow PatientDal_getPatientFromUUIDAndBsnr(String patientUUID, String bsnr);

    String[] PatientDal_getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis, String bsnr);

    boolean PatientDal_isNewAISId(String aisId);

    DtoPatientAfterJoin PatientDal_joinToExistingPatient(String id1, String id2) throws DalException;

    /**
     * Both join methods declare DalException and return a DtoPatientAfterJoin. This one takes a
     * DtoPatientShow where the other takes a second id.
     */
    DtoPatientAfterJoin PatientDal_joinToNewPatient(String id1, DtoPatientShow newPatient) throws DalException;

    /**
     * Declares DalException and takes the MAC along with the patient number.
     */
    DtoPrintEWE PatientDal_printEwe(String mac, String patientnumber) throws DalException;

    DtoSerialLetter PatientDal_printSerialLetter(String patientnumber, String docid);

    DtoPatientForSearch[] PatientDal_searchPatient(String search);

    DtoPatientForSearch[] PatientDal_searchPatientByPatId(String search);

    DtoPatientShow[] PatientDal_searchPatientJoin(String search);

    void PatientDal_searchPatientMakeComplete(DtoPatientForSearch dtoPatientSearch);

    DtoPatientForSearch[] PatientDal_searchRecall(String recallDate);

    List<DtoPatientShow> PatientDal_searchViaSecondSearchCriteria(Patient patientFromBdt);

    String PatientDal_suggestNewAisPatientId();

    boolean PatientDal_togglePatientValidity(String id, EInvalid validState, String reason);

    boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean create, boolean delete) throws DalException;

    /**
     * ignoreDuplicate comes before create and delete here, and all three are booleans, so a call
     * with the flags in the wrong order still compiles.
     */
    boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean ignoreDuplicate, boolean create,
            boolean delete) throws DalException;

    // ---- PracticeDal ----
    boolean PracticeDal_BSNRAlreadyExists(String bsnr);

    boolean PracticeDal_compareBsnr(String bsnr);

    DtoPracticeShow PracticeDal_findPractice();

    String PracticeDal_getKvName(String number);

    boolean PracticeDal_IsKVConnectUsed();

    /**
     * Declares DalException besides the create and delete flags.
     */
    boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean create, boolean delete)
            throws DalException;

    // ---- PseudonymizationFunctions ----
    boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr,
            PseudonymizationFunctions.PseudonymizationType type);

    // ---- SystemDal ----
    boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId);

    String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul);

    String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul);

    ArrayList<DtoActivationCode> SystemDal_getActivations();

    /**
     * Declares SQLException and DaoException, while setBdtFileEncoding declares only DaoException.
     */
    String SystemDal_getBdtFileEncoding() throws SQLException, DaoException;

    DtoBurner SystemDal_getBurner(String mac);

    DtoSystemCardReader SystemDal_getCardReader(String mac);

    DtoSystemCaseNumber SystemDal_getDmpCaseNumber();

    EInstallationTypePartner SystemDal_getInstalltypePartner();

    DtoLicence SystemDal_getLicence();

    DtoSystemPath SystemDal_getPath(String mac);

    List<DtoTimerTreatmentModul> SystemDal_getPraxisTimerTreatment2DMPModul(EDmpModule eDmpModule);

    DtoSystemPrinter SystemDal_getPrinter(String mac);

    String SystemDal_getPrinterDefault(String mac);

    DtoHeadData SystemDal_getSoftware(String type);

    boolean SystemDal_isDispatchLocked(String mac);

    boolean SystemDal_isStandalone();

    boolean SystemDal_isStandaloneSet();

    /**
     * Both update-request methods declare DaoException; the setter returns void and takes no
     * arguments.
     */
    boolean SystemDal_isUpdateRequestSent() throws DaoException;

    boolean SystemDal_saveActivation(DtoActivationCode activationCode);

    void SystemDal_setBdtFileEncoding(String encoding) throws DaoException;

    /**
     * Lock and unlock both take only the MAC and return a boolean, matching the MAC taken by
     * isDispatchLocked.
     */
    boolean SystemDal_setDispatchLock(String mac);

    boolean SystemDal_setDispatchUnlock(String mac);

    boolean SystemDal_setFirstRun(boolean firstRun);

    /**
     * Takes an EAis, while getInstalltypePartner returns an EInstallationTypePartner, so the two
     * enum types are not interchangeable.
     */
    boolean SystemDal_setInstalltypePartner(EAis newSystemType);

    boolean SystemDal_setStandalone(boolean isStandalone);

    void SystemDal_setUpdateRequestSent() throws DaoException;

    boolean SystemDal_updateBurner(DtoBurner dto, boolean create, boolean delete);

    boolean SystemDal_updateCardReader(DtoSystemCardReader cardreader, boolean create, boolean delete);

    /**
     * Takes no arguments and declares the checked IOException.
     */
    void SystemDal_updateCostUnit() throws IOException;

    boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete);

    boolean SystemDal_updateLicence(DtoLicence dtoLicense, boolean actionCreate, boolean actionDelete);

    boolean SystemDal_updatePath(DtoSystemPath path, String mac, boolean create, boolean delete);

    boolean SystemDal_updatePraxisTimerTreatment2DMPModul(EDmpModule eDmpModule,
            List<DtoTimerTreatmentModul> timerTreatmentModuls);

    boolean SystemDal_updatePrinter(DtoSystemPrinter printer, String mac, boolean create, boolean delete);

    boolean SystemDal_updateSoftware(DtoHeadData data, boolean create, boolean delete);

    // ---- UserDal ----
    int UserDal_deactivateDuplicateUsers(DtoUserDuplicate[] duplicates);

    /**
     * Returns the DtoUserDuplicate array type that deactivateDuplicateUsers takes.
     */
    DtoUserDuplicate[] UserDal_findDuplicate();

    DtoUserProfile UserDal_findUserProfile(String name);

    DtoUserShow[] UserDal_getCompleteUserlist();

    DtoPatientTableHeader UserDal_getPatientTableHeader();

    DtoUserProfile UserDal_getUserProfile();

    DtoUserShow[] UserDal_getUserlist();

    String[] UserDal_listUserProfile(boolean systemProfiles);

    String[] UserDal_listUserProfile();

    /**
     * Declares DalException and takes the practice, the doctor, the MAC and the system type.
     */
    boolean UserDal_loginAis(DtoPracticeShow practice, DtoDoctorShow doctor, String mac,
            EAis newSystemType) throws DalException;

    boolean UserDal_loginUser(String userName, String password, String bsnr, String mac);

    boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete);

    boolean UserDal_setUserProfile(String userProfileName);

    boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader dto);

    /**
     * Declares DalException besides the create and delete flags.
     */
    boolean UserDal_updateProfile(DtoUserProfile profile, boolean create, boolean delete) throws DalException;

    /**
     * Returns the nested UpdateUserFunctions.EUserDal_userState rather than the boolean that the
     * other create/delete update methods return.
     */
    UpdateUserFunctions.EUserDal_userState UserDal_updateUser(DtoUserShow user, String profileName,
            boolean create, boolean delete);

    // ---- WorkstationDal ----
    String WorkstationDal_getBdtFilePath(String mac);

    /**
     * DalWorkstation's method reads the setting named HEALTH_PASS_MSWORD_PATH. followed by the
     * field.
     */
    String WorkstationDal_getHealthPassMSWordPath(String mac, String field);

    /**
     * DalWorkstation's method parses TELEMAIL with parseBoolean and TELEMAIL_TIMEOUT with
     * parseInt, using 0 when the timeout is unset.
     */
    DtoTelemail WorkstationDal_getTelemail(String mac);

    /**
     * In DalWorkstation, the setters take the value before the MAC, while the getters take the MAC
     * first.
     */
    boolean WorkstationDal_setBdtFilePath(String path, String mac);

    boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field);

    /**
     * DalWorkstation's method writes TELEMAIL and then TELEMAIL_TIMEOUT, and skips the timeout if
     * the first write returns false.
     */
    boolean WorkstationDal_setTelemail(DtoTelemail dto, String mac);

    /**
     * DalWorkstation's method gives false when USE_EXTERNAL_BROWSER is unset or holds anything
     * other than "true" in some letter case.
     */
    boolean WorkstationDal_useExternalBrowser(String mac);

    // ---- (no prefix) ----
    void setModuleInvisible(DtoDocumentation dto, EDmpModule modul);

    /**
     * Like setModuleInvisible, has no area prefix and returns void.
     */
    void updateProtocolAttachments(DtoDocumentationDispatchProtocol protocol);
}
