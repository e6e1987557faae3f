/*
 * Runs the dispatch of DMP documentations in stages that share this object's state.
 * loadAndCheckXmlFiles clears old check output, groups the dispatches by XpmVersion and checks
 * each non-empty group on a SwingWorker while a progress dialog is shown. encryptFiles copies the
 * checked files into the XKM input directory, runs XKM, records one DataMedium per encrypted file
 * and writes an accompanying letter for each. The copy and transmit methods then move the
 * encrypted files by the chosen dispatch method, and createDispatchList builds the dispatch list
 * PDFs and the protocol. The instance keeps filenameCreator (from the session BSNR), the growing
 * dataMediumCollection, the last protocol and a lazily built ISO file.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.communication.cd.Iso;
import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDispatchMethod;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchList;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.dmp.objectcollection.mapping.DispatchMapping;
import com.cg.cgsw.domain.gui.ProgressBarDialog;
import com.cg.cgsw.domain.gui.ProgressBarMultipleStepsDialog;
import com.cg.cgsw.domain.kbv.list.DispatchListCreator;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.MedicalPracticeService;
import com.cg.cgsw.domain.service.api.IDocumentationService;
import com.cg.cgsw.domain.service.api.IMedicalPersonService;
import com.cg.cgsw.domain.service.api.IMedicalPracticeService;
import com.cg.cgsw.kbvJarManagement.JarAssigner;
import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.file.CopyFailureException;
import com.cg.cgsw.utilities.file.FileHandlingForDispatch;
import com.cg.cgsw.utilities.file.FileUtilities;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.cg.cgsw.utilities.telemetry.SentryKey;
import com.cg.cgsw.utilities.zip.ZipManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class DispatchManager {

    /**
     * Reader for the XPM property file; its values are directory names and file filters appended
     * to the DMP-Assist path.
     */
    private final static IResourceReader resourceReaderXPM = new ResourceReader(
            EPathManager.PATH_KBV_XPM_PROPERTY);

    /**
     * Reader for the XKM property file; it is declared before the static path constants below, so
     * it is already set when their initialisers call it.
     */
    private final static IResourceReader resourceReaderXKM = new ResourceReader(
            EPathManager.PATH_KBV_XKM_PROPERTY);

    /**
     * Built in the constructor from the session BSNR; used for renaming encrypted files, numbering
     * duplicate names and the date on the dispatch list and protocol.
     */
    private FilenameCreator filenameCreator = null;

    private KBVFileHandler kbvFileHandler = new KBVFileHandler();

    /**
     * Only stored and returned by this class.
     */
    private StringBuffer errorMessage = null;

    /**
     * A new dialog is made on each loadAndCheckXmlFiles call and closed by CheckXMLTask.done.
     */
    private ProgressBarDialog monitor;

    /**
     * Each successful encryptXmlFilesXKM call appends one entry per encrypted file, and nothing in
     * this class removes entries, so a second call on the same instance also rewrites letters for
     * the earlier entries.
     */
    Collection<DataMedium> dataMediumCollection = new ArrayList<>();

    private DtoDocumentationDispatchProtocol dtoProtocol = null;

    /**
     * Null until prepareIso runs; getIsoFile builds it on first request.
     */
    private File isoFile;

    // XKM
    public static final String DISPATCH_PREPERATION_DIR = EPathManager.PATH_DMP_ASSIST_DIRECTORY
            .getPath()
            + resourceReaderXKM.getValue("DISPATCH") + File.separator;

    /**
     * Uses the same ENCRYPTED key as the XKM output directory in encrypt, so
     * copyFilesToPrepareFolder copies exactly what XKM wrote there; unlike
     * DISPATCH_PREPERATION_DIR it has no trailing separator.
     */
    public static final String SOURCE_DIRECTORY = EPathManager.PATH_DMP_ASSIST_DIRECTORY
            .getPath() + resourceReaderXKM.getValue("ENCRYPTED");

    /**
     * Used as a directory by copyFileToKimOutFolder.
     */
    public static final String KIM_OUT_DIRECTORY = EPathManager.PATH_DMP_ASSIST_DIRECTORY
            .getPath() + "KimOutbox";

    @Deprecated
    private boolean archiveXMLFiles = false;

    /**
     * Creates an instance of the DispatchManager
     */
    public DispatchManager() {
        // The enum constants are shared, so every new DispatchManager sets their file endings and
        // filters again for the whole program.
        setEnumValues();
        String bsnr = DtoStartParameter.getSessionBSNR();
        filenameCreator = new FilenameCreator(bsnr);
    }

    /**
     * For each EDmpModuleType, reads "<NAME>_FILE_FILTER" and drops its first character: a value
     * of "*.xml" gives the ending ".xml". substring(1) throws if the value is empty.
     */
    private void setEnumValues() {
        for (final EDmpModuleType moduleType : EDmpModuleType.values()) {
            moduleType
                    .setFileEnding(resourceReaderXPM.getValue(moduleType.name() + "_FILE_FILTER").substring(1));
            moduleType.setFilter(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    // Reads the filter again through ArchiveCreator's reader on every call,
                    // instead of using the cached ending, and matches only regular files, ignoring
                    // case, so "A.XML" passes a ".xml" filter.
                    return new File(dir, name).isFile() && name.toLowerCase().endsWith(ArchiveCreator.getResourceReader().getValue(moduleType.name() + "_FILE_FILTER").substring(1).toLowerCase());
                }
            });
        }
    }

    /**
     * Does nothing for an empty collection; otherwise the old check output is removed before the
     * new check writes its own.
     */
    public void loadAndCheckXmlFiles(Collection<Dispatch> dispatchCollection) throws NullPointerException {
        if (!dispatchCollection.isEmpty()) {
            deleteXPMDirectories(dispatchCollection);
            Map<XpmVersion, Collection<Dispatch>> splittedCollection = splitAfterXpmVersion(dispatchCollection);
            // One progress step per version that has dispatches: groups of sizes 3, 0 and 2 give 2
            // steps, matching the groups the task skips.
            long count = splittedCollection.entrySet().stream().filter(x -> x.getValue().size() > 0).count();
            monitor = new ProgressBarMultipleStepsDialog("Fortschritt", "Dokumentationen werden gepr\u00fcft",
                    (int) count);
            CheckXMLTask task = new CheckXMLTask(splittedCollection);
            // The task is started before the dialog is shown, and its done() closes the dialog.
            task.execute();
            this.monitor.setVisible(true);
            try {
                // The check has ended; get() passes on what it threw, a NullPointerException as it is.
                task.get();
            } catch (InterruptedException | ExecutionException e) {
                // A RuntimeException from the check is rethrown unchanged; a checked cause, or an
                // interrupt (whose cause is null), becomes an IllegalStateException.
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e);
            }
        }
    }

    /**
     * Inner class, so it reads the outer filenameCreator and monitor directly.
     */
    class CheckXMLTask extends SwingWorker<Void, Void> {
        Map<XpmVersion, Collection<Dispatch>> splittedCollection;

        public CheckXMLTask(Map<XpmVersion, Collection<Dispatch>> splittedCollection) {
            super();
            this.splittedCollection = splittedCollection;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // All version groups are checked against the same GENERAL_DATA directory.
            String xmlPath = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReaderXPM.getValue("GENERAL_DATA");
            KbvXmlCreator kbvXmlCreator = new KbvXmlCreator();
            for (XpmVersion xpmVersion : splittedCollection.keySet()) {
                Collection<Dispatch> collection = splittedCollection.get(xpmVersion);
                // Empty groups exist because initHashmap creates one for every XpmVersion;
                // skipping them keeps the work in line with the step count.
                if (collection.size() > 0) {
                    kbvXmlCreator.loadAndCheckXmlFiles(collection, xmlPath, filenameCreator, xpmVersion);
                }
            }
            return null;
        }

        @Override
        protected void done() {
            // SwingWorker calls done on the event thread after doInBackground ends, whether it
            // returned or threw, so the dialog is closed in both cases.
            monitor.close();
        }

    }

    /**
     * The map already holds a list for every XpmVersion, so get returns a list for any version
     * JarAssigner gives; if it gives null, get returns null and add throws the
     * NullPointerException that loadAndCheckXmlFiles declares.
     */
    private Map<XpmVersion, Collection<Dispatch>> splitAfterXpmVersion(Collection<Dispatch> dispatchCollection) {
        Map<XpmVersion, Collection<Dispatch>> splittedDispatchCollection = initHashmap();
        for (Dispatch dispatch : dispatchCollection) {
            XpmVersion xpmVersion = JarAssigner.getXpm(dispatch);
            Collection<Dispatch> dispatches = splittedDispatchCollection.get(xpmVersion);
            dispatches.add(dispatch);
            // In debug mode each dispatch gets a gray HTML info entry naming the check module and
            // its quarter and year.
            if (DtoStartParameter.isDebugMode()) {
                dispatch.addErrors("Info", "<html>" + "<font color=\"gray\">"
                        + "[Info] Dokumentation mit folgendem Pr\u00fcfmodul gepr\u00fcft: " + xpmVersion + " " + xpmVersion.getQuarter() + "/" + xpmVersion.getYear() + "</font>" +
                        "</html>");
            }
        }
        return splittedDispatchCollection;
    }

    /**
     * The cast requires an ArrayList; any other Collection throws ClassCastException.
     */
    private void deleteXPMDirectories(Collection<Dispatch> dispatchCollection) {
        boolean stateModified = false;
        ArrayList<Dispatch> dispatchArrayList = (ArrayList<Dispatch>) dispatchCollection;
        if (!dispatchArrayList.isEmpty()) {
            // The first dispatch's modified flag alone decides the branch for the whole
            // collection. Modified means only these dispatches' corrected files and error entries
            // go; otherwise the whole OK, not-OK and list directories are emptied.
            stateModified = dispatchArrayList.get(0).isModified();

            if (stateModified) {
                // remove formerly saved and corrected XML Files
                kbvFileHandler.removeCorrectedFiles(dispatchCollection);
                // clear error dir
                kbvFileHandler.clearErrorsInListDirectory(dispatchCollection);

            } else {
                // to ensure consistency of dispatch, the all XML and PDF Files
                // must be deleted from \DMP-Assist\Pruefung\Pruefung_(N)OK
                kbvFileHandler.clearOkAndNotOkDirectory();
                // to ensure consistency of dispatch, the all .ERROR files must
                // be deleted from \DMP-Assist\
                kbvFileHandler.clearListDirectory();
            }
        }
    }

    /**
     * Empties the XKM input and output directories first, so the listing in encryptXmlFilesXKM
     * sees only this run's files; ArchiveCreator's constructor does the copy of the selected
     * checked files.
     */
    private boolean encrypt(DispatchListTransmission dto) {
        FileUtilities fUT = new FileUtilities();

        // DESTINATION DIRECTORIES DESCRIPTION
        // XKM\Zip : holds checked xml input files
        String destinationArchiveDirectory = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReaderXKM.getValue("DATA");
        // XKM\Target : holds encrypted xml files
        String destinationEncryptedDirectory = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReaderXKM.getValue("ENCRYPTED");

        // filehandling of XKM files XKM\Zip (temporary)
        File destDir = new File(destinationEncryptedDirectory);
        File sourceDir = new File(destinationArchiveDirectory);
        fUT.deleteFilesInDirectory(sourceDir, null);
        fUT.deleteFilesInDirectory(destDir, null);

        // copy checked xml files to XKM\Zip
        new ArchiveCreator(filenameCreator, dto.getSelection(),
                destinationArchiveDirectory);

        return encryptXmlFilesXKM(dto, destDir);
    }

    /**
     * Zips the GENERAL_OK directory into VersandArchiv.zip under the archive path. mkdirs also
     * returns false when the directory already exists, so the error is logged in that case too and
     * the zip is still attempted.
     */
    @Deprecated
    private void archiveXMLFiles(FileUtilities fUT)
            throws IllegalArgumentException, IOException {
        // check archivation path
        String fromDir = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
                + resourceReaderXPM.getValue("GENERAL_OK") + File.separator;
        File archiveDir = new File(EPathManager.PATH_ARCHIVE.getPath());
        if (!archiveDir.mkdirs()) {
            Logger.getInstance().error(this,
                    "Could not create the following directory: "
                            + archiveDir.getAbsolutePath());
        }
        // archive checked xml files to an archive
        ZipManager zipManager = new ZipManager();

        zipManager.createZipArchiveFromDirectory(fromDir,
                archiveDir.getAbsolutePath() + File.separator
                        + "VersandArchiv.zip");
    }

    /**
     * Returns false and records nothing when XKM fails; otherwise true, even when the output
     * directory holds no files. listFiles returns null when destDir is not a directory, and the
     * loop then throws.
     */
    public boolean encryptXmlFilesXKM(DispatchListTransmission dto, File destDir) {
        boolean returnValue = false;
        KbvXmlCreator kbvXmlCreator = new KbvXmlCreator();

        // XKM must run first because it writes the encrypted files this method lists.
        if (encryptZipModules(dto.getDispatchMethod())) {
            // for Safetynet and Dispatch List
            for (File file : destDir.listFiles()) {
                if (file.isFile()) {
                    // The renamed file name, not the XKM output name, is what DataMedium is built
                    // from and what later steps see.
                    String newFilename = filenameCreator
                            .renameSeparatedFilename(file);
                    DataMedium dataMedium = new DataMedium(newFilename);
                    dataMediumCollection.add(dataMedium);
                } else {
                    Logger.getInstance().warn(this, file.getAbsolutePath() + " should not be a directory");
                }
            }
            // create one accompanying letter for each module file
            for (DataMedium dataMedium : dataMediumCollection) {

                for (ArchiveCreator.EDirectoryName dirName : ArchiveCreator.EDirectoryName.values()) {
                    // A letter is written for each EDirectoryName whose module equals the file's
                    // module, with that entry's date range; a file whose module matches none gets
                    // no letter.
                    if (dirName.getModule().equals(dataMedium.getDmpModule())) {

                        String idxFilename = destDir.getAbsolutePath()
                                + File.separator + dataMedium.getIdxFilename();
                        kbvXmlCreator.createAccompanyingLetterXml(idxFilename,
                                dataMedium.getDmpModule(), dirName.getFromDate(),
                                dirName.getToDate(), dataMedium.getXkmFilename(),
                                dto.getSdda().getIkNumber());
                    }
                }
            }

            returnValue = true;
        }

        return returnValue;
    }

    private boolean encryptZipModules(EDispatchMethod dispatchMethod) {
        return new XKM().startXKM(dispatchMethod);
    }

    /**
     * Any exception from copying, XKM or letter writing is logged as fatal and turned into false,
     * so callers only see the boolean.
     */
    public boolean encryptFiles(DispatchListTransmission dto) {
        try {
            return encrypt(dto);
        } catch (Exception ex) {
            Logger.getInstance().fatal(this, "Exception in Dispatch Manager", ex);
            return false;
        }

    }

    // Code written here when saving to disk, data medium or CD are selected by
    // user in KBV Wizard

    // Save encrypted files to dispatch preparation folder
    public void copyFilesToPrepareFolder(DispatchListTransmission dto) throws CopyFailureException {
        // The dto is used only in the log message. An IOException is logged and rethrown as
        // CopyFailureException naming the preparation directory.
        try {
            // Files are copied to Prepare FOlder
            copyFiles(SOURCE_DIRECTORY, DISPATCH_PREPERATION_DIR);
        } catch (IOException ex) {
            Logger.getInstance().error(this,
                    "Encrypted XML files could not be saved to: "
                            + dto.getDiskArgument(), ex);
            throw new CopyFailureException("Could not copy the encrypted files to " + DISPATCH_PREPERATION_DIR, ex);
        }
    }

    /**
     * Returns the absolute path of the copy, or an empty string when the copy fails, so callers
     * must test for the empty string instead of catching an exception.
     */
    public static String copyFileToKimOutFolder(Path filePath) {
        String ret = "";
        try {
            // Files are copied to KIM outbox
            File fileToBeCopied = filePath.toFile();
            File kimOutDir = new File(KIM_OUT_DIRECTORY);
            FileUtils.copyFileToDirectory(fileToBeCopied, kimOutDir);
            ret = new File(KIM_OUT_DIRECTORY, fileToBeCopied.getName()).getAbsolutePath();
        } catch (IOException ex) {
            Logger.getInstance().error(DispatchManager.class,
                    "Encrypted XML files could not be saved to: "
                            + KIM_OUT_DIRECTORY, ex);

        }
        return ret;
    }

    // Code written here when sending to disk, data medium, CD,Email are selected
    // by user in KBV Wizard

    public boolean transmitFiles(DispatchListTransmission dto, Collection<DataMedium> completeFileSetForDispatch) throws CopyFailureException {
        // Only EMAIL and DATAMEDIUM act here; both read the preparation directory that
        // copyFilesToPrepareFolder fills, so that copy must come first.
        switch (dto.getDispatchMethod()) {

            case CD:
                break;
            case EMAIL:
                MailSender mailSender = new MailSender();
                // Sends the files in the preparation directory to the organisation e-mail address
                // of the selected SDDA; a failed send makes the whole method return false.
                if (!mailSender.sendFilesAsEMail(
                        dto.getSdda().getEmailOrga(),
                        DISPATCH_PREPERATION_DIR, false, false)) {
                    return false;
                }
                break;
            case DATAMEDIUM:
                // In data medium case file xkm are send to a selected location
                // by user
                try {
                    FileHandlingForDispatch.copyFilesToPrepareDispatch(
                            DISPATCH_PREPERATION_DIR,
                            dto.getDataMediumArgument());
                } catch (CopyFailureException copyFailureException) {
                    // The error event is sent before the rethrow, so the failure is recorded even
                    // though the caller handles the exception.
                    SentryConnector.getInstance().captureInfoMessageWithTags(SentryKey.DISPATCH_OF_DOCUMENTATIONS.getValue(),
                            new Pair[]{new Pair(SentryKey.TYPE.getValue(), SentryKey.FOLDER.getValue()),
                            new Pair(SentryKey.STATUS.getValue(), SentryKey.ERROR.getValue())});
                    throw copyFailureException;
                }
                // Sent only after the copy returned without throwing.
                SentryConnector.getInstance().captureInfoMessageWithTags(SentryKey.DISPATCH_OF_DOCUMENTATIONS.getValue(),
                        new Pair[]{new Pair(SentryKey.TYPE.getValue(), SentryKey.FOLDER.getValue()),
                        new Pair(SentryKey.STATUS.getValue(), SentryKey.SUCCESS.getValue())});
                break;
            case DISK:
                break;
            default:
                Logger.getInstance().error(this,
                        "Could not resolve enum type");
                break;
        }
        // True unless the e-mail was not sent: CD, DISK and unknown methods do nothing here, and a
        // DATAMEDIUM failure leaves the method by throwing.
        return true;
    }

    public void prepareIso(String sourceDirectory) {
        File sourceFile = new File(sourceDirectory);
        Iso iso = new Iso();
        // isoFile is assigned before createIso runs, so if createIso throws, getIsoFile later
        // returns this file without building it again.
        isoFile = new File(DISPATCH_PREPERATION_DIR + "\\" + "DMP_Versand" + ".iso");
        iso.createIso(sourceFile, isoFile);
    }

    /**
     * Method to create a Dispatch list entity
     *
     * @param dispatchListTransmission dispatch List Transmission dto
     * @param dataMediumCol            List of data Dto
     * @return dispatch list
     */
    public DtoDocumentationDispatchProtocol createDispatchList(DispatchListTransmission dispatchListTransmission, Collection<DataMedium> dataMediumCol) {
        // Collects the practice, the distinct doctors of the selection and the SDDA into one
        // DispatchList, which feeds both PDFs and, for physical media, the protocol.
        DispatchMapping dispatchMapping = new DispatchMapping();
        IMedicalPracticeService medPracService = new MedicalPracticeService();
        DtoPracticeShow dtoPracticeShow = medPracService.getDtoPracticeShow();
        Collection<DtoDoctorShow> doctorsList = getDoctorData(dispatchListTransmission
                .getSelection());
        DispatchList dtoDispatchList = dispatchMapping
                .createDtoDispatchList(
                        dispatchListTransmission.getSdda(),
                        dispatchListTransmission.getSelection(), dataMediumCol,
                        dtoPracticeShow, doctorsList,
                        filenameCreator.getFormattedDate());
        // The protocol is also kept in dtoProtocol for getDtoProtocol; each call replaces the
        // previous one.
        dtoProtocol = new DtoDocumentationDispatchProtocol();
        dtoProtocol.setDate(filenameCreator.getFormattedDate());
        dtoProtocol.setIdSdda(dispatchListTransmission.getSdda().getId());
        dispatchMapping.addToDocumentationDispatchConnection(
                dispatchListTransmission.getSelection(), dtoProtocol);
        DispatchListCreator dispatchList = new DispatchListCreator();
        // The original PDF must be made first: setCopy(true) stays set on the creator, so the
        // second createPdf call produces the copy.
        dtoProtocol.setDispatchListOriginal(dispatchList.createPdf("DMP_Versand",
                dtoDispatchList));
        dispatchList.setCopy(true);
        dtoProtocol.setDispatchList(dispatchList.createPdf("DMP_Versand",
                dtoDispatchList));
        // Only CD, DISK and DATAMEDIUM keep the list data in the protocol; EMAIL and other methods
        // leave it unset.
        if (dispatchListTransmission.getDispatchMethod().equals(EDispatchMethod.CD)
                || dispatchListTransmission.getDispatchMethod()
                .equals(EDispatchMethod.DISK)
                || dispatchListTransmission.getDispatchMethod().equals(EDispatchMethod.DATAMEDIUM)) {
            dtoProtocol.setDispatchListInformation(dtoDispatchList);
        }
        return dtoProtocol;
    }

    /**
     * Keeps each medical person id once, in first-seen order, and looks each up once: ids a, b, a
     * give lookups for a and b. A null id is kept once and looked up like the others.
     */
    private Collection<DtoDoctorShow> getDoctorData(Collection<Dispatch> selection) {
        IMedicalPersonService medicalPersonService = new DoctorService();
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<DtoDoctorShow> doctorList = new ArrayList<DtoDoctorShow>();
        for (Dispatch dispatch : selection) {
            if (!ids.contains(dispatch.getMedicalPersonId())) {
                ids.add(dispatch.getMedicalPersonId());
            }
        }
        for (String id : ids) {
            doctorList.add(medicalPersonService.showDoctorDataByGuid(id));
        }
        return doctorList;
    }

    public boolean setDispatchDate(Collection<Dispatch> dtoSelection) {
        boolean returnValue = true;
        IDocumentationService docService = new DocumentationService();
        for (Dispatch dispatch : dtoSelection) {
            // Each dispatch is logged before its date is set, so the log lists every attempt,
            // including ones that fail.
            Logger.getInstance().info(this, "SENT: " + dispatch.toString());
            // &= goes on with the others after a failure, but the result stays false.
            returnValue &= docService.setDispatchDate(dispatch.getDocId(), dispatch.getModuleType().getModule());
        }
        return returnValue;
    }

    public DtoDocumentationDispatchProtocol getDtoProtocol() {
        return dtoProtocol;
    }

    public StringBuffer getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(StringBuffer errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Builds the ISO from the whole preparation directory on first call; later calls return the
     * same file without rebuilding it.
     */
    public File getIsoFile() {
        if (isoFile == null) {
            prepareIso(DISPATCH_PREPERATION_DIR);
        }
        return isoFile;
    }

    /**
     * @return the dataMediumCollection
     */
    public Collection<DataMedium> getDataMediumCollection() {
        return dataMediumCollection;
    }

    /**
     * Method to rename duplicate files in the Preparation directory and then copy files to the dispatchPrep folder
     *
     * @param sourceDirectory      source Directory
     * @param destinationDirectory destination Directory
     * @throws IOException throws new IO exception
     */
    void copyFiles(String sourceDirectory, String destinationDirectory) throws IOException {
        File sourceFile = new File(sourceDirectory);
        File destFile = new File(destinationDirectory);
        // listFiles returns null if the source directory is missing, and the loop then throws. A
        // name clash with the destination is resolved by renaming the source file in place, so it
        // keeps the incremented name afterwards.
        for (File file : sourceFile.listFiles()) {
            if (new File(destFile.getAbsolutePath() + File.separator + file.getName()).exists()) {
                String newName = filenameCreator.incrementFileName(file.getName());
                File renamedFile = new File(file.getParent() + File.separator + newName);
                file.renameTo(renamedFile);
                file = renamedFile;
            }
            FileUtils.copyFileToDirectory(file, destFile);
        }
    }

    /**
     * Every XpmVersion gets an empty list, so the split never has to create keys, and versions
     * with no dispatches still appear as empty groups.
     */
    private Map<XpmVersion, Collection<Dispatch>> initHashmap() {
        HashMap<XpmVersion, Collection<Dispatch>> splittedDispatchCollection = new HashMap<>();
        for (XpmVersion xpmVersion : XpmVersion.values()) {
            splittedDispatchCollection.put(xpmVersion, new ArrayList<>());
        }
        return splittedDispatchCollection;
    }

    /**
     * Keys for splitCollectionForRecertification's result.
     */
    public enum DocumentTypeForRecertification {
        NEW, OLD
    }

    /**
     * Every dispatch goes into NEW and OLD stays empty, but both keys are present. Each module
     * name must be an EDmpModule constant, otherwise valueOf throws IllegalArgumentException, or
     * NullPointerException for a null name, before anything is returned.
     */
    private Map<DocumentTypeForRecertification, Collection<Dispatch>> splitCollectionForRecertification(Collection<Dispatch> dispatchCollection) {

        HashMap<DocumentTypeForRecertification, Collection<Dispatch>> splitedCol = new HashMap<>();
        ArrayList<Dispatch> newDocus = new ArrayList<>();
        ArrayList<Dispatch> oldDocus = new ArrayList<>();

        for (Dispatch dispatch : dispatchCollection) {
            String module = dispatch.getModule();
            // throws if the module name is unknown
            EDmpModule.valueOf(module);
            // In debug mode each dispatch gets an info entry saying it was checked with the new
            // module.
            boolean debugMode = DtoStartParameter.isDebugMode();
            newDocus.add(dispatch);
            if (debugMode) {
                dispatch.addErrors("Info", "<html>"
                        + "<font color=\"gray\">"
                        + "[Info] Dokumentation mit <i>neuem</i> Pr\u00fcfmodul gepr\u00fcft."
                        + "</font>" + "</html>");
            }
        }
        splitedCol.put(DocumentTypeForRecertification.NEW, newDocus);
        splitedCol.put(DocumentTypeForRecertification.OLD, oldDocus);

        return splitedCol;

    }
}
