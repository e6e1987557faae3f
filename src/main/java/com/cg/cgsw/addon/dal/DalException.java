package com.cg.cgsw.addon.dal;

/**
 * A failure of the data access layer.
 */
public class DalException extends Exception {

    private static final long serialVersionUID = 1L;

    public DalException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause in stack traces.
     */
    public DalException(String message, Throwable cause) {
        super(message, cause);
    }
}
