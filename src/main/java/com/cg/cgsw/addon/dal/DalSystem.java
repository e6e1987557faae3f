/*
 * Stores installation-wide settings as name/value rows in SYSTEM_SETTING through get and set, and
 * per-workstation devices and paths through DalWorkstation keyed by MAC address. A single
 * DISPATCH_LOCK row with LOCK_ID 1 lets one workstation at a time claim dispatch. DMP case numbers
 * are built from ordered template blocks, and a counter setting advances only when the template
 * uses it. Licences, software head data, activation codes and treatment-to-module assignments are
 * kept in their own tables. Most public methods wrap their work in DalConnection.call, while a few
 * throw DaoException instead.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoActivationCode;
import com.cg.cgsw.dmp.objectcollection.dto.DtoBurner;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCardReader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCaseNumber;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPath;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemPrinter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTimerTreatmentModul;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;

import com.cg.cgsw.utilities.date.UseCalendar;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the whole installation, the dispatch lock and the DMP case numbers.
 */
public class DalSystem {

    /**
     * Names of SYSTEM_SETTING rows; boolean settings are stored as the text "true" or "false".
     */
    static final String STANDALONE = "STANDALONE";
    static final String FIRST_RUN = "FIRST_RUN";
    static final String BDT_FILE_ENCODING = "BDT_FILE_ENCODING";
    static final String CASE_NUMBER_COUNTER = "CASE_NUMBER_COUNTER";
    static final String INSTALLTYPE_PARTNER = "INSTALLTYPE_PARTNER";

    /** Case-number template blocks that stand for a value; any other block is taken literally. */
    static final String BLOCK_PATIENT = "{PATIENT}";
    /**
     * The module block renders as two digits and the counter block as a plain decimal number.
     */
    static final String BLOCK_MODULE = "{MODUL}";
    static final String BLOCK_COUNTER = "{ZAEHLER}";

    /**
     * Callers read a null result as "setting not stored".
     */
    static String get(String name) throws SQLException {
        return queryString("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE SETTING_NAME = ?", name);
    }

    static boolean set(String name, String value) throws SQLException {
        return DalConnection.upsert("SYSTEM_SETTING", "SETTING_VALUE", value, "SETTING_NAME", name);
    }

    /**
     * Boolean.parseBoolean gives false for null and for any text other than "true" in any case, so
     * an unset value reads as not standalone.
     */
    public boolean SystemDal_isStandalone() {
        return call(this, false, () -> Boolean.parseBoolean(get(STANDALONE)));
    }

    /**
     * Separates "never stored" from a stored false, which SystemDal_isStandalone cannot tell
     * apart.
     */
    public boolean SystemDal_isStandaloneSet() {
        return call(this, false, () -> get(STANDALONE) != null);
    }

    public boolean SystemDal_setStandalone(boolean isStandalone) {
        return call(this, false, () -> set(STANDALONE, String.valueOf(isStandalone)));
    }

    public boolean SystemDal_setFirstRun(boolean firstRun) {
        return call(this, false, () -> set(FIRST_RUN, String.valueOf(firstRun)));
    }

    /** The stored encoding of imported BDT files, or null if none is stored. */
    public String SystemDal_getBdtFileEncoding() throws SQLException, DaoException {
        String encoding = get(BDT_FILE_ENCODING);
        if (encoding != null) {
            // A stored name that the running JVM does not support raises DaoException instead of
            // being returned.
            checkEncoding(encoding);
        }
        return encoding;
    }

    public void SystemDal_setBdtFileEncoding(String encoding) throws DaoException {
        // Validation comes before the write, so an unsupported name is never stored.
        checkEncoding(encoding);
        try {
            set(BDT_FILE_ENCODING, encoding);
        } catch (SQLException e) {
            throw new DaoException("BDT file encoding could not be stored", e);
        }
    }

    /**
     * Null is rejected up front. Charset.isSupported throws IllegalCharsetNameException, a
     * subclass of IllegalArgumentException, for a syntactically illegal name, which ends in the
     * same DaoException.
     */
    private static void checkEncoding(String encoding) throws DaoException {
        try {
            if (encoding != null && Charset.isSupported(encoding)) {
                return;
            }
        } catch (IllegalArgumentException e) {
            // an illegal name is unsupported as well
        }
        throw new DaoException("Unsupported BDT file encoding: " + encoding);
    }

    public boolean SystemDal_isUpdateRequestSent() throws DaoException {
        try {
            // Any row at all counts as sent; the table serves as a flag and its contents are not
            // inspected.
            return exists("SELECT 1 FROM UPDATE_REQUEST");
        } catch (SQLException e) {
            throw new DaoException("Update request flag could not be read", e);
        }
    }

