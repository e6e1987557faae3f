// Stand-in for a KBV DMP check module (XPM): which kind of documentation the next check is about.
package de.kbv.xpm.modul.dmp;

/** The stand-in's rules (well-formed, schema) are the same for first and follow-up documentation. */
public class XPMEventHandler {

    public static void setIsVerlaufsdoku(boolean value) {
    }

    public static void setIsFolgedoku(boolean value) {
    }
}
