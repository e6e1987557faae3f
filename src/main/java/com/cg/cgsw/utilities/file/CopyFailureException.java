package com.cg.cgsw.utilities.file;

/**
 * Files could not be copied for a dispatch.
 */
public class CopyFailureException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null, as when the source is no directory.
     */
    public CopyFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
