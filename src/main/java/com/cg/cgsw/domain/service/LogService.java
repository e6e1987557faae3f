package com.cg.cgsw.domain.service;

/**
 * Writes log messages to the database through the shared DAL handler.
 */
public class LogService extends Service {

    /**
     * Add a log Message in the database
     *
     * @param aisUserId    the ais user id
     * @param logMessage   the log message
     * @return boolean true if succesfull
     */
    public boolean addLogEntry(String aisUserId, String logMessage) {
        return dalHandler.LogDal_addLogEntry(aisUserId, logMessage);
    }
}
