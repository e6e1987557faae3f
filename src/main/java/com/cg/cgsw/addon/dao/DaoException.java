package com.cg.cgsw.addon.dao;

/**
 * A failure below the data access layer (reading or writing stored data).
 */
public class DaoException extends Exception {

    private static final long serialVersionUID = 1L;

    public DaoException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
