// Stand-in for the KBV check module (XPM) core API: the check configuration, one shared instance.
package de.kbv.xpm.core.io;

import de.kbv.xpm.core.XPMException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings start from the configuration file (a Java properties XML file) and are then set
 * by the program; the one instance keeps them between runs.
 */
public final class ConfigFile {

    private static ConfigFile instance;

    private final Properties settings = new Properties();

    private ConfigFile(String configPath) throws XPMException {
        try (InputStream in = new FileInputStream(configPath)) {
            settings.loadFromXML(in);
        }
        catch (IOException e) {
            throw new XPMException("Die Konfigurationsdatei " + configPath + " konnte nicht gelesen werden: " + e.getMessage(), 1);
        }
    }

    public static synchronized ConfigFile getInstance(String configPath) throws XPMException {
        if (instance == null) {
            instance = new ConfigFile(configPath);
        }
        return instance;
    }

    private String get(String key) {
        return settings.getProperty(key);
    }

    private void set(String key, String value) {
        if (value == null) {
            settings.remove(key);
        }
        else {
            settings.setProperty(key, value);
        }
    }

    public String getPruefPfad() {
        return get("PruefPfad");
    }

    public void setPruefPfad(String pruefPfad) {
        set("PruefPfad", pruefPfad);
    }

    public String getPruefSchema() {
        return get("PruefSchema");
    }

    public void setPruefSchema(String pruefSchema) {
        set("PruefSchema", pruefSchema);
    }

    public String getXPMArchiv() {
        return get("XPMArchiv");
    }

    public void setXPMArchiv(String xpmArchiv) {
        set("XPMArchiv", xpmArchiv);
    }

    public String getFileFilter() {
        return get("FileFilter");
    }

    public void setFileFilter(String fileFilter) {
        set("FileFilter", fileFilter);
    }

    public String getPruefData() {
        return get("PruefData");
    }

    public void setPruefData(String pruefData) {
        set("PruefData", pruefData);
    }

    public String getOkData() {
        return get("OkData");
    }

    public void setOkData(String okData) {
        set("OkData", okData);
    }

    public String getFehlerData() {
        return get("FehlerData");
    }

    public void setFehlerData(String fehlerData) {
        set("FehlerData", fehlerData);
    }

    /** A null value removes the switch. */
    public void addSchalter(String name, String value) {
        set("Schalter." + name, value);
    }

    public void addEingabedatei(String name, String path) {
        set("Eingabedatei." + name, path);
    }

    public void addAusgabe(String name, String path) {
        set("Ausgabe." + name, path);
    }

    public String getAusgabePfad(String name) {
        return get("Ausgabe." + name);
    }

    public void setAusgabeFormat(String name, String format) {
        set("AusgabeFormat." + name, format);
    }
}
