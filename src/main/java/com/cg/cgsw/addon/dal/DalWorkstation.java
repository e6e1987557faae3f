/*
 * Keeps per-workstation settings as text rows in WORKSTATION_SETTING, keyed by MAC and setting
 * name. The package-level get, set and save helpers throw SQLException. The public methods wrap
 * those helpers in DalConnection.call with a result of null, false or a prebuilt DTO. Booleans and
 * the telemail timeout are stored as text and parsed when read.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;

import com.cg.cgsw.dmp.objectcollection.dto.DtoTelemail;

import java.sql.SQLException;

/**
 * Settings of one workstation, keyed by its MAC address.
 */
public class DalWorkstation {

    static final String BDT_FILE_PATH = "BDT_FILE_PATH";
    /**
     * The trailing dot separates the field appended by the Word path methods: field "page1" gives
     * the setting name HEALTH_PASS_MSWORD_PATH.page1.
     */
    static final String MSWORD_PATH = "HEALTH_PASS_MSWORD_PATH.";
    static final String EXTERNAL_BROWSER = "USE_EXTERNAL_BROWSER";
    static final String PRINTER_DEFAULT = "PRINTER_DEFAULT";
    static final String PATH = "PATH";
    static final String CARD_READER = "CARD_READER";
    static final String BURNER = "BURNER";
    static final String TELEMAIL = "TELEMAIL";
    static final String TELEMAIL_TIMEOUT = "TELEMAIL_TIMEOUT";

    static String get(String mac, String name) throws SQLException {
        return DalConnection.queryString(
                "SELECT SETTING_VALUE FROM WORKSTATION_SETTING WHERE MAC = ? AND SETTING_NAME = ?", mac, name);
    }

    static boolean set(String mac, String name, String value) throws SQLException {
        return DalConnection.upsert("WORKSTATION_SETTING", "SETTING_VALUE", value, "MAC,SETTING_NAME", mac, name);
    }

    /** Stores the setting, or removes it with delete. */
    static boolean save(String mac, String name, String value, boolean delete) throws SQLException {
        // When delete is set, the value is ignored, and any non-negative update count, including
        // 0, gives true.
        return delete ? DalConnection.update("DELETE FROM WORKSTATION_SETTING WHERE MAC = ? AND SETTING_NAME = ?",
                mac, name) >= 0 : set(mac, name, value);
    }

    public String WorkstationDal_getBdtFilePath(String mac) {
        return call(this, null, () -> get(mac, BDT_FILE_PATH));
    }

    public boolean WorkstationDal_setBdtFilePath(String path, String mac) {
        return call(this, false, () -> set(mac, BDT_FILE_PATH, path));
    }

    /** The stored Word path for the field, or null if none is stored. */
    public String WorkstationDal_getHealthPassMSWordPath(String mac, String field) {
        return call(this, null, () -> get(mac, MSWORD_PATH + field));
    }

    public boolean WorkstationDal_setHealthPassMSWordPath(String path, String mac, String field) {
        return call(this, false, () -> set(mac, MSWORD_PATH + field, path));
    }

    public boolean WorkstationDal_useExternalBrowser(String mac) {
        // parseBoolean gives false for a missing (null) setting and true only for "true" in any
        // letter case.
        return call(this, false, () -> Boolean.parseBoolean(get(mac, EXTERNAL_BROWSER)));
    }

    /** The telemail settings; off with timeout 0 if none are stored. */
    public DtoTelemail WorkstationDal_getTelemail(String mac) {
        DtoTelemail dto = new DtoTelemail();
        // dto is both the value handed to call and the object the lambda fills and returns.
        return call(this, dto, () -> {
            String timeout = get(mac, TELEMAIL_TIMEOUT);
            dto.setTelemail(Boolean.parseBoolean(get(mac, TELEMAIL)));
            // A stored timeout that is not a decimal int makes parseInt throw
            // NumberFormatException.
            dto.setTimeout(timeout == null ? 0 : Integer.parseInt(timeout));
            return dto;
        });
    }

    public boolean WorkstationDal_setTelemail(DtoTelemail dto, String mac) {
        // && short-circuits: if writing TELEMAIL returns false, the timeout is not written.
        return call(this, false, () -> set(mac, TELEMAIL, String.valueOf(dto.isTelemail()))
                && set(mac, TELEMAIL_TIMEOUT, String.valueOf(dto.getTimeout())));
    }
}
