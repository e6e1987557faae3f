/*
 * Every method runs one SQL statement on ASSIST_DATA through DalConnection.call. Any failure is
 * logged there and comes back as false or null instead of an exception.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.update;

/**
 * Data the hosting practice system stores here: a value and a module per (id, key).
 */
public class DalAssist {

    /**
     * True only if exactly one row was inserted; a failing insert is logged and gives false.
     */
    public boolean AssistDal_addData(String id, String key, String value, String module) {
        return call(this, false, () -> update("INSERT INTO ASSIST_DATA (ID, DATA_KEY, DATA_VALUE, MODULE) "
                + "VALUES (?, ?, ?, ?)", id, key, value, module) == 1);
    }

    /**
     * True if at least one row with this id and key was changed; no match gives false.
     */
    public boolean AssistDal_updateData(String id, String key, String value, String module) {
        return call(this, false, () -> update("UPDATE ASSIST_DATA SET DATA_VALUE = ?, MODULE = ? "
                + "WHERE ID = ? AND DATA_KEY = ?", value, module, id, key) > 0);
    }

    public boolean AssistDal_deleteData(String id, String key) {
        return call(this, false, () -> update("DELETE FROM ASSIST_DATA WHERE ID = ? AND DATA_KEY = ?", id, key) > 0);
    }

    /** The value stored under the key, or null. */
    public String AssistDal_getData(String key) {
        // Matches on the key alone, not the id. If several ids hold the key, the value of the
        // first row Derby returns comes back; no row gives null.
        return call(this, null, () -> queryString("SELECT DATA_VALUE FROM ASSIST_DATA WHERE DATA_KEY = ?", key));
    }
}