    public void SystemDal_setUpdateRequestSent() throws DaoException {
        try {
            // Each call adds one more row, which leaves the flag set.
            update("INSERT INTO UPDATE_REQUEST (SENT_DATE) VALUES (CURRENT_TIMESTAMP)");
        } catch (SQLException e) {
            throw new DaoException("Update request flag could not be stored", e);
        }
    }

    /** True if another workstation holds the dispatch lock. */
    public boolean SystemDal_isDispatchLocked(String mac) {
        // Returns false both when this MAC holds the lock and when no lock row exists.
        return call(this, false, () -> exists("SELECT 1 FROM DISPATCH_LOCK WHERE LOCK_ID = 1 AND MAC <> ?", mac));
    }

    /** Takes the dispatch lock for this workstation; false if another one holds it. */
    public boolean SystemDal_setDispatchLock(String mac) {
        return call(this, false, () -> {
            // A refresh that updates exactly one row means this workstation already held the lock,
            // and its timestamp is renewed.
            if (update("UPDATE DISPATCH_LOCK SET LOCKED_SINCE = CURRENT_TIMESTAMP WHERE LOCK_ID = 1 AND MAC = ?",
                    mac) == 1) {
                return true;
            }
            try {
                // Otherwise it tries to create the LOCK_ID 1 row. An integrity violation means the
                // row already exists under another MAC, so the lock is refused rather than
                // failing.
                return update("INSERT INTO DISPATCH_LOCK (LOCK_ID, MAC, LOCKED_SINCE) VALUES (1, ?, CURRENT_TIMESTAMP)",
                        mac) == 1;
            } catch (SQLIntegrityConstraintViolationException lockedByOther) {
                return false;
            }
        });
    }

    /** Releases the lock if this workstation holds it; true unless the database fails. */
    public boolean SystemDal_setDispatchUnlock(String mac) {
        // Because the count is compared with >= 0, deleting nothing still reports success, so
        // releasing a lock this workstation does not hold is not an error.
        return call(this, false, () -> update("DELETE FROM DISPATCH_LOCK WHERE LOCK_ID = 1 AND MAC = ?", mac) >= 0);
    }

    /** The default printer of the workstation; empty if none is set. */
    public String SystemDal_getPrinterDefault(String mac) {
        String printer = call(this, null, () -> DalWorkstation.get(mac, DalWorkstation.PRINTER_DEFAULT));
        return printer == null ? "" : printer;
    }

