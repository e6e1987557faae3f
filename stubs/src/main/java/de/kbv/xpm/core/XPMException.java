// Stand-in for the KBV check module (XPM) core API: error of the check, with its error code.
package de.kbv.xpm.core;

public class XPMException extends Exception {

    private final int errorCode;

    public XPMException(String message) {
        this(message, 0);
    }

    public XPMException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
