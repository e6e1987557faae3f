/*
 * Forwards user, practice, profile, path, printer, workstation, export and activation requests to
 * the DAL handler inherited from Service, mostly one call per method with the result passed
 * straight back. Settings tied to one workstation are keyed by the MAC address that the Service
 * constructor reads once per instance, so those methods pass getMac() themselves instead of taking
 * it from the caller. Only a few methods add logic of their own. saveUserData maps the DAL's user
 * state onto EStatus, getHeadData and getAisInfo pick software types by the standalone flag, and
 * the two-step saves stop at the first failed step.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoActivationCode;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationBdt;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvModulVersion;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCardReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserDuplicate;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserProfile;
import com.cg.cgsw.dmp.objectcollection.dto.DtoUserShow;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EHeaderData;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EStatus;
import com.cg.cgsw.domain.service.api.ISoftwareService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps no state of its own beyond the inherited fields. Because dalHandler is static and is
 * created only when still null, every instance of this or any other Service subclass shares one
 * handler.
 */
public class SoftwareService extends Service implements ISoftwareService {

	/* Blaupause der Funktionen im Interface */
	@Override
	public DtoUserShow[] getUsersDataForCurrentPractice() {
		return dalHandler.UserDal_getUserlist();
	}

	@Override
	public DtoUserShow[] getUsersDataForAllPractices() {
		return dalHandler.UserDal_getCompleteUserlist();
	}

	public DtoUserDuplicate[] findDuplicateUsers() {
		return dalHandler.UserDal_findDuplicate();
	}

	public int deactivateDuplicateUsers(DtoUserDuplicate[] duplicates) {
		return dalHandler.UserDal_deactivateDuplicateUsers(duplicates);
	}

	@Override
	public EStatus saveUserData(DtoUserShow user, String profileName,
			boolean create, boolean delete) {

		// STATE_ERROR is set up front, so any user state not named in the switch falls through the
		// default branch and is reported as an error.
		EStatus state = EStatus.STATE_ERROR;
		UpdateUserFunctions.EUserDal_userState userstate = dalHandler.UserDal_updateUser(user,
				profileName, create, delete);

		switch (userstate) {
		case USER_ERROR:
			state = EStatus.STATE_ERROR;
			break;
		case USER_OK:
			state = EStatus.STATE_OK;
			break;
		case USER_EXISTS:
			state = EStatus.STATE_EXIST;
			break;
		case USER_ALREADY_CONNECTED:
			state = EStatus.STATE_EXIST_AND_CONNECTED;
			break;
		default:
			break;
		}
		return state;
	}

	@Override
	public boolean registerUserToPractice(String username, String bsnr,
			boolean create, boolean delete) {
		return dalHandler.UserDal_registerUserToPractice(username, bsnr,
				create, delete);
	}

	@Override
	public boolean registerUserToPractice(String username, boolean create,
			boolean delete) {
		// The practice number comes from DtoStartParameter.getSessionBSNR() instead of the caller,
		// so this overload registers the user with the practice of the current session.
		return dalHandler.UserDal_registerUserToPractice(username,
				DtoStartParameter.getSessionBSNR(), create, delete);
	}

	@Override
	public boolean loginUser(String userName, String password, String bsnr) {
		// The workstation's MAC address is sent along with the credentials and practice number, so
		// the login is made from this computer.
		return dalHandler.UserDal_loginUser(userName, password, bsnr, getMac());
	}

	@Override
	public boolean saveCardReader(DtoSystemCardReader cardreader,
			boolean create, boolean delete) {
		// Stamps the reader with this workstation's MAC address before saving, overwriting any
		// address the caller set, so the stored reader belongs to the computer that saves it.
		cardreader.setMacAddress(getMac());
		return dalHandler.SystemDal_updateCardReader(cardreader,
				create, delete);
	}

	@Override
	public DtoSystemCardReader getCardReader() {
		return dalHandler.SystemDal_getCardReader(getMac());
	}

