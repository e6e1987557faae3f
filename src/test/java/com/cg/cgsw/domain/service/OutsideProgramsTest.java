/*
 * Drives the services end to end against outside programs: a BDT file import, mail through three
 * mail programs, appointments from a practice timer CSV file, the CD recorder setting and the
 * default printer. One static temporary home, with the database brought up to date in it once, is
 * shared by every test. Data stored by one test stays visible to the others.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.communication.mail.MailAttachment;
import com.cg.cgsw.dmp.objectcollection.dto.DtoAppointment;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBdtShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBurner;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTimerTreatmentModul;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** BDT import, mail programs, practice timer, CD recorder and printer through the services. */
class OutsideProgramsTest {

    @TempDir
    static Path home;

    /**
     * Sets the home and the session BSNR first. Then StartupService brings the database up to date
     * before any test touches it.
     */
    @BeforeAll
    static void createDatabase() throws Exception {
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR("721234500");
        new StartupService().updateDatabase();
    }

    /** BDT lines "<length><field id><content>" from "<field id><content>". */
    private static String bdt(String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            // The length prefix counts its own 3 digits, the field and the CR LF, hence +5. For
            // example, "80000020" has 8 characters and becomes "01380000020" plus CR LF, 13
            // characters in all.
            text.append(String.format("%03d", field.length() + 5)).append(field).append("\r\n");
        }
        return text.toString();
    }

    @Test
    void bdtImportStoresPatientDoctorPracticeAndLicence() throws Exception {
        // The birth date content "01051960" is read day first and is expected back as
        // "1960-05-01". The practice city and the licence values are the ones checked after the
        // import.
        Path file = Files.writeString(home.resolve("import.bdt"), bdt("80000020", "921802.10", "80000010",
                "0201721234500", "0205Hauptstr. 1", "021512345", "0216Musterstadt", "0103Praxisprogramm",
                "0211Dr. Eva Arzt", "0212123456601", "4990123456601-0815", "4991Dr. Eva Arzt", "4992ABCD-1234",
                "80006100", "30004711", "3101Muster", "3102Erika", "310301051960", "31102", "3113Musterstadt",
                "4111109500969"));
        // setBdtData parses the file into the singleton, and getBdtData hands back the practice,
        // doctor and patient it found. Each is then stored with the create flag set.
        ImportBdtFile.getInstance().setBdtData(file.toString());
        DtoBdtShow bdt = ImportBdtFile.getInstance().getBdtData();
        assertTrue(new MedicalPracticeService().PracticeDal_updatePractice(bdt.getPractice(), true, false));
        assertTrue(new DoctorService().saveDoctorData(bdt.getDoctor(), true, false));
        PatientService patients = new PatientService();
        assertTrue(patients.savePatientData(bdt.getPatient(), true, false));

        assertEquals("Musterstadt", new MedicalPracticeService().getDtoPracticeShow().getCity());
        assertEquals("Arzt", new DoctorService().findDoctor("123456601", "721234500").getLastname());
        assertEquals("1960-05-01", patients.getPatientData("4711", true).getBirthday());
        // The licence is built from the imported doctor fields. Its LANR is the part of
        // "123456601-0815" before the hyphen, its state is "Migriert" and it is not expired.
        DtoLicence licence = new MedicalPracticeService().getLicence();
        assertEquals("123456601", licence.getLanr());
        assertEquals("Migriert", licence.getLicencestate());
        assertEquals("ABCD-1234", licence.getLicencekey());
        assertFalse(licence.isExpired());
        // no printer stored for the workstation: the EWE takes the default printer
        DtoPrintEWE ewe = patients.getDataForEwe(bdt.getPatient().getPatientId());
        assertEquals(PrintServiceLookup.lookupDefaultPrintService().getName(), ewe.getDefaultPrinter());
        assertEquals("Musterstadt", ewe.getCity());
    }

    @ParameterizedTest
    @ValueSource(strings = {"MAPI", "Telemail", "Outlook"})
    void mailGoesThroughTheChosenProgram(String program) throws Exception {
        DtoTelemail telemail = new DtoTelemail();
        // Only the Telemail parameter turns the Telemail flag on. MAPI and Outlook both leave it
        // off and differ only in the send method called below.
        telemail.setTelemail(program.equals("Telemail"));
        telemail.setTimeout(10);
        assertTrue(new SoftwareService().setTelemail(telemail));
        File attachment = Files.writeString(home.resolve("export.zip"), "Inhalt").toFile();
        CustomMail mail = new CustomMail();
        List<MailAttachment> attachments = List.of(new MailAttachment(attachment));
        assertTrue(program.equals("Outlook")
                ? mail.sendOutlookMail("praxis@example.org", "kv@example.org", "Text", "Betreff", attachments)
                : mail.sendMail("praxis@example.org", "kv@example.org", "Text", "Betreff", attachments));
        // Each program writes into its own Mailausgang subfolder named after it, so each run finds
        // exactly one entry. That entry is a folder holding the attachment and a mail.txt with the
        // recipient line.
        File[] sent = home.resolve("Mailausgang").resolve(program).toFile().listFiles();
        assertEquals(1, sent.length);
        assertEquals("Inhalt", Files.readString(sent[0].toPath().resolve("export.zip")));
        assertTrue(Files.readString(sent[0].toPath().resolve("mail.txt")).contains("An: kv@example.org"));
    }

    private static DtoDocumentationStatistic row(String patientIdAis) {
        DtoDocumentationStatistic row = new DtoDocumentationStatistic();
        row.setPatientIdAis(patientIdAis);
        return row;
    }

    @Test
    void practiceTimerAppointmentsFillRecallListAndStatistic() throws Exception {
        Files.createDirectories(home.resolve("Terminplaner"));
        // Each line holds the AIS patient id, the date and time, and the treatment name. 4713 is
        // in no statistic row, and the 01.12.2025 appointment lies before every date asked for
        // below.
        Files.writeString(home.resolve("Terminplaner/termine.csv"), "4711;20.03.2026 10:00;Impfung\n"
                + "4711;05.01.2026 09:00;DMP-Kontrolle\n4712;10.02.2026 08:00;DMP-Kontrolle\n"
                + "4711;01.12.2025 08:00;DMP-Kontrolle\n4713;01.04.2026 08:00;DMP-Kontrolle\n");
        PraxisTimerService timer = new PraxisTimerService();
        DtoTimerTreatmentModul treatment = new DtoTimerTreatmentModul();
        treatment.setTreatmentName("DMP-Kontrolle");
        treatment.setIdDmpModul(EDmpModule.DM2.getModuleNumber());
        // Mapping the treatment name "DMP-Kontrolle" to DM2 is what lets appointments carry a DMP
        // module; "Impfung" stays unmapped.
        assertTrue(timer.updatePraxisTimerTreatment2DMPModul(EDmpModule.DM2, List.of(treatment)));
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");

        // Only 4711's appointments from 01.01.2026 on count: the 05.01 check-up first, with DM2,
        // and the 20.03 vaccination second, with no module. From 01.03.2026 only the vaccination
        // is left.
        List<DtoAppointment> own = timer.getPraxisTimerAppointment(4711, day.parse("01.01.2026"));
        assertEquals(2, own.size());
        assertEquals(EDmpModule.DM2, own.get(0).getDmpModule());
        assertNull(own.get(1).getDmpModule());
        assertEquals(1, timer.getPraxisTimerAppointment(4711, day.parse("01.03.2026")).size());

        ArrayList<DtoDocumentationStatistic> rows = new ArrayList<>(List.of(row("4711"), row("4712"), row(""), row("12a")));
        // From 01.01 to 31.03.2026 the rows yield three appointments, two of 4711 and one of 4712.
        // The empty id and "12a" add none, and 4713's 01.04 date is out of range.
        List<DtoAppointment> recall = timer.holeRecallListe(rows, day.parse("01.01.2026"), day.parse("31.03.2026"));
        assertEquals(3, recall.size());
        // From 01.02.2026 on, 4711's next appointment is the 20.03 vaccination and 4712 gets its
        // 10.02 check-up. The row with the empty id gets nothing.
        timer.assignFoundDatesToRecallList(rows, recall, day.parse("01.02.2026"));
        assertEquals(EDmpModule.DM2, rows.get(1).getPraxisTimerAppointment().getDmpModule());
        assertEquals("Impfung", rows.get(0).getPraxisTimerAppointment().getLeistung());
        assertNull(rows.get(2).getPraxisTimerAppointment());
    }

    @Test
    void burnerSettingFindsTheRecorder() throws Exception {
        DeviceService devices = new DeviceService();
        // Before any setting is stored, no burner device is set, and exactly one recorder must be
        // reported.
        assertNull(devices.getBurner().getDevice());
        List<SCSIDevice> recorders = new ArrayList<>(devices.getRecordingDevices(true));
        assertEquals(1, recorders.size());
        DtoBurner burner = new DtoBurner();
        burner.setBurnerName(recorders.get(0).deviceString());
        assertTrue(devices.updateBurner(burner));

        // A new DeviceService reads the stored burner back, so the choice outlives the instance.
        // Its id "0,0,0" must also reach the cdrecord handler.
        DeviceService restarted = new DeviceService();
        assertEquals("0,0,0", restarted.getBurner().getDevice().getId());
        assertEquals("0,0,0", restarted.getCdRecHandler().getCdrecord().recorder.getId());
    }
}
