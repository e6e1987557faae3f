package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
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
 * The data access of the program: delegates each method to the class of its area.
 */
public class DalHandler implements IDalHandler {

    private final DalAssist assist = new DalAssist();
    private final DalDatabase database = new DalDatabase();
    private final DalKbv kbv = new DalKbv();
    private final DalLog log = new DalLog();
    private final DalMigration migration = new DalMigration();
    private final DalSystem system = new DalSystem();
    private final UpdateUserFunctions user = new UpdateUserFunctions();
    private final DalWorkstation workstation = new DalWorkstation();
    private final DalDoctor doctor = new DalDoctor();
    private final DalDocumentationHistory documentationHistory = new DalDocumentationHistory();
    private final DalGui gui = new DalGui();
    private final DalPatient patient = new DalPatient();
    private final DalPractice practice = new DalPractice();
    private final PseudonymizationFunctions pseudonymization = new PseudonymizationFunctions();

    @Override
    public boolean AssistDal_addData(String id, String key, String value, String module) {
        return assist.AssistDal_addData(id, key, value, module);
    }

    @Override
    public boolean AssistDal_deleteData(String id, String key) {
        return assist.AssistDal_deleteData(id, key);
    }

    @Override
    public String AssistDal_getData(String key) {
        return assist.AssistDal_getData(key);
    }

    @Override
    public boolean AssistDal_updateData(String id, String key, String value, String module) {
        return assist.AssistDal_updateData(id, key, value, module);
    }

    @Override
    public void DatabaseDal_update(String mac) throws DalException, IOException {
        database.DatabaseDal_update(mac);
    }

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

    @Override
    public boolean DoctorDal_pseudonymizeDoctor(DtoDoctorShow dtoDoctorShow, String bsnr, String lanrOld,
            String lanrNew) {
        return doctor.DoctorDal_pseudonymizeDoctor(dtoDoctorShow, bsnr, lanrOld, lanrNew);
    }

    @Override
    public boolean DoctorDal_updateMedicalperson(DtoDoctorShow dtoDoctorShow, boolean create, boolean delete,
            boolean uploadFile) {
        return doctor.DoctorDal_updateMedicalperson(dtoDoctorShow, create, delete, uploadFile);
    }

    @Override
    public DtoDocumentationHistory DocumentationDal_getDocumentationHistory(String patientNumber) {
        return documentationHistory.DocumentationDal_getDocumentationHistory(patientNumber);
    }

    @Override
    public DtoDocumentationHistory DocumentationDal_getDocumentationHistoryWithBSNR(String patientNumber, String bsnr) {
        return documentationHistory.DocumentationDal_getDocumentationHistoryWithBSNR(patientNumber, bsnr);
    }

    @Override
    public DtoDocumentationStartState DocumentationDal_getDocumentationStartState(String today) {
        return documentationHistory.DocumentationDal_getDocumentationStartState(today);
    }

    @Override
    public String[] DocumentationDal_getLastDocuInformations(String patientId, int dmpModul) {
        return documentationHistory.DocumentationDal_getLastDocuInformations(patientId, dmpModul);
    }

    @Override
    public DtoGuiPatientData GuiDal_comboBoxInformation() {
        return gui.GuiDal_comboBoxInformation();
    }

    @Override
    public String GuiDal_insuranceFundName(String iknumber) {
        return gui.GuiDal_insuranceFundName(iknumber);
    }

    @Override
    public DtoGuiInsuranceFund[] GuiDal_insuranceFundNameList(String search) {
        return gui.GuiDal_insuranceFundNameList(search);
    }

    @Override
    public String GuiDal_insuranceFundVknr(String iknumber) {
        return gui.GuiDal_insuranceFundVknr(iknumber);
    }

    @Override
    public DtoGuiPracticeLogin GuiDal_loginPractice() {
        return gui.GuiDal_loginPractice();
    }

    @Override
    public DtoGuiPracticeKv GuiDal_practiceData() {
        return gui.GuiDal_practiceData();
    }

