/*
 * Tests documentation storage on a Derby database created once under a temp dmp.home, with one
 * patient saved in setup under the session practice number. createAndSave builds a documentation
 * with the DM1 and KHK first-documentation modules, fills shared, DM1 and KHK fields and saves it,
 * so each test works on a new document. The tests cover reads per module, versioning, hiding and
 * deleting modules, enrolment, questionnaires, print times, the case number template, and creating
 * and showing KBV XML. They also cover regenerating the XML of documentations not yet sent. The
 * session BSNR is shared static state; one test switches it and sets it back.
 */
package com.cg.cgsw.domain.service;

import static com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule.COPD;
import static com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule.DM1;
import static com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule.DM2;
import static com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule.KHK;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationBdt;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.domain.kbv.KbvXmlCreator;
import com.cg.cgsw.domain.kbv.KbvXmlDisplay;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Documentations of a patient saved through PatientService, and their KBV XML. */
class DocumentationServiceTest {

    /**
     * The session practice number; the head of the generated KBV XML is expected to carry it as
     * bsnr.
     */
    private static final String BSNR = "123456700";

    @TempDir
    static Path home;

    private static DocumentationService service;
    /**
     * Saved once in setup, which gives it the id and UUID that later calls read.
     */
    private static DtoPatientShow patient = new DtoPatientShow();

    @BeforeAll
    static void createDatabaseAndPatient() throws Exception {
        System.setProperty("dmp.home", home.toString());
        // Set before the database and the patient are created, so the patient and the documents
        // are made under this practice.
        DtoStartParameter.setSessionBSNR(BSNR);
        new StartupService().updateDatabase();
        service = new DocumentationService();
        patient.setLastname("Muster");
        patient.setFirstname("Max");
        patient.setBirthday("03.02.1950");
        assertTrue(new PatientService().savePatientData(patient, true, false));
    }

    private static DtoDocumentation createAndSave(String hba1c) {
        List<DmpModul> modules = new ArrayList<>();
        // Each module gets the module number of its type, so DM1_ED and KHK_ED give modules DM1
        // and KHK.
        for (EDmpModuleType t : List.of(EDmpModuleType.DM1_ED, EDmpModuleType.KHK_ED)) {
            DmpModul m = new DmpModul();
            m.setModulNr(t.getModule().getModuleNumber());
            m.setModulTyp(t);
            modules.add(m);
        }
        DtoDocumentation doc = service.createDocumentation(patient.getPatientId(), "999999901", modules);
        doc.getAnamnesisAll().setWeight("80");
        doc.getAnamnesisDm1().setHba1c(hba1c);
        doc.getAnamnesisDm1().setNephropathie(true);
        doc.getAnamnesisKhk().setLdl("120");
        // The recall date is set on the DM1 state only and is read back from the DM1 view of the
        // document.
        doc.getState(DM1).setRecall("01.01.2030");
        // true, false saves a new document; the first test later passes false, true to remove a
        // module.
        assertTrue(service.saveDocumentation(doc, doc.getModules(), true, false));
        return doc;
    }

    /**
     * Parses a file with JDOM and returns its root element, used to inspect the generated KBV XML.
     */
    private static Element xml(File file) throws Exception {
        return new SAXBuilder().build(file).getRootElement();
    }

    @Test
    void documentationIsSavedReadVersionedHiddenAndDeletedPerModule() {
        DtoDocumentation doc = createAndSave("7.1");
        String id = doc.getDocumentNumber();
        // The modules come back as KHK, DM1, not in the order they were built.
        assertEquals(List.of(KHK, DM1), doc.getModules());

        // The DM1 view holds DM1 and shared values but no KHK value.
        DtoDocumentation dm1 = service.getDocumentation(id, DM1);
        assertEquals(List.of(DM1), dm1.getModules());
        assertEquals("7.1", dm1.getAnamnesisDm1().getHba1c());
        assertTrue(dm1.getAnamnesisDm1().isNephropathie());
        assertEquals("80", dm1.getAnamnesisAll().getWeight());
        assertNull(dm1.getAnamnesisKhk().getLdl());
        assertEquals("01.01.2030", dm1.getState(DM1).getRecall());
        assertEquals(patient.getPatUuid().toString(), dm1.getPatientGuid());

        DtoDocumentation before = service.getDocumentation(id);
        DtoDocumentation after = service.getDocumentation(id);
        // Called on two equal reads, incrementVersion returns true but keeps version 0; once a
        // field differs, the version rises to 1.
        assertTrue(service.incrementVersion(after, before));
        assertEquals(0, service.getDocumentation(id).getVersionNumber());
        after.getAnamnesisAll().setWeight("82");
        assertTrue(service.incrementVersion(after, before));
        assertEquals(1, service.getDocumentation(id).getVersionNumber());

        // A hidden module drops out of the plain reads but stays, with its data, in the
        // IncludingInvisible reads.
        service.setModuleInvisible(doc, KHK);
        assertEquals(List.of(DM1), service.getDocumentation(id).getModules());
        assertEquals(List.of(KHK, DM1), service.getDocumentationIncludingInvisible(id).getModules());
        assertNull(service.getDocumentation(id, KHK));
        assertEquals("120", service.getDocumentationIncludingInvisible(id, KHK).getAnamnesisKhk().getLdl());

        // Saving with false, true for DM1 removes that module; after KHK is deleted as well, the
        // document can no longer be read at all.
        assertTrue(service.saveDocumentation(doc, List.of(DM1), false, true));
        assertNull(service.getDocumentationIncludingInvisible(id, DM1));
        assertTrue(service.deleteDocumentation(id, KHK));
        assertNull(service.getDocumentationIncludingInvisible(id));
    }

