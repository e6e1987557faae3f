package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.domain.service.DocumentationService;
import com.cg.cgsw.domain.service.api.IDocumentationService;
import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * This class create the xml files for the KBV module and takes care
 * of checking all the xml files.
 *
 */
public class KbvXmlCreator {

    private ResourceReader resourceReaderXPM = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);

    private IDocumentationService documentationService = new DocumentationService();

    private String xslPath = EPathManager.PATH_XSL_DIRECTORY.getPath();

    /**
     *
     * The method checks all the XML files for errors and warnings.
     *
     * @param dispatchCollection
     *            the collection of DtoDispatches
     * @param xmlPath
     *            directory the documentation xml files are written to
     * @param filenameCreator
     *            creates the documentation file names
     * @param xpmVersion
     *            the XPM version used for the check
     * @return true if the XMLs were loaded and checked, otherwise false
     */
    public boolean loadAndCheckXmlFiles(Collection<Dispatch> dispatchCollection, String xmlPath,
            FilenameCreator filenameCreator, XpmVersion xpmVersion) throws NullPointerException {
        // if an Xml could not be loaded, log an error and return false
        boolean returnValue = loadDocumentationXml(dispatchCollection, xmlPath, filenameCreator);

        // The result is false if any one dispatch could not be loaded; an empty collection yields
        // false.
        if (returnValue) {
            XPM xpm = new XPM();
            boolean checked = xpm.checkAllModules(xpmVersion);
            // Setting the reference to null drops it once the check is done.
            xpm = null;

            // Parse the XPM protocols for the dispatches
            new ProtocolParser(dispatchCollection);

            return checked;
        } else {
            Logger.getInstance().error(this, "Could not start the XPM because the XMLs were not successfully loaded");
            return false;
        }

    }

    /**
     *
     * For multimorbid selection an additional XML file will be generated
     * from the xml files of the single modules.
     *
     * @return the generated temporary xml file
     */
    public File generateAndShowMultimorbidXmlFile(String docId, Collection<EDmpModule> moduleCollection,
            String xslPrefix) throws IOException {
        String filename = "";
        Collection<String> xmlNameCollection = new ArrayList<>();

        for (EDmpModule module : moduleCollection) {
            // Each module file is generated before the multimorbid file that combines them.
            xmlNameCollection.add(generateAndShowXmlFile(docId, module, xslPrefix).getAbsolutePath());
        }

        String path = xslPath + xslPrefix + resourceReaderXPM.getValue("XSL_MM");

        File file = File.createTempFile("DMPDocumentation_" + docId + "_mm", ".xml");
        // Temporary files are removed only when the JVM exits.
        file.deleteOnExit();

        filename = file.getAbsolutePath();

        documentationService.generateKbvMultimorbidXml(xmlNameCollection.toArray(new String[xmlNameCollection.size()]),
                path, filename);

        return file;
    }

    /**
     *
     * Generates the documentation xml file of a module in a temporary file.
     *
     * @return the generated temporary xml file
     */
    public File generateAndShowXmlFile(String docId, EDmpModule module, String xslPrefix)
            throws IOException {
        File file = File.createTempFile("DMPDocumentation_" + docId + "_" + module.name(), ".xml");

        file.deleteOnExit();

        String filename = file.getAbsolutePath();
        String path = xslPath + xslPrefix + module.name() + ".xsl";

        documentationService.generateKbvXml(filename, module, docId, path);
        return file;
    }

    /**
     *
     * Generates the documentation XML files.
     *
     */
    private boolean createDocumentationXml(Collection<Dispatch> dispatchCollection, String path,
            FilenameCreator filenameCreator) {
        boolean returnValue = !dispatchCollection.isEmpty();

        // Like loading, the result is false if any one dispatch failed.
        for (Dispatch dtoDispatch : dispatchCollection) {
            String filename = filenameCreator.getDocumentationFileName(dtoDispatch.getCaseNr(),
                    dtoDispatch.getModuleType(), dtoDispatch.getCreateDate());

            dtoDispatch.setExportFileName(filename);
            returnValue &= documentationService.generateKbvXml(path + filename, dtoDispatch.getModuleType().getModule(),
                    dtoDispatch.getDocId());
        }

        return returnValue;
    }

    /**
     *
     * Loads the documentation xml files.
     *
     * @return true if every xml file was loaded, false if one failed or there were none
     */
    private boolean loadDocumentationXml(Collection<Dispatch> dispatchCollection, String path,
            FilenameCreator filenameCreator) {
        boolean returnValue = !dispatchCollection.isEmpty();

        for (Dispatch dtoDispatch : dispatchCollection) {
            String filename = filenameCreator.getDocumentationFileName(dtoDispatch.getCaseNr(),
                    dtoDispatch.getModuleType(), dtoDispatch.getCreateDate());

            // The export file name is set on the dispatch so that the same name is later used to
            // delete the file.
            dtoDispatch.setExportFileName(filename);
            File xmlFile = new File(path + filename);
            // &= goes on loading after a failure, but the result stays false
            returnValue &= documentationService.getXmlExportFile(dtoDispatch.getDocId(),
                    dtoDispatch.getModuleType().getModule(), xmlFile, false);
        }

        return returnValue;
    }

    /**
     *
     * Creates the accompanying letter xml file for the specific module
     *
     * @param filename
     * @param dmpModule
     * @param fromDate
     * @param toDate
     */
    public void createAccompanyingLetterXml(String filename, EDmpModule dmpModule, String fromDate, String toDate,
            String xkmFileName, String IkNumber) {
        // The module is passed as its number in string form, and the letter date is always today.
        documentationService.generateAccompanyingLetterXml(filename, UseCalendar.getToday(), fromDate, toDate,
                Integer.toString(dmpModule.getModuleNumber()), xkmFileName, IkNumber);
    }

}
