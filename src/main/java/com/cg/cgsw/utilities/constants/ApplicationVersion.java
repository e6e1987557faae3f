package com.cg.cgsw.utilities.constants;

import com.cg.cgsw.utilities.date.Quarter;

/**
 * Constants of the program version.
 */
public final class ApplicationVersion {

    /** The quarter whose DMP requirements this version implements. */
    public static final Quarter QUARTERVERSION = Quarter.Q2;

    private ApplicationVersion() {
    }
}