	@Override
	public DtoHeadData[] getHeadData() {
		// Slot 0 holds the practice software (DMP when standalone, AIS otherwise) and slot 1 its
		// regional counterpart. These first objects only carry the type string used to look up the
		// stored record.
		DtoHeadData[] data = new DtoHeadData[2];
		if (isStandAlone()) {
			data[0] = new DtoHeadData(EHeaderData.DMP.toString());
			data[1] = new DtoHeadData(EHeaderData.DMPREGIO.toString());
		} else {
			data[0] = new DtoHeadData(EHeaderData.AIS.toString());
			data[1] = new DtoHeadData(EHeaderData.REGIO.toString());
		}

		// Each placeholder is replaced by the record the DAL returns for its type, so the caller
		// gets the stored data rather than the type-only objects.
		data[0] = dalHandler.SystemDal_getSoftware(data[0].getType());
		data[1] = dalHandler.SystemDal_getSoftware(data[1].getType());
		return data;
	}

	@Override
	public DtoHeadData getSoftwareData(String typ) {
		return dalHandler.SystemDal_getSoftware(typ);
	}

	@Override
	public boolean saveHeadData(DtoHeadData[] data, boolean create,
			boolean delete) {
		// data must hold at least two entries. data[1] is saved only if saving data[0] returned
		// true, and the method returns true only when both saves succeed.
		if (dalHandler.SystemDal_updateSoftware(data[0], create, delete)) {
			return dalHandler
					.SystemDal_updateSoftware(data[1], create, delete);
		}
		return false;
	}

	@Override
	public boolean saveHeadData(DtoHeadData data, boolean create, boolean delete) {
		return dalHandler.SystemDal_updateSoftware(data, create, delete);
	}

	@Override
	public boolean isStandAlone() {
		return dalHandler.SystemDal_isStandalone();
	}

	@Override
	public boolean isStandAloneSet() {
		return dalHandler.SystemDal_isStandaloneSet();
	}

	@Override
	public boolean setStandalone(boolean isStandalone) {
		return dalHandler.SystemDal_setStandalone(isStandalone);
	}

	@Override
	public String getAisName() {
		String out = "";
		// Builds the display name from the software chosen by getAisInfo. A product P with version
		// 2.1 gives "P (2.1)", while an empty version gives just "P".
		DtoHeadData AIS = getAisInfo();
		out = AIS.getProduct();
		if (!AIS.getVersion().isEmpty()) {
			out += " (" + AIS.getVersion() + ")";
		}
		return out;
	}

	@Override
	public DtoHeadData getAisInfo() {
		DtoHeadData AIS;
		// Uses the same choice as slot 0 in getHeadData: the DMP record in standalone mode, the
		// AIS record otherwise.
		if (isStandAlone()) {
			AIS = dalHandler.SystemDal_getSoftware(EHeaderData.DMP.toString());
		} else {
			AIS = dalHandler.SystemDal_getSoftware(EHeaderData.AIS.toString());
		}
		return AIS;
	}

	@Override
	public DtoSystemPath getDefaultPath() {
		// Passes an empty string where getUserPath passes this workstation's MAC address.
		return dalHandler.SystemDal_getPath("");
	}

	@Override
	public DtoSystemPath getUserPath() {
		return dalHandler.SystemDal_getPath(getMac());
	}

	@Override
	public boolean savePathOption(DtoSystemPath path, boolean create,
			boolean delete) {
		return dalHandler.SystemDal_updatePath(path, getMac(), create, delete);
	}

	@Override
	public String[] getSystemProfile() {
		return dalHandler.UserDal_listUserProfile(true);
	}

	@Override
	public DtoUserProfile getUserProfile() {
		return dalHandler.UserDal_getUserProfile();
	}

	@Override
	public String[] getUserProfileList() {
		return dalHandler.UserDal_listUserProfile();
	}

	@Override
	public boolean saveUserProfile(String userProfileName) {
		return dalHandler.UserDal_setUserProfile(userProfileName);
	}

	@Override
	public boolean saveProfileOption(DtoUserProfile profile, boolean create,
			boolean delete) throws DalException {
		// The profile is written first and only becomes the active user profile when that write
		// reports success. A DalException from the DAL is passed on to the caller.
		if (dalHandler.UserDal_updateProfile(profile, create, delete)) {
			return saveUserProfile((profile.getProfileName()));
		}
		return false;
	}

	@Override
	public DtoUserProfile getProfile(String name) {
		return dalHandler.UserDal_findUserProfile(name);
	}

