package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.io.File;
import java.nio.file.Files;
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
     * of the DTO, none if it has none), the reason of its state and the insurance numbers of its history; then
     * writes the stored XML of its documentations anew.
     */
    public boolean PseudonymizationFunctions_overwritePatientDataForGDPR(DtoPatientShow patient, String bsnr,
            PseudonymizationType type) {
        // The XML is rewritten only after the transaction returned true, so a person with no
        // record in this practice leaves the documentations untouched.
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            String uuid = patient.getPatUuid().toString();
            Object[] params = DalPatient.values(patient, uuid, bsnr);
            if (type == PseudonymizationType.ANONYMIZE) {
                // ANONYMIZE blanks the first two values of the DalPatient.values array, keeping
                // that method's column order.
                params[0] = null;
                params[1] = null;
            }
            // Zero rows means the person has no record in this practice; returning false skips
            // contacts, insurance history and XML.
            if (DalConnection.update(c, "UPDATE PATIENT SET " + DalPatient.SET_COLUMNS + ", INVALID_REASON = NULL, "
                    + "CHANGED = CURRENT_TIMESTAMP WHERE PAT_UUID = ? AND BSNR = ?", params) == 0) {
                return false;
            }
            List<String> ids = DalConnection.list(c, "SELECT ID_PATIENT FROM PATIENT WHERE PAT_UUID = ? AND BSNR = ?",
                    rs -> rs.getString(1), uuid, bsnr);
            // The person can have several records in the practice, so the contacts are written for
            // each of them.
            for (String id : ids) {
                DalPatient.writeContacts(c, id, patient.getContacts());
            }
            // The insurance history is matched by PAT_UUID only, so it changes in every practice
            // of the person.
            DalConnection.update(c, "UPDATE INSURANCE_HISTORY SET INSURANCENR = ? WHERE PAT_UUID = ?",
                    patient.getInsurancenr(), uuid);
            if (type == PseudonymizationType.ANONYMIZE) {
                DalConnection.update(c, "DELETE FROM PATIENT_AIS_ID_HISTORY WHERE PAT_UUID = ? AND BSNR = ?", uuid,
                        bsnr);
            }
            return true;
        }) && rewriteXml("d.ID_PATIENT IN (SELECT ID_PATIENT FROM PATIENT WHERE PAT_UUID = ? AND BSNR = ?)",
                patient.getPatUuid().toString(), bsnr));
    }

    /** Writes the stored XML of the documentations found by the condition anew from the data now saved. */
    static boolean rewriteXml(String where, Object... params) throws Exception {
        boolean ok = true;
        for (String[] r : DalConnection.queryRows("SELECT d.ID_DOCUMENTATION, m.DMP_MODULE" + DalDocumentation.DM
                + "WHERE m.XML_BLOB_PATH IS NOT NULL AND " + where, params)) {
            EDmpModule module = EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(r[1]));
            File xml = File.createTempFile("DMP_XML", ".xml");
            // A failed documentation clears ok, but the loop goes on with the rest.
            ok &= new DalInterface().InterfaceDal_generateDocumenationLetterXmlKeepBSNR(xml.getPath(), module, r[0])
                    && new DalDocumentation().DocumentationDal_saveExportFileKeepBSNR(r[0], module, xml);
            Files.delete(xml.toPath());
        }
        return ok;
    }
}
