/*
 * Implements IDalHandler as one entry point for data access. Each public method passes its
 * arguments, in the same order, to one of seventeen area objects held in final fields, and hands
 * that object's result, if there is one, back unchanged. The method-name prefix mostly picks the
 * area, with a few exceptions: SystemDal_updateCostUnit goes to the KBV object, and the
 * insurance-history read goes to the patient object. No method catches, wraps or logs anything, so
 * each checked exception declared here reaches the caller exactly as the delegate throws it. The
 * area objects are created together with the handler, so each handler instance owns its own set.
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
 * The data access of the program: delegates each method to the class of its area.
 */
public class DalHandler implements IDalHandler {

    /**
     * Backs the four AssistDal methods. Add and update take id, key, value and module, delete
     * takes id and key, and get looks up by key alone.
     */
    private final DalAssist assist = new DalAssist();
    /**
     * Used by DatabaseDal_update only; no other method here touches it.
     */
    private final DalDatabase database = new DalDatabase();
    /**
     * Serves both the Dispatch_ and the DispatchDal_ methods, which cover KV-Connect and KIM mail
     * records, their read times, callbacks and counts.
     */
    private final DalDispatch dispatch = new DalDispatch();
    /**
     * The most used delegate. Besides the DocumentationDal_ methods it also serves
     * DocumentDal_getNewDocumentId, setModuleInvisible and updateProtocolAttachments. Its nested
     * DocumentationStatisticParameter type appears in this class's signatures.
     */
    private final DalDocumentation documentation = new DalDocumentation();
    /**
     * Serves the KbvDal_ methods and also SystemDal_updateCostUnit, so a change to cost-unit
     * updating belongs in the KBV class, not the system class.
     */
    private final DalKbv kbv = new DalKbv();
    /**
     * Used by LogDal_addLogEntry only.
     */
    private final DalLog log = new DalLog();
    /**
     * Backs the four MigrationDal methods: registration data, the migrated flag, the registered
     * flag, and marking as registered with a PDF file.
     */
    private final DalMigration migration = new DalMigration();
    /**
     * Serves every SystemDal_ method except SystemDal_updateCostUnit, which is routed to the KBV
     * object.
     */
    private final DalSystem system = new DalSystem();
    /**
     * Serves all DalUnrelatedQueries_ methods, whose entries are keyed by an EUnrelatedType and,
     * depending on the overload, by a mac or a bsnr string.
     */
    private final DalUnrelatedQueries unrelated = new DalUnrelatedQueries();
    /**
     * Typed as UpdateUserFunctions rather than a Dal class. The user parameter of
     * UserDal_updateUser hides this field, which is why that method reaches it through this.user.
     */
    private final UpdateUserFunctions user = new UpdateUserFunctions();
    /**
     * Serves the WorkstationDal_ methods. Each takes a mac string and passes it on as given.
     */
    private final DalWorkstation workstation = new DalWorkstation();
    /**
     * The field name differs from its type, DalInterface, so look for the type when tracing the
     * InterfaceDal_ methods.
     */
    private final DalInterface xml = new DalInterface();
    /**
     * Serves the DoctorDal_ methods. Inside UserDal_loginAis the name doctor means the parameter,
     * not this field.
     */
    private final DalDoctor doctor = new DalDoctor();
    /**
     * DalGui has no instance fields. Its queries run through static DalConnection helpers that
     * receive the DalGui object, and practice data comes from static DalPractice methods, not from
     * the practice field below.
     */
    private final DalGui gui = new DalGui();
    /**
     * Serves the PatientDal_ methods and also IsurancyHistoryDal_getInsuranceHistory, which keeps
     * its own prefix.
     */
    private final DalPatient patient = new DalPatient();
    /**
     * Serves the PracticeDal_ methods. Inside UserDal_loginAis the name practice refers to that
     * method's DtoPracticeShow parameter, not this field.
     */
    private final DalPractice practice = new DalPractice();
    /**
     * Backs the single pseudonymization method, whose nested PseudonymizationType enum is part of
     * this class's signature.
     */
    private final PseudonymizationFunctions pseudonymization = new PseudonymizationFunctions();

    /**
     * No checked exception is declared, so the delegate's boolean is the only declared outcome the
     * caller receives.
     */
    @Override
    public boolean AssistDal_addData(String id, String key, String value, String module) {
        return assist.AssistDal_addData(id, key, value, module);
    }

    /**
     * Takes id and key but no value or module, unlike add and update.
     */
    @Override
    public boolean AssistDal_deleteData(String id, String key) {
        return assist.AssistDal_deleteData(id, key);
    }

    /**
     * Looks up by key alone, without an id. Whatever string the delegate returns, null included,
     * reaches the caller unchanged.
     */
    @Override
    public String AssistDal_getData(String key) {
        return assist.AssistDal_getData(key);
    }

    /**
     * Takes the same four strings in the same order as AssistDal_addData. Because all four are
     * strings, the compiler cannot catch a caller that swaps id and key.
     */
    @Override
    public boolean AssistDal_updateData(String id, String key, String value, String module) {
        return assist.AssistDal_updateData(id, key, value, module);
    }

    /**
     * Returns a DtoHealthPass rather than a boolean. Whether it is the argument itself or a new
     * object is decided by the delegate.
     */
    @Override
    public DtoHealthPass DalUnrelatedQueries_addHealthPassData(DtoHealthPass healthpass) {
        return unrelated.DalUnrelatedQueries_addHealthPassData(healthpass);
    }

    /**
     * Keyed by bsnr, whereas the read and save overloads below take either no key or a mac.
     */
    @Override
    public boolean DalUnrelatedQueries_doesUnrelatedEntryExist(String bsnr, EUnrelatedType data) {
        return unrelated.DalUnrelatedQueries_doesUnrelatedEntryExist(bsnr, data);
    }

    /**
     * The result is typed Object, so the caller must cast it to the type that matches the
     * requested EUnrelatedType.
     */
    @Override
    public Object DalUnrelatedQueries_getUnrelatedData(EUnrelatedType type) {
        return unrelated.DalUnrelatedQueries_getUnrelatedData(type);
    }

    /**
     * Same lookup as the one-argument form, narrowed by a mac string.
     */
    @Override
    public Object DalUnrelatedQueries_getUnrelatedData(String mac, EUnrelatedType type) {
        return unrelated.DalUnrelatedQueries_getUnrelatedData(mac, type);
    }

    /**
     * Unlike DalUnrelatedQueries_addHealthPassData, reports only success as a boolean and returns
     * no DtoHealthPass.
     */
    @Override
    public boolean DalUnrelatedQueries_saveHealthpass(DtoHealthPass healthpass) {
        return unrelated.DalUnrelatedQueries_saveHealthpass(healthpass);
    }

    /**
     * The only save overload without a mac; it accepts any Object value.
     */
    @Override
    public boolean DalUnrelatedQueries_saveUnrelatedData(EUnrelatedType type, Object data) {
        return unrelated.DalUnrelatedQueries_saveUnrelatedData(type, data);
    }

