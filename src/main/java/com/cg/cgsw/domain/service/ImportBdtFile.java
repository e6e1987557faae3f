package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.communication.api.ILicenseManager;
import com.cg.cgsw.communication.file.BdtException;
import com.cg.cgsw.communication.file.BdtReader;
import com.cg.cgsw.communication.license.LicenseManager;
import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBdtShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * This class initiates the BDT import
 */
public class ImportBdtFile {

    /** The dto for BDT data */
    private DtoBdtShow bdtdata = null;
    /** The dto for start parameter */
    private DtoStartParameter dtoStartParameter = null;

    private IDalHandler dalHandler;

    /**
     * Eager singleton, created when the class loads; its state is shared by every caller.
     */
    private static final ImportBdtFile INSTANCE = new ImportBdtFile();

    private ImportBdtFile() {
        // Empty constructor to avoid instantiation
    }

    /** Returns the singleton instance */
    public static ImportBdtFile getInstance() {
        return INSTANCE;
    }

    /**
     * Method to get BDT data
     *
     * @return returns DTO for BDT data
     */
    public DtoBdtShow getBdtData() {
        return bdtdata;
    }

    /**
     * Method to set BdtData
     *
     * @param path
     *            The location of the selected file
     * @throws ParseException
     *             error
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws BdtException the bdt exception
     */
    public void setBdtData(String path) throws FileNotFoundException, ParseException, IOException, BdtException {
        // The import only runs once per process: after bdtdata is set, later calls with another
        // path do nothing.
        if (getBdtData() == null) {
            dalHandler = new DalHandler();

            String fileEncoding = null;
            try {
                // If reading the encoding fails, the error is logged and the reader is given a
                // null encoding rather than stopping the import.
                fileEncoding = dalHandler.SystemDal_getBdtFileEncoding();
            } catch (DaoException e) {
                Logger.getInstance().error(this, "Error getting BDT FileEncoding from Database", e);
            } catch (SQLException e) {
                Logger.getInstance().error(this, "Could not read BDT FileEncoding from Database", e);
            }

            BdtReader reader = new BdtReader(path, fileEncoding);

            DtoLicence dtoLicense = new DtoLicence();

            // Sentry is initialized before the reader data is copied.
            SentryConnector.getInstance().init();

            bdtdata = new DtoBdtShow();

            bdtdata.setAis(reader.getAis());
            bdtdata.setDoctor(reader.getDoctor());
            bdtdata.setRegio(reader.getRegio());
            bdtdata.setPatient(reader.getPatient());
            bdtdata.setPractice(reader.getPractice());
            bdtdata.setLab(reader.getLaboratory());

            bdtdata.setBdtVersionFromAisToOld(reader.isBdtVersionFromAisToOld());
            bdtdata.setBdtVersionFromAisNewer(reader.isBdtVersionFromAisNewer());
            bdtdata.setBdtVersionCompareText(reader.getBdtVersionCompareText());
            bdtdata.setBdtVersionPresent(reader.isBdtVersionPresent());

            // FixMe: overthink what to do if there are several licence numbers given
            dtoLicense.setLicencenumber(reader.getLicenseNumber());
            dtoLicense.setLicenceholder(reader.getLicenseHolder());
            dtoLicense.setLicencekey(reader.getLicenseKey());
            // An imported licence is always stored with the state "Migriert".
            dtoLicense.setLicencestate("Migriert");
            // Throws if the reader supplies no practice.
            dtoLicense.setBsnr(reader.getPractice().getNumber());

            bdtdata.setLicense(dtoLicense);

            ILicenseManager licenseManager = new LicenseManager();

            // A null licence number skips the update entirely; an empty one is still stored, but
            // without LANR and validity.
            if (dtoLicense.getLicencenumber() != null) {
                if (!dtoLicense.getLicencenumber().isEmpty()) {

                    // set the practice LANR parsed from the licence number
                    dtoLicense.setLanr(licenseManager.parseLanr(dtoLicense.getLicencenumber()));
                    // the validity is taken from the GUI labels
                    ResourceReader labelreader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_GUI);
                    // The validity is the text of the GUI label "UNLIMITED" rather than a date;
                    // MedicalPracticeService.getLicence treats only an empty value or "unbegrenzt"
                    // as non-expiring, so any other label text is parsed as a date there.
                    dtoLicense.setValidityupto(labelreader.getValue("UNLIMITED"));
                }
                dalHandler.SystemDal_updateLicence(dtoLicense, true, false);
            }
        }
    }

    /**
     * setter start parameter.
     *
     * @param dtoStartParameter
     *            the dto admin start argument
     */
    public void setStartParameter(DtoStartParameter dtoStartParameter) {
        // Stored before logging, so a null parameter is saved and then throws on the first log
        // line.
        this.dtoStartParameter = dtoStartParameter;

        // write start argument to log
        Logger.getInstance().info(this, "Parameter from the AIS");
        Logger.getInstance().info(this, "Directory: " + dtoStartParameter.getDirectory());
        Logger.getInstance().info(this, "Export BDT: " + dtoStartParameter.getExportBdt());
        Logger.getInstance().info(this, "Import BDT: " + dtoStartParameter.getImportBdt());
        Logger.getInstance().info(this, "Document Id: " + dtoStartParameter.getDocumentId());
        Logger.getInstance().info(this, "Patient AIS Id: " + dtoStartParameter.getPatientIdAis());

    }

    /**
     * getter start parameter.
     *
     * @return start parameter
     */
    public DtoStartParameter getStartParameter() {
        return dtoStartParameter;
    }
}
