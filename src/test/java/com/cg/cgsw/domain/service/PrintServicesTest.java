/*
 * Checks that the print services turn patient, documentation, health pass and questionnaire data
 * into PDF jobs in the Drucker folder under the temporary home. One database and one patient are
 * built once before all tests, and every test shares them. Each test prints a job and then calls
 * printed. That helper finds the single job whose name matches a prefix, extracts its page text
 * and form field values, and deletes the file. The next print with the same prefix then again
 * finds exactly one job.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.DalConnection;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print jobs fill the form templates and go to the stand-in printer (<dmp.home>/Drucker/). */
class PrintServicesTest {

    /**
     * The temporary directory is static so that the BeforeAll method can use it; it serves as
     * dmp.home for the whole class.
     */
    @TempDir
    static Path home;

    private static final PatientService patients = new PatientService();
    private static DtoPatientShow patient;

    @BeforeAll
    static void createDatabaseAndPatient() throws Exception {
        // The property is set before any service runs, so that the database and the Drucker folder
        // read by printed are created under the temporary directory.
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR("721234500");
        new StartupService().updateDatabase();
        // The insurer row uses the same IK the patient gets below, so the enrolment form can show
        // the insurer name; the first test later deletes every insurer row, and that deletion is
        // visible to any test that runs after it.
        DalConnection.update("INSERT INTO INSURANCE (IK, NAME, VKNR) VALUES ('109500969', 'AOK Test', '71101')");
        patient = new DtoPatientShow();
        patient.setLastname("Mustermann");
        patient.setFirstname("Erika");
        patient.setBirthday("1960-05-01");
        patient.setPatientAisId("100");
        patient.setIk("109500969");
        patient.setInsurancenr("A123456789");
        // The tests read the patient id and UUID from this same object after the save.
        patients.savePatientData(patient, true, false);
    }

