package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiInsuranceFund;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPatientData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeKv;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoInsuranceHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientAfterJoin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientForSearch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSerialLetter;
import com.cg.cgsw.dmp.objectcollection.entities.Patient;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The data access of the program; the prefix of each method names its area.
 */
public interface IDalHandler {
    // ---- AssistDal ----
    boolean AssistDal_addData(String id, String key, String value, String module);

    boolean AssistDal_deleteData(String id, String key);

    String AssistDal_getData(String key);

    boolean AssistDal_updateData(String id, String key, String value, String module);

    // ---- DatabaseDal ----
    void DatabaseDal_update(String mac) throws DalException, IOException;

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

    String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul);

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
    int KbvDal_checkKvk(String ikNumber, String insuranceKind);

    boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow);

    String[] KbvDal_getCostGroupList();

    String KbvDal_getDataacceptanceName(String dataacceptanceId);

    String KbvDal_getIncuranceGroup(String ikNumber);

    String[] KbvDal_getSddaNameList();

    boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence);

    // ---- LogDal ----
    boolean LogDal_addLogEntry(String aisUserId, String logMessage);

    // ---- MigrationDal ----
    boolean MigrationDal_isMigrated();

    boolean MigrationDal_isRegistered();

    void MigrationDal_setRegistered(File registrationPdf);

    // ---- PatientDal ----
    boolean PatientDal_addContactDataToPatient(DtoPatientShow dtoPatientShow);

    DtoPatientInactive[] PatientDal_allPatientList(boolean active);

    boolean PatientDal_deletePatient(String patid);

    DtoPatientShow PatientDal_findPatient(String patientId, boolean isAis);

    DtoPatientShow PatientDal_findPatient(String lastname, String firstname, String birthday, String ik,
            String insurancekey) throws DalException;

    String PatientDal_getNewPatientId();

    DtoPatientShow PatientDal_getPatientFromUUID(String patientUUID);

    DtoPatientShow PatientDal_getPatientFromUUIDAndBsnr(String patientUUID, String bsnr);

    String[] PatientDal_getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis, String bsnr);

    boolean PatientDal_isNewAISId(String aisId);

    DtoPatientAfterJoin PatientDal_joinToExistingPatient(String id1, String id2) throws DalException;

    DtoPatientAfterJoin PatientDal_joinToNewPatient(String id1, DtoPatientShow newPatient) throws DalException;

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

    boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean ignoreDuplicate, boolean create,
            boolean delete) throws DalException;

    // ---- PracticeDal ----
    boolean PracticeDal_BSNRAlreadyExists(String bsnr);

    boolean PracticeDal_compareBsnr(String bsnr);

    DtoPracticeShow PracticeDal_findPractice();

    String PracticeDal_getKvName(String number);

    boolean PracticeDal_IsKVConnectUsed();

    boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean create, boolean delete)
            throws DalException;

    // ---- PseudonymizationFunctions ----
    boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr,
            PseudonymizationFunctions.PseudonymizationType type);

    // ---- SystemDal ----
    boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId);

    String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul);

    String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul);

    String SystemDal_getBdtFileEncoding() throws SQLException, DaoException;

    DtoLicence SystemDal_getLicence();

    String SystemDal_getPrinterDefault(String mac);

    boolean SystemDal_isDispatchLocked(String mac);

    boolean SystemDal_isStandalone();

    boolean SystemDal_isStandaloneSet();

    boolean SystemDal_isUpdateRequestSent() throws DaoException;

    void SystemDal_setBdtFileEncoding(String encoding) throws DaoException;

    boolean SystemDal_setDispatchLock(String mac);

    boolean SystemDal_setDispatchUnlock(String mac);

    boolean SystemDal_setFirstRun(boolean firstRun);

    boolean SystemDal_setStandalone(boolean isStandalone);

    void SystemDal_setUpdateRequestSent() throws DaoException;

    boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete);

    boolean SystemDal_updateLicence(DtoLicence licence, boolean create, boolean delete);

    // ---- UserDal ----
    DtoPatientTableHeader UserDal_getPatientTableHeader();

    String[] UserDal_listUserProfile(boolean systemProfiles);

    String[] UserDal_listUserProfile();

    boolean UserDal_loginUser(String userName, String password, String bsnr, String mac);

    boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete);

    boolean UserDal_setUserProfile(String userProfileName);

    boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader header);

    // ---- WorkstationDal ----
    String WorkstationDal_getBdtFilePath(String mac);

    String WorkstationDal_getHealthPassMSWordPath(String mac, String field);

    boolean WorkstationDal_setBdtFilePath(String path, String mac);

    boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field);

    boolean WorkstationDal_useExternalBrowser(String mac);
}