    /** Valid: 1 to 7 letters or digits, not used by another patient. */
    public boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId) {
        // The regex runs first and short-circuits, so malformed numbers never reach the database.
        // "AB12345" passes and "AB123456" has eight characters and fails. A number already used by
        // the same patient is accepted.
        return dmpCaseNumber != null && dmpCaseNumber.matches("[A-Za-z0-9]{1,7}") && call(this, false,
                () -> !exists("SELECT 1 FROM DOCUMENTATION WHERE CASE_NUMBER = ? AND ID_PATIENT <> ?",
                        dmpCaseNumber, patientId));
    }

    /**
     * The case number the patient already has in the module, else a new one from the template (the patient
     * id if there is no template).
     */
    public String SystemDal_generateDmpCaseNumber(String patientId, int dmpModul) {
        return call(this, null, () -> {
            // Reusing an existing number keeps one case number per patient and module, and no
            // counter is consumed.
            String existing = queryString("SELECT d.CASE_NUMBER FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m "
                    + "ON m.ID_DOCUMENTATION = d.ID_DOCUMENTATION WHERE d.ID_PATIENT = ? AND m.DMP_MODULE = ? "
                    + "AND d.CASE_NUMBER IS NOT NULL", patientId, dmpModul);
            if (existing != null) {
                return existing;
            }
            // Serializes the read, increment and store of the counter among threads of this
            // process, so two threads cannot render the same counter.
            synchronized (DalSystem.class) {
                List<String> blocks = queryStrings("SELECT BLOCK FROM CASE_NUMBER_TEMPLATE ORDER BY BLOCK_NR");
                // A stored "41" renders as 42. The new value is saved only when the template
                // contains the counter block, so templates without it consume no numbers.
                int counter = counter() + 1;
                if (blocks.contains(BLOCK_COUNTER)) {
                    set(CASE_NUMBER_COUNTER, String.valueOf(counter));
                }
                // An empty template falls back to the patient id alone. Blocks "DMP", "{MODUL}",
                // "{ZAEHLER}" with module 3 and counter 42 join to "DMP0342".
                return String.join("", render(blocks.isEmpty() ? List.of(BLOCK_PATIENT) : blocks, patientId,
                        dmpModul, counter));
            }
        });
    }

    /** The stored case-number template. */
    public DtoSystemCaseNumber SystemDal_getDmpCaseNumber() {
        DtoSystemCaseNumber template = new DtoSystemCaseNumber();
        // The blocks come back in BLOCK_NR order, the same order in which
        // SystemDal_updateDmpCaseNumber numbers them.
        template.setBlocks(call(this, List.<String>of(),
                () -> queryStrings("SELECT BLOCK FROM CASE_NUMBER_TEMPLATE ORDER BY BLOCK_NR")).toArray(new String[0]));
        return template;
    }

    /** The value of each template block for the sample patient and module; the counter does not advance. */
    public String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul) {
        // Uses the next counter value without storing it, so the preview shows the number the next
        // real generation would produce.
        return call(this, new String[0], () -> render(Arrays.asList(blocks), patientId, dmpModul, counter() + 1));
    }

    /** Replaces the template (deletes it with delete); reset starts the counter again. */
    public boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete) {
        // Runs in one transaction. The old template is always cleared, and the new blocks are
        // inserted unless delete is set, with BLOCK_NR taken from the array index starting at 0 to
        // keep their order.
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            DalConnection.update(c, "DELETE FROM CASE_NUMBER_TEMPLATE");
            for (int i = 0; !delete && blocks != null && i < blocks.length; i++) {
                DalConnection.update(c, "INSERT INTO CASE_NUMBER_TEMPLATE (BLOCK_NR, BLOCK) VALUES (?, ?)", i,
                        blocks[i]);
            }
            // Sets the counter to '0' when the setting row exists and inserts it otherwise, so the
            // next generated counter is 1.
            if (reset && DalConnection.update(c, "UPDATE SYSTEM_SETTING SET SETTING_VALUE = '0' "
                    + "WHERE SETTING_NAME = ?", CASE_NUMBER_COUNTER) == 0) {
                DalConnection.update(c, "INSERT INTO SYSTEM_SETTING VALUES (?, '0')", CASE_NUMBER_COUNTER);
            }
            return true;
        }));
    }

    /**
     * A missing setting counts as 0; a stored non-numeric value throws NumberFormatException.
     */
    private static int counter() throws SQLException {
        String value = get(CASE_NUMBER_COUNTER);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Blocks other than the three placeholders are copied unchanged. String.format("%02d") pads
     * module 7 to "07", while 12 stays "12".
     */
    private static String[] render(List<String> blocks, String patientId, int dmpModul, int counter) {
        String[] values = new String[blocks.size()];
        for (int i = 0; i < values.length; i++) {
            String block = blocks.get(i);
            values[i] = BLOCK_PATIENT.equals(block) ? patientId
                    : BLOCK_MODULE.equals(block) ? String.format("%02d", dmpModul)
                    : BLOCK_COUNTER.equals(block) ? String.valueOf(counter) : block;
        }
        return values;
    }

    /** The partner of the practice system the program runs with; STANDALONE if none is stored. */
    public EInstallationTypePartner SystemDal_getInstalltypePartner() {
        return call(this, null, () -> {
            String partner = get(INSTALLTYPE_PARTNER);
            // Enum.valueOf throws IllegalArgumentException for a stored name with no matching
            // constant.
            return partner == null ? EInstallationTypePartner.STANDALONE : EInstallationTypePartner.valueOf(partner);
        });
    }

    public boolean SystemDal_setInstalltypePartner(EAis newSystemType) {
        // Maps by constant name, so each EAis value passed in needs a same-named
        // EInstallationTypePartner constant, or valueOf throws before call is reached. Null maps
        // to STANDALONE.
        EInstallationTypePartner partner = newSystemType == null ? EInstallationTypePartner.STANDALONE
                : EInstallationTypePartner.valueOf(newSystemType.name());
        return call(this, false, () -> set(INSTALLTYPE_PARTNER, partner.name()));
    }

    public ArrayList<DtoActivationCode> SystemDal_getActivations() {
        return call(this, new ArrayList<>(), () -> {
            ArrayList<DtoActivationCode> list = new ArrayList<>();
            // ID_ACTIVATION order gives the codes in the order they were saved.
            for (String code : queryStrings("SELECT ACTIVATION_CODE FROM ACTIVATION_CODE ORDER BY ID_ACTIVATION")) {
                DtoActivationCode dto = new DtoActivationCode();
                dto.setActivationCode(code);
                list.add(dto);
            }
            return list;
        });
    }

    public boolean SystemDal_saveActivation(DtoActivationCode activationCode) {
        // The activation time comes from the database clock, not from the DTO.
        return call(this, false, () -> update("INSERT INTO ACTIVATION_CODE (ACTIVATION_CODE, ACTIVATED) "
                + "VALUES (?, CURRENT_TIMESTAMP)", activationCode.getActivationCode()) == 1);
    }

    /** Never null; the name is empty if no burner is set. */
    public DtoBurner SystemDal_getBurner(String mac) {
        DtoBurner dto = new DtoBurner();
        // The DTO carries the MAC before the lookup, so the object handed to call already
        // identifies the workstation.
        dto.setMacAddress(mac);
        return call(this, dto, () -> {
            String name = DalWorkstation.get(mac, DalWorkstation.BURNER);
            dto.setBurnerName(name == null ? "" : name);
            return dto;
        });
    }

    public boolean SystemDal_updateBurner(DtoBurner dto, boolean create, boolean delete) {
        // The delete flag passed to DalWorkstation.save chooses between removing and storing the
        // name.
        return call(this, false, () -> DalWorkstation.save(dto.getMacAddress(), DalWorkstation.BURNER,
                dto.getBurnerName(), delete));
    }

    public DtoSystemCardReader SystemDal_getCardReader(String mac) {
        return call(this, null, () -> {
            DtoSystemCardReader dto = new DtoSystemCardReader();
            dto.setMacAddress(mac);
            // Unlike the burner, a missing card reader leaves the name null.
            dto.setCardReaderName(DalWorkstation.get(mac, DalWorkstation.CARD_READER));
            return dto;
        });
    }

    public boolean SystemDal_updateCardReader(DtoSystemCardReader cardreader, boolean create, boolean delete) {
        return call(this, false, () -> DalWorkstation.save(cardreader.getMacAddress(), DalWorkstation.CARD_READER,
                cardreader.getCardReaderName(), delete));
    }

    /** The path of the workstation ("" = the default path), or null if none is stored. */
    public DtoSystemPath SystemDal_getPath(String mac) {
        return call(this, null, () -> {
            String path = DalWorkstation.get(mac, DalWorkstation.PATH);
            // Returning null for a missing entry keeps "not stored" distinct from a stored empty
            // path.
            if (path == null) {
                return null;
            }
            DtoSystemPath dto = new DtoSystemPath();
            dto.setPath(path);
            return dto;
        });
    }

    public boolean SystemDal_updatePath(DtoSystemPath path, String mac, boolean create, boolean delete) {
        return call(this, false, () -> DalWorkstation.save(mac, DalWorkstation.PATH, path.getPath(), delete));
    }

    public DtoSystemPrinter SystemDal_getPrinter(String mac) {
        return call(this, null, () -> {
            DtoSystemPrinter dto = new DtoSystemPrinter();
            dto.setDefaultPrinter(DalWorkstation.get(mac, DalWorkstation.PRINTER_DEFAULT));
            return dto;
        });
    }

    public boolean SystemDal_updatePrinter(DtoSystemPrinter printer, String mac, boolean create, boolean delete) {
        return call(this, false, () -> DalWorkstation.save(mac, DalWorkstation.PRINTER_DEFAULT,
                printer.getDefaultPrinter(), delete));
    }

    /** The head data of the type; product and version are empty if none are stored. */
    public DtoHeadData SystemDal_getSoftware(String type) {
        // The empty defaults are set before the query, so a missing row leaves "" in both fields;
        // COALESCE does the same for NULL columns.
        DtoHeadData dto = new DtoHeadData(type);
        dto.setProduct("");
        dto.setVersion("");
        return call(this, dto, () -> {
            String[] row = queryRow("SELECT COALESCE(PRODUCT, ''), COALESCE(VERSION, '') FROM SOFTWARE_HEAD_DATA "
                    + "WHERE HEAD_TYPE = ?", type);
            if (row != null) {
                dto.setProduct(row[0]);
                dto.setVersion(row[1]);
            }
            return dto;
        });
    }

    public boolean SystemDal_updateSoftware(DtoHeadData data, boolean create, boolean delete) {
        // A delete counts as successful even when no row matched. Otherwise upsertRow gets the
        // value columns, then the key column, with the values in the same order and the key last.
        return call(this, false, () -> delete
                ? update("DELETE FROM SOFTWARE_HEAD_DATA WHERE HEAD_TYPE = ?", data.getType()) >= 0
                : DalConnection.upsertRow("SOFTWARE_HEAD_DATA", "PRODUCT,VERSION", "HEAD_TYPE", data.getProduct(),
                        data.getVersion(), data.getType()));
    }

    /** The licence of the session practice, else the newest one; null if there is none. */
    public DtoLicence SystemDal_getLicence() {
        return call(this, null, () -> {
            // The CASE expression puts the session practice's licence first, then the others
            // newest first by ID. A null session BSNR makes the comparison never true, so the
            // newest licence wins.
            String[] r = queryRow("SELECT BSNR, LANR, LICENCENUMBER, LICENCEHOLDER, COALESCE(LICENCEKEY, ''), "
                    + "LICENCESTATE, COALESCE(VALIDITYUPTO, '') FROM LICENCE ORDER BY CASE WHEN BSNR = "
                    + "CAST(? AS VARCHAR(9)) THEN 0 ELSE 1 END, ID_LICENCE DESC", DtoStartParameter.getSessionBSNR());
            if (r == null) {
                return null;
            }
            DtoLicence dto = new DtoLicence();
            dto.setBsnr(r[0]);
            dto.setLanr(r[1]);
            dto.setLicencenumber(r[2]);
            dto.setLicenceholder(r[3]);
            dto.setLicencekey(r[4]);
            dto.setLicencestate(r[5]);
            dto.setValidityupto(r[6]);
            // A validity date that UseCalendar.hasExpired cannot parse counts as expired.
            try {
                dto.setExpired(UseCalendar.hasExpired(r[6]));
            } catch (ParseException e) {
                dto.setExpired(true);
            }
            return dto;
        });
    }

    /** Stores the licence of the practice (BSNR), or removes it with delete. */
    public boolean SystemDal_updateLicence(DtoLicence dto, boolean actionCreate, boolean actionDelete) {
        // Unlike the software delete, this requires at least one deleted row to report success.
        return call(this, false, () -> actionDelete
                ? update("DELETE FROM LICENCE WHERE BSNR = ?", dto.getBsnr()) > 0
                : DalConnection.upsertRow("LICENCE", "LANR,LICENCENUMBER,LICENCEHOLDER,LICENCEKEY,LICENCESTATE,"
                        + "VALIDITYUPTO", "BSNR", dto.getLanr(), dto.getLicencenumber(), dto.getLicenceholder(),
                        dto.getLicencekey(), dto.getLicencestate(), dto.getValidityupto(), dto.getBsnr()));
    }

    /** The treatment assignments of the module; all of them for null. */
    public List<DtoTimerTreatmentModul> SystemDal_getPraxisTimerTreatment2DMPModul(EDmpModule eDmpModule) {
        return call(this, new ArrayList<>(), () -> {
            List<DtoTimerTreatmentModul> list = new ArrayList<>();
            // The module number is bound twice: for a real module the first condition filters, and
            // for null both values are -1, so "? = -1" holds and every row is returned.
            // ID_DMP_MODUL comes back as text and is parsed with Integer.parseInt.
            for (String[] r : queryRows("SELECT TREATMENT_NAME, ID_DMP_MODUL FROM TIMER_TREATMENT_MODULE "
                    + "WHERE ID_DMP_MODUL = ? OR ? = -1 ORDER BY TREATMENT_NAME", moduleNr(eDmpModule),
                    moduleNr(eDmpModule))) {
                DtoTimerTreatmentModul dto = new DtoTimerTreatmentModul();
                dto.setTreatmentName(r[0]);
                dto.setIdDmpModul(Integer.parseInt(r[1]));
                list.add(dto);
            }
            return list;
        });
    }

    /** Replaces the assignments of the module (of all modules for null) with the given ones. */
    public boolean SystemDal_updatePraxisTimerTreatment2DMPModul(EDmpModule eDmpModule,
            List<DtoTimerTreatmentModul> timerTreatmentModuls) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // The delete and the inserts share one transaction. With a null module the whole table
            // is replaced, and each inserted row keeps its own module id rather than eDmpModule's.
            DalConnection.update(c, "DELETE FROM TIMER_TREATMENT_MODULE WHERE ID_DMP_MODUL = ? OR ? = -1",
                    moduleNr(eDmpModule), moduleNr(eDmpModule));
            for (DtoTimerTreatmentModul t : timerTreatmentModuls) {
                DalConnection.update(c, "INSERT INTO TIMER_TREATMENT_MODULE (TREATMENT_NAME, ID_DMP_MODUL) "
                        + "VALUES (?, ?)", t.getTreatmentName(), t.getIdDmpModul());
            }
            return true;
        }));
    }

    /**
     * -1 is the marker the two queries above read as "all modules".
     */
    private static int moduleNr(EDmpModule module) {
        return module == null ? -1 : module.getModuleNumber();
    }
}
