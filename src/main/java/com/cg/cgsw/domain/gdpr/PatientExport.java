/*
 * Exports everything stored for one patient into a folder as text and XML files. export creates
 * the folder and walks the patient's ID history. For each ID it writes a text file with the record
 * and its contact data, followed by a health pass file covering the years from 2000 to now. After
 * the loop it writes the documentation history, plus a copied XML blob and a KBV XML export for
 * each documentation module. patOutPrefix is shared state: each pass sets it to that patient's
 * file prefix, so health pass files follow their own patient, while the documentation files use
 * the prefix of the last ID. An IOException maps to CANNOT_WRITE_TO_FOLDER and a ParseException to
 * OTHER_ERROR; files already written stay in place.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPassData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.HealthPassService;
import com.cg.cgsw.domain.service.PatientService;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class PatientExport extends PatientGDPR {

    PatientService patientService = new PatientService();

    DocumentationService docService = new DocumentationService();
    HealthPassService healthPassService = new HealthPassService();

    /**
     * Absolute path plus file-name stem of the current patient, for example
     * "/out/Doe_Jane_export_<millis>". All output file names extend it.
     */
    private String patOutPrefix = "";

    public GDPRErrorCodes export(String patientIdAis, boolean useInternalPatientIdAis, String bsnr, String exportToFolder) {
        String[] allPatientIds = patientService.getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis, bsnr);
        // 30 parameter missing
        // 31 Patient not found
        // 32 Lanr not found
        // 33 Cannot write data to given folder
        // 34 Operation canceled by user
        // 35 Other error
        GDPRErrorCodes ret = GDPRErrorCodes.OK;
        try {
            // The folder is created before the ID check, so a PATIENT_NOT_FOUND result still
            // leaves the folder behind. An existing folder is accepted.
            Files.createDirectories(Paths.get(exportToFolder));
            if (allPatientIds.length == 0) {
                ret = GDPRErrorCodes.PATIENT_NOT_FOUND;
            } else {
                String patientAddonId = "";
                for (String patId : allPatientIds) {
                    DtoPatientShow patientByUUID = patientService.getPatientByUUIDAndBsnr(patId, bsnr);
                    // The patient id is taken from the first record in the history and reused for
                    // the health pass and documentation lookups of all later IDs.
                    if (patientAddonId == "") {
                        patientAddonId = patientByUUID.getPatientId();
                    }
                    // UUID.fromString throws IllegalArgumentException for an ID that is not a
                    // UUID, and that exception is not caught here.
                    patientByUUID.setPatUuid(UUID.fromString(patId));
                    patientService.addContactDataToPatient(patientByUUID);

                    List<String> lines = new ArrayList<>();
                    lines.add("Export data for patient id " + patId);
                    lines.add(patientByUUID.toString());
                    // resolveInFolder rejects a name that leaves the folder, for example a last
                    // name containing "../", and export then reports CANNOT_WRITE_TO_FOLDER.
                    patOutPrefix = resolveInFolder(exportToFolder, patientByUUID.getLastname() + "_" + patientByUUID.getFirstname() + "_export_" + new DateTime().getMillis()).toString();
                    Path file = Paths.get(patOutPrefix + ".txt");
                    Files.write(file, lines, Charset.forName("UTF-8"));
                    outputAllHealthpassesForPatient(patientAddonId, patId);
                }
                // Documentation is exported once, after the loop, using the prefix set for the
                // last ID.
                outputAllDocumentationsForPatient(patientAddonId, bsnr);
            }
        } catch (IOException e) {
            Logger.getInstance().debug(this, e);
            ret = GDPRErrorCodes.CANNOT_WRITE_TO_FOLDER;
        } catch (ParseException e) {
            Logger.getInstance().debug(this, e);
            ret = GDPRErrorCodes.OTHER_ERROR;
        }
        return ret;
    }

    /**
     * With folder "/out", the name "../x" normalizes to "/x", whose parent is not "/out", so an
     * IOException is thrown.
     */
    private static Path resolveInFolder(String folder, String fileName) throws IOException {
        Path base = Paths.get(folder).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!base.equals(target.getParent())) {
            throw new IOException("Invalid export file name: " + fileName);
        }
        return target;
    }

    private void outputAllDocumentationsForPatient(String patientAddonId, String bsnr) throws IOException {
        Path file = Paths.get(patOutPrefix + "_documentation_history.txt");

        // An empty patient id writes nothing, not even the history file.
        if (!patientAddonId.isEmpty()) {
            List<String> lines = new ArrayList<>();
            try {
                DtoDocumentationHistory patientHistory = patientService.getPatientHistoryWithBSNR(patientAddonId, bsnr);
                // A null history still leads to an empty history file being written below.
                if (patientHistory != null) {
                    lines.add(patientHistory.toString());
                    for (DtoDocumentation doc : patientHistory.getDocumentationList()) {
                        for (EDmpModule module : doc.getModules()) {
                            Path documentationXMLBlobPath = docService.getDocumentationXMLBlobPath(doc.getDocumentNumber(), module);
                            File out = new File(patOutPrefix + "_xml_" + doc.getDocumentNumber() + "_" + module + "_.xml");
                            // Files.copy fails if the target already exists. That IOException
                            // aborts the remaining documents and the history file, and export
                            // reports CANNOT_WRITE_TO_FOLDER.
                            Files.copy(documentationXMLBlobPath, out.toPath());
                            File docOutFile = new File(patOutPrefix + "_kbvxml_" + doc.getDocumentNumber() + "_" + module + "_.xml");
                            docService.getXmlExportFile(doc.getDocumentNumber(), module, docOutFile, false);
                        }
                        // Medication is added once per documentation, after all of its modules
                        // have been exported.
                        outputMedicaments(doc, lines);
                    }
                }
                Files.write(file, lines, Charset.forName("UTF-8"));
            } catch (IOException e) {
                Logger.getInstance().debug(this, e);
                // The exception is logged and rethrown unchanged, so export can map it to
                // CANNOT_WRITE_TO_FOLDER.
                throw e;
            }
        }
    }

    /**
     * Each documentation adds a title line plus five medication lines from toString, always in
     * this order: AB, COPD, DM1, DM2, KHK.
     */
    private void outputMedicaments(DtoDocumentation doc, List<String> lines) {
        lines.add("Saved medication for documentation " + doc.getDocumentNumber() + ":");
        lines.add(doc.getMedicamentAb().toString());
        lines.add(doc.getMedicamentCopd().toString());
        lines.add(doc.getMedicamentDm1().toString());
        lines.add(doc.getMedicamentDm2().toString());
        lines.add(doc.getMedicamentKhk().toString());
    }

    private void outputAllHealthpassesForPatient(String patAddonId, String patientGUID) throws ParseException, IOException {
        int yearMax = new DateTime().getYear();
        try {
            List<String> healthPassOut = new ArrayList<>();
            // Every year from 2000 to the current year is queried. A ParseException on any year
            // stops the remaining years, nothing is written and export reports OTHER_ERROR.
            for (int year = 2000; year <= yearMax; year++) {
                // A year with no health pass (null) adds nothing. The null check sits inside the
                // type loop, so each type is skipped in turn.
                DtoHealthPass dtoHealthPass = healthPassService.loadHealthpass(patAddonId, patientGUID, year);
                for (EHealthPassType type : EHealthPassType.values()) {
                    if (dtoHealthPass != null) {
                        DtoPassData information = dtoHealthPass.getInformation(type);
                        if (information != null) {
                            String temp = information.toString();
                            // The misspelled "WIEGHT" in the toString text is rewritten as
                            // "WEIGHT" in the file only; the debug log below still shows the
                            // original text.
                            temp = temp.replace("WIEGHT", "WEIGHT");
                            healthPassOut.add(temp);
                            Logger.getInstance().debug(this, information.toString());
                        }
                    }
                }
            }
            // No health pass file is created when no year yielded any data.
            if (!healthPassOut.isEmpty()) {
                Path file = Paths.get(patOutPrefix + "_health_pass.txt");
                Files.write(file, healthPassOut, Charset.forName("UTF-8"));
            }
        } catch (ParseException e) {
            Logger.getInstance().debug(this, e);
            throw e;
        } catch (IOException e) {
            Logger.getInstance().debug(this, e);
            throw e;
        }
    }
}
