package com.cg.cgsw.addon.dal;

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
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvisible;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The documentation data layer, called as DocumentationService and StatisticService call it. */
class DalDocumentationTest {

    private static final String BSNR = "123456700";
    private static final String XSL = EPathManager.PATH_XSL_DIRECTORY.getPath();

    @TempDir
    static Path home;

    private static IDalHandler dal;

    @BeforeAll
    static void createDatabaseAndPatient() throws Exception {
        System.setProperty("dmp.home", home.toString());
        dal = new DalHandler();
        dal.DatabaseDal_update("00-11-22-33-44-55");
        DtoStartParameter.setSessionBSNR(BSNR);
        // PatientService is not in the build yet: the patient is inserted directly
        DalConnection.update("INSERT INTO PATIENT (ID_PATIENT, PAT_UUID, BSNR, PATIENT_ID_AIS, FIRSTNAME, LASTNAME, "
                + "BIRTHDAY, INSURANCENR, IK) VALUES ('1', 'uuid-1', ?, '4711', 'Max', 'Muster', '1950-02-03', "
                + "'A123456789', '109999999')", BSNR);
    }

    private static DtoDocumentation create(EDmpModuleType... types) {
        Map<Integer, DtoDocumentationModul> modules = new HashMap<>();
        for (EDmpModuleType t : types) {
            int nr = t.getModule().getModuleNumber();
            modules.put(nr, new DtoDocumentationModul(String.valueOf(nr), t.name(), "DP"));
        }
        return dal.DocumentationDal_createDocumentation("1", "999999901", modules);
    }

    private static DtoDocumentation createAndSave(String hba1c) throws DalException {
        DtoDocumentation doc = create(EDmpModuleType.DM1_ED, EDmpModuleType.KHK_ED);
        doc.getAnamnesisAll().setWeight("80");
        doc.getAnamnesisDm1().setHba1c(hba1c);
        doc.getAnamnesisDm1().setNephropathie(true);
        doc.getAnamnesisKhk().setLdl("120");
        doc.getState(DM1).setRecall("01.01.2030");
        assertTrue(dal.DocumentationDal_updateDocumentation(doc, doc.getModules(), true, false));
        return doc;
    }

    @Test
    void documentationIsSavedReadVersionedHiddenAndDeletedPerModule() throws Exception {
        DtoDocumentation doc = createAndSave("7.1");
        String id = doc.getDocumentNumber();
        assertEquals(List.of(KHK, DM1), doc.getModules());

        DtoDocumentation dm1 = dal.DocumentationDal_getDocumentation(id, DM1);
        assertEquals(List.of(DM1), dm1.getModules());
        assertEquals("7.1", dm1.getAnamnesisDm1().getHba1c());
        assertTrue(dm1.getAnamnesisDm1().isNephropathie());
        assertEquals("80", dm1.getAnamnesisAll().getWeight());
        assertNull(dm1.getAnamnesisKhk().getLdl());
        assertEquals("01.01.2030", dm1.getState(DM1).getRecall());
        assertEquals("uuid-1", dm1.getPatientGuid());

        DtoDocumentation before = dal.DocumentationDal_getDocumentation(id);
        DtoDocumentation after = dal.DocumentationDal_getDocumentation(id);
        assertTrue(dal.DocumentationDal_incrementVersionNumber(after, before));
        assertEquals(0, dal.DocumentationDal_getDocumentation(id).getVersionNumber());
        after.getAnamnesisAll().setWeight("82");
        assertTrue(dal.DocumentationDal_incrementVersionNumber(after, before));
        assertEquals(1, dal.DocumentationDal_getDocumentation(id).getVersionNumber());

        dal.setModuleInvisible(doc, KHK);
        assertEquals(List.of(DM1), dal.DocumentationDal_getDocumentation(id).getModules());
        assertEquals(List.of(KHK, DM1), dal.DocumentationDal_getDocumentation(id, (EInvisible) null).getModules());
        assertNull(dal.DocumentationDal_getDocumentation(id, KHK));
        assertEquals("120", dal.DocumentationDal_getDocumentation(id, KHK, null).getAnamnesisKhk().getLdl());

        assertTrue(dal.DocumentationDal_deleteDocumentation(id, DM1));
        assertNull(dal.DocumentationDal_getDocumentation(id, DM1, null));
        assertTrue(dal.DocumentationDal_deleteDocumentation(id, KHK));
        assertNull(dal.DocumentationDal_getDocumentation(id, (EInvisible) null));
    }

