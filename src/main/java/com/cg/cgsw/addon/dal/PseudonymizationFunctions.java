package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;

import java.util.List;

/**
 * GDPR: overwrites the stored data of a patient in a practice with the replacement values of the DTO.
 */
public class PseudonymizationFunctions {

    /** ANONYMIZE also cuts the link to the practice system (AIS ids and their history); PSEUDONYMIZE keeps it. */
    public enum PseudonymizationType {
        ANONYMIZE, PSEUDONYMIZE
    }

    /**
     * Writes the DTO's values over every record of the person (PAT_UUID) in the practice, its contacts (those
     * of the DTO, none if it has none), the reason of its state and the insurance numbers of its history.
     */
    public boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow patient, String bsnr,
            PseudonymizationType type) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            String uuid = patient.getPatUuid().toString();
            Object[] params = DalPatient.values(patient, uuid, bsnr);
            if (type == PseudonymizationType.ANONYMIZE) {
                params[0] = null;
                params[1] = null;
            }
            if (DalConnection.update(c, "UPDATE PATIENT SET " + DalPatient.SET_COLUMNS + ", INVALID_REASON = NULL, "
                    + "CHANGED = CURRENT_TIMESTAMP WHERE PAT_UUID = ? AND BSNR = ?", params) == 0) {
                return false;
            }
            List<String> ids = DalConnection.list(c, "SELECT ID_PATIENT FROM PATIENT WHERE PAT_UUID = ? AND BSNR = ?",
                    rs -> rs.getString(1), uuid, bsnr);
            for (String id : ids) {
                DalPatient.writeContacts(c, id, patient.getContacts());
            }
            DalConnection.update(c, "UPDATE INSURANCE_HISTORY SET INSURANCENR = ? WHERE PAT_UUID = ?",
                    patient.getInsurancenr(), uuid);
            if (type == PseudonymizationType.ANONYMIZE) {
                DalConnection.update(c, "DELETE FROM PATIENT_AIS_ID_HISTORY WHERE PAT_UUID = ? AND BSNR = ?", uuid,
                        bsnr);
            }
            return true;
        }));
    }
}
