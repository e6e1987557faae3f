package com.cg.cgsw.communication.cgmAssist;

/**
 * Text for a return code of the connector. The connector's own table of codes is not known here,
 * so the text names the code and whether it means success.
 */
public final class DPReturnCodeResolver {

    private DPReturnCodeResolver() {
    }

    /**
     * Zero is the only success code. Any other value, negative ones included, reads as an error.
     */
    public static String resolveDpReturnCode(int code) {
        return code == 0 ? "0 (OK)" : code + " (Fehler)";
    }
}