    @Test
    void enrolmentFirstDocumentationQuestionnaireAndPrintTime() throws Exception {
        String pid = patient.getPatientId();
        // The second enrolment replaces the first, leaving only KHK instead of adding to it.
        service.enrollModules(pid, List.of(new EnrolledModule(DM2), new EnrolledModule(KHK)));
        service.enrollModules(pid, List.of(new EnrolledModule(KHK)));
        assertEquals(List.of(new EnrolledModule(KHK)), service.getEnrolledModules(pid));

        // The array is indexed by module number: DM2 needs a first documentation (ED) until a
        // dummy DM2_ED exists, then a follow-up (VD).
        assertEquals(ECreateDocumentation.ED, service.checkForFistDocumentation(pid)[DM2.getModuleNumber()]);
        assertTrue(service.createDummyDocumentation(pid, EDmpModuleType.DM2_ED));
        assertEquals(ECreateDocumentation.VD, service.checkForFistDocumentation(pid)[DM2.getModuleNumber()]);

        String id = createAndSave("6.5").getDocumentNumber();
        QuestionnaireData data = new QuestionnaireData();
        // Fills two answer slots and both DAS28 values; the object read back must equal the whole
        // object saved.
        data.getValues()[3] = 1;
        data.getValues()[30] = 1;
        data.setDas28SliderValue(40);
        data.setDas28SpinnerValue(12);
        // Saved for RA although the document holds DM1 and KHK; the read takes only the document
        // id.
        assertTrue(service.saveQuestionnaire(id, EDmpModule.RA, data));
        assertEquals(data, service.getQuestionnaire(id));

        // A module not yet printed gives an empty date; once the print time is set, the date has
        // the form dd.MM.yyyy and the time HH:mm.
        assertEquals("", service.getPrintDate(id, DM1));
        assertTrue(service.setDocumentationPrintTime(id, DM1));
        assertTrue(service.getPrintDate(id, DM1).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(service.getPrintTime(id, DM1).matches("\\d\\d:\\d\\d"));

        // Two calls in a row give two different ids.
        assertNotEquals(service.generateNewDocId(), service.generateNewDocId());
    }

    @Test
    void caseNumberTemplate() {
        String[] blocks = {"DMP", "{PATIENT}", "{MODUL}"};
        // The template mixes the fixed text DMP with the placeholders {PATIENT} and {MODUL}, and
        // reading the template back returns the same blocks.
        assertTrue(service.updateCaseNumberTemplate(blocks, true, false, true));
        assertArrayEquals(blocks, service.getNumberTemplate().getBlocks());
        // The preview keeps DMP and puts a two-digit value in place of each placeholder.
        assertArrayEquals(new String[] {"DMP", "65", "06"}, service.showCaseNumber(blocks));
        // DMP201 is DMP, then the first argument 2, then module 1 as two digits; the check for 2
        // accepts it and rejects the form with a hyphen.
        assertEquals("DMP201", service.createDmpCaseNumber("2", 1));
        assertTrue(service.checkDmpCaseNumber("DMP201", "2"));
        assertFalse(service.checkDmpCaseNumber("DMP-201", "2"));
    }

    @Test
    void kbvXmlIsCreatedStoredShownAndChecked(@TempDir Path dir) throws Exception {
        DtoDocumentation doc = createAndSave("8.0");
        String id = doc.getDocumentNumber();
        KbvXmlCreator creator = new KbvXmlCreator();
        // Once COPD is saved into the document, a COPD XML can be made too, with type COPD_ED.
        assertTrue(service.saveDocumentation(doc, List.of(COPD), true, false));
        assertEquals("COPD_ED", xml(creator.generateAndShowXmlFile(id, COPD, "2018_")).getChild("kopf")
                .getChildText("dokumentationstyp"));
        // The DM1 head carries document id, module, type, BSNR and the patient's birth date; the
        // first field of the anamnesisDm1 section holds HbA1c.
        File dm1 = creator.generateAndShowXmlFile(id, DM1, "2018_");
        Element head = xml(dm1).getChild("kopf");
        assertEquals(id, head.getChildText("dokument_id"));
        assertEquals("DM1", head.getChildText("modul"));
        assertEquals("DM1_ED", head.getChildText("dokumentationstyp"));
        assertEquals(BSNR, head.getChildText("bsnr"));
        assertEquals("03.02.1950", head.getChildText("geburtsdatum"));
        assertEquals("8.0", xml(dm1).getChildren("abschnitt").stream().filter(a -> "anamnesisDm1".equals(
                a.getAttributeValue("name"))).findFirst().get().getChildren("feld").get(0).getText());
        // The multimorbid file holds one dmp_dokumentation element per module passed.
        assertEquals(2, xml(creator.generateAndShowMultimorbidXmlFile(id, List.of(DM1, KHK), "2018_"))
                .getChildren("dmp_dokumentation").size());
        File idx = dir.resolve("letter.idx").toFile();
        // The accompanying letter for KHK holds 3, KHK's module number as also seen in the
        // not-sent list, and the given IK.
        creator.createAccompanyingLetterXml(idx.getPath(), KHK, "01.01.2024", "31.01.2024", "file.XKM", "109999999");
        assertEquals("3", xml(idx).getChildText("dmp_modul"));
        assertEquals("109999999", xml(idx).getChildText("ik"));

        // version 5: the stored XML is shown; an older version: the XML is made anew
        assertTrue(service.saveXmlExportFile(id, DM1, dm1));
        KbvXmlDisplay display = new KbvXmlDisplay();
        assertEquals(Files.readString(dm1.toPath()), Files.readString(display.getDocumentationToShow(id, DM1).toPath()));
        // No export has been stored for KHK, so this returns false.
        assertFalse(service.getXmlExportFile(id, KHK, idx, true));
        DtoDocumentation khk = service.getDocumentation(id, KHK);
        // After this save, the display still returns XML with module KHK for the document.
        khk.setDmpVersion("4");
        assertTrue(service.saveDocumentation(khk, khk.getModules(), false, false));
        assertEquals("KHK", xml(display.getDocumentationToShow(id, KHK)).getChild("kopf").getChildText("modul"));

        // Deleting the stored DM1 file makes the consistency check report one entry with id,
        // module, path and the text "Datei fehlt".
        Path blob = service.getDocumentationXMLBlobPath(id, DM1);
        assertTrue(service.getXmlBlobConsistencyProblems(BSNR).isEmpty());
        Files.delete(blob);
        assertEquals(List.of(new DtoXmlBlobConsistencyEntry(id, "DM1", blob.toString(), "Datei fehlt")),
                service.getXmlBlobConsistencyProblems(BSNR));
    }

    /**
     * Keeps only rows of the given documents, as id/module number, so rows left by other tests are
     * ignored.
     */
    private static Set<String> notSent(DtoDocumentationList[] list, String... ids) {
        return Stream.of(list).filter(l -> List.of(ids).contains(l.getDocumentNumber()))
                .map(l -> l.getDocumentNumber() + "/" + l.getModuleNumber()).collect(Collectors.toSet());
    }

    @Test
    void notSentDocumentationsOfThePracticeOrOfAllGetTheirXmlAnew(@TempDir Path dir) throws Exception {
        String id = createAndSave("7.0").getDocumentNumber();
        // The second document is created under another practice number, then the session is set
        // back for the rest of this test and for later tests.
        DtoStartParameter.setSessionBSNR("999999900");
        String other = createAndSave("7.0").getDocumentNumber();
        DtoStartParameter.setSessionBSNR(BSNR);
        // Marking DM1 of the first document as sent leaves only its KHK row, module 3; across all
        // practices the other document adds both its rows, 3 and 4.
        assertTrue(service.setDispatchDate(id, DM1));
        assertEquals(Set.of(id + "/3"), notSent(service.getListOfNotSendDocumentations(), id, other));
        assertEquals(Set.of(id + "/3", other + "/3", other + "/4"),
                notSent(service.getListOfNotSendDocumentationsForAllOrganizations(), id, other));

        File file = dir.resolve("doc.xml").toFile();
        // One XML per not-sent row of this practice: the first document's KHK export now exists,
        // while the other practice's document has none until the run for all practices.
        assertEquals(service.getListOfNotSendDocumentations().length,
                service.generateAndSaveDocumentationXmlForAllDocumentations());
        assertTrue(service.getXmlExportFile(id, KHK, file, true));
        assertFalse(service.getXmlExportFile(other, DM1, file, true));
        assertEquals(service.getListOfNotSendDocumentationsForAllOrganizations().length,
                service.generateAndSaveDocumentationXmlForAllDocumentationsForAllOrganizations());
        assertTrue(service.getXmlExportFile(other, DM1, file, true));
        // The XML of the other document carries its own practice number, not the session one.
        assertEquals("999999900", xml(file).getChild("kopf").getChildText("bsnr"));

        // The report lists the first document's KHK module and no row of the other practice's
        // document.
        Collection<DtoDocumentationBdt> report = new SoftwareService().writeXmlReportAndGetBdtData(
                dir.resolve("report.xml").toString());
        assertTrue(report.stream().anyMatch(r -> r.getDocumentNumber().equals(id) && r.getModule().equals("KHK")));
        assertTrue(report.stream().noneMatch(r -> r.getDocumentNumber().equals(other)));
    }
}
