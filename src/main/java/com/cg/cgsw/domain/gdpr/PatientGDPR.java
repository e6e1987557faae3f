/*
 * Shared helpers for the GDPR patient operations, using one patient service and one message reader
 * per instance. getDtoPatientsForIds loads one patient DTO per UUID string within a practice
 * number (bsnr). patientIsAlwaysTheSame checks that the loaded entries agree on birthday, gender
 * and first name. PatientPseudonymization calls these two first, then either shows
 * showMultiplePatientsFoundErrorMessage or changes each DTO, using clearContacts for its contact
 * data.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.domain.gui.OptionPane;
import com.cg.cgsw.domain.service.PatientService;
import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class PatientGDPR
{
    PatientService patientService = new PatientService();
    IResourceReader messagereader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_MESSAGE);

    protected ArrayList<DtoPatientShow> getDtoPatientsForIds(String[] allPatientIds, String bsnr)
    {
        ArrayList<DtoPatientShow> allPatientDtos = new ArrayList<>();
        for (String patId : allPatientIds)
        {
            DtoPatientShow patientByUUID = patientService.getPatientByUUIDAndBsnr(patId, bsnr);
            // The DTO is stamped with the id it was looked up by; UUID.fromString throws
            // IllegalArgumentException if an id is not in UUID form.
            patientByUUID.setPatUuid(UUID.fromString(patId));
            allPatientDtos.add(patientByUUID);
        }
        return allPatientDtos;
    }

    protected boolean patientIsAlwaysTheSame(ArrayList<DtoPatientShow> patients)
    {
        // For each field, the first non-empty value becomes the reference. An entry with an empty
        // field still matches while no reference exists. An empty list returns true. Example:
        // (1980-05-01, m, Anna) then (1980-05-01, m, Ana) returns false on the second entry.
        String birthday = "";
        String gender = "";
        String firstname = "";
        for (DtoPatientShow patient : patients)
        {
            if (birthday.isEmpty())
                birthday = patient.getBirthday();
            if (gender.isEmpty())
                gender = patient.getGender();
            if (firstname.isEmpty())
                firstname = patient.getFirstname();
            if (!(birthday.equals(patient.getBirthday()) && gender.equals(patient.getGender()) && firstname
                    .equals(patient.getFirstname())))
                return false;
        }
        return true;
    }

    protected void showMultiplePatientsFoundErrorMessage(ArrayList<DtoPatientShow> patients)
    {
        // The set drops identical lines, so history entries with the same data are listed once, in
        // no fixed order.
        HashSet<String> patientNames = new HashSet<>();
        for (DtoPatientShow patient : patients)
        {
            patientNames.add(patient.getPatientId() + " " + patient.getLastname() + ", " + patient.getFirstname()
                    + " *" + patient.getBirthday() + " (" + patient.getGender() + ")");
        }
        // The leading newline starts the list on the line below the message text.
        String allPatientsString = "\n";
        for (String patientName : patientNames)
        {
            allPatientsString += patientName + "\n";
        }
        OptionPane.showMessageDialog(null,
                messagereader.getValue("PATIENT_GDPR_MULIIPLE_ENTRIES") + allPatientsString);
    }

    protected void clearContacts(DtoPatientShow patient)
    {
        // use contact default dummy values
        if (patient.getContacts().length > 0)
        {
            // Only the first contact is overwritten, with fixed placeholder values; an empty
            // contact array leaves the patient unchanged.
            patient.getContacts()[0].setStreet("x");
            patient.getContacts()[0].setStreetnr("1");
            patient.getContacts()[0].setResidence("x");
            patient.getContacts()[0].setZipcode("1");
            patient.getContacts()[0].setPhone("x");
            patient.getContacts()[0].setEmail("x");
            patient.getContacts()[0].setCountrycode("D");
            patient.getContacts()[0].setAdressline("x");
            patient.getContacts()[0].setPostboxzipcode("x");
            patient.getContacts()[0].setPostboxzipnumber("1");
            patient.getContacts()[0].setPostboxresidence("x");
            patient.getContacts()[0].setPostboxcountrycode("D");
        }
    }
}
