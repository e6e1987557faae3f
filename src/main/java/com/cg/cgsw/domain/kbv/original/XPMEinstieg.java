package com.cg.cgsw.domain.kbv.original;

import com.cg.cgsw.utilities.logger.Logger;

import de.kbv.xpm.core.XPMException;
import de.kbv.xpm.core.io.ConfigFile;
import de.kbv.xpm.core.io.PruefAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Entry to the KBV check (XPM) that takes a prepared {@link ConfigFile}: every file of the data
 * directory that matches the file filter is checked by the module's adapter, which writes the
 * file's protocol, and is then moved to the OK or failed directory.
 */
public class XPMEinstieg {

    private ConfigFile config;

    private final String pruefPfad;

    private PruefAdapter adapter;

    /**
     * False until setMove(true), so by default checked files stay in the data directory.
     */
    private boolean move;

    public XPMEinstieg(ConfigFile config, String pruefPfad, PruefAdapter adapter) {
        this.config = config;
        this.pruefPfad = pruefPfad;
        this.adapter = adapter;
    }

    // Run switches of the KBV entry: no dialogs (server), plain files instead of a zip, one run
    // instead of watching the directory (einzel); this entry always works that way.
    public void setServer(boolean server) {
    }

    public void setZipFile(boolean zipFile) {
    }

    public void setEinzel(boolean einzel) {
    }

    public void setMove(boolean move) {
        this.move = move;
    }

    /**
     * Checks the files once; returns the number of files with errors, 0 when all passed.
     */
    public int pruefe() throws XPMException {
        // listFiles returns null when the directory is missing or cannot be read. Only plain files
        // are taken.
        File[] files = new File(config.getPruefData()).listFiles(File::isFile);
        if (files == null) {
            throw new XPMException("Das Prüfverzeichnis " + config.getPruefData() + " wurde nicht gefunden.", 2);
        }
        // Sorted by path, so files are checked, logged and moved in the same order on every run.
        Arrays.sort(files);
        // The glob is matched against the bare file name only, e.g. "*.xml".
        PathMatcher filter = FileSystems.getDefault().getPathMatcher("glob:" + config.getFileFilter());
        int failed = 0;
        for (File file : files) {
            if (filter.matches(Paths.get(file.getName()))) {
                boolean ok = adapter.pruefeDatei(config, pruefPfad, file);
                Logger.getInstance().debug(this, file.getName() + (ok ? " without errors" : " has errors"));
                if (!ok) {
                    failed++;
                }
                // Without move the files stay in place, and a later run checks them again.
                if (move) {
                    moveTo(file, ok ? config.getOkData() : config.getFehlerData());
                }
            }
        }
        return failed;
    }

    private void moveTo(File file, String directory) throws XPMException {
        try {
            Files.createDirectories(Paths.get(directory));
            // A file of the same name already in the target directory is replaced.
            Files.move(file.toPath(), Paths.get(directory, file.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            // An IO failure ends the run, and the files after this one are not checked.
            throw new XPMException("Die Datei " + file + " konnte nicht nach " + directory + " verschoben werden: " + e.getMessage(), 3);
        }
    }

    /**
     * After unload, pruefe throws NullPointerException.
     */
    public void unload() {
        adapter = null;
        config = null;
    }
}
