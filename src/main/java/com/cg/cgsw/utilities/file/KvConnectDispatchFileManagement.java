package com.cg.cgsw.utilities.file;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Splits the dispatch files of several DMP modules into one folder per module, since a KV-Connect
 * mail carries the files of one module only.
 */
public class KvConnectDispatchFileManagement {

    /**
     * Moves each file named {@code <bsnr>_<date>_<no>_<MODULE>[_<version>].<ending>} into the
     * sub-folder {@code <MODULE>} of the directory; other files stay.
     *
     * @return the module folders, sorted by name
     */
    public List<File> createFoldersFromDispatchFilesAndMove(String directory) {
        List<File> folders = new ArrayList<>();
        File[] files = new File(directory).listFiles(File::isFile);
        if (files == null) {
            return folders;
        }
        for (File file : files) {
            String[] parts = file.getName().split("_");
            // Names with fewer than four underscore parts stay where they are.
            if (parts.length < 4) {
                continue;
            }
            // The module is the fourth part without its ending: "1_2_3_DM2.XKM" goes to folder
            // "DM2"; with a version part the fourth part has no dot.
            File folder = new File(directory, parts[3].split("\\.")[0]);
            try {
                // true creates the folder on first use; a failed move is logged and skipped, and
                // its folder is listed only if another file reached it.
                FileUtils.moveFileToDirectory(file, folder, true);
                if (!folders.contains(folder)) {
                    folders.add(folder);
                }
            } catch (IOException e) {
                Logger.getInstance().error(this, "Could not move " + file.getAbsolutePath(), e);
            }
        }
        // null sorts by File's natural order, the path name.
        folders.sort(null);
        return folders;
    }
}