    @Override
    public Collection<DtoInsuranceHistory> IsurancyHistoryDal_getInsuranceHistory(String patientGuid)
            throws DalException {
        return patient.IsurancyHistoryDal_getInsuranceHistory(patientGuid);
    }

    @Override
    public int KbvDal_checkKvk(String ikNumber, String insuranceKind) {
        return kbv.KbvDal_checkKvk(ikNumber, insuranceKind);
    }

    @Override
    public boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow) {
        return kbv.KbvDal_correctIkAndVkNr(dtoPatientShow);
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
    public String[] KbvDal_getSddaNameList() {
        return kbv.KbvDal_getSddaNameList();
    }

    @Override
    public boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence) {
        return kbv.KbvDal_updateIncuranceResidence(insuranceNumber, residence);
    }

    @Override
    public boolean LogDal_addLogEntry(String aisUserId, String logMessage) {
        return log.LogDal_addLogEntry(aisUserId, logMessage);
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

    @Override
    public DtoPatientInactive[] PatientDal_allPatientList(boolean active) {
        return patient.PatientDal_allPatientList(active);
    }

    @Override
    public boolean PatientDal_deletePatient(String patid) {
        return patient.PatientDal_deletePatient(patid);
    }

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

    @Override
    public String[] PatientDal_getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis,
            String bsnr) {
        return patient.PatientDal_getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis, bsnr);
    }

    @Override
    public boolean PatientDal_isNewAISId(String aisId) {
        return patient.PatientDal_isNewAISId(aisId);
    }

    @Override
    public DtoPatientAfterJoin PatientDal_joinToExistingPatient(String id1, String id2) throws DalException {
        return patient.PatientDal_joinToExistingPatient(id1, id2);
    }

    @Override
    public DtoPatientAfterJoin PatientDal_joinToNewPatient(String id1, DtoPatientShow newPatient) throws DalException {
        return patient.PatientDal_joinToNewPatient(id1, newPatient);
    }

    @Override
    public DtoPrintEWE PatientDal_printEwe(String mac, String patientnumber) throws DalException {
        return patient.PatientDal_printEwe(mac, patientnumber);
    }

    @Override
    public DtoSerialLetter PatientDal_printSerialLetter(String patientnumber, String docid) {
        return patient.PatientDal_printSerialLetter(patientnumber, docid);
    }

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

    @Override
    public void PatientDal_searchPatientMakeComplete(DtoPatientForSearch dtoPatientSearch) {
        patient.PatientDal_searchPatientMakeComplete(dtoPatientSearch);
    }

    @Override
    public DtoPatientForSearch[] PatientDal_searchRecall(String recallDate) {
        return patient.PatientDal_searchRecall(recallDate);
    }

    @Override
    public List<DtoPatientShow> PatientDal_searchViaSecondSearchCriteria(Patient patientFromBdt) {
        return patient.PatientDal_searchViaSecondSearchCriteria(patientFromBdt);
    }

    @Override
    public String PatientDal_suggestNewAisPatientId() {
        return patient.PatientDal_suggestNewAisPatientId();
    }

    @Override
    public boolean PatientDal_togglePatientValidity(String id, EInvalid validState, String reason) {
        return patient.PatientDal_togglePatientValidity(id, validState, reason);
    }

    @Override
    public boolean PatientDal_updatePatient(DtoPatientShow dtoPatientShow, boolean create, boolean delete)
            throws DalException {
        return patient.PatientDal_updatePatient(dtoPatientShow, create, delete);
    }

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

    @Override
    public DtoPracticeShow PracticeDal_findPractice() {
        return practice.PracticeDal_findPractice();
    }

    @Override
    public String PracticeDal_getKvName(String number) {
        return practice.PracticeDal_getKvName(number);
    }

    @Override
    public boolean PracticeDal_IsKVConnectUsed() {
        return practice.PracticeDal_IsKVConnectUsed();
    }

    @Override
    public boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean create, boolean delete)
            throws DalException {
        return practice.PracticeDal_updatePractice(dtoPracticeShow, create, delete);
    }

    @Override
    public boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr,
            PseudonymizationFunctions.PseudonymizationType type) {
        return pseudonymization.PseudonymizationFunctions_overwritePatientDataForGDPR(dtoPatientShow, bsnr, type);
    }

    @Override
    public boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId) {
        return system.SystemDal_checkDmpCaseNumber(dmpCaseNumber, patientId);
    }

    @Override
    public String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul) {
        return system.SystemDal_generateDemoDmpCaseNumber(patientId, blocks, dmpModul);
    }

    @Override
    public String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul) {
        return system.SystemDal_generateDmpCaseNumber(patientId, dmpModul);
    }

    @Override
    public String SystemDal_getBdtFileEncoding() throws SQLException, DaoException {
        return system.SystemDal_getBdtFileEncoding();
    }

    @Override
    public DtoLicence SystemDal_getLicence() {
        return system.SystemDal_getLicence();
    }

    @Override
    public String SystemDal_getPrinterDefault(String mac) {
        return system.SystemDal_getPrinterDefault(mac);
    }

    @Override
    public boolean SystemDal_isDispatchLocked(String mac) {
        return system.SystemDal_isDispatchLocked(mac);
    }

    @Override
    public boolean SystemDal_isStandalone() {
        return system.SystemDal_isStandalone();
    }

    @Override
    public boolean SystemDal_isStandaloneSet() {
        return system.SystemDal_isStandaloneSet();
    }

    @Override
    public boolean SystemDal_isUpdateRequestSent() throws DaoException {
        return system.SystemDal_isUpdateRequestSent();
    }

    @Override
    public void SystemDal_setBdtFileEncoding(String encoding) throws DaoException {
        system.SystemDal_setBdtFileEncoding(encoding);
    }

    @Override
    public boolean SystemDal_setDispatchLock(String mac) {
        return system.SystemDal_setDispatchLock(mac);
    }

    @Override
    public boolean SystemDal_setDispatchUnlock(String mac) {
        return system.SystemDal_setDispatchUnlock(mac);
    }

    @Override
    public boolean SystemDal_setFirstRun(boolean firstRun) {
        return system.SystemDal_setFirstRun(firstRun);
    }

    @Override
    public boolean SystemDal_setStandalone(boolean isStandalone) {
        return system.SystemDal_setStandalone(isStandalone);
    }

    @Override
    public void SystemDal_setUpdateRequestSent() throws DaoException {
        system.SystemDal_setUpdateRequestSent();
    }

    @Override
    public boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete) {
        return system.SystemDal_updateDmpCaseNumber(blocks, reset, create, delete);
    }

    @Override
    public boolean SystemDal_updateLicence(DtoLicence licence, boolean create, boolean delete) {
        return system.SystemDal_updateLicence(licence, create, delete);
    }

    @Override
    public DtoPatientTableHeader UserDal_getPatientTableHeader() {
        return user.UserDal_getPatientTableHeader();
    }

    @Override
    public String[] UserDal_listUserProfile(boolean systemProfiles) {
        return user.UserDal_listUserProfile(systemProfiles);
    }

    @Override
    public String[] UserDal_listUserProfile() {
        return user.UserDal_listUserProfile();
    }

    @Override
    public boolean UserDal_loginUser(String userName, String password, String bsnr, String mac) {
        return user.UserDal_loginUser(userName, password, bsnr, mac);
    }

    @Override
    public boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete) {
        return user.UserDal_registerUserToPractice(username, bsnr, create, delete);
    }

    @Override
    public boolean UserDal_setUserProfile(String userProfileName) {
        return user.UserDal_setUserProfile(userProfileName);
    }

    @Override
    public boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader header) {
        return user.UserDal_updatePatientTableHeader(header);
    }

    @Override
    public String WorkstationDal_getBdtFilePath(String mac) {
        return workstation.WorkstationDal_getBdtFilePath(mac);
    }

    @Override
    public String WorkstationDal_getHealthPassMSWordPath(String mac, String field) {
        return workstation.WorkstationDal_getHealthPassMSWordPath(mac, field);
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
    public boolean WorkstationDal_useExternalBrowser(String mac) {
        return workstation.WorkstationDal_useExternalBrowser(mac);
    }
}
