/*
 * Tests DoctorService and MedicalPracticeService on one shared database in a temporary home. BSNR
 * is set as the session practice before the schema is built. The tests cover doctors saved,
 * changed and deleted through the two flags of saveDoctorData, the practice record and its KV
 * names, licence expiry rules, the patient table header, the serial letter master file and the
 * day's documentation counts. Tests leave their data in the database, so a later test sees what an
 * earlier one stored.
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
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.utilities.date.UseCalendar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PracticeAndDoctorServiceTest {

    /**
     * The session practice number; doctor lookups, licences and documentations below are checked
     * against it.
     */
    private static final String BSNR = "721234500";

    @TempDir
    static Path home;

    private final DoctorService doctors = new DoctorService();
    private final MedicalPracticeService practices = new MedicalPracticeService();

    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR(BSNR);
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
    }

    /**
     * Builds a doctor with a single LANR; title, first name and last name make up the display name
     * "Dr. Hans <lastname>".
     */
    static DtoDoctorShow doctor(String lastname, String lanr) {
        DtoDoctorShow d = new DtoDoctorShow();
        d.setTitle("Dr.");
        d.setFirstname("Hans");
        d.setLastname(lastname);
        d.setLanrs(List.of(lanr));
        return d;
    }

    @Test
    void doctorsAreCreatedChangedListedAndDeleted() {
        DtoDoctorShow d = doctor("Arzt", "123456701");
        // The flags true, false create the doctor. It is found under the session BSNR but not
        // under another practice number.
        assertTrue(doctors.saveDoctorData(d, true, false));
        assertEquals("Arzt", doctors.findDoctor("123456701", BSNR).getLastname());
        assertNull(doctors.findDoctor("123456701", "171234500"));
        assertEquals(List.of("123456701"), doctors.showDoctorDataByGuid(d.getGuid()).getLanrs());
        assertTrue(practices.isLanrSaved("123456701"));

        d.setLastname("Doktor");
        d.setLanrs(List.of("123456701", "123456702"));
        // The flags false, false update the same doctor and replace its LANR list with two
        // numbers, which the medical person list joins with ", ".
        assertTrue(doctors.saveDoctorData(d, false, false));
        assertTrue(List.of(doctors.getDoctorNameList()).contains("Dr. Hans Doktor"));
        assertTrue(doctors.getListMedicalPerson().stream().anyMatch(row -> row.getId().equals(d.getId())
                && row.getLanrs().equals("123456701, 123456702")));
        assertEquals("Doktor", doctors.showDoctorData(d.getId()).getLastname());

        // The flags false, true delete the doctor. After that, neither the LANR lookup nor
        // isLanrSaved finds its numbers.
        assertTrue(doctors.saveDoctorData(d, false, true));
        assertNull(doctors.findDoctor("123456701", BSNR));
        assertFalse(practices.isLanrSaved("123456702"));
    }

    @Test
    void practiceIsCreatedChangedAndListed() throws Exception {
        DtoPracticeShow p = new DtoPracticeShow();
        p.setBsnr(BSNR);
        p.setCity("Berlin");
        assertTrue(practices.PracticeDal_updatePractice(p, true, false));
        // Creating the same BSNR a second time throws DalException, so changes go through the
        // update path with the create flag off.
        assertThrows(DalException.class, () -> practices.PracticeDal_updatePractice(p, true, false));
        p.setCity("Potsdam");
        assertTrue(practices.PracticeDal_updatePractice(p, false, false));

        assertEquals("Potsdam", practices.getDtoPracticeShow().getCity());
        assertTrue(practices.PracticeDal_BSNRAlreadyExists(BSNR));
        assertTrue(practices.isPractice(BSNR));
        assertFalse(practices.isPractice("171234500"));
        assertArrayEquals(new String[] {BSNR}, practices.getPracticeList());
        assertFalse(practices.isKVConnectUsed());
        // The practice's KV name for BSNR 721234500 is "KV Berlin", while getKvName turns the code
        // "71" into "KV Bayerns".
        assertEquals("KV Berlin", practices.getKVName());
        assertEquals("KV Bayerns", practices.getKvName("71"));
        assertEquals("KV Berlin", practices.getPracticeData().getKvName());
    }

    @Test
    void licenceIsReadBackWithItsExpiry() {
        // No licence is stored at first; saving one fills in the session BSNR.
        assertNull(practices.getLicence());
        DtoLicence l = new DtoLicence();
        l.setLicencekey("K-1");
        l.setValidityupto("01.01.2000");
        assertTrue(practices.updateLicence(l, true, false));
        assertTrue(practices.getLicence().isExpired());
        assertEquals(BSNR, practices.getLicence().getBsnr());

        // "unbegrenzt" never expires, while text that is not a date counts as expired.
        l.setValidityupto("unbegrenzt");
        practices.updateLicence(l, false, false);
        assertFalse(practices.getLicence().isExpired());
        l.setValidityupto("kein Datum");
        practices.updateLicence(l, false, false);
        assertTrue(practices.getLicence().isExpired());

        DateTimeFormatter german = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // A dated Demo key expires once its date has passed: yesterday is expired, a year ahead is
        // not.
        l.setLicencekey("Demo");
        l.setValidityupto(LocalDate.now().minusDays(1).format(german));
        practices.updateLicence(l, false, false);
        assertTrue(practices.getLicence().isExpired());
        l.setValidityupto(LocalDate.now().plusYears(1).format(german));
        practices.updateLicence(l, false, false);
        assertFalse(practices.getLicence().isExpired());
    }

    @Test
    void tableHeaderAndSerialLetterMaster() throws Exception {
        DtoPatientTableHeader header = new DtoPatientTableHeader();
        header.setColumns(new String[] {"Name", "Geburtsdatum"});
        assertTrue(practices.updatePatientTableHeader(header));
        // The header read back must equal the one stored.
        assertEquals(header, practices.getPatientTableHeader());

        // The master file name carries the session BSNR, and its text must contain the recallDate
        // merge field.
        File master = practices.getSerialLetterMaster();
        assertEquals("SerialLetterMaster_" + BSNR + ".doc", master.getName());
        assertTrue(Files.readString(master.toPath()).contains("MERGEFIELD recallDate"));
    }

    @Test
    void dayStateAndLastDoctorComeFromTheDocumentations() throws Exception {
        DtoPatientShow patient = new DtoPatientShow();
        patient.setLastname("Muster");
        // A patient with only a last name is enough here, since the documentation rows below are
        // inserted directly with SQL.
        new PatientService().savePatientData(patient, true, false);
        doctors.saveDoctorData(doctor("Arzt", "223456701"), true, false);
        String today = UseCalendar.getToday();
        DalConnection.update("INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, ID_PATIENT, BSNR, LANR, "
                + "DOCUMENTATION_DATE) VALUES ('D7', ?, ?, '223456701', CURRENT_DATE)", patient.getPatientId(), BSNR);
        // One documentation dated today, for LANR 223456701 with an open module 3, must count once
        // as documented, once as open and once as not sent.
        DalConnection.update("INSERT INTO DOCUMENTATION_MODULE (ID_DOCUMENTATION, DMP_MODULE, STATE) VALUES ('D7', 3, 'OFFEN')");

        DtoDocumentationStartState state = practices.getPracticeToday(today);
        assertEquals(1, state.getDocumented());
        assertEquals(1, state.getOpen());
        assertEquals(1, state.getNotSent());
        // For module 3, getLastDoctor returns the LANR and BSNR of that documentation. Module 1
        // has no documentation, so it gives null.
        assertArrayEquals(new String[] {"223456701", BSNR}, doctors.getLastDoctor(patient.getPatientId(), 3));
        assertNull(doctors.getLastDoctor(patient.getPatientId(), 1));
    }
}