    @Test
    void enrolmentFirstDocumentationQuestionnairePrintTimeAndIds() throws Exception {
        dal.DocumentationDal_enrollModules("1", List.of(new EnrolledModule(DM2), new EnrolledModule(KHK)));
        dal.DocumentationDal_enrollModules("1", List.of(new EnrolledModule(KHK)));
        assertEquals(List.of(new EnrolledModule(KHK)), dal.DocumentationDal_getEnrolledModules("1"));

        assertEquals(ECreateDocumentation.ED, dal.DocumentationDal_checkFirstDocumentation("1")[DM2.ordinal()]);
        assertTrue(dal.DocumentationDal_createDummyDocumentation("1", EDmpModuleType.DM2_ED));
        assertEquals(ECreateDocumentation.VD, dal.DocumentationDal_checkFirstDocumentation("1")[DM2.ordinal()]);

        String id = createAndSave("6.5").getDocumentNumber();
        QuestionnaireData data = new QuestionnaireData();
        data.getValues()[3] = 1;
        data.getValues()[30] = 1;
        data.setDas28SliderValue(40);
        data.setDas28SpinnerValue(12);
        assertTrue(dal.DocumentationDal_saveQuestionnaire(id, EDmpModule.RA, data));
        assertEquals(data, dal.DocumentationDal_getQuestionnaire(id));

        assertEquals("", dal.DocumentationDal_getPrintDate(id, DM1));
        assertTrue(dal.DocumentationDal_setPrintTime(id, DM1));
        assertTrue(dal.DocumentationDal_getPrintDate(id, DM1).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        assertTrue(dal.DocumentationDal_getPrintTime(id, DM1).matches("\\d\\d:\\d\\d"));

        assertNotEquals(dal.DocumentDal_getNewDocumentId(), dal.DocumentDal_getNewDocumentId());
    }

    @Test
    void caseNumberTemplate() {
        String[] blocks = {"DMP", DalSystem.BLOCK_PATIENT, DalSystem.BLOCK_MODULE};
        assertTrue(dal.SystemDal_updateDmpCaseNumber(blocks, true, true, false));
        assertArrayEquals(blocks, dal.SystemDal_getDmpCaseNumber().getBlocks());
        assertArrayEquals(new String[] {"DMP", "65", "06"}, dal.SystemDal_generateDemoDmpCaseNumber("65", blocks, 6));
        assertEquals("DMP201", dal.SystemDal_generateDmpCaseNumber("2", 1));
        assertFalse(dal.SystemDal_checkDmpCaseNumber("DMP-201", "2"));
    }

    @Test
    void documentationXmlIsWrittenStoredAndChecked(@TempDir Path dir) throws Exception {
        String id = createAndSave("8.0").getDocumentNumber();
        File dm1 = dir.resolve("dm1.xml").toFile();
        File khk = dir.resolve("khk.xml").toFile();
        assertTrue(dal.InterfaceDal_generateDocumentationLetterXml(dm1.getPath(), DM1, id, XSL + "2018_DM1.xsl"));
        assertTrue(dal.InterfaceDal_generateDocumentationLetterXml(khk.getPath(), KHK, id, XSL + "2018_KHK.xsl"));
        Element root = new SAXBuilder().build(dm1).getRootElement();
        Element head = root.getChild("kopf");
        assertEquals(id, head.getChildText("dokument_id"));
        assertEquals("DM1", head.getChildText("modul"));
        assertEquals("DM1_ED", head.getChildText("dokumentationstyp"));
        assertEquals(BSNR, head.getChildText("bsnr"));
        assertEquals("03.02.1950", head.getChildText("geburtsdatum"));
        assertEquals("8.0", root.getChildren("abschnitt").stream().filter(a -> "anamnesisDm1".equals(
                a.getAttributeValue("name"))).findFirst().get().getChildren("feld").get(0).getText());

        File mm = dir.resolve("mm.xml").toFile();
        dal.InterfaceDal_generateMultiMorbidXml(new String[] {dm1.getPath(), khk.getPath()}, XSL + "MM.xsl",
                mm.getPath());
        assertEquals(2, new SAXBuilder().build(mm).getRootElement().getChildren("dmp_dokumentation").size());

        File idx = dir.resolve("letter.idx").toFile();
        assertTrue(dal.InterfaceDal_generateAccompanyingLetterXml(idx.getPath(), "01.02.2024", "01.01.2024",
                "31.01.2024", "4", "file.XKM", "109999999"));
        assertEquals("109999999", new SAXBuilder().build(idx).getRootElement().getChildText("ik"));

        assertTrue(dal.DocumentationDal_saveExportFile(id, DM1, dm1));
        File copy = dir.resolve("copy.xml").toFile();
        assertTrue(dal.DocumentationDal_getExportFile(id, DM1, copy, true));
        assertEquals(Files.readString(dm1.toPath()), Files.readString(copy.toPath()));
        assertFalse(dal.DocumentationDal_getExportFile(id, KHK, copy, true));

        Path blob = dal.DocumentationDal_getDocumentationXMLBlobPath(id, DM1);
        assertTrue(dal.DocumentationDal_getXmlBlobConsistencyProblems(BSNR).isEmpty());
        Files.delete(blob);
        List<DtoXmlBlobConsistencyEntry> problems = dal.DocumentationDal_getXmlBlobConsistencyProblems(BSNR);
        assertEquals(List.of(new DtoXmlBlobConsistencyEntry(id, "DM1", blob.toString(), "Datei fehlt")), problems);
    }

    @Test
    void notSentListsFollowThePracticeAndTheDispatch() throws Exception {
        String id = createAndSave("7.0").getDocumentNumber();
        DtoStartParameter.setSessionBSNR("999999900");
        String other = createAndSave("7.0").getDocumentNumber();
        DtoStartParameter.setSessionBSNR(BSNR);
        assertTrue(List.of(dal.DocumentationDal_getListOfNotSendDocumentations()).stream()
                .noneMatch(l -> l.getDocumentNumber().equals(other)));
        assertEquals(2, List.of(dal.DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations()).stream()
                .filter(l -> l.getDocumentNumber().equals(other)).count());
        assertTrue(dal.DocumentationDal_setDispatchedDate(id, DM1));
        assertEquals(List.of("3"), List.of(dal.DocumentationDal_getListOfNotSendDocumentations()).stream()
                .filter(l -> l.getDocumentNumber().equals(id)).map(l -> l.getModuleNumber()).toList());
    }

    @Test
    void statisticAndRecallQueries() throws Exception {
        String older = createAndSave("7.4").getDocumentNumber();
        String id = createAndSave("7.5").getDocumentNumber();
        DalDocumentation.DocumentationStatisticParameter param =
                dal.DocumentationDal_getDocumentationStatisticParameterInstance();
        param.setDmpModules(List.of(DM1));
        param.setRecall(true);
        param.setPatientId("1");
        DtoDocumentationStatistic[] rows = dal.DocumentationDal_getDocumentationStatistic(param, BSNR);
        DtoDocumentationStatistic row = List.of(rows).stream().filter(r -> r.getDocumentId().equals(id)).findFirst()
                .get();
        assertEquals("DM1", row.getDmpModul());
        assertEquals("Muster", row.getLastname());
        assertEquals("01.01.2030", row.getRecall());
        param.setStateList(List.of(DalDocumentation.STATE_COMPLETED));
        assertEquals(0, dal.DocumentationDal_getDocumentationStatistic(param, BSNR).length);

        RecallQueryParameter recall = new RecallQueryParameter(RecallQueryParameter.EQueryType.WITH_RECALL,
                "31.12.2030", "01.12.2029", List.of(DM1, KHK));
        assertTrue(List.of(dal.DocumentationDal_getRecallDocumentations(BSNR, recall)).stream()
                .allMatch(r -> r.getDmpModul().equals("DM1") && r.getRecall().equals("01.01.2030")));
        assertFalse(dal.DocumentationDal_hasAlreadyNewDocuForRecallList(row.getCaseNumber(), id, "DM1"));
        assertTrue(dal.DocumentationDal_hasAlreadyNewDocuForRecallList(row.getCaseNumber(), older, "DM1"));

        assertFalse(dal.DocumentationDal_hasBeenContactedForRecallList(id));
        dal.DocumentationDal_saveContactedStatusForRecallList(id, true);
        assertTrue(dal.DocumentationDal_hasBeenContactedForRecallList(id));
    }
}
