package com.cg.cgsw.utilities.file;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File operations of the dispatch.
 */
public class FileUtilities {

    /** Copies the file into the target directory, which is created if missing. */
    public void copyFile(File file, File targetDirectory) throws IOException {
        FileUtils.copyFileToDirectory(file, targetDirectory);
    }

    /**
     * Deletes the contents of the directory, and with deleteRoot the directory itself.
     *
     * @return true if everything was deleted (or nothing existed)
     */
    public boolean deleteTree(File directory, boolean deleteRoot) {
        // A missing directory counts as deleted.
        if (!directory.exists()) {
            return true;
        }
        try {
            if (deleteRoot) {
                FileUtils.deleteDirectory(directory);
            } else {
                FileUtils.cleanDirectory(directory);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Logger.getInstance().error(this, "Could not delete " + directory.getAbsolutePath(), e);
            return false;
        }
    }

    /** Deletes the files (not the sub-directories) in the directory that the filter accepts; null accepts all. */
    public void deleteFilesInDirectory(File directory, FilenameFilter filter) {
        File[] files = directory.listFiles(filter);
        // listFiles returns null for a missing or unreadable directory; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Sub-directories the filter accepts are skipped; a file that cannot be deleted is
            // logged and the loop goes on.
            if (file.isFile() && !file.delete()) {
                Logger.getInstance().error(this, "Could not delete " + file.getAbsolutePath());
            }
        }
    }

    /** @return true if the file is gone */
    public boolean deleteFile(String path) {
        File file = new File(path);
        // True when the file never existed or the delete succeeded.
        return !file.exists() || file.delete();
    }
}
