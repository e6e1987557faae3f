package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoInsuranceHistory;
import com.cg.cgsw.domain.helper.HealthPassMapping;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;
import java.util.Collection;
import java.util.Objects;

/**
 * Builds health passes from the documentation and insurance history of a patient.
 */
public class HealthPassService extends Service   {
    /**
     * Cached for the lifetime of this service instance: later calls for the same addonID reuse
     * it; another addonID loads that patient's history.
     */
    private DtoDocumentationHistory history;
    private String historyAddonID;

    /**
     * add data to the healthpass
     * @param healthpass of the patient
     * @return the healthpass
     */
    public DtoHealthPass addHealthPassData(DtoHealthPass healthpass) {
        return dalHandler.DalUnrelatedQueries_addHealthPassData(healthpass);
    }

    /**
     * load a Healthpass
     * @param addonID the addon id of the patient
     * @param patientGUID Patient GUID
     * @param year Jahr
     * @return the healthpass
     * @throws ParseException
     */
    public DtoHealthPass loadHealthpass(String addonID, String patientGUID, int year) throws ParseException {
        PatientService patientService = new PatientService();

        Collection<DtoInsuranceHistory> patIDHistory = null;
        // Only fetched when not yet cached for this addonID; a null result is not cached, so the
        // next call tries again.
        if (history == null || !Objects.equals(addonID, historyAddonID)) {
            history = patientService.getPatientHistory(addonID);
            historyAddonID = addonID;
        }

        if (history == null) {
            return null;
        }

        // A failed insurance-history query is logged and the pass is built with a null history
        // instead of aborting.
        try {
            patIDHistory = patientService.getInsuranceHistory(patientGUID);
        } catch (DalException e) {
            Logger.getInstance().error(this, e.getMessage(), e);
        }

        DtoHealthPass healthpass = new DtoHealthPass(patientGUID, year, patIDHistory);
        healthpass = HealthPassMapping.convertHistory2Pass(history, healthpass);

        // The mapped pass is replaced by whatever the DAL returns, which may be a different
        // object.
        healthpass = addHealthPassData(healthpass);

        return healthpass;
    }

    /**
     * save a healthpass in the database
     * @param healthpass the healthpass u wanna save
     * @return true if succesfull
     */
    public boolean saveHealthpass(DtoHealthPass healthpass) {
        return dalHandler.DalUnrelatedQueries_saveHealthpass(healthpass);
    }
}