    /** Text and remaining field values of the one printed job whose name starts with the prefix; the job is removed. */
    static String printed(String prefix) throws Exception {
        // A job name must hold an underscore, digits, another underscore and then the prefix; the
        // prefix goes into the regular expression unquoted, so it must not contain regex
        // metacharacters.
        File[] jobs = new File(home.toFile(), "Drucker").listFiles((d, n) -> n.matches(".*_\\d+_" + prefix + ".*"));
        // Exactly one match is required, which is why printed deletes every job it reads.
        assertEquals(1, jobs.length);
        StringBuilder text = new StringBuilder();
        try (PdfReader reader = new PdfReader(jobs[0].getPath())) {
            // PdfReader numbers pages from 1, so the loop runs from 1 to the page count inclusive.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
            }
            AcroFields fields = reader.getAcroFields();
            // The filled form field values are appended after the page text, so an assertion finds
            // a value whether it was drawn on the page or sits in a field.
            fields.getAllFields().keySet().forEach(f -> text.append(fields.getField(f)).append('\n'));
        }
        // The file is deleted only after the try block has closed the reader.
        assertTrue(jobs[0].delete());
        return text.toString();
    }

    @Test
    void enrolmentFormIsFilledWithThePatientAndPrinted() throws Exception {
        DtoPrintEWE ewe = patients.getDataForEwe(patient.getPatientId());
        ewe.getModules().addAll(List.of(EDmpModule.DM2, EDmpModule.KHK));
        new PrintServiceEWE().printEWE(ewe);
        String text = printed("DMP_Einwilligung");
        // A literal "null" in the output means a missing value was rendered as text; the full text
        // is passed as the failure message.
        assertFalse(text.contains("null"), text);
        // The birthday 1960-05-01 is expected as 01.05.60. With two modules chosen the form should
        // say "mehrere Programme", and "Seite 3" requires at least three pages.
        for (String s : List.of("AOK Test", "Mustermann", "Erika", "01.05.60", "A123456789", "721234500",
                UseCalendar.getToday(), "mehrere Programme", "Seite 3")) {
            assertTrue(text.contains(s), s);
        }
        // With no insurer row left, the form must still print and show the patient's name.
        DalConnection.update("DELETE FROM INSURANCE");
        new PrintServiceEWE().printEWE(patients.getDataForEwe(patient.getPatientId()));
        assertTrue(printed("DMP_Einwilligung").contains("Mustermann"));
    }

    @Test
    void yearlyAndQuarterlyPassComeFromTheStoredDocumentations() throws Exception {
        DmpModul dm2 = new DmpModul();
        dm2.setModulNr(1);
        dm2.setModulTyp(EDmpModuleType.DM2_ED);
        DocumentationService docs = new DocumentationService();
        DtoDocumentation doc = docs.createDocumentation(patient.getPatientId(), "999999901", List.of(dm2));
        // The signature date lies in February 2023, the first quarter, which is the quarter pass
        // printed below.
        doc.getDocumentationEnd().setDocumentationSignature("15.02.2023");
        doc.getAnamnesisAll().setWeight("82");
        doc.getAnamnesisAll().setBloodSystolisch("135");
        doc.getAnamnesisAll().setSerumKreatinin("1,1");
        doc.getAnamnesisAll().setSerumKreatininUnit("mg/dl");
        doc.getAnamnesisDm2().setHba1c("7,2");
        doc.getAnamnesisDm2().setHba1cUnit("%");
        doc.getAnamnesisDm2().setNeuropathie(true);
        assertTrue(docs.saveDocumentation(doc, doc.getModules(), true, false));
        HealthPassService passes = new HealthPassService();
        String guid = patient.getPatUuid().toString();
        // Only the general part of the 2023 pass is stored here; the first-quarter values checked
        // below are expected to come from the saved documentation when the pass is loaded.
        DtoHealthPass year = new DtoHealthPass(guid, 2023, null);
        year.createPassData(EHealthPassType.GENERAL).setPASS_DATE("02.01.2023");
        year.getInformation(EHealthPassType.GENERAL).setILLNESS("Neuropathie");
        assertTrue(passes.saveHealthpass(year));

        DtoHealthPass pass = passes.loadHealthpass(patient.getPatientId(), guid, 2023);
        PrintServiceHealthPass print = new PrintServiceHealthPass();
        print.printHealthPass(pass.getInformation(EHealthPassType.QUARTER_1), 1);
        String quarter = printed("DMP_Pass");
        // The signature date is expected as separate day and month parts "15" and "02". The units
        // are joined differently: "7,2 %" has a space, while "1,1mg/dl" has none.
        for (String s : List.of("15", "02", "82", "135", "7,2 %", "1,1mg/dl")) {
            assertTrue(quarter.contains(s), s);
        }
        print.printHealthPass(pass.getInformation(EHealthPassType.GENERAL), 1.2);
        String general = printed("DMP_Pass");
        assertTrue(general.contains("2023") && general.contains("Neuropathie"), general);
    }

    @Test
    void storedQuestionnaireIsPrintedOnTheDas28Form() throws Exception {
        QuestionnaireData data = new QuestionnaireData();
        // Three answer slots are set to 1, but the assertion below checks only the spinner and
        // slider values.
        data.getValues()[0] = 1;
        data.getValues()[3] = 1;
        data.getValues()[30] = 1;
        data.setDas28SliderValue(40);
        // The spinner value 22 is expected on the form with the unit as "22 mm/h", and the slider
        // value 40 as a plain number.
        data.setDas28SpinnerValue(22);
        DocumentationService docs = new DocumentationService();
        // The questionnaire is saved under key Q1 and read back by that key, so the form is
        // printed from the stored data, not from this object.
        assertTrue(docs.saveQuestionnaire("Q1", EDmpModule.RA, data));
        new PrintQuestionnaireService().printQuestionnaire(docs.getQuestionnaire("Q1"));
        String text = printed("DMP_Rheuma_DAS28");
        assertTrue(text.contains("22 mm/h") && text.contains("40"), text);
    }
}
