/*
 * Drives the dispatch wizard end to end against a real database and check module in a temporary
 * program home. One-time setup creates the database, a practice with BSNR 381234500, a doctor with
 * LANR 123456701 and the installed KHK 2026.2.0 check module. documentation() adds a patient with
 * a stored KHK documentation and returns its Dispatch, and prepare() then runs the check,
 * encryption and copying to the preparation folder. The preparation folder is emptied before each
 * test, while the database and home persist across tests.
 */
package com.cg.cgsw.domain.kbv;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.KIMConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.domain.helper.ISendMailListener;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.MedicalPracticeService;
import com.cg.cgsw.domain.service.PatientService;
import com.cg.cgsw.domain.service.StartupService;
import com.cg.cgsw.kbvJarManagement.XpmVersion;

import de.kbv.xpm.core.io.ModuleInstaller;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dispatch wizard's steps through DispatchManager: check, encryption, preparation, sending. */
class DispatchManagerTest {

    @TempDir
    static Path home;

    /**
     * A shared service, also used to store a broken XML and to read dispatch lists and unsent
     * documentations back.
     */
    static DocumentationService documentations;
    /**
     * Only the organisation's mail address is set; prepare hands this object to every
     * transmission.
     */
    static DtoKbvSddaShow sdda = new DtoKbvSddaShow();
    static String doctorGuid;
    // DispatchManager fixes its folders when first loaded
    static String prepared;

    @BeforeAll
    static void createPracticeAndModule() throws Exception {
        System.setProperty("dmp.home", home.toString());
        // dmp.home must be set just before this line, because reading this constant is the first
        // use of DispatchManager.
        prepared = DispatchManager.DISPATCH_PREPERATION_DIR;
        // The same BSNR as the practice saved below and as the FilenameCreator of the check test.
        DtoStartParameter.setSessionBSNR("381234500");
        new StartupService().updateDatabase();
        // The check in prepare and the first check in theCheckReportsXmlsItCouldNotLoadOrCheck use
        // this version.
        ModuleInstaller.install(XpmVersion.KHK_2026_2_0);
        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setBsnr("381234500");
        new MedicalPracticeService().PracticeDal_updatePractice(practice, true, false);
        DtoDoctorShow doctor = new DtoDoctorShow();
        doctor.setLanrs(List.of("123456701"));
        new DoctorService().saveDoctorData(doctor, true, false);
        // It is read after saving, and documentation() sets it as each dispatch's medical person
        // id.
        doctorGuid = doctor.getGuid();
        documentations = new DocumentationService();
        sdda.setEmailOrga("mailto:dmp@da.example");
    }

    /** A new patient's KHK documentation, its XML stored as the program writes it, selected for dispatch. */
    static Dispatch documentation() throws Exception {
        DtoPatientShow patient = new DtoPatientShow();
        new PatientService().savePatientData(patient, true, false);
        DmpModul khk = new DmpModul();
        khk.setModulNr(EDmpModule.KHK.getModuleNumber());
        khk.setModulTyp(EDmpModuleType.KHK_ED);
        var doc = documentations.createDocumentation(patient.getPatientId(), "123456701", List.of(khk));
        documentations.saveDocumentation(doc, doc.getModules(), true, false);
        // Regenerates the XML of every stored documentation, not only the new one; the first test
        // uses this to replace its broken XML.
        documentations.generateAndSaveDocumentationXmlForAllDocumentations();
        Dispatch dispatch = new Dispatch();
        dispatch.setDocId(doc.getDocumentNumber());
        // The document number serves as both the document id and the case number.
        dispatch.setCaseNr(doc.getDocumentNumber());
        dispatch.setCreateDate(doc.getState(EDmpModule.KHK).getCreated());
        dispatch.setMedicalPersonId(doctorGuid);
        dispatch.setModuleType(EDmpModuleType.KHK_ED);
        return dispatch;
    }

    /** Wizard steps 1 and 2: check, encryption of the documentations without errors, preparation. */
    static DispatchListTransmission prepare(DispatchManager manager, EDispatchMethod method, Dispatch... dispatches)
            throws Exception {
        List<Dispatch> selection = new ArrayList<>(List.of(dispatches));
        // the progress dialog is modal and shown from the event thread, as in the program
        SwingUtilities.invokeAndWait(() -> manager.loadAndCheckXmlFiles(selection));
        DispatchListTransmission transmission = new DispatchListTransmission();
        // A dispatch that the check marked STATE_ERROR is left out of the selection, so it is
        // never encrypted or prepared.
        selection.stream().filter(d -> d.getDocumentStatus() != EXPMCheckedStatus.STATE_ERROR)
                .forEach(transmission.getSelection()::add);
        transmission.setDispatchMethod(method);
        transmission.setSdda(sdda);
        assertTrue(manager.encryptFiles(transmission));
        manager.copyFilesToPrepareFolder(transmission);
        return transmission;
    }

