/*
 * Runs one dispatch end to end from code. It first sets the working folder and session BSNR, then
 * updates the database and installs the modules, and only after that saves the practice, doctor
 * and data acceptance point. Each patient gets a saved KHK documentation and a matching Dispatch.
 * After XML generation, one stored XML is damaged. The check runs on the Swing event thread, and
 * only the dispatches not in error state go on to encryption, the prepare folder, the folder
 * transmission, the dispatch list and the dispatch date. The DispatchManager instance carries its
 * data-medium collection from the transmission into createDispatchList, so both calls must use the
 * same manager.
 */
package com.cg.cgsw.example;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXPMProtocolRecord;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.domain.kbv.DispatchManager;
import com.cg.cgsw.domain.service.DataPointService;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.MedicalPracticeService;
import com.cg.cgsw.domain.service.PatientService;
import com.cg.cgsw.domain.service.StartupService;

import de.kbv.xpm.core.io.ModuleInstaller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Sets the program going from an empty working folder to a dispatch on a data medium: database,
 * check and crypto modules, a practice with a doctor and two patients with a KHK documentation each
 * (the second one's stored XML damaged), their check, encryption and dispatch to a folder.
 * Argument: the working folder (default: a new temporary folder).
 */
public class DispatchExample {

    /**
     * Used both as the session BSNR and as the saved practice's BSNR.
     */
    private static final String BSNR = "381234500";
    /**
     * The doctor's only LANR, also passed to createDocumentation for each documentation.
     */
    private static final String LANR = "123456701";

    public static void main(String[] args) throws Exception {
        // The given folder is created with its parents if missing; without an argument, a new
        // temporary folder prefixed "dmp" is used.
        Path home = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("dmp");
        // Published as a system property before any service is created or called.
        System.setProperty("dmp.home", home.toString());
        DtoStartParameter.setSessionBSNR(BSNR);
        new StartupService().updateDatabase();
        ModuleInstaller.installAll();
        System.out.println("Arbeitsordner: " + home);

        DtoPracticeShow practice = new DtoPracticeShow();
        practice.setBsnr(BSNR);
        practice.setStreet("Hauptstraße");
        practice.setHouseNumber("1");
        practice.setZip("40210");
        practice.setCity("Düsseldorf");
        new MedicalPracticeService().PracticeDal_updatePractice(practice, true, false);
        DtoDoctorShow doctor = new DtoDoctorShow();
        doctor.setTitle("Dr.");
        doctor.setFirstname("Hanna");
        doctor.setLastname("Arzt");
        doctor.setLanrs(List.of(LANR));
        new DoctorService().saveDoctorData(doctor, true, false);
        DataPointService dataPoints = new DataPointService();
        DtoKbvSddaShow point = new DtoKbvSddaShow();
        point.setId("38");
        point.setName("DA Nordrhein");
        point.setIkNumber("109900001");
        // The data acceptance point is created with id 38, and the assignment below links the
        // practice to it by that same id.
        dataPoints.createSdda(point);
        DtoKbvSddaPractice assignment = new DtoKbvSddaPractice();
        assignment.setSddaId("38");
        dataPoints.saveDatapoint(assignment, true, false);

        // the documentations are saved with their XML, as on finishing a documentation
        DocumentationService documentations = new DocumentationService();
        List<Dispatch> selection = new ArrayList<>();
        // Each entry is last name, first name and insurance number split on commas; both patients
        // share the birthday and the IK.
        for (String name : new String[] {"Muster,Max,A123456780", "Beispiel,Erika,B987654320"}) {
            String[] n = name.split(",");
            DtoPatientShow patient = new DtoPatientShow();
            patient.setLastname(n[0]);
            patient.setFirstname(n[1]);
            patient.setBirthday("03.02.1950");
            patient.setInsurancenr(n[2]);
            patient.setIk("104212505");
            // Saved before the documentation is created, because createDocumentation reads
            // patient.getPatientId() afterwards.
            new PatientService().savePatientData(patient, true, false);
            DmpModul khk = new DmpModul();
            khk.setModulNr(EDmpModule.KHK.getModuleNumber());
            khk.setModulTyp(EDmpModuleType.KHK_ED);
            DtoDocumentation doc = documentations.createDocumentation(patient.getPatientId(), LANR, List.of(khk));
            doc.getAnamnesisKhk().setLdl("120");
            documentations.saveDocumentation(doc, doc.getModules(), true, false);

            Dispatch dispatch = new Dispatch();
            dispatch.setDocId(doc.getDocumentNumber());
            // Case numbers are taken from the list size before adding, giving "1" and "2".
            dispatch.setCaseNr(String.valueOf(selection.size() + 1));
            // JarAssigner picks the check-module version from this create date; the signature date
            // is set to the same value.
            dispatch.setCreateDate(doc.getState(EDmpModule.KHK).getCreated());
            dispatch.setSignatureDate(dispatch.getCreateDate());
            // Written in "last, first" form, the order DispatchLastNameComparator sorts on.
            dispatch.setName(n[0] + ", " + n[1]);
            dispatch.setInsuranceNumber(n[2]);
            dispatch.setInsuranceIk(patient.getIk());
            dispatch.setMedicalPersonId(doctor.getGuid());
            dispatch.setModuleType(EDmpModuleType.KHK_ED);
            selection.add(dispatch);
        }
        // Runs after the loop, so the XML of both saved documentations exists before one of them
        // is damaged.
        documentations.generateAndSaveDocumentationXmlForAllDocumentations();
        // The program writes every documentation XML well-formed and no KBV schema is installed, so
        // the check would pass each one: the second one's stored XML is cut short to be rejected.
        String damaged = selection.get(1).getDocId();
        File xml = File.createTempFile("damaged", ".xml");
        documentations.getXmlExportFile(damaged, EDmpModule.KHK, xml, false);
        String text = Files.readString(xml.toPath());
        // Keeps the first half of the characters, for example 1000 characters become 500, which
        // cuts the XML off mid-document.
        Files.writeString(xml.toPath(), text.substring(0, text.length() / 2));
        documentations.saveXmlExportFile(damaged, EDmpModule.KHK, xml);

        // wizard step 1: check; the progress dialog is modal and shown from the event thread
        DispatchManager manager = new DispatchManager();
        // invokeAndWait blocks main until the check is done; an exception inside it reaches main
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> manager.loadAndCheckXmlFiles(selection));
        DispatchListTransmission transmission = new DispatchListTransmission();
        for (Dispatch d : selection) {
            System.out.println("Prüfung " + d.getName() + " (" + d.getExportFileName() + "): " + d.getDocumentStatus());
            for (DtoXPMProtocolRecord r : d.getRecordCollection()) {
                System.out.println("    " + r.getGroup() + " " + r.getErrorNumber() + ": " + r.getMessage());
            }
            // Only STATE_ERROR is left out, so STATE_UNKNOWN or any other status still goes into
            // the transmission.
            if (d.getDocumentStatus() != EXPMCheckedStatus.STATE_ERROR) {
                transmission.getSelection().add(d);
            }
        }

        // wizard steps 2 and 3: encrypt, prepare and send to the chosen folder
        File target = Files.createDirectories(home.resolve("Datenträger")).toFile();
        transmission.setDispatchMethod(EDispatchMethod.DATAMEDIUM);
        transmission.setDataMediumArgument(target.getPath());
        // Takes the first data point assigned to the practice and loads its full record by that
        // sdda id.
        transmission.setSdda(dataPoints.showAssignedDataacceptance(
                dataPoints.getAllDatapointByPractice().iterator().next().getSddaId()));
        System.out.println("Verschlüsselt: " + manager.encryptFiles(transmission));
        manager.copyFilesToPrepareFolder(transmission);
        // The same manager's data-medium collection is passed here and to createDispatchList, so
        // both work on the same media.
        manager.transmitFiles(transmission, manager.getDataMediumCollection());
        DtoDocumentationDispatchProtocol protocol = manager.createDispatchList(transmission,
                manager.getDataMediumCollection());
        System.out.println("Versandprotokoll gespeichert: " + documentations.insertDispatchList(protocol, null, null, null)
                + ", Versandliste " + protocol.getDispatchListOriginal().length() + " Bytes, Kopie "
                + protocol.getDispatchList().length() + " Bytes");
        // Only the transmitted selection gets a dispatch date; the documentation left out of it
        // stays unsent, and the next line counts the unsent ones.
        System.out.println("Versanddatum gesetzt: " + manager.setDispatchDate(transmission.getSelection()));
        System.out.println("Noch nicht versandt: " + documentations.getListOfNotSendDocumentations().length
                + " Dokumentation(en)");
        File[] files = target.listFiles();
        // listFiles would give null for a non-directory, but target was created above; sorting by
        // path gives a stable listing.
        Arrays.sort(files);
        for (File f : files) {
            System.out.println("Datenträger: " + f.getName() + " (" + f.length() + " Bytes)");
        }
        // Ends explicitly, because the Swing event thread started above is not a daemon thread and
        // would keep the JVM running.
        System.exit(0);
    }
}
