package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoActivationCode;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationBdt;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvModulVersion;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCardReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserProfile;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EStatus;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * User, device, path, printer, profile and system settings for the software.
 */
public interface ISoftwareService {

    /**
     * Returns all users associated with the practice assigned to login user
     */
    DtoUserShow[] getUsersDataForCurrentPractice();

    /**
     * Returns a status instead of a boolean so callers can tell the outcome apart.
     */
    EStatus saveUserData(DtoUserShow userData, String profileName, boolean create, boolean delete);

    /**
     * The overload without bsnr uses the same registration with one argument fewer.
     */
    boolean registerUserToPractice(String username, String bsnr, boolean create, boolean delete);

    boolean registerUserToPractice(String username, boolean create, boolean delete);

    boolean loginUser(String username, String password, String bsnr);

    boolean saveCardReader(DtoSystemCardReader cardReader, boolean create, boolean delete);

    DtoSystemCardReader getCardReader();

    DtoHeadData[] getHeadData();

    DtoHeadData getSoftwareData(String typ);

    /**
     * One overload saves an array of head data and the other a single entry, with the same flags.
     */
    boolean saveHeadData(DtoHeadData[] headData, boolean create, boolean delete);

    boolean saveHeadData(DtoHeadData header, boolean create, boolean delete);

    DtoSystemPath getDefaultPath();

    DtoSystemPath getUserPath();

    /**
     * create and delete say whether the path is added or removed rather than updated.
     */
    boolean savePathOption(DtoSystemPath path, boolean create, boolean delete);

    DtoUserProfile getUserProfile();

    String[] getUserProfileList();

    boolean saveUserProfile(String profile);

    /**
     * Database errors surface as DalException.
     */
    boolean saveProfileOption(DtoUserProfile profile, boolean create, boolean delete) throws DalException;

    DtoUserProfile getProfile(String profile);

    DtoSystemPrinter getPrinterOption();

    String getPrinterDefault();

    boolean savePrinterOption(DtoSystemPrinter printer, boolean create, boolean delete);

    /**
     * Writes an XML report to outputPath and returns the BDT data collected for it.
     */
    Collection<DtoDocumentationBdt> writeXmlReportAndGetBdtData(String outputPath);

    DtoKbvModulVersion getKbvModulInfo();

    String[] getSystemProfile();

    boolean isStandAlone();

    boolean setStandalone(boolean alone);

    String getAisName();

    DtoHeadData getAisInfo();

    DtoKbvModulVersion getCertificatData();

    /**
     * Stores firstRun as the first-run flag of the system.
     */
    boolean setFirstRun(boolean firstRun);

    boolean setOldDocumentationsAsInvisible();

    /**
     * Dispatch lock and unlock are set as a pair; isDispatchLocked reads the state.
     */
    boolean setDispatchLock();

    boolean setDispatchUnlock();

    boolean isDispatchLocked();

    DtoUserShow[] getUsersDataForAllPractices();

    String getBdtImportPath();

    boolean setBdtImportPath(String path);

    boolean setTelemail(DtoTelemail telemail);

    DtoTelemail getTelemail();

    boolean useExternalBrowser();

    boolean isStandAloneSet();

    /**
     * Reading the encoding can fail at the SQL or DAO level.
     */
    String readCharacterEncoding() throws SQLException, DaoException;

    /**
     * The two imports read files and may throw IOException.
     */
    void updateCostUnit() throws IOException;

    void importSdda() throws IOException;

    void setCharacterEncoding(String encoding) throws DaoException;

    /**
     * Gives the path to MS Word(TM). It is taken from the DB, if it is there,
     * otherwise it is inferred.
     * 
     * @return Path to MS Word, else {@code null} if it could not be deduced
     *         from the registry
     */
    String getHealthPassMSWordPath(String field);

    /**
     * Stores the Word path read by getHealthPassMSWordPath for the given field.
     */
    boolean setHealthPassMSWordPath(String path, String field);

    ArrayList<DtoActivationCode> getActivations();

    boolean saveActivation(DtoActivationCode currentActivation);
}