    static String[] list(String dir) {
        // A missing folder makes File.list return null and this call throw, so every folder passed
        // in must exist.
        return Stream.of(new File(dir).list()).sorted().toArray(String[]::new);
    }

    @BeforeEach
    void emptyPreparationFolder() throws Exception {
        // Running numbers and the file listings compared below depend on an empty folder;
        // deleteDirectory does nothing when the folder is missing.
        FileUtils.deleteDirectory(new File(prepared));
    }

    @Test
    void brokenDocumentationIsReportedGoodOneDeliveredToTheDataMedium() throws Exception {
        Dispatch good = documentation();
        Dispatch broken = documentation();
        File xml = Files.writeString(home.resolve("broken.xml"), "<dmp_dokumentation><kopf>").toFile();
        assertTrue(documentations.saveXmlExportFile(broken.getDocId(), EDmpModule.KHK, xml));
        DispatchManager manager = new DispatchManager();
        DispatchListTransmission transmission = prepare(manager, EDispatchMethod.DATAMEDIUM, good, broken);

        // The valid documentation passes with warnings only; the broken one is an error whose
        // record in group Fehler points at Zeile 1.
        assertEquals(EXPMCheckedStatus.STATE_WARNING, good.getDocumentStatus());
        assertEquals(EXPMCheckedStatus.STATE_ERROR, broken.getDocumentStatus());
        assertTrue(broken.getRecordCollection().stream().anyMatch(r -> r.getGroup().equals("Fehler")
                && r.getMessage().startsWith("Zeile 1")));

        Path stick = home.resolve("Stick");
        transmission.setDataMediumArgument(stick.toString());
        assertTrue(manager.transmitFiles(transmission, manager.getDataMediumCollection()));
        DataMedium medium = manager.getDataMediumCollection().iterator().next();
        // The data medium receives exactly its idx and XKM file and nothing of the broken
        // documentation.
        assertArrayEquals(new String[] {medium.getIdxFilename(), medium.getXkmFilename()}, list(stick.toString()));

        var protocol = manager.createDispatchList(transmission, List.of(medium));
        assertTrue(protocol.getDispatchListOriginal().length() > 0 && protocol.getDispatchList().length() > 0);
        assertTrue(documentations.insertDispatchList(protocol, null, null, null));
        // Only the good documentation was in the selection, so it heads the stored dispatch list.
        assertEquals(good.getDocId(), documentations.getDispatchList()[0].getDocumentId());
        assertTrue(manager.setDispatchDate(transmission.getSelection()));
        List<String> notSent = Stream.of(documentations.getListOfNotSendDocumentations())
                .map(DtoDocumentationList::getDocumentNumber).toList();
        // Setting the dispatch date takes the good documentation off the unsent list, while the
        // broken one stays on it.
        assertTrue(notSent.contains(broken.getDocId()) && !notSent.contains(good.getDocId()));

        // the corrected documentation goes with the same manager: its files get the next running number
        documentations.generateAndSaveDocumentationXmlForAllDocumentations();
        broken.setModified(true);
        // The preparation folder is not emptied in between, so the first run's files stay beside
        // the second run's.
        prepare(manager, EDispatchMethod.DATAMEDIUM, broken);
        assertEquals(EXPMCheckedStatus.STATE_WARNING, broken.getDocumentStatus());
        // The second run's XKM name is the first's with _1_KHK turned into _2_KHK, and its idx
        // name swaps .zip.XKM for .idx.
        String second = medium.getXkmFilename().replace("_1_KHK", "_2_KHK");
        assertArrayEquals(new String[] {medium.getIdxFilename(), medium.getXkmFilename(),
            second.replace(".zip.XKM", ".idx"), second}, list(prepared));
    }

    @Test
    void theCheckReportsXmlsItCouldNotLoadOrCheck(@TempDir Path dir) throws Exception {
        Dispatch unstored = new Dispatch();
        unstored.setModuleType(EDmpModuleType.KHK_ED);
        FilenameCreator names = new FilenameCreator("381234500");
        // One dispatch has no stored documentation or export name and the other is a valid
        // documentation; the check reports false for the list.
        assertFalse(new KbvXmlCreator().loadAndCheckXmlFiles(List.of(unstored, documentation()), dir + File.separator,
                names, XpmVersion.KHK_2026_2_0));
        // the check module jar of the version is damaged
        Files.writeString(XPMLoader.getJarFile(XpmVersion.KHK_2026_1_0).toPath(), "");
        // The damaged jar makes loading the check module fail, which is also reported as false.
        assertFalse(new KbvXmlCreator().loadAndCheckXmlFiles(List.of(documentation()),
                home + "/Pruefung/Pruefung_Daten/", names, XpmVersion.KHK_2026_1_0));
    }

