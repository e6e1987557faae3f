/*
 * Inserts one LOG_ENTRY row stamped with the database's CURRENT_TIMESTAMP, and returns true only
 * when the insert reports exactly one changed row.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.update;

/**
 * The log kept in the database.
 */
public class DalLog {

    public boolean LogDal_addLogEntry(String aisUserId, String logMessage) {
        return call(this, false, () -> update("INSERT INTO LOG_ENTRY (LOG_TIME, AIS_USER_ID, LOG_MESSAGE) "
                + "VALUES (CURRENT_TIMESTAMP, ?, ?)", aisUserId, logMessage) == 1);
    }
}