	@Override
	public DtoSystemPrinter getPrinterOption() {
		return dalHandler.SystemDal_getPrinter(getMac());
	}

	@Override
	public String getPrinterDefault() {
		return dalHandler.SystemDal_getPrinterDefault(getMac());
	}

	@Override
	public boolean savePrinterOption(DtoSystemPrinter printer, boolean create,
			boolean delete) {
		return dalHandler.SystemDal_updatePrinter(printer, getMac(), create,
				delete);
	}

	/**
	 * Hands the output path to the DAL export and returns the BDT documentation records that the
	 * export yields.
	 */
	@Override
	public Collection<DtoDocumentationBdt> writeXmlReportAndGetBdtData(String outputPath) {
		return dalHandler.InterfaceDal_generateExport(outputPath);
	}

	@Override
	public DtoKbvModulVersion getKbvModulInfo() {
		return dalHandler.KbvDal_getKbvModulInformations();
	}

	/**
	 * Returns the same KBV module information as getKbvModulInfo.
	 */
	@Override
	public DtoKbvModulVersion getCertificatData() {
		return dalHandler.KbvDal_getKbvModulInformations();
	}

	@Override
	public boolean setFirstRun(boolean firstRun) {
		return dalHandler.SystemDal_setFirstRun(firstRun);
	}

	@Override
	public boolean setOldDocumentationsAsInvisible() {
		return dalHandler.DocumentationDal_setOldDocumentationsAsInvisble();
	}

	/**
	 * Locking, unlocking and the lock query all pass this workstation's MAC address, so each call
	 * acts on the lock entry for this computer.
	 */
	@Override
	public boolean setDispatchLock() {
		return dalHandler.SystemDal_setDispatchLock(getMac());
	}

	@Override
	public boolean setDispatchUnlock() {
		return dalHandler.SystemDal_setDispatchUnlock(getMac());
	}

	@Override
	public boolean isDispatchLocked() {
		return dalHandler.SystemDal_isDispatchLocked(getMac());
	}

	@Override
	public String getBdtImportPath() {
		return dalHandler.WorkstationDal_getBdtFilePath(getMac());
	}

	@Override
	public boolean setBdtImportPath(String path) {
		return dalHandler.WorkstationDal_setBdtFilePath(path, getMac());
	}

	@Override
	public DtoTelemail getTelemail() {
		return dalHandler.WorkstationDal_getTelemail(getMac());
	}

	@Override
	public boolean useExternalBrowser() {
		return dalHandler.WorkstationDal_useExternalBrowser(getMac());
	}

	@Override
	public boolean setTelemail(DtoTelemail dto) {
		return dalHandler.WorkstationDal_setTelemail(dto, getMac());
	}

	@Override
	public String readCharacterEncoding() throws SQLException, DaoException {
		return dalHandler.SystemDal_getBdtFileEncoding();
	}

	@Override
	public void updateCostUnit() throws IOException {
		dalHandler.SystemDal_updateCostUnit();

	}

	@Override
	public void importSdda() throws IOException {
		// The import file name is fixed here, so importing a different SDDA file means changing
		// this literal.
		dalHandler.KbvDal_importSdda("sdda_01.14_kbv.xml");
	}

	@Override
	public void setCharacterEncoding(String encoding) throws DaoException {
		dalHandler.SystemDal_setBdtFileEncoding(encoding);
	}

	/**
	 * field selects which of this workstation's stored health-pass paths is read;
	 * setHealthPassMSWordPath writes under the same field and MAC pair.
	 */
	@Override
	public String getHealthPassMSWordPath(String field) {
		return dalHandler.WorkstationDal_getHealthPassMSWordPath(getMac(),
				field);
	}

	@Override
	public boolean setHealthPassMSWordPath(String path, String field) {
		return dalHandler.WorkstationDal_setHealthPassMSWordPath(path, getMac(),
				field);
	}

	@Override
	public ArrayList<DtoActivationCode> getActivations() {
		return dalHandler.SystemDal_getActivations();
	}

	@Override
	public boolean saveActivation(DtoActivationCode activationCode) {
		return dalHandler.SystemDal_saveActivation(activationCode);
	}

}
