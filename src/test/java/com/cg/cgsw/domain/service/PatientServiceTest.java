/*
 * Exercises PatientService on a real database in a temporary home. It covers storing patients,
 * finding them by several keys, refusing duplicates, joining two records, and switching patients
 * inactive, active and removed. patient() builds a complete DtoPatientShow using the insurance
 * inserted in setup. Saving it fills in the patient id and UUID that later calls use. The static
 * home and its database are shared by all tests, so patients from one test remain for the others.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientAfterJoin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientForSearch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatientServiceTest {

    @TempDir
    static Path home;

    /**
     * Each test method gets a new instance, but all of them work on the same database.
     */
    private final PatientService service = new PatientService();

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR("721234500");
        // The schema is built for a fixed workstation string. The insurance row is needed because
        // every test patient uses IK 109500969, and the name and VKNR lookups read it.
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
        DalConnection.update("INSERT INTO INSURANCE (IK, NAME, VKNR) VALUES ('109500969', 'AOK Test', '71101')");
    }

    static DtoPatientShow patient(String lastname, String firstname, String birthday, String aisId) {
        DtoPatientShow p = new DtoPatientShow();
        p.setLastname(lastname);
        p.setFirstname(firstname);
        p.setBirthday(birthday);
        p.setPatientAisId(aisId);
        p.setGender("w");
        p.setIk("109500969");
        p.setInsurancenr("A123456789");
        p.setInsurancebegin("01.04.2020");
        DtoPatientShow.Contact contact = new DtoPatientShow.Contact();
        contact.setStreet("Hauptstr.");
        contact.setStreetnr("1");
        contact.setZipcode("12345");
        contact.setResidence("Musterstadt");
        p.setContacts(new DtoPatientShow.Contact[] {contact});
        return p;
    }

    private static String[] ids(DtoPatientInactive[] list) {
        return Arrays.stream(list).map(DtoPatientInactive::getPatientId).toArray(String[]::new);
    }

    @Test
    void newPatientIsFoundByIdNameUuidAndSearch() throws Exception {
        DtoPatientShow p = patient("Muster", "Erika", "1960-05-01", "100");
        assertTrue(service.savePatientData(p, true, false));
        // savePatientData with the create flag sets the patient id and UUID on the object passed
        // in.
        String id = p.getPatientId();

        DtoPatientShow found = service.getPatientData(id, false);
        // The insurance begin comes back in the same dd.MM.yyyy form it was given.
        assertEquals("01.04.2020", found.getInsurancebegin());
        assertEquals(id, service.getPatientData("100", true).getPatientId());
        // All five values must match. The same person with another insurance number gives null.
        assertEquals(id, service.showPatientData("Muster", "Erika", "1960-05-01", "109500969", "A123456789")
                .getPatientId());
        assertNull(service.showPatientData("Muster", "Erika", "1960-05-01", "109500969", "B000000000"));
        assertEquals(id, service.getPatientByUUID(p.getPatUuid().toString()).getPatientId());
        assertTrue(service.addContactDataToPatient(found));
        assertEquals("Musterstadt", found.getContacts()[0].getResidence());

        // The lower-case text "muster, er" must match Erika Muster by last name and first name
        // start, and "Schmidt" must match nobody. The second step fills in the insurance name and
        // joins street, number, zip and city as shown.
        DtoPatientForSearch[] rows = service.searchPatientFirstStep("muster, er");
        assertEquals(1, rows.length);
        service.seachPatientSecondStep(rows[0]);
        assertEquals("AOK Test", rows[0].getInsuranceName());
        assertEquals("Hauptstr. 1, 12345 Musterstadt", rows[0].getAddress());
        assertEquals(id, service.searchPatientByPatientId("100")[0].getPatientId());
        assertEquals(id, service.searchPatientForJoin("Erika Muster")[0].getPatientId());
        assertEquals(0, service.searchPatientFirstStep("Schmidt").length);

        assertEquals("AOK Test", service.getInsuranceName("109500969"));
        assertEquals("71101", service.getVKNR("109500969"));
        // An unknown IK yields an empty string rather than null.
        assertEquals("", service.getInsuranceName("999999999"));
        assertEquals("AOK Test", service.getInsuranceHistory(p.getPatUuid().toString()).iterator().next()
                .getInsuranceName());

        assertFalse(service.isNewAISId("100"));
        // With AIS id 100 taken, the suggested new id must be 101.
        assertEquals("101", service.suggestNewAisPatientId());

        // Gives this workstation, keyed by getMac(), a stored default printer before the EWE data
        // is read. The birth date stored as 1960-05-01 comes back as 01.05.1960.
        DalConnection.update("INSERT INTO WORKSTATION_SETTING VALUES (?, 'PRINTER_DEFAULT', 'Drucker 1')",
                service.getMac());
        assertEquals("01.05.1960", service.getDataForEwe(id).getBirthDate());
    }

    @Test
    void aisIdInUseDuplicateAndMissingPatientAreRefused() throws Exception {
        assertTrue(service.savePatientData(patient("Klein", "Otto", "1950-01-02", "200"), true, false));
        // AIS id 200 is already in use, so a different person with it is refused with a
        // DalException.
        assertThrows(DalException.class,
                () -> service.savePatientData(patient("Gross", "Anna", "1951-01-02", "200"), true, false));
        // The same name and birthday under a new AIS id counts as a duplicate and is refused too.
        // The four-argument overload, with its third flag true, stores it anyway.
        assertThrows(DalException.class,
                () -> service.savePatientData(patient("Klein", "Otto", "1950-01-02", "201"), true, false));
        assertTrue(service.savePatientData(patient("Klein", "Otto", "1950-01-02", "201"), true, true, false));
        // Removing or reading an unknown id gives false and null rather than an exception.
        assertFalse(service.patientRemove("9999"));
        assertNull(service.getPatientData("9999", false));
    }

    @Test
    void twoPatientsAreJoinedIntoOneAndIntoANewOne() throws Exception {
        DtoPatientShow a = patient("Lang", "Eva", "1970-02-03", "300");
        DtoPatientShow b = patient("Lang", "Eva", "1970-02-03", "301");
        service.savePatientData(a, true, false);
        // b is the same person as a, so it has to go through the overload that accepts duplicates.
        service.savePatientData(b, true, true, false);
        DalConnection.update("INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, ID_PATIENT, BSNR, DOCUMENTATION_DATE) "
                + "VALUES ('D1', ?, '721234500', '2024-03-01')", a.getPatientId());
        // The module row numbered 1 comes back as DM2 in the history below. Its recall date of
        // 2024-06-01 is what the recall search and the letter data read.
        DalConnection.update("INSERT INTO DOCUMENTATION_MODULE (ID_DOCUMENTATION, DMP_MODULE, RECALL_DATE, CREATED) "
                + "VALUES ('D1', 1, '2024-06-01', '2024-03-01 00:00:00')");

        // Joining a into the existing b moves a's single documentation to b and deletes a.
        DtoPatientAfterJoin join = service.joinExistPatient(a.getPatientId(), b.getPatientId());
        assertEquals(1, join.getMovedDocumentations());
        assertNull(service.getPatientData(a.getPatientId(), false));
        List<DtoDocumentation> history = service.getPatientHistory(b.getPatientId()).getDocumentationList();
        assertEquals(List.of(EDmpModule.DM2), history.get(0).getModules());
        assertEquals("01.03.2024", history.get(0).getState(EDmpModule.DM2).getCreated());
        // The recall date 01.06.2024 lies before 01.07.2024, so b shows up in the recall search.
        assertEquals(b.getPatientId(), service.searchPatientForRecall("01.07.2024")[0].getPatientId());
        assertEquals("01.06.2024", service.getDataForLetter(b.getPatientId(), "D1").getRecallDate());

        DtoPatientShow merged = patient("Lang-Kurz", "Eva", "1970-02-03", "301");
        // joinNewPatient stores merged as a new patient, moves b's documentation to it and deletes
        // b. AIS id 301 then finds the new last name.
        join = service.joinNewPatient(b.getPatientId(), merged);
        assertEquals(merged.getPatientId(), join.getPatientId());
        assertNull(service.getPatientData(b.getPatientId(), false));
        assertEquals("Lang-Kurz", service.getPatientData("301", true).getLastname());
        assertEquals(1, service.getPatientHistory(join.getPatientId()).getDocumentationList().size());
    }

    @Test
    void patientsAreSetInactiveAndActiveAndDeleted() throws Exception {
        DtoPatientShow p = patient("Weg", "Max", "1980-07-08", "400");
        service.savePatientData(p, true, false);
        String id = p.getPatientId();
        assertTrue(Arrays.asList(ids(service.getPatientsActive())).contains(id));

        // Setting INVALID with a reason moves the patient to the inactive list with that reason.
        // The whole inactive list must equal just this id, so no other test may leave a patient
        // inactive.
        assertTrue(service.setPatientsState(id, "verzogen", EInvalid.INVALID));
        DtoPatientInactive[] inactive = service.getPatientsInactive();
        assertArrayEquals(new String[] {id}, ids(inactive));
        assertEquals("verzogen", inactive[0].getReason());
        assertFalse(Arrays.asList(ids(service.getPatientsActive())).contains(id));
        // VALID with a null reason makes the patient active again and empties the inactive list.
        assertTrue(service.setPatientsState(id, null, EInvalid.VALID));
        assertEquals(0, service.getPatientsInactive().length);

        // After removal, AIS id 400 counts as new again.
        assertTrue(service.patientRemove(id));
        assertNull(service.getPatientData(id, false));
        assertTrue(service.isNewAISId("400"));
    }
}
