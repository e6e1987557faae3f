// Stand-in for the KBV check module (XPM) core API: base class of the adapter that each check module brings.
package de.kbv.xpm.core.io;

import de.kbv.xpm.core.XPMException;

import java.io.File;
import java.io.Serializable;

public abstract class PruefAdapter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Package of the classes of every DMP check module. */
    private static final String MODUL_PACKAGE = "de.kbv.xpm.modul.dmp";

    public abstract void saveVorgabedateien(String sOutputDir, String sContainer) throws XPMException;

    /** The package in which the module with the given archive keeps its adapter and event handler. */
    public static String getPackageName(String xpmArchiv) throws XPMException {
        if (xpmArchiv == null || xpmArchiv.isEmpty()) {
            throw new XPMException("Es ist kein Prüfmodul-Archiv angegeben.", 71);
        }
        return MODUL_PACKAGE;
    }

    /**
     * Checks one file with the rules of the module and writes its protocol to the error list of
     * the configuration; true when the file has no errors. The core itself has no rules.
     */
    public boolean pruefeDatei(ConfigFile config, String pruefPfad, File datei) throws XPMException {
        throw new XPMException("Der Prüfadapter " + getClass().getName() + " enthält keine Prüfregeln.", 71);
    }
}
