/*
 * Anonymizes every stored record in one patient's ID history after a single confirmation.
 * anonymize collects all IDs linked to the AIS ID and BSNR and loads their records. It stops with
 * OTHER_ERROR if the records do not all describe the same patient. Otherwise getGdprErrorCodes
 * asks the user once, overwrites each record with fixed placeholder values and saves it. The first
 * failed save ends the loop, so earlier records stay anonymized while later ones remain unchanged.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.domain.gui.OptionPane;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class PatientAnonymization extends PatientGDPR {

    public GDPRErrorCodes anonymize(String patientIdAis, String bsnr, boolean useInternalPatientIdAis) {
        String[] allPatientIds = patientService.getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis, bsnr);
        // 30 parameter missing
        // 31 Patient not found
        // 32 Lanr not found
        // 33 Cannot write data to given folder
        // 34 Operation canceled by user
        // 35 Other error
        GDPRErrorCodes ret = GDPRErrorCodes.OK;
        // An empty ID history returns PATIENT_NOT_FOUND without showing any dialog.
        if (allPatientIds.length == 0) {
            ret = GDPRErrorCodes.PATIENT_NOT_FOUND;
        } else {
            ArrayList<DtoPatientShow> allPatientDtos = getDtoPatientsForIds(allPatientIds, bsnr);
            if (!patientIsAlwaysTheSame(allPatientDtos)) {
                showMultiplePatientsFoundErrorMessage(allPatientDtos);
                ret = GDPRErrorCodes.OTHER_ERROR;
            } else {
                ret = getGdprErrorCodes(bsnr, allPatientDtos, ret);
            }
        }
        return ret;
    }

    /**
     * ret arrives as OK and is replaced only by a cancel or a failed save.
     */
    private GDPRErrorCodes getGdprErrorCodes(String bsnr, ArrayList<DtoPatientShow> allPatientDtos, GDPRErrorCodes ret) {
        boolean deletedMessageShown = false;
        for (DtoPatientShow patient : allPatientDtos) {
            // The dialog appears only for the first record and shows its real name before anything
            // is overwritten. A cancel breaks the loop before any record has been changed.
            if (!deletedMessageShown) {
                deletedMessageShown = true;
                String patName = getPatName(patient);
                if (OptionPane.getConfirmDialog(null, patName + messagereader.getValue("PATIENT_ANONYMIZE_QUESTION_NO_RECOVER"), messagereader.getValue("QUESTION"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    ret = GDPRErrorCodes.USER_CANCEL;
                    break;
                }
            }
            // The DTO is overwritten in memory before saving, so on a failed save it already holds
            // the placeholder values.
            anonymizePatientData(patient);
            if (!patientService.anonymizePatientDataForGDPR(patient, bsnr)) {
                ret = GDPRErrorCodes.OTHER_ERROR;
                break;
            }
        }
        return ret;
    }

    private String getPatName(DtoPatientShow patient) {
        return patient.getFirstname() + " " + patient.getLastname() + ", *" + patient.getBirthday() + " - ";
    }

    /**
     * Every anonymized patient receives the same placeholders: names "x", birthday 2000-01-01,
     * gender "w", insurance number "A000000000" and cleared contacts.
     */
    private void anonymizePatientData(DtoPatientShow patient) {
        patient.setFirstname("x");
        patient.setLastname("x");
        patient.setTitle("");
        patient.setAdditionalname("");
        patient.setBirthday("2000-01-01");
        patient.setCountry("D");
        patient.setHeadword("");
        patient.setGender("w");
        patient.setRecordtyp(2);
        patient.setCardnr("00000");
        patient.setWop("");
        patient.setInsurancenr("A000000000");
        patient.setInsurancestate("0");
        patient.setInsurancekind("00");
        patient.setCustompersongroup("");
        patient.setInsurancebegin("01.01.2000");
        patient.setInsurancetype("1");
        clearContacts(patient);
    }
}
