package com.cg.cgsw.addon.dal;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoException;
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
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCaseNumber;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTimerTreatmentModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserDuplicate;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserProfile;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The data access of the program; the prefix of each method names its area.
 */
public interface IDalHandler {
    // ---- AssistDal ----
    boolean AssistDal_addData(String id, String key, String value, String module);

    boolean AssistDal_deleteData(String id, String key);

    String AssistDal_getData(String key);

    boolean AssistDal_updateData(String id, String key, String value, String module);

    // ---- DalUnrelatedQueries ----
    DtoHealthPass DalUnrelatedQueries_addHealthPassData(DtoHealthPass healthpass);

    boolean DalUnrelatedQueries_doesUnrelatedEntryExist(String bsnr, EUnrelatedType data);

    Object DalUnrelatedQueries_getUnrelatedData(EUnrelatedType type);

    Object DalUnrelatedQueries_getUnrelatedData(String mac, EUnrelatedType type);

    boolean DalUnrelatedQueries_saveHealthpass(DtoHealthPass healthpass);

    boolean DalUnrelatedQueries_saveUnrelatedData(EUnrelatedType type, Object data);

    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, int data);

    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, String data);

    boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, DateTime data);

    boolean DalUnrelatedQueries_saveUnrelatedDataNew(String bsnr, EUnrelatedType type, DateTime data);

    // ---- DatabaseDal ----
    void DatabaseDal_update(String mac) throws DalException, IOException;

    // ---- KbvDal ----
    boolean KbvDal_checkIncuranceKvArea(String ikNumber);

    int KbvDal_checkKvk(String ikNumber, String insuranceKind);

    boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow);

    int KbvDal_createSdda(DtoKbvSddaShow dtoKbvSddaShow);

    String[] KbvDal_getCostGroupList();

    String KbvDal_getDataacceptanceName(String dataacceptanceId);

    String KbvDal_getIncuranceGroup(String ikNumber);

    DtoKbvModulVersion KbvDal_getKbvModulInformations();

    String KbvDal_getKimEmailForDataacceptance(DtoKbvSddaPractice dtoKbvSddaPractice);

    Collection<DtoKbvSddaList> KbvDal_getSddaConnectedList();

    DtoKbvSddaList[] KbvDal_getSddaList();

    Collection<DtoKbvSddaList> KbvDal_getSddaListCollection();

    String[] KbvDal_getSddaNameList();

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

    // ---- SystemDal ----
    boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId);

    String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul);

    String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul);

    ArrayList<DtoActivationCode> SystemDal_getActivations();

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

    boolean SystemDal_isUpdateRequestSent() throws DaoException;

    boolean SystemDal_saveActivation(DtoActivationCode activationCode);

    void SystemDal_setBdtFileEncoding(String encoding) throws DaoException;

    boolean SystemDal_setDispatchLock(String mac);

    boolean SystemDal_setDispatchUnlock(String mac);

    boolean SystemDal_setFirstRun(boolean firstRun);

    boolean SystemDal_setInstalltypePartner(EAis newSystemType);

    boolean SystemDal_setStandalone(boolean isStandalone);

    void SystemDal_setUpdateRequestSent() throws DaoException;

    boolean SystemDal_updateBurner(DtoBurner dto, boolean create, boolean delete);

    boolean SystemDal_updateCardReader(DtoSystemCardReader cardreader, boolean create, boolean delete);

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

    DtoUserDuplicate[] UserDal_findDuplicate();

    DtoUserProfile UserDal_findUserProfile(String name);

    DtoUserShow[] UserDal_getCompleteUserlist();

    DtoPatientTableHeader UserDal_getPatientTableHeader();

    DtoUserProfile UserDal_getUserProfile();

    DtoUserShow[] UserDal_getUserlist();

    String[] UserDal_listUserProfile(boolean systemProfiles);

    String[] UserDal_listUserProfile();

    boolean UserDal_loginAis(DtoPracticeShow practice, DtoDoctorShow doctor, String mac,
            EAis newSystemType) throws DalException;

    boolean UserDal_loginUser(String userName, String password, String bsnr, String mac);

    boolean UserDal_registerUserToPractice(String username, String bsnr, boolean create, boolean delete);

    boolean UserDal_setUserProfile(String userProfileName);

    boolean UserDal_updatePatientTableHeader(DtoPatientTableHeader dto);

    boolean UserDal_updateProfile(DtoUserProfile profile, boolean create, boolean delete) throws DalException;

    UpdateUserFunctions.EUserDal_userState UserDal_updateUser(DtoUserShow user, String profileName,
            boolean create, boolean delete);

    // ---- WorkstationDal ----
    String WorkstationDal_getBdtFilePath(String mac);

    String WorkstationDal_getHealthPassMSWordPath(String mac, String field);

    DtoTelemail WorkstationDal_getTelemail(String mac);

    boolean WorkstationDal_setBdtFilePath(String path, String mac);

    boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field);

    boolean WorkstationDal_setTelemail(DtoTelemail dto, String mac);

    boolean WorkstationDal_useExternalBrowser(String mac);
}
