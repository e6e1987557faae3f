// Stand-in for the KBV check module (XPM) core API: the facts of the check core.
package de.kbv.xpm.core;

public class XPMConfiguration {

    private static final String XPM_VERSION = "1.0";

    public String getXpmVersion() {
        return XPM_VERSION;
    }
}
