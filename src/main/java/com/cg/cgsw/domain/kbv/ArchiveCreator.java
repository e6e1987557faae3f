/*
 * Copies the exported file of each dispatch from the OK folder of the assist directory into a
 * temporary folder per module, then packs each module folder that received files into a zip in the
 * destination directory. All of this work runs inside the constructor; an IOException from copying
 * or zipping is logged and rethrown as UncheckedIOException. Per-module state (target folder, the
 * date range of the dispatch create dates, and the XPM version) lives on the EDirectoryName
 * constants, so every instance shares it. Dates are cleared at the start for the modules in the
 * batch, and in a finally block the target folders are reset and the temporary tree is deleted.
 * FilenameCreator supplies the zip name for each module constant.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.kbvJarManagement.JarAssigner;
import com.cg.cgsw.kbvJarManagement.XpmVersion;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.file.FileUtilities;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;
import com.cg.cgsw.utilities.zip.ZipManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;

public class ArchiveCreator
{
    /**
     * Static and created when the class loads, so all instances share it; its GENERAL_OK and
     * GENERAL_TMP values become folder names in the paths below.
     */
    static ResourceReader resourceReader = new ResourceReader(EPathManager.PATH_KBV_XPM_PROPERTY);

    private Collection<Dispatch> dispatchCollection = null;
    private FilenameCreator filenameCreator = null;
    /**
     * The zip file name is appended to this directly with no separator added, so the value must
     * end with a separator.
     */
    private String destinationDirectory = "";

    public ArchiveCreator(FilenameCreator filenameCreator, Collection<Dispatch> dispatchCollection, String destinationDirectory)
    {
        this.filenameCreator = filenameCreator;
        this.dispatchCollection = dispatchCollection;
        this.destinationDirectory = destinationDirectory;
        try
        {
            // An IOException is logged and rethrown unchecked, so the caller learns that the
            // archives were not written.
            copyAndZipFiles();
        } catch (IOException e)
        {
            Logger.getInstance().error(this, "Could not create KBV-Zip-Archive because copying the files to the tmp directory did not succeed", e);
            throw new UncheckedIOException(e);
        }
    }



    private void copyAndZipFiles() throws IOException
    {
        ZipManager    zip           = new ZipManager();
        File          dtoFile       = null;
        File          intoDir       = null;
        FileUtilities fileUtilities = new FileUtilities();
        EDirectoryName dirName      = null;

        // The trailing separator lets each export file name be appended directly.
        String fromDir = EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_OK") + File.separator;

        // init the directoryNames
        for (Dispatch dtoDispatch : dispatchCollection)
        {
            // Clears fromDate and toDate only for modules in this batch, and before any setDate
            // call, so each range covers just this batch's create dates.
            initDirectoryName(dtoDispatch.getModuleType().getModule());
        }

        try
        {
            for (Dispatch dtoDispatch : dispatchCollection)
            {
                // Relies on each dispatched module having an EDirectoryName constant; otherwise
                // getDirectoryName returns null and setXpmVersion throws NullPointerException.
                dirName = getDirectoryName(dtoDispatch.getModuleType().getModule());
                // Overwritten for every dispatch, so a module ends up with the XPM version of its
                // last dispatch in collection order.
                dirName.setXpmVersion(JarAssigner.getXpm(dtoDispatch));
                try
                {
                    dirName.setDate(UseCalendar.parseDate(dtoDispatch.getCreateDate(), false));
                } catch (ParseException e)
                {
                    Logger.getInstance().error(this, "Could not parse dtoDispatch.getCreateDate()", e);
                    // An unparsable create date widens the module's range with today's date
                    // instead of failing the archive.
                    dirName.setDate(UseCalendar.getDateToday());
                }

                // The target folder is created once per module per run, and later dispatches of
                // that module reuse it.
                if (dirName.getIntoDirectory() == null)
                {
                    // Layout: temp root, then module name, then the constant's name, then
                    // Dokumentation; the zip step below archives from the module-name level.
                    intoDir = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_TMP") + dirName.getModule().name() + File.separator + dirName.name() + File.separator + "Dokumentation");
                    dirName.setIntoDirectory(intoDir);

                    if (!intoDir.exists())
                    {
                        // A failed mkdirs is only logged, and processing goes on with the copy.
                        if(!intoDir.mkdirs())
                            Logger.getInstance().error(this, "Could not create directory: " + intoDir.getAbsolutePath());
                    }

                }

                dtoFile = new File(fromDir + dtoDispatch.getExportFileName());
                // Any IOException from the copy leaves the loop, runs the cleanup in finally and
                // reaches the constructor's handler.
                fileUtilities.copyFile(dtoFile, dirName.getIntoDirectory());
            }

            // create a zip file for every directory
            for (EDirectoryName dirNameX : EDirectoryName.values())
            {
                // Only constants that received at least one file in this run have a target folder,
                // so one zip is written per module present in the batch.
                if (dirNameX.getIntoDirectory() != null)
                {
                    // The constant passed here carries this run's date range and XPM version.
                    String zipFileName = filenameCreator.getModuleZipFileName(dirNameX);

                    boolean debugMode = DtoStartParameter.isDebugMode();
                    zip.createZipArchiveFromDirectory(
                            EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_TMP") + dirNameX.getModule().name(),
                            destinationDirectory + zipFileName,
                            debugMode);
                }
            }
        }
        finally
        {
            // delete the tmpDirectory, also after a failed copy or zip
            fileUtilities.deleteTree(new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath() + resourceReader.getValue("GENERAL_TMP")), true);

            // reset the directories of the directoryNames
            for (EDirectoryName directoryName : EDirectoryName.values())
            {
                // Enum constants outlive this instance; without this reset the next run would
                // reuse deleted folders and would zip modules that are absent from its batch.
                directoryName.setIntoDirectory(null);
            }
        }
    }

    /**
     * Enum compareTo is based on the ordinal, so 0 means the same module constant; the first
     * matching directory constant is returned, or null if none matches.
     */
    private EDirectoryName getDirectoryName(EDmpModule module)
    {
        for (EDirectoryName eDirectoryName : EDirectoryName.values())
        {
            if (module.compareTo(eDirectoryName.getModule()) == 0)
            {
                return eDirectoryName;
            }
        }
        return null;
    }

    private void initDirectoryName(EDmpModule module)
    {
        for (EDirectoryName eDirectoryName : EDirectoryName.values())
        {
            if (module.compareTo(eDirectoryName.getModule()) == 0)
            {
                eDirectoryName.setFromDate(null);
                eDirectoryName.setToDate(null);
            }
        }
    }
    /**
     * Exposes the static reader that all instances share.
     */
    public static ResourceReader getResourceReader()
    {
        return resourceReader;
    }

    /**
     * Links each module to a folder name (the constant's name) and holds mutable per-run state;
     * because the constants are singletons, every ArchiveCreator in the JVM shares that state.
     */
    enum EDirectoryName
    {
        COPD(EDmpModule.COPD),
        Koronare_Herzkrankheit(EDmpModule.KHK),
        Brustkrebs(EDmpModule.BK),
        Diabetes_Mellitus_Typ_1(EDmpModule.DM1),
        Diabetes_Mellitus_Typ_2(EDmpModule.DM2),
        Asthma_bronchiale(EDmpModule.AB),
        Herzinsuffizienz(EDmpModule.HI),
        Depression(EDmpModule.DE),
        Chronischer_Rueckenschmerz(EDmpModule.CR),
        Osteoporose(EDmpModule.OST),
        Rheumatoide_Arthritis(EDmpModule.RA);

        private EDmpModule module;
        private File intoDirectory = null;

        private Date fromDate = null;
        private Date toDate = null;
        private XpmVersion xpmVersion;

        EDirectoryName(EDmpModule module)
        {
            this.module = module;
        }

        public File getIntoDirectory()
        {
            return intoDirectory;
        }

        public void setIntoDirectory(File intoDirectory)
        {
            this.intoDirectory = intoDirectory;
        }

        public EDmpModule getModule()
        {
            return module;
        }

        /**
         * A null fromDate is logged as an error but is still passed to UseCalendar.format;
         * getToDate behaves the same way.
         */
        public String getFromDate()
        {
            if(fromDate == null)
            {
                Logger.getInstance().error(this, "fromDate is null (is written in the idx file");
            }
            return UseCalendar.format(fromDate);
        }

        public String getToDate()
        {
            if(toDate == null)
            {
                Logger.getInstance().error(this, "toDate is null (is written in the idx file");
            }
            return UseCalendar.format(toDate);
        }

        // widens the from/to range so that it includes the given date
        public void setDate(Date date)
        {
            // Example: create dates of 5 March, 1 February and 10 April give the range 5 March to
            // 5 March, then 1 February to 5 March, then 1 February to 10 April; a date equal to a
            // bound changes nothing.
            if(toDate == null)
            {
                toDate = date;
            }else
            {
                if ( date.after(toDate) )
                {
                    toDate = date;
                }
            }

            if(fromDate == null)
            {
                fromDate = date;
            }else
            {
                if ( date.before(fromDate) )
                {
                    fromDate = date;
                }
            }
        }

        /**
         * Unlike setDate, these setters assign without widening; initDirectoryName passes null to
         * them to start a fresh range.
         */
        public void setFromDate(Date fromDate)
        {
            this.fromDate = fromDate;
        }

        public void setToDate(Date toDate)
        {
            this.toDate = toDate;
        }

        public XpmVersion getXpmVersion()
        {
            return xpmVersion;
        }

        public void setXpmVersion(XpmVersion xpmVersion)
        {
            this.xpmVersion = xpmVersion;
        }
    }

}
