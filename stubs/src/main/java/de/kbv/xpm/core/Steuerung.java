// Stand-in for the KBV check module (XPM) core API: the shared run state.
package de.kbv.xpm.core;

public class Steuerung {

    /** Version of the check core, filled when the first check module is loaded. */
    public static String xpmVersion;
}
