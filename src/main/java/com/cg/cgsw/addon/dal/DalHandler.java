package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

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
    public int KbvDal_checkKvk(String ikNumber, String insuranceKind) {
        return kbv.KbvDal_checkKvk(ikNumber, insuranceKind);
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
