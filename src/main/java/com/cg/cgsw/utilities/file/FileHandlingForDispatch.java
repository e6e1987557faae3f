package com.cg.cgsw.utilities.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Copies the prepared dispatch files to the data medium the user chose.
 */
public final class FileHandlingForDispatch {

    private FileHandlingForDispatch() {
    }

    /**
     * Copies every file of the source directory into the target directory.
     *
     * @throws CopyFailureException if the source is no directory or a file cannot be copied
     */
    public static void copyFilesToPrepareDispatch(String sourceDirectory, String targetDirectory)
            throws CopyFailureException {
        // listFiles returns null when the source is missing or no directory; the filter leaves
        // sub-directories out, so they are not copied.
        File[] files = new File(sourceDirectory).listFiles(File::isFile);
        if (files == null) {
            throw new CopyFailureException("No directory: " + sourceDirectory, null);
        }
        try {
            for (File file : files) {
                // The target directory is created if missing; a failure stops the loop and leaves
                // the files already copied in place.
                FileUtils.copyFileToDirectory(file, new File(targetDirectory));
            }
        } catch (IOException e) {
            throw new CopyFailureException("Could not copy the dispatch files to " + targetDirectory, e);
        }
    }
}