    @Test
    void anArchiveThatFailsLeavesNoModuleForTheNext(@TempDir Path dir) {
        Dispatch unchecked = new Dispatch();
        unchecked.setModuleType(EDmpModuleType.KHK_ED);
        // This export file does not exist in the fresh dir, so building the archive throws.
        unchecked.setExportFileName("381234500_1_20261212.EEKHK");
        assertThrows(UncheckedIOException.class,
                () -> new ArchiveCreator(new FilenameCreator("381234500"), List.of(unchecked), dir + File.separator));
        // Enum constants exist once per JVM, so the failed archive must leave no into-directory
        // behind for the next archive, and no Pruefung/Temp folder either.
        assertNull(ArchiveCreator.EDirectoryName.Koronare_Herzkrankheit.getIntoDirectory());
        assertFalse(Files.exists(home.resolve("Pruefung/Temp")));
    }

    /** Wizard step 3, told the message id of a KIM send. */
    static class Controller implements ISendMailListener {
        /**
         * Completed with the message id of a KIM send; the KIM branch below waits on it.
         */
        final CompletableFuture<String> answer = new CompletableFuture<>();
        final CompletableFuture<String> kvConnectAnswer = new CompletableFuture<>();

        @Override
        public void sendKIMMailCallback(DispatchManager m, Collection<DataMedium> media, DispatchListTransmission t,
                Collection<Dispatch> selection, DtoKIMCallback callback) {
            answer.complete(callback.getMessageId());
        }

        @Override
        public void sendKVConnectMailCallback(DispatchManager m, Collection<DataMedium> media,
                DispatchListTransmission t, String messageId, EDmpModule module) {
            kvConnectAnswer.complete(messageId);
        }
    }

    @Test
    void otherMethodsSendTheirOwnWay() throws Exception {
        CgmAssistConnector.getInstance().initializeAssist(() -> { });
        for (EDispatchMethod method : List.of(EDispatchMethod.EMAIL, EDispatchMethod.CD, EDispatchMethod.KIM)) {
            // @BeforeEach runs once per test, not once per iteration, so each method empties the
            // folder itself and starts from an empty preparation folder.
            emptyPreparationFolder();
            DispatchManager manager = new DispatchManager();
            DispatchListTransmission transmission = prepare(manager, method, documentation());
            DataMedium medium = manager.getDataMediumCollection().iterator().next();
            Path xkm = Path.of(prepared, medium.getXkmFilename());
            assertTrue(manager.transmitFiles(transmission, manager.getDataMediumCollection()));
            Controller controller = new Controller();
            MailSender sender = new MailSender();
            // For EMAIL, the first iteration, this is the sole folder under Mailausgang/MAPI. That
            // folder must exist in every iteration, because this line runs before the method
            // branches; CD and KIM then replace the value.
            String mail = "Mailausgang/MAPI/" + list(home + "/Mailausgang/MAPI")[0];
            if (method == EDispatchMethod.CD) {
                // the files stay prepared, the image holds them
                assertTrue(Files.readString(manager.getIsoFile().toPath(), ISO_8859_1)
                        .contains(Files.readString(xkm, ISO_8859_1)));
                // An absolute path, which home.resolve below returns unchanged.
                mail = prepared;
            } else if (method == EDispatchMethod.KIM) {
                sender.setStepThreeDispatchController(controller);
                sender.setKimDispatchCounter(1);
                sender.initKimDispatch();
                // Returns once every event queued before it on the event thread has run, so
                // anything initKimDispatch queued there is done before sending.
                SwingUtilities.invokeAndWait(() -> { });
                String idx = DispatchManager.copyFileToKimOutFolder(Path.of(prepared, medium.getIdxFilename()));
                KIMConnector.getInstance().sendMail("praxis@kim.example", "dmp@da.kim.example",
                        DispatchManager.copyFileToKimOutFolder(xkm), idx, sender.getKIMSendMailListener(), "s1",
                        EDmpModule.KHK);
                // Waits up to ten seconds for the message id; the sent mail lands in a folder of
                // that name under HostOutbox/KIM.
                mail = "HostOutbox/KIM/" + controller.answer.get(10, TimeUnit.SECONDS);
                // The KIM out folder is empty again after the send, so the copies made for it are
                // gone.
                assertEquals(0, list(DispatchManager.KIM_OUT_DIRECTORY).length);
            }
            // Whichever way the method sent, the XKM file must be found in the expected mail
            // folder.
            assertTrue(Files.exists(home.resolve(mail).resolve(xkm.getFileName())));
        }
    }
}
