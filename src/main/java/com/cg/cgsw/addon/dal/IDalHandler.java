package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dao.DaoException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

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

    // ---- KbvDal ----
    int KbvDal_checkKvk(String ikNumber, String insuranceKind);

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

    // ---- SystemDal ----
    boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId);

    String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul);

    String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul);

    String SystemDal_getBdtFileEncoding() throws SQLException, DaoException;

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

    // ---- UserDal ----
    String[] UserDal_listUserProfile(boolean systemProfiles);

    String[] UserDal_listUserProfile();

    boolean UserDal_loginUser(String userName, String password, String bsnr, String mac);

    boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete);

    boolean UserDal_setUserProfile(String userProfileName);

    // ---- WorkstationDal ----
    String WorkstationDal_getBdtFilePath(String mac);

    String WorkstationDal_getHealthPassMSWordPath(String mac, String field);

    boolean WorkstationDal_setBdtFilePath(String path, String mac);

    boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field);

    boolean WorkstationDal_useExternalBrowser(String mac);
}
