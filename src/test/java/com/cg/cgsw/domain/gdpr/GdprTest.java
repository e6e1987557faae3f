/*
 * Exercises the GDPR functions (export, pseudonymization and anonymization of doctors and
 * patients), called both directly and through the CGM Assist host calls. Helpers save a patient
 * and give it a DM2 documentation. The tests then check the returned error codes, the written
 * export files and the stored XML blobs. Each call that asks for confirmation is answered by a
 * thread from press or close, created before the call and joined after it. All tests share the
 * temporary home and session BSNR set once before the first test.
 */
package com.cg.cgsw.domain.gdpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.domain.gui.Dialogs;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.PatientService;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.LocalHost;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GdprTest {

    /**
     * Set as the session BSNR and passed to each GDPR call, doctor lookup and blob path.
     */
    private static final String BSNR = "721234500";

    @TempDir
    static Path home;

    private final PatientService patients = new PatientService();
    private final DocumentationService documentations = new DocumentationService();

    @BeforeAll
    static void createDatabase() throws Exception {
        // dmp.home and the session BSNR are set before the database update and before any service
        // runs.
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR(BSNR);
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
    }

    /** Presses the button (UIManager text key) of the next option pane shown. */
    private static Thread press(String key) {
        // Call this before the call that opens the pane, and join the thread after that call
        // returns, so the answer has run before any assertion.
        return Dialogs.answer(d -> Dialogs.click(d, Dialogs.ui(key)));
    }

    /** Closes the next option pane shown without answering it. */
    private static Thread close() {
        return Dialogs.answer(d -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
    }

    /**
     * Stores a patient with a fixed last name, IK, insurance number and one contact; only first
     * name, birthday and AIS id vary. The object passed in is returned, and callers read its
     * patient id and UUID from it.
     */
    private DtoPatientShow save(String firstname, String birthday, String aisId) throws Exception {
        DtoPatientShow p = new DtoPatientShow();
        p.setFirstname(firstname);
        p.setLastname("Muster");
        p.setBirthday(birthday);
        p.setGender("m");
        p.setPatientAisId(aisId);
        p.setIk("109500969");
        p.setInsurancenr("A123456789");
        DtoPatientShow.Contact contact = new DtoPatientShow.Contact();
        contact.setStreet("Hauptstr.");
        p.setContacts(new DtoPatientShow.Contact[] {contact});
        patients.savePatientData(p, true, true, false);
        return p;
    }

    private DtoDocumentation document(DtoPatientShow p, String lanr) throws Exception {
        DmpModul module = new DmpModul();
        module.setModulNr(EDmpModule.DM2.getModuleNumber());
        module.setModulTyp(EDmpModuleType.DM2_ED);
        // The module list is wrapped in an ArrayList so the documentation gets a modifiable list,
        // which List.of alone does not give.
        DtoDocumentation doc = documentations.createDocumentation(p.getPatientId(), lanr,
                new ArrayList<>(List.of(module)));
        assertTrue(documentations.saveDocumentation(doc, doc.getModules(), true, false));
        return doc;
    }

    @Test
    void doctorIsExportedAndPseudonymized() throws Exception {
        DoctorService doctors = new DoctorService();
        DtoDoctorShow d = new DtoDoctorShow();
        d.setFirstname("Hans");
        d.setLastname("Arzt");
        d.setLanrs(List.of("323456701"));
        doctors.saveDoctorData(d, true, false);
        // A documentation row is written directly with the doctor's LANR, giving pseudonymization
        // a reference to rewrite; the last assertion checks it.
        DalConnection.update("INSERT INTO DOCUMENTATION (ID_DOCUMENTATION, BSNR, LANR) VALUES ('D1', ?, '323456701')",
                BSNR);

        Path folder = Files.createDirectories(home.resolve("export"));
        assertEquals(GDPRErrorCodes.OK, new DoctorExport().export("323456701", BSNR, folder.toString()));
        try (Stream<Path> files = Files.list(folder)) {
            // Only the export file is expected in the folder, so the first listed file is the one
            // read.
            assertTrue(Files.readString(files.findFirst().orElseThrow()).contains("Nachname         : Arzt"));
        }
        assertEquals(GDPRErrorCodes.LANR_NOT_FOUND, new DoctorExport().export("999999999", BSNR, folder.toString()));

        // Closing the confirmation pane without an answer counts as cancel; the same call then
        // succeeds once Yes is pressed.
        Thread answer = close();
        assertEquals(GDPRErrorCodes.USER_CANCEL,
                new DoctorPseudonymization().pseudonymize(BSNR, "323456701", "999999901", "Pseudo", "P", ""));
        answer.join();
        answer = press("OptionPane.yesButtonText");
        assertEquals(GDPRErrorCodes.OK,
                new DoctorPseudonymization().pseudonymize(BSNR, "323456701", "999999901", "Pseudo", "P", ""));
        answer.join();
        // Afterwards the doctor is found only under the new LANR, with the new last name, and the
        // documentation row refers to the new LANR.
        assertEquals("Pseudo", doctors.findDoctor("999999901", BSNR).getLastname());
        assertNull(doctors.findDoctor("323456701", BSNR));
        assertEquals("999999901", DalConnection.queryString("SELECT LANR FROM DOCUMENTATION"));
    }

    @Test
    void patientIsExportedWithItsDocumentations(@TempDir Path folder) throws Exception {
        DtoDocumentation doc = document(save("Paul", "1955-03-04", "800"), "999999901");
        // The documentation XML is generated first. The export is then expected to hold it as a
        // _kbvxml_ file named with the document number and module, next to a history file and the
        // patient text file.
        documentations.generateAndSaveDocumentationXmlForAllDocumentations();

        assertEquals(GDPRErrorCodes.OK, new PatientExport().export("800", false, BSNR, folder.toString()));
        try (Stream<Path> files = Files.list(folder)) {
            List<String> names = files.map(f -> f.getFileName().toString()).collect(Collectors.toList());
            assertTrue(names.stream().anyMatch(n -> n.endsWith("_kbvxml_" + doc.getDocumentNumber() + "_DM2_.xml")));
            assertTrue(names.stream().anyMatch(n -> n.endsWith("_documentation_history.txt")));
            Path patientFile = folder.resolve(names.stream().filter(n -> n.matches(".*_export_\\d+\\.txt"))
                    .findFirst().orElseThrow());
            assertTrue(Files.readString(patientFile).contains("Paul"));
        }
        // An AIS id with no stored patient gives PATIENT_NOT_FOUND.
        assertEquals(GDPRErrorCodes.PATIENT_NOT_FOUND, new PatientExport().export("999", false, BSNR, folder.toString()));
        document(save("Paula", "1956-03-04", "801"), "999999901");
        // Exporting a second patient into the same folder, which already holds the first export,
        // is expected to fail with CANNOT_WRITE_TO_FOLDER.
        assertEquals(GDPRErrorCodes.CANNOT_WRITE_TO_FOLDER, new PatientExport().export("801", false, BSNR, folder.toString()));
    }

    @Test
    void hostFunctionsLeaveNoOldDataInTheStoredXml() throws Exception {
        // The assist is initialized with an empty callback, and its instance here is a LocalHost,
        // so host functions can be called on it directly.
        CgmAssistConnector.getInstance().initializeAssist(() -> { });
        LocalHost host = (LocalHost) CgmAssistConnector.getInstance().getCgmAssist();
        DtoDoctorShow d = new DtoDoctorShow();
        d.setLanrs(List.of("412345601"));
        new DoctorService().saveDoctorData(d, true, false);
        // Gustav is documented under the saved doctor's LANR, and Greta and Kurt under another
        // one. Kurt is never touched, so his XML is kept as the baseline.
        String gustav = document(save("Gustav", "1941-02-03", "900"), "412345601").getDocumentNumber();
        String greta = document(save("Greta", "1942-02-03", "901"), "512345601").getDocumentNumber();
        String kurt = document(save("Kurt", "1943-02-03", "902"), "512345601").getDocumentNumber();
        documentations.generateAndSaveDocumentationXmlForAllDocumentations();
        Path blobs = home.resolve("XmlBlob").resolve(BSNR);
        String kurtXml = Files.readString(blobs.resolve(kurt + "_DM2.xml"));

        // One argument map serves all three calls: each loop step adds the id key named in its
        // row, and the names, insurance id and new LANR stay in the map for every call.
        MultiHashMap<String, Object> args = new MultiHashMap<>();
        args.putAll(Map.of("useridais", "u", "bsnr", BSNR, "firstname", "Anna", "lastname", "Alias", "insuranceid",
                "X999999999", "lanrnew", "999999902"));
        for (String[] call : new String[][] {{"deletePatient", "patientidais", "900"},
            {"pseudonymizePatient", "patientidais", "901"}, {"pseudonymizeDoctor", "lanrold", "412345601"}}) {
            args.put(call[1], call[2]);
            Thread answer = press("OptionPane.yesButtonText");
            // Each host function asks for confirmation, answered with Yes; the named result must
            // carry errorcode 0.
            host.call(call[0], call[0], args);
            answer.join();
            assertEquals(0, host.getResult(call[0]).get("errorcode"));
        }
        // Every saved patient has last name Muster and insurance number A123456789, so neither may
        // remain in the deleted or the pseudonymized patient's XML.
        for (String doc : List.of(gustav, greta)) {
            String xml = Files.readString(blobs.resolve(doc + "_DM2.xml"));
            assertTrue(Stream.of("Muster", "A123456789").noneMatch(xml::contains), xml);
        }
        try (Stream<Path> files = Files.walk(home.resolve("XmlBlob"))) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String xml = Files.readString(f);
                // Birthdays are saved as 1941-02-03 but appear in the XML as 03.02.1941. No blob
                // may keep these first names, these birthdays or the old LANR.
                assertTrue(Stream.of("Gustav", "Greta", "03.02.1941", "03.02.1942", "412345601")
                        .noneMatch(xml::contains), xml);
            }
        }
        // The untouched patient's XML must be unchanged, character for character.
        assertEquals(kurtXml, Files.readString(blobs.resolve(kurt + "_DM2.xml")));
    }

    @Test
    void patientIsAnonymizedOnce() throws Exception {
        DtoPatientShow p = save("Erika", "1960-05-01", "500");
        Thread answer = close();
        assertEquals(GDPRErrorCodes.USER_CANCEL, new PatientAnonymization().anonymize("500", BSNR, false));
        answer.join();
        answer = press("OptionPane.yesButtonText");
        assertEquals(GDPRErrorCodes.OK, new PatientAnonymization().anonymize("500", BSNR, false));
        answer.join();

        // Anonymization is expected to set the last name to x and the birthday to 2000-01-01, drop
        // the AIS id and remove all contacts.
        DtoPatientShow stored = patients.getPatientData(p.getPatientId(), false);
        assertEquals("x", stored.getLastname());
        assertEquals("2000-01-01", stored.getBirthday());
        assertNull(stored.getPatientAisId());
        // Contacts are loaded separately, so they are added before the count is checked.
        patients.addContactDataToPatient(stored);
        assertEquals(0, stored.getContacts().length);
        // With the AIS id gone, a second anonymization by 500 finds no patient.
        assertEquals(GDPRErrorCodes.PATIENT_NOT_FOUND, new PatientAnonymization().anonymize("500", BSNR, false));
    }

    @Test
    void patientIsPseudonymizedAfterConfirmation() throws Exception {
        DtoPatientShow p = save("Otto", "1950-01-02", "600");
        // Both No and closing the pane cancel, and the last name stays Muster.
        Thread answer = press("OptionPane.noButtonText");
        PatientPseudonymization pseudonymization = new PatientPseudonymization();
        assertEquals(GDPRErrorCodes.USER_CANCEL,
                pseudonymization.pseudonymize("600", BSNR, "Anna", "Alias", "X999999999", false));
        answer.join();
        answer = close();
        assertEquals(GDPRErrorCodes.USER_CANCEL,
                pseudonymization.pseudonymize("600", BSNR, "Anna", "Alias", "X999999999", false));
        answer.join();
        assertEquals("Muster", patients.getPatientData(p.getPatientId(), false).getLastname());

        answer = press("OptionPane.yesButtonText");
        assertEquals(GDPRErrorCodes.OK,
                pseudonymization.pseudonymize("600", BSNR, "Anna", "Alias", "X999999999", false));
        answer.join();
        DtoPatientShow stored = patients.getPatientData("600", true);
        assertEquals("Alias", stored.getLastname());
        // The new insurance number is the first entry of the insurance history, which is looked up
        // by the patient's UUID.
        assertEquals("X999999999", patients.getInsuranceHistory(p.getPatUuid().toString()).iterator().next()
                .getInsurancenr());
    }

    @Test
    void differentPatientsUnderOneAisIdAreLeftAlone() throws Exception {
        // Max is saved under AIS id 700 and then saved again under 701, and Moritz is saved under
        // 700. Anonymizing 700 is expected to show a message confirmed with OK, return OTHER_ERROR
        // and leave Max unchanged.
        DtoPatientShow first = save("Max", "1960-05-01", "700");
        first.setPatientAisId("701");
        patients.savePatientData(first, false, false);
        save("Moritz", "1970-05-01", "700");

        Thread answer = press("OptionPane.okButtonText");
        assertEquals(GDPRErrorCodes.OTHER_ERROR, new PatientAnonymization().anonymize("700", BSNR, false));
        answer.join();
        assertEquals("Max", patients.getPatientData(first.getPatientId(), false).getFirstname());
    }
}
