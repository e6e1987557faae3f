package com.cg.cgsw.communication.helper;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The support password of the day for protected functions. Its generator belongs to the support
 * team and is not part of this program, so no password is derived here: each run holds a fresh,
 * unguessable secret, and the password check stays closed.
 */
public final class DayPassword {

    private static final String SECRET;

    static {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        SECRET = Base64.getEncoder().encodeToString(bytes);
    }

    private DayPassword() {
    }

    public static String getCurrentDayPassword() {
        // The same value for every call within one run. It changes only when the class is loaded
        // again.
        return SECRET;
    }
}
