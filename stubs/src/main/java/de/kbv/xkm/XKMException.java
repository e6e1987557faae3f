// Stand-in for the KBV crypto module (XKM): error of an encryption run, with its error code.
package de.kbv.xkm;

public class XKMException extends Exception {

    public static final int QUELLE = 1;
    public static final int DATEI = 2;
    public static final int SCHLUESSEL = 3;
    public static final int PAKETGROESSE = 4;

    private static final String[] TEXTS = {"Unbekannter Fehler", "Quellverzeichnis fehlt", "Dateifehler",
                                           "Schlüsselfehler", "Unbekannte Paketgröße"};

    private final int code;

    public XKMException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String getErrorText(int code) {
        return code > 0 && code < TEXTS.length ? TEXTS[code] : TEXTS[0];
    }
}
