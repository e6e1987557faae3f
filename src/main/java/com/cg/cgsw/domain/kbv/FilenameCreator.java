package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds KBV file names from the BSNR and a timestamp; the module prefix is fixed at construction,
 * so changing bsnr or date later would not affect it.
 */
public class FilenameCreator {
    private String moduleFileName = "";
    private String bsnr = ""; //Betriebsstättennummer
    private String date = "";

    /**
     * Constructor
     *
     */
    public FilenameCreator(String bsnr, String date) {
        this.bsnr = bsnr;
        this.date = date;

        // Must run after bsnr and date are set, otherwise the prefix would contain the empty
        // defaults.
        generateModuleFileName();
    }

    public FilenameCreator(String bsnr) {
        // Uses the current timestamp, so two creators made at different seconds produce different
        // prefixes.
        this(bsnr, UseCalendar.getTodayYYYYMMDDHHMMSS());
    }

    /**
     *
     * Generates the filename prefix for a KBV module.
     *
     * E.g. 999999999_20160330120000_1_
     *
     */
    private void generateModuleFileName() {
        moduleFileName = bsnr + "_" + date
                + "_1_";
    }

    /**
     *
     * Renames a split file so that its running number (the last
     * extension) becomes part of the filename. Files ending with
     * ".xkm" are left untouched.
     *
     */
    public String renameSeparatedFilename(File file) {
        String filename = file.getName();
        String newFilename = filename;
        // Example: "999_20160330120000_1_BK.zip.2" splits into [..., "zip", "2"], and "2" becomes
        // the running number.
        String[] fileNameDotSplit = filename.split("[.]");

        if (!fileNameDotSplit[fileNameDotSplit.length - 1]
                .equalsIgnoreCase("XKM")) {
            try {
                // A last part that is not a number (for example "zip") throws and is only logged;
                // the unchanged name is then returned.
                int runningNumber = Integer
                        .parseInt(fileNameDotSplit[fileNameDotSplit.length - 1]);

                // Assumes at least four underscore parts; fewer throws
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String[] fileNameUnderscoreSplit = filename.split("_", 4);
                // Example: "999_2016_1_KHK_520.zip.2" becomes "999_2016_2_KHK_520.zip"; the old
                // third part is dropped and the fourth (the rest) loses its number suffix.
                newFilename = fileNameUnderscoreSplit[0] + "_" + fileNameUnderscoreSplit[1]
                        + "_" + runningNumber + "_" + fileNameUnderscoreSplit[3]
                                .substring(0, fileNameUnderscoreSplit[3].lastIndexOf('.'));

                Logger.getInstance().debug(this, "New fileName: " + newFilename);
                File newFile = new File(file.getParent() + File.separator + newFilename);
                // The result of renameTo is ignored, so the returned name may not exist on disk if
                // the rename fails.
                file.renameTo(newFile);

            } catch (NumberFormatException e) {
                Logger.getInstance()
                        .error(this, "Problem trying to parse the following String to an Integer + "
                                + fileNameDotSplit[fileNameDotSplit.length - 1]
                                + ". Therefore the xkm files have not the correct format.", e);
            }
        }
        return newFilename;
    }

    /**
     *
     * Generates the filename for the documentation xml files like this:
     *
     * [bsnr]_[dmpCaseNumber]_[date][fileEnding]
     *
     */
    public String getDocumentationFileName(String dmpCaseNumber, EDmpModuleType type, String createDate) {
        String date = createDate;

        try {
            // If parsing fails, the raw createDate is used unchanged in the name.
            date = UseCalendar.formatDate(createDate);
        } catch (ParseException e) {
            Logger.getInstance().error(this,
                    "Documentation file name does not have the correct date format", e);
        }

        return bsnr + "_" + dmpCaseNumber + "_" + date
                + type.getFileEnding();
    }

    /**
     * 
     * For DMP files a module specific suffix is needed.
     * <p>
     * XPM versions beginning after 31.03.2018 (after 30.06.2018 for BK)
     * get the xml version as file ending.
     * </p>
     * 
     * @param dirName
     */
    public String getModuleZipFileName(ArchiveCreator.EDirectoryName dirName) {

        String ending = "";
        // Only BK uses the later cut-off; both branches cover every module, so the final else is
        // never reached.
        if(dirName.getXpmVersion().getModule() != EDmpModule.BK) {
            DateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
            String condition = "March 31, 2018";
            Date conditionDate = null;
            try {
                conditionDate = formatter.parse(condition);
            } catch (ParseException e) {
                Logger.getInstance().error(this, e.getMessage(), e);
            }
            // Strictly after: a version beginning exactly on the cut-off date gets no suffix.
            // Example: xml version "1.2.3" gives "_123".
            if(conditionDate != null && dirName.getXpmVersion().getBegin().after(conditionDate)) {
                ending = "_" + dirName.getXpmVersion().getXmlVersion().replace(".", "");
            }
        } else if(dirName.getXpmVersion().getModule() == EDmpModule.BK) {
            DateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
            String condition = "June 30, 2018";
            Date conditionDate = null;
            try {
                conditionDate = formatter.parse(condition);
            } catch (ParseException e) {
                Logger.getInstance().error(this, e.getMessage(), e);
            }
            if(conditionDate != null && dirName.getXpmVersion().getBegin().after(conditionDate)) {
                ending = "_" + dirName.getXpmVersion().getXmlVersion().replace(".", "");
            }
        } else {
            ending = dirName.getXpmVersion().getFileNameEnding().getFileNameEnding();
        }

        return moduleFileName + dirName.getModule().name() + ending + ".zip";
    }

    /**
     * Increments the running number (third part) of a filename
     * consisting of at least four underscore separated parts.
     */
    public String incrementFileName(String oldFileName) {
        // Names with fewer than four underscore parts are left unchanged; the fourth part keeps
        // the rest of the name (e.g. "KHK_520.zip.XKM"). A non-numeric third part throws
        // NumberFormatException.
        if (!oldFileName.isEmpty()) {
            String[] split = oldFileName.split("_", 4);
            if (split.length == 4) {
                // Example: "999_2016_1_BK.zip" becomes "999_2016_2_BK.zip".
                int counter = Integer.valueOf(split[2]);
                counter++;
                return split[0] + "_" + split[1] + "_" + String.valueOf(counter) + "_"
                        + split[3];
            } else {
                return oldFileName;
            }

        } else {
            return oldFileName;
        }
    }

    /**
     * 
     * Generates the filename of an accompanying letter
     * 
     */
    public String getModuleAccompanyingLetterFileName(EDmpModule module) {
        return moduleFileName + module.name() + ".idx";
    }

    /**
     * @return the date formatted as DDMMYYYY
     */
    public String getFormattedDate() {
        return UseCalendar.getDateDDMMYYYY(date);
    }

}
