/*
 * Replaces a patient's identifying data with caller-supplied names and insurance number in every
 * entry of the patient's id history. pseudonymize resolves the history, loads the DTOs through the
 * inherited helpers and stops with a dialog when the entries disagree. Otherwise it asks the user
 * once, then overwrites and saves the entries one at a time.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.domain.gui.OptionPane;
import com.cg.cgsw.domain.service.PatientService;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class PatientPseudonymization extends PatientGDPR
{
    /**
     * This field hides the inherited one: methods here use this instance, while the inherited
     * getDtoPatientsForIds uses the parent's.
     */
    PatientService patientService = new PatientService();

    public PatientPseudonymization()
    {
        super();
    }

    /**
     * Returns PATIENT_NOT_FOUND for an empty id history, OTHER_ERROR when the entries differ or a
     * save fails, USER_CANCEL when the user does not answer Yes, otherwise OK.
     */
    public GDPRErrorCodes pseudonymize(String patientIdAis, String bsnr, String firstName, String lastName,
            String insuranceId, boolean useInternalPatientIdAis)
    {
        GDPRErrorCodes ret = GDPRErrorCodes.OK;
        String[] allPatientIds = patientService.getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis,
                bsnr);
        if (allPatientIds.length == 0)
        {
            ret = GDPRErrorCodes.PATIENT_NOT_FOUND;
        } else
        {
            ArrayList<DtoPatientShow> allPatientDtos = getDtoPatientsForIds(allPatientIds, bsnr);
            if (patientIsAlwaysTheSame(allPatientDtos))
            {
                boolean deletedMessageShown = false;
                // The flag limits the confirmation to the first entry, which the question names; a
                // single Yes covers every entry in the history.
                for (DtoPatientShow patient : allPatientDtos)
                {
                    String patName = getPatName(patient);
                    if (!deletedMessageShown)
                    {
                        deletedMessageShown = true;
                        int result = OptionPane
                                .getConfirmDialog(
                                        null,
                                        patName
                                                + messagereader
                                                        .getValue("PATIENT_PSEUDONYMIZE_QUESTION_NO_RECOVER"),
                                        messagereader.getValue("QUESTION"),
                                        JOptionPane.YES_NO_OPTION);
                        if (result != JOptionPane.YES_OPTION)
                        {
                            // Nothing has been saved at this point, so cancelling leaves all
                            // entries unchanged.
                            return GDPRErrorCodes.USER_CANCEL;
                        }
                    }

                    pseudonymizePatientData(firstName, lastName, insuranceId, patient);
                    if (!patientService.pseudonymizePatientDataForGDPR(patient, bsnr))
                    {
                        // The loop stops here; entries saved in earlier iterations stay
                        // pseudonymized.
                        return GDPRErrorCodes.OTHER_ERROR;
                    }
                }
                return GDPRErrorCodes.OK;
            } else
            {
                showMultiplePatientsFoundErrorMessage(allPatientDtos);
                ret = GDPRErrorCodes.OTHER_ERROR;
            }
        }
        return ret;
    }

    /**
     * Sets names and insurance number from the arguments, fills the other identifying fields with
     * fixed values and clears the first contact. The two dates use different formats: yyyy-MM-dd
     * for the birthday, dd.MM.yyyy for the insurance start.
     */
    private void pseudonymizePatientData(String firstName, String lastName, String insuranceId,
            DtoPatientShow patient)
    {
        patient.setFirstname(firstName);
        patient.setLastname(lastName);
        patient.setTitle("");
        patient.setAdditionalname("");
        patient.setBirthday("2000-01-01");
        patient.setHeadword("");
        patient.setCountry("D");
        patient.setRecordtyp(2);
        patient.setCardnr("00000");
        patient.setInsurancenr(insuranceId);
        patient.setInsurancekind("00");
        patient.setInsurancebegin("01.01.2000");
        clearContacts(patient);
    }

    /**
     * Example: "Anna Muster, *1980-05-01 - ", to which the confirmation text is appended.
     */
    private String getPatName(DtoPatientShow patient)
    {
        return patient.getFirstname() + " " + patient.getLastname() + ", *" + patient.getBirthday() + " - ";
    }
}
