package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeKv;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.domain.service.api.IMedicalPracticeService;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.io.FileUtils;

/**
 * This Class is a Service for all Logic which is
 * concerning the medical practice
 */
public class MedicalPracticeService extends Service implements IMedicalPracticeService {

    /**
     * get Practice informations from database.
     * @return the DtoPracticeShow
     */
    @Override
    public DtoPracticeShow getDtoPracticeShow() {
        return dalHandler.PracticeDal_findPractice();
    }

    /**
     * getting the practice list with database.
     * @return strings with practice
     */
    @Override
    public String[] getPracticeList() {
        DtoGuiPracticeLogin dtoPracticeLogin = dalHandler.GuiDal_loginPractice();
        // Throws if the DAL returns no login data.
        return dtoPracticeLogin.getPractice();
    }

    /**
     * loading practice data.
     * @return the DtoGuiPracticeKv
     */
    @Override
    public DtoGuiPracticeKv getPracticeData() {
        return dalHandler.GuiDal_practiceData();
    }


    /**
     * update the practice data in the database.
     * @param dtoPracticeShow the DtoPracticeShow you want to
     * update in the database
     * @param actionCreate create log protocol
     * @param actionDelte remove log protocol
     * @return true if succesfull
     * @throws DalException query error
     */
    @Override
    public boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean actionCreate,
                                              boolean actionDelte) throws DalException {
        return dalHandler.PracticeDal_updatePractice(dtoPracticeShow, actionCreate, actionDelte);
    }

    /**
     * Check if a bsnr already exits in the database.
     * @param bsnr the bsnr you want to check
     * @return true if the bsnr exists in the database
     */
    @Override
    public boolean PracticeDal_BSNRAlreadyExists(String bsnr) {
        return dalHandler.PracticeDal_BSNRAlreadyExists(bsnr);
    }

    /**
     * get the bsnr from the DtoStartParameter
     * this parameter is get from the AIS
     * @return the bsnr as String
     */
    @Override
    public String getBsnr() {
        return DtoStartParameter.getSessionBSNR();
    }

    /**
     * Compare a given bsnr to the bsnr from the Database.
     * @param bsnr the bsn you want to compare
     * @return true if they are the same
     */
    @Override
    public boolean isPractice(String bsnr) {
        // The comparison itself happens in the DAL query.
        return dalHandler.PracticeDal_compareBsnr(bsnr);
    }

    /**
     * Get the Data from the database as a DtoDocumentationStartState.
     * @param today the date you are looking for
     * @return Data from the database as a DtoDocumentationStartState
     */
    @Override
    public DtoDocumentationStartState getPracticeToday(String today) {
        return dalHandler.DocumentationDal_getDocumentationStartState(today);
    }

    /**
     * Get the the licence informations from the database
     * as a licenceDto.
     * @return the licence Informations from the database as a licenceDto
     */
    @Override
    public DtoLicence getLicence() {
        DtoLicence license = dalHandler.SystemDal_getLicence();
        if (license == null) {
            return null;
        }
        // Demo licences skip the expiry check and keep whatever expired flag the DAL returned; a
        // null licence key throws here.
        if (!license.getLicencekey().equalsIgnoreCase("Demo")) {
            // An empty validity or "unbegrenzt" (any case) counts as never expiring; any other
            // value must parse as a date.
            if (!license.getValidityupto().isEmpty()
                    && !license.getValidityupto().equalsIgnoreCase("unbegrenzt")) {
                try {
                    license.setExpired(UseCalendar.hasExpired(license.getValidityupto()));
                } catch (ParseException e) {
                    Logger.getInstance().error(this, "Could not parse date license.getValidityupto", e);
                    // An unparseable validity date is treated as expired rather than valid.
                    license.setExpired(true);
                }

            } else {
                license.setExpired(false);
            }
        }
        return license;
    }

    /**
     * Update the licence Informations in the database.
     * @param dtoLicence new licenceDtot inserted into the database
     * @param actionCreate create log protocol
     * @param actionDelete remove log protocol
     * @return true if succesfull
     */
    @Override
    public boolean updateLicence(DtoLicence dtoLicence, boolean actionCreate, boolean actionDelete) {
        // The BSNR of the current session always overwrites the BSNR the caller put into the DTO.
        dtoLicence.setBsnr(DtoStartParameter.getSessionBSNR());
        return dalHandler.SystemDal_updateLicence(dtoLicence, actionCreate, actionDelete);
    }

    /**
     * Check if a Lanr already exists in the database.
     * @param lanr the lan you want to check
     * @return true if the lanr is already in the database
     */
    @Override
    public boolean isLanrSaved(String lanr) {
        return dalHandler.DoctorDal_isLanrSaved(lanr);
    }

    /**
     * Getting the KvName from a given Kv.
     * @param number kv
     * @return KvName from a given Kv
     */
    @Override
    public String getKvName(String number) {
        return dalHandler.PracticeDal_getKvName(number);
    }

    /**
     * Get the KVName from AIS Parameters.
     * @return KvName from AIS
     */
    @Override
    public String getKVName() {
        return dalHandler.PracticeDal_getKvName(DtoStartParameter.getSessionBSNR());
    }

    /**
     * Get the Header of the Patientlist from the Database.
     * @return the header of the Patientlist from the Database
     */
    @Override
    public DtoPatientTableHeader getPatientTableHeader() {
        return dalHandler.UserDal_getPatientTableHeader();
    }

    /**
     * update the header of the Patientlist in the database.
     * @param dto dto for the patient list
     * @return true if succesfull
     */
    @Override
    public boolean updatePatientTableHeader(DtoPatientTableHeader dto) {
        return dalHandler.UserDal_updatePatientTableHeader(dto);
    }

    /**
     * This Method checks that there is a SerialLetterMaster for the
     * Practice in the serial letter directory (SerialLetterMaster_ + bsnr + .doc),
     * otherwise this method copies the original SerialLetterMaster there.
     *
     * @return the serial letter master
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public File getSerialLetterMaster() throws IOException {
        // The path is built by plain concatenation, so the directory path must end with a
        // separator; a null session BSNR yields "SerialLetterMaster_null.doc".
        File serialLetterMaster = new File(EPathManager.PATH_SERIAL_LETTER_DIRECTORY.getPath()
                + "SerialLetterMaster_" + getBsnr() + ".doc");
        // if the file doesn't exist create it from the original serial letter master
        if (!serialLetterMaster.exists()) {
            copySerialLetterMasterForPractice(serialLetterMaster);
        }
        return serialLetterMaster;
    }

    /**
     * Checks with the database If KVConnect is used for the current practice.
     * return the result
     *
     * @return true If KVConnect is used for the current practice,
     * false if KVConnect is not used for the current practice
     *
     */
    @Override
    public boolean isKVConnectUsed() {
        return dalHandler.PracticeDal_IsKVConnectUsed();
    }

    /**
     * copy the original serial-letter master to the given destination.
     *
     * @param destinationFile the serial letter master
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void copySerialLetterMasterForPractice(File destinationFile) throws IOException {
        File serialLetterOriginal = new File(EPathManager.PATH_SERIAL_LETTER_ORIGINAL.getPath());

        try {
            FileUtils.copyFile(serialLetterOriginal, destinationFile);
        } catch (IOException e) {
            // The cause is logged without the exception and rethrown wrapped in a new IOException.
            Logger.getInstance().error(this, "Could not copy: " + serialLetterOriginal.getAbsolutePath());
            throw new IOException(e);
        }
    }
}