    /**
     * With a mac, only int, String and DateTime values have overloads. The compiler picks one from
     * the static type of data, so a boxed Integer still binds here by unboxing.
     */
    @Override
    public boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, int data) {
        return unrelated.DalUnrelatedQueries_saveUnrelatedData(mac, type, data);
    }

    /**
     * A String value with a mac binds here. A value declared as Object has no mac overload and
     * will not compile.
     */
    @Override
    public boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, String data) {
        return unrelated.DalUnrelatedQueries_saveUnrelatedData(mac, type, data);
    }

    /**
     * Joda DateTime values with a mac bind here. Other date types, such as java.util.Date, have no
     * overload.
     */
    @Override
    public boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, DateTime data) {
        return unrelated.DalUnrelatedQueries_saveUnrelatedData(mac, type, data);
    }

    /**
     * Keyed by bsnr instead of mac, and only for DateTime values.
     */
    @Override
    public boolean DalUnrelatedQueries_saveUnrelatedDataNew(String bsnr, EUnrelatedType type, DateTime data) {
        return unrelated.DalUnrelatedQueries_saveUnrelatedDataNew(bsnr, type, data);
    }

    /**
     * DalException and IOException pass straight from the delegate; this level does no cleanup or
     * rollback.
     */
    @Override
    public void DatabaseDal_update(String mac) throws DalException, IOException {
        database.DatabaseDal_update(mac);
    }

    /**
     * Checks a KV-Connect mail DTO; the meaning of the boolean is decided by the dispatch object.
     */
    @Override
    public boolean Dispatch_checkIfNew(DtoKvConnectMail mail) {
        return dispatch.Dispatch_checkIfNew(mail);
    }

    /**
     * Takes no filter; whether the list is ever null is up to the delegate.
     */
    @Override
    public List<DtoKIMMailReceived> Dispatch_getAllKimMail() {
        return dispatch.Dispatch_getAllKimMail();
    }

    @Override
    public List<DtoKvConnectMailReceived> Dispatch_getAllMail() {
        return dispatch.Dispatch_getAllMail();
    }

    /**
     * Answers for KIM dispatches only; no KV-Connect counterpart exists here.
     */
    @Override
    public boolean Dispatch_hasOpenKIMDispatches() {
        return dispatch.Dispatch_hasOpenKIMDispatches();
    }

    /**
     * Save counterpart of Dispatch_updateKIMCallbackDataVital further down; both take the same
     * DtoKIMCallback.
     */
    @Override
    public boolean Dispatch_saveKIMCallback(DtoKIMCallback dtoKIMCallback) {
        return dispatch.Dispatch_saveKIMCallback(dtoKIMCallback);
    }

    /**
     * The only dispatch method that declares a checked exception. KIMUnkownMessageIdException
     * passes through unchanged.
     */
    @Override
    public boolean Dispatch_saveKIMReceipt(KIMReceipt receipt) throws KIMUnkownMessageIdException {
        return dispatch.Dispatch_saveKIMReceipt(receipt);
    }

    @Override
    public boolean Dispatch_saveKIMSendRequest(DtoKIMSendRequest dtoKimSendRequest) {
        return dispatch.Dispatch_saveKIMSendRequest(dtoKimSendRequest);
    }

    /**
     * The received message id travels separately from the mail DTO.
     */
    @Override
    public boolean Dispatch_saveMailRecvieved(DtoKvConnectMailReceived mail, String receivedMessageId) {
        return dispatch.Dispatch_saveMailRecvieved(mail, receivedMessageId);
    }

    @Override
    public boolean Dispatch_saveMailSend(DtoKvConnectMail mail) {
        return dispatch.Dispatch_saveMailSend(mail);
    }

    /**
     * Sets the status and read time together for one KIM id, with the status given as a free
     * string.
     */
    @Override
    public boolean Dispatch_setKimAcknowledgementStatus(String kimId, String acknowledgementStatus, DateTime readTime) {
        return dispatch.Dispatch_setKimAcknowledgementStatus(kimId, acknowledgementStatus, readTime);
    }

    @Override
    public boolean Dispatch_setKimReceiptReadTime(String messageID, DateTime readTime) {
        return dispatch.Dispatch_setKimReceiptReadTime(messageID, readTime);
    }

    /**
     * Unlike the two KIM setters above, returns nothing, so the caller cannot see whether the read
     * time was stored.
     */
    @Override
    public void Dispatch_setKvConnectReadTime(DtoKvConnectMailReceived mailReceived) {
        dispatch.Dispatch_setKvConnectReadTime(mailReceived);
    }

    @Override
    public boolean Dispatch_updateKIMCallbackDataVital(DtoKIMCallback dtoKIMCallback) {
        return dispatch.Dispatch_updateKIMCallbackDataVital(dtoKIMCallback);
    }

    /**
     * The countErrors flag is passed on as given; the delegate decides what it changes in the
     * count.
     */
    @Override
    public int DispatchDal_getDocDispatchKimCount(boolean countErrors) {
        return dispatch.DispatchDal_getDocDispatchKimCount(countErrors);
    }

    @Override
    public int DispatchDal_getDocDispatchKVConnectCount(boolean countErrors) {
        return dispatch.DispatchDal_getDocDispatchKVConnectCount(countErrors);
    }

    /**
     * Single-id form; readReceipt is passed on as given.
     */
    @Override
    public List<DtoKIMMailReceived> DispatchDal_getMailsFromKIMMessageId(String kimMessageId, boolean readReceipt) {
        return dispatch.DispatchDal_getMailsFromKIMMessageId(kimMessageId, readReceipt);
    }

    /**
     * Batch form of the method above. The map is built by the delegate from the given set of ids.
     */
    @Override
    public Map<String, List<DtoKIMMailReceived>> DispatchDal_getMailsFromKIMMessageIds(Set<String> messageIds) {
        return dispatch.DispatchDal_getMailsFromKIMMessageIds(messageIds);
    }

    @Override
    public List<DtoKvConnectMailReceived> DispatchDal_getMailsFromKvConnectMessageId(String kvConnectMessageId) {
        return dispatch.DispatchDal_getMailsFromKvConnectMessageId(kvConnectMessageId);
    }

    /**
     * Batch form for KV-Connect, matching the KIM batch method above in shape.
     */
    @Override
    public Map<String, List<DtoKvConnectMailReceived>> DispatchDal_getMailsFromKvConnectMessageIds(Set<String> messageIds) {
        return dispatch.DispatchDal_getMailsFromKvConnectMessageIds(messageIds);
    }

    /**
     * Returns an array of ECreateDocumentation values chosen by the delegate for the patient id.
     */
    @Override
    public ECreateDocumentation[] DocumentationDal_checkFirstDocumentation(String patientId) {
        return documentation.DocumentationDal_checkFirstDocumentation(patientId);
    }

    /**
     * Each overload calls its own delegate overload. This one does not forward to the
     * four-argument form with a null oldData.
     */
    @Override
    public DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules) {
        return documentation.DocumentationDal_createDocumentation(patientid, lanr, modules);
    }

    /**
     * Adds a DtoDocumentationOldData argument to the three-argument form; the modules map is
     * passed on as given.
     */
    @Override
    public DtoDocumentation DocumentationDal_createDocumentation(String patientid, String lanr,
            Map<Integer, DtoDocumentationModul> modules, DtoDocumentationOldData oldData) {
        return documentation.DocumentationDal_createDocumentation(patientid, lanr, modules, oldData);
    }

    /**
     * One of the few documentation methods declaring DalException. The module is an EDmpModuleType
     * here, not an EDmpModule.
     */
    @Override
    public boolean DocumentationDal_createDummyDocumentation(String patientId, EDmpModuleType dmpModul) throws DalException {
        return documentation.DocumentationDal_createDummyDocumentation(patientId, dmpModul);
    }

    @Override
    public boolean DocumentationDal_deleteDocumentation(String doc, EDmpModule module) {
        return documentation.DocumentationDal_deleteDocumentation(doc, module);
    }

    /**
     * Returns nothing. DocumentationDal_getEnrolledModules reads the same data back.
     */
    @Override
    public void DocumentationDal_enrollModules(String patientId, Collection<EnrolledModule> modules) {
        documentation.DocumentationDal_enrollModules(patientId, modules);
    }

    @Override
    public String DocumentationDal_getDateOfFirstDocumentation() {
        return documentation.DocumentationDal_getDateOfFirstDocumentation();
    }

    /**
     * Two overloads. This one takes no patient; the next one narrows by a patient string.
     */
    @Override
    public DtoDocumentationDispatch[] DocumentationDal_getDispatchList() {
        return documentation.DocumentationDal_getDispatchList();
    }

    @Override
    public DtoDocumentationDispatch[] DocumentationDal_getDispatchList(String patient) {
        return documentation.DocumentationDal_getDispatchList(patient);
    }

    /**
     * Shares its parameter list (exportFile, documentId, dispatchDate) with the protocol and
     * transport-letter methods. Of the three, only the protocol method returns a boolean.
     */
    @Override
    public void DocumentationDal_getDispatchMediumLabel(File exportFile, String documentId, String dispatchDate) {
        documentation.DocumentationDal_getDispatchMediumLabel(exportFile, documentId, dispatchDate);
    }

    /**
     * Modules are given as an int array here, unlike the enum-based module arguments elsewhere;
     * ignoreDuplicates is passed on as given.
     */
    @Override
    public DtoDocumentationDispatch[] DocumentationDal_getDispatchProtocolList(String lkrnr, int[] module, String dateFrom,
            String dateTo, boolean ignoreDuplicates) {
        return documentation.DocumentationDal_getDispatchProtocolList(lkrnr, module, dateFrom, dateTo, ignoreDuplicates);
    }

    @Override
    public boolean DocumentationDal_getDispatchProtokoll(File exportFile, String documentId, String dispatchDate) {
        return documentation.DocumentationDal_getDispatchProtokoll(exportFile, documentId, dispatchDate);
    }

    @Override
    public void DocumentationDal_getDispatchTransportLetter(File exportFile, String documentId, String dispatchDate) {
        documentation.DocumentationDal_getDispatchTransportLetter(exportFile, documentId, dispatchDate);
    }

    /**
     * Four getDocumentation overloads follow. Arguments run number, module, invisible, and each
     * overload keeps its own delegate overload.
     */
    @Override
    public DtoDocumentation DocumentationDal_getDocumentation(String number) {
        return documentation.DocumentationDal_getDocumentation(number);
    }

    @Override
    public DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EInvisible invisible) {
        return documentation.DocumentationDal_getDocumentation(documentNumber, invisible);
    }

    @Override
    public DtoDocumentation DocumentationDal_getDocumentation(String documentNumber, EDmpModule module, EInvisible invisible) {
        return documentation.DocumentationDal_getDocumentation(documentNumber, module, invisible);
    }

    @Override
    public DtoDocumentation DocumentationDal_getDocumentation(String number, EDmpModule module) {
        return documentation.DocumentationDal_getDocumentation(number, module);
    }

    /**
     * Declares SQLException rather than DalException, so JDBC errors reach the caller unwrapped.
     */
    @Override
    public DtoDocumentationDispatch DocumentationDal_getDocumentationDispatchOnlyMessageId(String idDocumentation)
            throws SQLException {
        return documentation.DocumentationDal_getDocumentationDispatchOnlyMessageId(idDocumentation);
    }

    /**
     * Finds a doctor by id. The next method finds one by guid, and DoctorDal_findMedicalpersonId
     * resolves lanr plus bsnr to an id.
     */
    @Override
    public DtoDoctorShow DoctorDal_findMedicalperson(String id) {
        return doctor.DoctorDal_findMedicalperson(id);
    }

    @Override
    public DtoDoctorShow DoctorDal_findMedicalpersonByGuid(String guid) {
        return doctor.DoctorDal_findMedicalpersonByGuid(guid);
    }

    @Override
    public String DoctorDal_findMedicalpersonId(String lanr, String bsnr) {
        return doctor.DoctorDal_findMedicalpersonId(lanr, bsnr);
    }

    @Override
    public String[] DoctorDal_getDoctorNameList() {
        return doctor.DoctorDal_getDoctorNameList();
    }

    @Override
    public boolean DoctorDal_isLanrSaved(String lanr) {
        return doctor.DoctorDal_isLanrSaved(lanr);
    }

    @Override
    public Collection<DtoDoctorList> DoctorDal_listMedicalperson() {
        return doctor.DoctorDal_listMedicalperson();
    }

    /**
     * Takes the old and the new lanr together with a bsnr; all four arguments are passed on as
     * given.
     */
    @Override
    public boolean DoctorDal_pseudonymizeDoctor(DtoDoctorShow dtoDoctorShow, String bsnr, String lanrOld, String lanrNew) {
        return doctor.DoctorDal_pseudonymizeDoctor(dtoDoctorShow, bsnr, lanrOld, lanrNew);
    }

    /**
     * The create, delete and uploadFile booleans are positional, so their order matters to every
     * caller.
     */
    @Override
    public boolean DoctorDal_updateMedicalperson(DtoDoctorShow dtoDoctorShow, boolean create, boolean delete,
            boolean uploadFile) {
        return doctor.DoctorDal_updateMedicalperson(dtoDoctorShow, create, delete, uploadFile);
    }

    /**
     * Keyed by patient number only. The WithBSNR form below adds a bsnr filter.
     */
    @Override
    public DtoDocumentationHistory DocumentationDal_getDocumentationHistory(String patientNumber) {
        return documentation.DocumentationDal_getDocumentationHistory(patientNumber);
    }

    @Override
    public DtoDocumentationHistory DocumentationDal_getDocumentationHistoryWithBSNR(String patientNumber, String bsnr) {
        return documentation.DocumentationDal_getDocumentationHistoryWithBSNR(patientNumber, bsnr);
    }

    /**
     * The current day is passed in as a string rather than read here, so the caller decides what
     * counts as today.
     */
    @Override
    public DtoDocumentationStartState DocumentationDal_getDocumentationStartState(String today) {
        return documentation.DocumentationDal_getDocumentationStartState(today);
    }

    /**
     * The parameter object's type is nested in DalDocumentation. Callers obtain an instance from
     * the next method instead of constructing one.
     */
    @Override
    public DtoDocumentationStatistic[] DocumentationDal_getDocumentationStatistic(
            DalDocumentation.DocumentationStatisticParameter param, String bsnr) {
        return documentation.DocumentationDal_getDocumentationStatistic(param, bsnr);
    }

    @Override
    public DalDocumentation.DocumentationStatisticParameter DocumentationDal_getDocumentationStatisticParameterInstance() {
        return documentation.DocumentationDal_getDocumentationStatisticParameterInstance();
    }

    /**
     * Returns a Path for one document and module; whether that file exists is up to the caller to
     * check.
     */
    @Override
    public Path DocumentationDal_getDocumentationXMLBlobPath(String documentNumber, EDmpModule module) {
        return documentation.DocumentationDal_getDocumentationXMLBlobPath(documentNumber, module);
    }

    /**
     * Builds its output from the given statistic list, path, XSL path and option map; the returned
     * File comes from the delegate.
     */
    @Override
    public File DocumentationDal_getDocuStatisticXml(List<DtoDocumentationStatistic> docuStatisticList, String path,
            String xslPath, Map<String, String> mapOption) {
        return documentation.DocumentationDal_getDocuStatisticXml(docuStatisticList, path, xslPath, mapOption);
    }

    @Override
    public Collection<EnrolledModule> DocumentationDal_getEnrolledModules(String patientId) {
        return documentation.DocumentationDal_getEnrolledModules(patientId);
    }

    /**
     * Read side of DocumentationDal_saveExportFile; the toShow flag is passed on as given.
     */
    @Override
    public boolean DocumentationDal_getExportFile(String documentId, EDmpModule dmpModule, File exportFile, boolean toShow) {
        return documentation.DocumentationDal_getExportFile(documentId, dmpModule, exportFile, toShow);
    }

    /**
     * The module is an int here, not an EDmpModule.
     */
    @Override
    public String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul) {
        return documentation.DocumentationDal_getLastDocuInformations(patientId, dmpModul);
    }

    /**
     * This form and the ForAllOrganizations variant both take no arguments; the scope difference
     * lives in the delegate.
     */
    @Override
    public DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentations() {
        return documentation.DocumentationDal_getListOfNotSendDocumentations();
    }

    @Override
    public DtoDocumentationList[] DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations() {
        return documentation.DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations();
    }

    /**
     * Not-sent and open documentations are separate lookups for the same patient id.
     */
    @Override
    public DtoDocumentationShort[] DocumentationDal_getNotSentDocumentations(String patientId) {
        return documentation.DocumentationDal_getNotSentDocumentations(patientId);
    }

    @Override
    public DtoDocumentationShort[] DocumentationDal_getOpenDocumentations(String patientId) {
        return documentation.DocumentationDal_getOpenDocumentations(patientId);
    }

    /**
     * Date and time of printing are read separately, while DocumentationDal_setPrintTime sets them
     * for a document and module.
     */
    @Override
    public String DocumentationDal_getPrintDate(String documentationId, EDmpModule module) {
        return documentation.DocumentationDal_getPrintDate(documentationId, module);
    }

    @Override
    public String DocumentationDal_getPrintTime(String documentationId, EDmpModule module) {
        return documentation.DocumentationDal_getPrintTime(documentationId, module);
    }

    /**
     * Read counterpart of DocumentationDal_saveQuestionnaire. The read takes no module; the save
     * takes an EDmpModule.
     */
    @Override
    public QuestionnaireData DocumentationDal_getQuestionnaire(String documentId) {
        return documentation.DocumentationDal_getQuestionnaire(documentId);
    }

    /**
     * Recall rows are typed as statistic DTOs, the same type the recall XML methods below consume.
     */
    @Override
    public DtoDocumentationStatistic[] DocumentationDal_getRecallDocumentations(String bsnr, RecallQueryParameter parameter) {
        return documentation.DocumentationDal_getRecallDocumentations(bsnr, parameter);
    }

    /**
     * Two overloads. The second adds a rowSorter string, and each calls its matching delegate
     * overload.
     */
    @Override
    public File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate) {
        return documentation.DocumentationDal_getRecallXml(recallList, path, xslPath, fromDate, untilDate);
    }

    @Override
    public File DocumentationDal_getRecallXml(DtoDocumentationStatistic[] recallList, String path, String xslPath,
            String fromDate, String untilDate, String rowSorter) {
        return documentation.DocumentationDal_getRecallXml(recallList, path, xslPath, fromDate, untilDate, rowSorter);
    }

    /**
     * The year is given as a string and passed on unparsed.
     */
    @Override
    public DtoDocumentationRegistrationStatistic DocumentationDal_getRegistrationStatistic(String year) {
        return documentation.DocumentationDal_getRegistrationStatistic(year);
    }

    @Override
    public File DocumentationDal_getRegistrationStatisticXml(DtoDocumentationRegistrationStatistic dto, String path,
            String xslPath, String year) {
        return documentation.DocumentationDal_getRegistrationStatisticXml(dto, path, xslPath, year);
    }

    /**
     * Checks for one bsnr; the list of problems is assembled by the delegate.
     */
    @Override
    public List<DtoXmlBlobConsistencyEntry> DocumentationDal_getXmlBlobConsistencyProblems(String bsnr) {
        return documentation.DocumentationDal_getXmlBlobConsistencyProblems(bsnr);
    }

    /**
     * Matches on case number, document id and module, all given as strings.
     */
    @Override
    public boolean DocumentationDal_hasAlreadyNewDocuForRecallList(String caseNumber, String documentId, String module) {
        return documentation.DocumentationDal_hasAlreadyNewDocuForRecallList(caseNumber, documentId, module);
    }

    /**
     * Keyed by document guid, which is also the key used by
     * DocumentationDal_saveContactedStatusForRecallList below.
     */
    @Override
    public boolean DocumentationDal_hasBeenContactedForRecallList(String docGuid) {
        return documentation.DocumentationDal_hasBeenContactedForRecallList(docGuid);
    }

    /**
     * Takes the new and the old DTO in that order; swapping them passes type checking.
     */
    @Override
    public boolean DocumentationDal_incrementVersionNumber(DtoDocumentation dtoNew, DtoDocumentation dtoOld) {
        return documentation.DocumentationDal_incrementVersionNumber(dtoNew, dtoOld);
    }

    /**
     * The KV-Connect id, KIM id and KIM package name are all passed as given, nulls included.
     */
    @Override
    public boolean DocumentationDal_insertDispatchList(DtoDocumentationDispatchProtocol protocol, String kvConnectMessageId,
            String kimMessageId, String kimPackageName) {
        return documentation.DocumentationDal_insertDispatchList(protocol, kvConnectMessageId, kimMessageId, kimPackageName);
    }

    @Override
    public void DocumentationDal_saveContactedStatusForRecallList(String docGuid, boolean contacted) {
        documentation.DocumentationDal_saveContactedStatusForRecallList(docGuid, contacted);
    }

    @Override
    public boolean DocumentationDal_saveExportFile(String documentId, EDmpModule dmpModule, File exportFile) {
        return documentation.DocumentationDal_saveExportFile(documentId, dmpModule, exportFile);
    }

    /**
     * A variant of DocumentationDal_saveExportFile; the KeepBSNR handling is decided by the
     * delegate.
     */
    @Override
    public boolean DocumentationDal_saveExportFileKeepBSNR(String docId, EDmpModule module, File docXml) {
        return documentation.DocumentationDal_saveExportFileKeepBSNR(docId, module, docXml);
    }

    @Override
    public void DocumentationDal_saveKvConnectModule(String messageId, EDmpModule dmpModule) {
        documentation.DocumentationDal_saveKvConnectModule(messageId, dmpModule);
    }

    @Override
    public boolean DocumentationDal_saveQuestionnaire(String documentNumber, EDmpModule dmpModule, QuestionnaireData data) {
        return documentation.DocumentationDal_saveQuestionnaire(documentNumber, dmpModule, data);
    }

    /**
     * The date range arrives as two strings; parsing and their format are left to the delegate.
     */
    @Override
    public Date[] DocumentationDal_selectDispatchDates(String datefrom, String dateto) {
        return documentation.DocumentationDal_selectDispatchDates(datefrom, dateto);
    }

    @Override
    public boolean DocumentationDal_setDispatchedDate(String documentId, EDmpModule dmpModule) {
        return documentation.DocumentationDal_setDispatchedDate(documentId, dmpModule);
    }

    /**
     * Takes no arguments, so which documentations count as old is decided wholly by the delegate.
     */
    @Override
    public boolean DocumentationDal_setOldDocumentationsAsInvisble() {
        return documentation.DocumentationDal_setOldDocumentationsAsInvisble();
    }

    @Override
    public boolean DocumentationDal_setPrintTime(String documentationId, EDmpModule module) {
        return documentation.DocumentationDal_setPrintTime(documentationId, module);
    }

    /**
     * DalException passes through. The collection selects the modules, and create and delete are
     * positional flags.
     */
    @Override
    public boolean DocumentationDal_updateDocumentation(DtoDocumentation doc, Collection<EDmpModule> modules,
            boolean create, boolean delete) throws DalException {
        return documentation.DocumentationDal_updateDocumentation(doc, modules, create, delete);
    }

    /**
     * Despite the DocumentDal prefix, this call goes to the documentation object like its
     * DocumentationDal neighbours.
     */
    @Override
    public String DocumentDal_getNewDocumentId() {
        return documentation.DocumentDal_getNewDocumentId();
    }

    /**
     * Seven string arguments are passed by position, so a swapped date or IK number in a caller
     * would not be caught by the compiler.
     */
    @Override
    public boolean InterfaceDal_generateAccompanyingLetterXml(String fileName, String createDate, String fromDate,
            String uptoDate, String dmpModul, String xkmFileName, String ikNumber) {
        return xml.InterfaceDal_generateAccompanyingLetterXml(fileName, createDate, fromDate, uptoDate, dmpModul, xkmFileName, ikNumber);
    }

    /**
     * KeepBSNR variant of the letter generation below, without an XSL argument.
     */
    @Override
    public boolean InterfaceDal_generateDocumenationLetterXmlKeepBSNR(String fileName, EDmpModule dmpModul, String documentId) {
        return xml.InterfaceDal_generateDocumenationLetterXmlKeepBSNR(fileName, dmpModul, documentId);
    }

    /**
     * Two overloads. This one takes an explicit XSL string; the next one passes none.
     */
    @Override
    public boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul, String documentId,
            String xsl) {
        return xml.InterfaceDal_generateDocumentationLetterXml(fileName, dmpModul, documentId, xsl);
    }

    @Override
    public boolean InterfaceDal_generateDocumentationLetterXml(String fileName, EDmpModule dmpModul, String documentId) {
        return xml.InterfaceDal_generateDocumentationLetterXml(fileName, dmpModul, documentId);
    }

    /**
     * Writes to the given output path and returns the BDT DTOs produced by the delegate.
     */
    @Override
    public Collection<DtoDocumentationBdt> InterfaceDal_generateExport(String outputPath) {
        return xml.InterfaceDal_generateExport(outputPath);
    }

    /**
     * Returns nothing, so the caller cannot see from here whether the merged XML was written.
     */
    @Override
    public void InterfaceDal_generateMultiMorbidXml(String[] xmlPaths, String xsl, String path) {
        xml.InterfaceDal_generateMultiMorbidXml(xmlPaths, xsl, path);
    }

    /**
     * DalGui builds a new DtoGuiPatientData and fills its KV areas from one query that joins
     * KV_NUMBER and NAME with " - " and sorts by KV_NUMBER. So area 20 named X becomes the entry
     * "20 - X". A second, empty DtoGuiPatientData is handed to the call helper as its fallback
     * value.
     */
    @Override
    public DtoGuiPatientData GuiDal_comboBoxInformation() {
        return gui.GuiDal_comboBoxInformation();
    }

    /**
     * DalGui looks the name up by exact IK through a bound parameter. A null from the query
     * becomes "", so an unknown IK gives "" rather than null, and "" is also the fallback value
     * given to the call helper.
     */
    @Override
    public String GuiDal_insuranceFundName(String iknumber) {
        return gui.GuiDal_insuranceFundName(iknumber);
    }

    /**
     * A null search becomes "", and surrounding spaces are trimmed. " aok " becomes "aok", which
     * matches names containing "AOK" in any case (pattern "%AOK%" against the upper-cased name) or
     * IKs beginning with "aok". An empty search produces "%%", which matches every non-null name.
     * Rows come back sorted by name, each with IK, name and VKNR.
     */
    @Override
    public DtoGuiInsuranceFund[] GuiDal_insuranceFundNameList(String search) {
        return gui.GuiDal_insuranceFundNameList(search);
    }

    /**
     * Same exact-IK lookup as GuiDal_insuranceFundName, reading the VKNR column instead. A caller
     * needing both values runs two queries, while GuiDal_insuranceFundNameList returns both per
     * row.
     */
    @Override
    public String GuiDal_insuranceFundVknr(String iknumber) {
        return gui.GuiDal_insuranceFundVknr(iknumber);
    }

    /**
     * The DtoGuiPracticeLogin is created outside the call helper and returned directly, so this
     * path never yields null. Its list holds the BSNRs of rows with ACTIVE = TRUE, sorted by BSNR,
     * with an empty array as the helper's fallback.
     */
    @Override
    public DtoGuiPracticeLogin GuiDal_loginPractice() {
        return gui.GuiDal_loginPractice();
    }

    /**
     * Unlike the login method, null is the fallback handed to the call helper, so callers must
     * allow a null result. If DalPractice.findCurrent gives no practice, the KV name is set to ""
     * without calling DalPractice.kvName. The KV list reuses the query behind
     * GuiDal_comboBoxInformation.
     */
    @Override
    public DtoGuiPracticeKv GuiDal_practiceData() {
        return gui.GuiDal_practiceData();
    }

    /**
     * Routed to the patient object despite its own prefix; DalException passes through.
     */
    @Override
    public Collection<DtoInsuranceHistory> IsurancyHistoryDal_getInsuranceHistory(String patientGuid) throws DalException {
        return patient.IsurancyHistoryDal_getInsuranceHistory(patientGuid);
    }

    /**
     * Checks the KV area for an IK number. The next method returns an int for an IK number plus
     * insurance kind.
     */
    @Override
    public boolean KbvDal_checkIncuranceKvArea(String ikNumber) {
        return kbv.KbvDal_checkIncuranceKvArea(ikNumber);
    }

    @Override
    public int KbvDal_checkKvk(String ikNumber, String insuranceKind) {
        return kbv.KbvDal_checkKvk(ikNumber, insuranceKind);
    }

    /**
     * Takes a whole patient DTO; whether the DTO is changed in place is decided by the delegate.
     */
    @Override
    public boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow) {
        return kbv.KbvDal_correctIkAndVkNr(dtoPatientShow);
    }

    /**
     * Returns an int rather than a boolean; the delegate decides what the number means.
     */
    @Override
    public int KbvDal_createSdda(DtoKbvSddaShow dtoKbvSddaShow) {
        return kbv.KbvDal_createSdda(dtoKbvSddaShow);
    }

    @Override
    public String[] KbvDal_getCostGroupList() {
        return kbv.KbvDal_getCostGroupList();
    }

    @Override
    public String KbvDal_getDataacceptanceName(String dataacceptanceId) {
        return kbv.KbvDal_getDataacceptanceName(dataacceptanceId);
    }

    @Override
    public String KbvDal_getIncuranceGroup(String ikNumber) {
        return kbv.KbvDal_getIncuranceGroup(ikNumber);
    }

    @Override
    public DtoKbvModulVersion KbvDal_getKbvModulInformations() {
        return kbv.KbvDal_getKbvModulInformations();
    }

    /**
     * Derives the KIM address from a practice-to-data-acceptance DTO rather than from an id
     * string.
     */
    @Override
    public String KbvDal_getKimEmailForDataacceptance(DtoKbvSddaPractice dtoKbvSddaPractice) {
        return kbv.KbvDal_getKimEmailForDataacceptance(dtoKbvSddaPractice);
    }

    /**
     * Three list forms follow: connected entries and a full collection as Collections, and an
     * array from KbvDal_getSddaList.
     */
    @Override
    public Collection<DtoKbvSddaList> KbvDal_getSddaConnectedList() {
        return kbv.KbvDal_getSddaConnectedList();
    }

    @Override
    public DtoKbvSddaList[] KbvDal_getSddaList() {
        return kbv.KbvDal_getSddaList();
    }

    @Override
    public Collection<DtoKbvSddaList> KbvDal_getSddaListCollection() {
        return kbv.KbvDal_getSddaListCollection();
    }

    @Override
    public String[] KbvDal_getSddaNameList() {
        return kbv.KbvDal_getSddaNameList();
    }

    /**
     * IOException from reading the named file passes through unchanged.
     */
    @Override
    public void KbvDal_importSdda(String fileName) throws IOException {
        kbv.KbvDal_importSdda(fileName);
    }

    @Override
    public boolean KbvDal_setOrganizationUseKvConnect() {
        return kbv.KbvDal_setOrganizationUseKvConnect();
    }

    /**
     * Looked up by a KV organisation id string, unlike the IK-keyed insurance methods around it.
     */
    @Override
    public DtoKbvSddaShow KbvDal_showAssignedDataacceptance(String kvOrgid) {
        return kbv.KbvDal_showAssignedDataacceptance(kvOrgid);
    }

    @Override
    public DtoKbvInsuranceShow KbvDal_showIncurance(String insuranceNumber) {
        return kbv.KbvDal_showIncurance(insuranceNumber);
    }

    /**
     * Writes the whole insurance DTO. KbvDal_updateIncuranceResidence below changes only the
     * residence for one insurance number.
     */
    @Override
    public boolean KbvDal_updateIncurance(DtoKbvInsuranceShow incurance) {
        return kbv.KbvDal_updateIncurance(incurance);
    }

    @Override
    public boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence) {
        return kbv.KbvDal_updateIncuranceResidence(insuranceNumber, residence);
    }

    @Override
    public boolean KbvDal_updateSdda(DtoKbvSddaShow dtoKbvSddaShow) {
        return kbv.KbvDal_updateSdda(dtoKbvSddaShow);
    }

    /**
     * The two booleans select adding or removing the connection and are positional.
     */
    @Override
    public boolean KbvDal_updateSddaConnection(DtoKbvSddaPractice dtoDataPoint, boolean newDataPoint, boolean removeDataPoint) {
        return kbv.KbvDal_updateSddaConnection(dtoDataPoint, newDataPoint, removeDataPoint);
    }

    /**
     * Takes the AIS user id and the message as two plain strings, in that order.
     */
    @Override
    public boolean LogDal_addLogEntry(String aisUserId, String logMessage) {
        return log.LogDal_addLogEntry(aisUserId, logMessage);
    }

    /**
     * Migration and registration state are read through separate calls; MigrationDal_setRegistered
     * stores the registration PDF.
     */
    @Override
    public UpdateRegistration MigrationDal_getUpdateRegistrationData() {
        return migration.MigrationDal_getUpdateRegistrationData();
    }

    @Override
    public boolean MigrationDal_isMigrated() {
        return migration.MigrationDal_isMigrated();
    }

    @Override
    public boolean MigrationDal_isRegistered() {
        return migration.MigrationDal_isRegistered();
    }

    @Override
    public void MigrationDal_setRegistered(File registrationPdf) {
        migration.MigrationDal_setRegistered(registrationPdf);
    }

    @Override
    public boolean PatientDal_addContactDataToPatient(DtoPatientShow dtoPatientShow) {
        return patient.PatientDal_addContactDataToPatient(dtoPatientShow);
    }

    /**
     * The active flag selects the list, yet the result type is always DtoPatientInactive.
     */
    @Override
    public DtoPatientInactive[] PatientDal_allPatientList(boolean active) {
        return patient.PatientDal_allPatientList(active);
    }

    @Override
    public boolean PatientDal_deletePatient(String patid) {
        return patient.PatientDal_deletePatient(patid);
    }

    /**
     * Finds a patient by id; isAis is passed on as given. The five-argument overload below
     * searches by personal data and declares DalException.
     */
    @Override
    public DtoPatientShow PatientDal_findPatient(String patientId, boolean isAis) {
        return patient.PatientDal_findPatient(patientId, isAis);
    }

    @Override
    public DtoPatientShow PatientDal_findPatient(String lastname, String firstname, String birthday, String ik,
            String insurancekey) throws DalException {
        return patient.PatientDal_findPatient(lastname, firstname, birthday, ik, insurancekey);
    }

    @Override
    public String PatientDal_getNewPatientId() {
        return patient.PatientDal_getNewPatientId();
    }

    @Override
    public DtoPatientShow PatientDal_getPatientFromUUID(String patientUUID) {
        return patient.PatientDal_getPatientFromUUID(patientUUID);
    }

    @Override
    public DtoPatientShow PatientDal_getPatientFromUUIDAndBsnr(String patientUUID, String bsnr) {
        return patient.PatientDal_getPatientFromUUIDAndBsnr(patientUUID, bsnr);
    }

    /**
     * useInternalPatientIdAis and bsnr are passed on unchanged; the history array comes from the
     * delegate.
     */
    @Override
    public String[] PatientDal_getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis, String bsnr) {
        return patient.PatientDal_getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis, bsnr);
    }

    @Override
    public boolean PatientDal_isNewAISId(String aisId) {
        return patient.PatientDal_isNewAISId(aisId);
    }

    /**
     * Both join forms declare DalException. This one merges two existing ids, and the next merges
     * one id into a new patient DTO.
     */
    @Override
    public DtoPatientAfterJoin PatientDal_joinToExistingPatient(String id1, String id2) throws DalException {
        return patient.PatientDal_joinToExistingPatient(id1, id2);
    }

    @Override
    public DtoPatientAfterJoin PatientDal_joinToNewPatient(String id1, DtoPatientShow newPatient) throws DalException {
        return patient.PatientDal_joinToNewPatient(id1, newPatient);
    }

    /**
     * Needs the workstation mac as well as the patient number; DalException passes through.
     */
    @Override
    public DtoPrintEWE PatientDal_printEwe(String mac, String patientnumber) throws DalException {
        return patient.PatientDal_printEwe(mac, patientnumber);
    }

    @Override
    public DtoSerialLetter PatientDal_printSerialLetter(String patientnumber, String docid) {
        return patient.PatientDal_printSerialLetter(patientnumber, docid);
    }

    /**
     * Three search forms take the same search string and return different DTO types: search, by
     * patient id, and for joining.
     */
    @Override
    public DtoPatientForSearch[] PatientDal_searchPatient(String search) {
        return patient.PatientDal_searchPatient(search);
    }

    @Override
    public DtoPatientForSearch[] PatientDal_searchPatientByPatId(String search) {
        return patient.PatientDal_searchPatientByPatId(search);
    }

    @Override
    public DtoPatientShow[] PatientDal_searchPatientJoin(String search) {
        return patient.PatientDal_searchPatientJoin(search);
    }

    /**
     * Returns nothing, so any completion happens on the given DTO inside the delegate.
     */
    @Override
    public void PatientDal_searchPatientMakeComplete(DtoPatientForSearch dtoPatientSearch) {
        patient.PatientDal_searchPatientMakeComplete(dtoPatientSearch);
    }

    @Override
    public DtoPatientForSearch[] PatientDal_searchRecall(String recallDate) {
        return patient.PatientDal_searchRecall(recallDate);
    }

    /**
     * Takes a Patient entity, not a DTO, and returns a List rather than an array.
     */
    @Override
    public List<DtoPatientShow> PatientDal_searchViaSecondSearchCriteria(Patient patientFromBdt) {
        return patient.PatientDal_searchViaSecondSearchCriteria(patientFromBdt);
    }

    @Override
    public String PatientDal_suggestNewAisPatientId() {
        return patient.PatientDal_suggestNewAisPatientId();
    }

    /**
     * The reason string travels with the EInvalid state; both are passed on as given.
     */
    @Override
    public boolean PatientDal_togglePatientValidity(String id, EInvalid validState, String reason) {
        return patient.PatientDal_togglePatientValidity(id, validState, reason);
    }

    /**
     * Three-argument form with create and delete flags; DalException passes through.
     */
    @Override
    public boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean create, boolean delete) throws DalException {
        return patient.PatientDal_updatePatient(dtoPatientShow, create, delete);
    }

    /**
     * A call with three booleans binds here, and the first of them is ignoreDuplicate, not create.
     */
    @Override
    public boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean ignoreDuplicate, boolean create,
            boolean delete) throws DalException {
        return patient.PatientDal_updatePatient(dtoPatientShow, ignoreDuplicate, create, delete);
    }

    @Override
    public boolean PracticeDal_BSNRAlreadyExists(String bsnr) {
        return practice.PracticeDal_BSNRAlreadyExists(bsnr);
    }

    @Override
    public boolean PracticeDal_compareBsnr(String bsnr) {
        return practice.PracticeDal_compareBsnr(bsnr);
    }

    /**
     * Takes no argument. DalGui gets the current practice through the static
     * DalPractice.findCurrent instead of this method.
     */
    @Override
    public DtoPracticeShow PracticeDal_findPractice() {
        return practice.PracticeDal_findPractice();
    }

    /**
     * Resolves a KV name from a number string. DalGui uses the static DalPractice.kvName with a
     * BSNR instead.
     */
    @Override
    public String PracticeDal_getKvName(String number) {
        return practice.PracticeDal_getKvName(number);
    }

    @Override
    public boolean PracticeDal_IsKVConnectUsed() {
        return practice.PracticeDal_IsKVConnectUsed();
    }

    /**
     * DalException passes through; create and delete are positional flags.
     */
    @Override
    public boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean create, boolean delete)
            throws DalException {
        return practice.PracticeDal_updatePractice(dtoPracticeShow, create, delete);
    }

    @Override
    public boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr,
            PseudonymizationFunctions.PseudonymizationType type) {
        // The PseudonymizationType enum nested in PseudonymizationFunctions selects the kind of
        // overwrite, and the bsnr narrows it.
        return pseudonymization.PseudonymizationFunctions_overwritePatientDataForGDPR(dtoPatientShow, bsnr, type);
    }

    /**
     * Checks a case number against a patient id, both strings passed as given.
     */
    @Override
    public boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId) {
        return system.SystemDal_checkDmpCaseNumber(dmpCaseNumber, patientId);
    }

    /**
     * The demo form takes explicit blocks and returns an array; the next form returns a single
     * string.
     */
    @Override
    public String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul) {
        return system.SystemDal_generateDemoDmpCaseNumber(patientId, blocks, dmpModul);
    }

    @Override
    public String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul) {
        return system.SystemDal_generateDmpCaseNumber(patientId, dmpModul);
    }

    @Override
    public ArrayList<DtoActivationCode> SystemDal_getActivations() {
        return system.SystemDal_getActivations();
    }

    /**
     * Both SQLException and DaoException may reach the caller; SystemDal_setBdtFileEncoding is the
     * matching writer.
     */
    @Override
    public String SystemDal_getBdtFileEncoding() throws SQLException, DaoException {
        return system.SystemDal_getBdtFileEncoding();
    }

    /**
     * Burner, card reader, path and printer settings below are each read by mac.
     */
    @Override
    public DtoBurner SystemDal_getBurner(String mac) {
        return system.SystemDal_getBurner(mac);
    }

    @Override
    public DtoSystemCardReader SystemDal_getCardReader(String mac) {
        return system.SystemDal_getCardReader(mac);
    }

    @Override
    public DtoSystemCaseNumber SystemDal_getDmpCaseNumber() {
        return system.SystemDal_getDmpCaseNumber();
    }

    /**
     * Read counterpart of SystemDal_setInstalltypePartner, which takes an EAis value rather than
     * EInstallationTypePartner.
     */
    @Override
    public EInstallationTypePartner SystemDal_getInstalltypePartner() {
        return system.SystemDal_getInstalltypePartner();
    }

    @Override
    public DtoLicence SystemDal_getLicence() {
        return system.SystemDal_getLicence();
    }

    @Override
    public DtoSystemPath SystemDal_getPath(String mac) {
        return system.SystemDal_getPath(mac);
    }

    @Override
    public List<DtoTimerTreatmentModul> SystemDal_getPraxisTimerTreatment2DMPModul(EDmpModule eDmpModule) {
        return system.SystemDal_getPraxisTimerTreatment2DMPModul(eDmpModule);
    }

    @Override
    public DtoSystemPrinter SystemDal_getPrinter(String mac) {
        return system.SystemDal_getPrinter(mac);
    }

    @Override
    public String SystemDal_getPrinterDefault(String mac) {
        return system.SystemDal_getPrinterDefault(mac);
    }

    /**
     * Looked up by a type string passed on as given.
     */
    @Override
    public DtoHeadData SystemDal_getSoftware(String type) {
        return system.SystemDal_getSoftware(type);
    }

    /**
     * Pairs with SystemDal_setDispatchLock and SystemDal_setDispatchUnlock, all three keyed by
     * mac.
     */
    @Override
    public boolean SystemDal_isDispatchLocked(String mac) {
        return system.SystemDal_isDispatchLocked(mac);
    }

    /**
     * isStandalone and isStandaloneSet are separate reads, so callers can tell an unset value from
     * a false one if the delegate keeps them apart.
     */
    @Override
    public boolean SystemDal_isStandalone() {
        return system.SystemDal_isStandalone();
    }

    @Override
    public boolean SystemDal_isStandaloneSet() {
        return system.SystemDal_isStandaloneSet();
    }

    /**
     * DaoException passes through. SystemDal_setUpdateRequestSent sets the flag that this reads.
     */
    @Override
    public boolean SystemDal_isUpdateRequestSent() throws DaoException {
        return system.SystemDal_isUpdateRequestSent();
    }

    @Override
    public boolean SystemDal_saveActivation(DtoActivationCode activationCode) {
        return system.SystemDal_saveActivation(activationCode);
    }

    /**
     * DaoException passes through and nothing is returned, so a failure shows only as the
     * exception.
     */
    @Override
    public void SystemDal_setBdtFileEncoding(String encoding) throws DaoException {
        system.SystemDal_setBdtFileEncoding(encoding);
    }

    /**
     * Lock and unlock both report success as a boolean for the given mac.
     */
    @Override
    public boolean SystemDal_setDispatchLock(String mac) {
        return system.SystemDal_setDispatchLock(mac);
    }

    @Override
    public boolean SystemDal_setDispatchUnlock(String mac) {
        return system.SystemDal_setDispatchUnlock(mac);
    }

    /**
     * The flag is passed on as given; there is no matching reader here.
     */
    @Override
    public boolean SystemDal_setFirstRun(boolean firstRun) {
        return system.SystemDal_setFirstRun(firstRun);
    }

    @Override
    public boolean SystemDal_setInstalltypePartner(EAis newSystemType) {
        return system.SystemDal_setInstalltypePartner(newSystemType);
    }

    @Override
    public boolean SystemDal_setStandalone(boolean isStandalone) {
        return system.SystemDal_setStandalone(isStandalone);
    }

    /**
     * Takes no argument and returns nothing; DaoException is the only failure signal here.
     */
    @Override
    public void SystemDal_setUpdateRequestSent() throws DaoException {
        system.SystemDal_setUpdateRequestSent();
    }

    /**
     * The burner, card reader and licence update methods share the create and delete flag pattern,
     * passed by position.
     */
    @Override
    public boolean SystemDal_updateBurner(DtoBurner dto, boolean create, boolean delete) {
        return system.SystemDal_updateBurner(dto, create, delete);
    }

    @Override
    public boolean SystemDal_updateCardReader(DtoSystemCardReader cardreader, boolean create, boolean delete) {
        return system.SystemDal_updateCardReader(cardreader, create, delete);
    }

    /**
     * Sent to the KBV object rather than the system object; IOException passes through.
     */
    @Override
    public void SystemDal_updateCostUnit() throws IOException {
        kbv.SystemDal_updateCostUnit();
    }

    /**
     * Three positional booleans follow the blocks: reset, create, delete.
     */
    @Override
    public boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete) {
        return system.SystemDal_updateDmpCaseNumber(blocks, reset, create, delete);
    }

    @Override
    public boolean SystemDal_updateLicence(DtoLicence dtoLicense, boolean actionCreate, boolean actionDelete) {
        return system.SystemDal_updateLicence(dtoLicense, actionCreate, actionDelete);
    }

    /**
     * The DTO comes before the mac here, while the matching getter takes the mac alone.
     */
    @Override
    public boolean SystemDal_updatePath(DtoSystemPath path, String mac, boolean create, boolean delete) {
        return system.SystemDal_updatePath(path, mac, create, delete);
    }

    /**
     * Replaces the timer settings for one module with the given list, as the delegate decides.
     */
    @Override
    public boolean SystemDal_updatePraxisTimerTreatment2DMPModul(EDmpModule eDmpModule,
            List<DtoTimerTreatmentModul> timerTreatmentModuls) {
        return system.SystemDal_updatePraxisTimerTreatment2DMPModul(eDmpModule, timerTreatmentModuls);
    }

    /**
     * Argument order is DTO, mac, create, delete, matching SystemDal_updatePath.
     */
    @Override
    public boolean SystemDal_updatePrinter(DtoSystemPrinter printer, String mac, boolean create, boolean delete) {
        return system.SystemDal_updatePrinter(printer, mac, create, delete);
    }

    @Override
    public boolean SystemDal_updateSoftware(DtoHeadData data, boolean create, boolean delete) {
        return system.SystemDal_updateSoftware(data, create, delete);
    }

    /**
     * Returns an int, presumably a count from the delegate; the array is passed on as given.
     */
    @Override
    public int UserDal_deactivateDuplicateUsers(DtoUserDuplicate[] duplicates) {
        return user.UserDal_deactivateDuplicateUsers(duplicates);
    }

    @Override
    public DtoUserDuplicate[] UserDal_findDuplicate() {
        return user.UserDal_findDuplicate();
    }

    /**
     * Finds a profile by name. UserDal_getUserProfile below takes no name.
     */
    @Override
    public DtoUserProfile UserDal_findUserProfile(String name) {
        return user.UserDal_findUserProfile(name);
    }

    /**
     * Complete and plain user lists are separate calls; how they differ is decided by the
     * delegate.
     */
    @Override
    public DtoUserShow[] UserDal_getCompleteUserlist() {
        return user.UserDal_getCompleteUserlist();
    }

    @Override
    public DtoPatientTableHeader UserDal_getPatientTableHeader() {
        return user.UserDal_getPatientTableHeader();
    }

    @Override
    public DtoUserProfile UserDal_getUserProfile() {
        return user.UserDal_getUserProfile();
    }

    @Override
    public DtoUserShow[] UserDal_getUserlist() {
        return user.UserDal_getUserlist();
    }

    /**
     * Two overloads. This one passes systemProfiles, and the no-argument form calls its own
     * delegate overload.
     */
    @Override
    public String[] UserDal_listUserProfile(boolean systemProfiles) {
        return user.UserDal_listUserProfile(systemProfiles);
    }

    @Override
    public String[] UserDal_listUserProfile() {
        return user.UserDal_listUserProfile();
    }

    /**
     * The practice and doctor parameters hide the fields of the same names, so only user is
     * reached as a field here. DalException passes through.
     */
    @Override
    public boolean UserDal_loginAis(DtoPracticeShow practice, DtoDoctorShow doctor, String mac,
            EAis newSystemType) throws DalException {
        return user.UserDal_loginAis(practice, doctor, mac, newSystemType);
    }

    /**
     * The password string is passed on as given, along with bsnr and mac.
     */
    @Override
    public boolean UserDal_loginUser(String userName, String password, String bsnr, String mac) {
        return user.UserDal_loginUser(userName, password, bsnr, mac);
    }

    /**
     * Links a user name to a bsnr; create and delete are positional.
     */
    @Override
    public boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete) {
        return user.UserDal_registerUserToPractice(username, bsnr, create, delete);
    }

    @Override
    public boolean UserDal_setUserProfile(String userProfileName) {
        return user.UserDal_setUserProfile(userProfileName);
    }

    @Override
    public boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader dto) {
        return user.UserDal_updatePatientTableHeader(dto);
    }

    /**
     * DalException passes through; the profile DTO carries the data.
     */
    @Override
    public boolean UserDal_updateProfile(DtoUserProfile profile, boolean create, boolean delete) throws DalException {
        return user.UserDal_updateProfile(profile, create, delete);
    }

    /**
     * The parameter user hides the field, so this.user is needed to reach UpdateUserFunctions. The
     * result is that class's nested EUserDal_userState enum.
     */
    @Override
    public UpdateUserFunctions.EUserDal_userState UserDal_updateUser(DtoUserShow user, String profileName,
            boolean create, boolean delete) {
        return this.user.UserDal_updateUser(user, profileName, create, delete);
    }

    /**
     * The BDT path is read by mac. WorkstationDal_setBdtFilePath takes the path first and the mac
     * second.
     */
    @Override
    public String WorkstationDal_getBdtFilePath(String mac) {
        return workstation.WorkstationDal_getBdtFilePath(mac);
    }

    /**
     * The getter takes mac then field, while WorkstationDal_setHealthPassMSWordPath takes path,
     * mac, field.
     */
    @Override
    public String WorkstationDal_getHealthPassMSWordPath(String mac, String field) {
        return workstation.WorkstationDal_getHealthPassMSWordPath(mac, field);
    }

    /**
     * Read counterpart of WorkstationDal_setTelemail, which takes the DTO before the mac.
     */
    @Override
    public DtoTelemail WorkstationDal_getTelemail(String mac) {
        return workstation.WorkstationDal_getTelemail(mac);
    }

    @Override
    public boolean WorkstationDal_setBdtFilePath(String path, String mac) {
        return workstation.WorkstationDal_setBdtFilePath(path, mac);
    }

    @Override
    public boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field) {
        return workstation.WorkstationDal_setHealthPassMSWordPath(path, mac, field);
    }

    @Override
    public boolean WorkstationDal_setTelemail(DtoTelemail dto, String mac) {
        return workstation.WorkstationDal_setTelemail(dto, mac);
    }

    /**
     * Returns the flag for the given mac; no setter for it exists in this class.
     */
    @Override
    public boolean WorkstationDal_useExternalBrowser(String mac) {
        return workstation.WorkstationDal_useExternalBrowser(mac);
    }

    /**
     * Carries no DocumentationDal prefix but still goes to the documentation object. Returns
     * nothing.
     */
    @Override
    public void setModuleInvisible(DtoDocumentation dto, EDmpModule modul) {
        documentation.setModuleInvisible(dto, modul);
    }

    /**
     * Also goes to the documentation object; any update is made from the given protocol DTO.
     */
    @Override
    public void updateProtocolAttachments(DtoDocumentationDispatchProtocol protocol) {
        documentation.updateProtocolAttachments(protocol);
    }
}
