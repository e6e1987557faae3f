package com.cg.cgsw.utilities.exception;

/**
 * A KIM receipt names a message id that no dispatch carries.
 */
public class KIMUnkownMessageIdException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so every caller processing a receipt has to handle an unmatched id.
     */
    public KIMUnkownMessageIdException(String message) {
        super(message);
    }
}
