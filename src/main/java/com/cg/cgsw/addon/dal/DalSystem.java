package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the whole installation, the dispatch lock and the DMP case numbers.
 */
public class DalSystem {

    static final String STANDALONE = "STANDALONE";
    static final String FIRST_RUN = "FIRST_RUN";
    static final String BDT_FILE_ENCODING = "BDT_FILE_ENCODING";
    static final String CASE_NUMBER_COUNTER = "CASE_NUMBER_COUNTER";

    /** Case-number template blocks that stand for a value; any other block is taken literally. */
    static final String BLOCK_PATIENT = "{PATIENT}";
    static final String BLOCK_MODULE = "{MODUL}";
    static final String BLOCK_COUNTER = "{ZAEHLER}";

    static String get(String name) throws SQLException {
        return queryString("SELECT SETTING_VALUE FROM SYSTEM_SETTING WHERE SETTING_NAME = ?", name);
    }

    static boolean set(String name, String value) throws SQLException {
        return DalConnection.upsert("SYSTEM_SETTING", "SETTING_VALUE", value, "SETTING_NAME", name);
    }

    public boolean SystemDal_isStandalone() {
        return call(this, false, () -> Boolean.parseBoolean(get(STANDALONE)));
    }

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
            checkEncoding(encoding);
        }
        return encoding;
    }

    public void SystemDal_setBdtFileEncoding(String encoding) throws DaoException {
        checkEncoding(encoding);
        try {
            set(BDT_FILE_ENCODING, encoding);
        } catch (SQLException e) {
            throw new DaoException("BDT file encoding could not be stored", e);
        }
    }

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
            return exists("SELECT 1 FROM UPDATE_REQUEST");
        } catch (SQLException e) {
            throw new DaoException("Update request flag could not be read", e);
        }
    }

    public void SystemDal_setUpdateRequestSent() throws DaoException {
        try {
            update("INSERT INTO UPDATE_REQUEST (SENT_DATE) VALUES (CURRENT_TIMESTAMP)");
        } catch (SQLException e) {
            throw new DaoException("Update request flag could not be stored", e);
        }
    }

    /** True if another workstation holds the dispatch lock. */
    public boolean SystemDal_isDispatchLocked(String mac) {
        return call(this, false, () -> exists("SELECT 1 FROM DISPATCH_LOCK WHERE LOCK_ID = 1 AND MAC <> ?", mac));
    }

    /** Takes the dispatch lock for this workstation; false if another one holds it. */
    public boolean SystemDal_setDispatchLock(String mac) {
        return call(this, false, () -> {
            if (update("UPDATE DISPATCH_LOCK SET LOCKED_SINCE = CURRENT_TIMESTAMP WHERE LOCK_ID = 1 AND MAC = ?",
                    mac) == 1) {
                return true;
            }
            try {
                return update("INSERT INTO DISPATCH_LOCK (LOCK_ID, MAC, LOCKED_SINCE) VALUES (1, ?, CURRENT_TIMESTAMP)",
                        mac) == 1;
            } catch (SQLIntegrityConstraintViolationException lockedByOther) {
                return false;
            }
        });
    }

    /** Releases the lock if this workstation holds it; true unless the database fails. */
    public boolean SystemDal_setDispatchUnlock(String mac) {
        return call(this, false, () -> update("DELETE FROM DISPATCH_LOCK WHERE LOCK_ID = 1 AND MAC = ?", mac) >= 0);
    }

    /** The default printer of the workstation; empty if none is set. */
    public String SystemDal_getPrinterDefault(String mac) {
        String printer = call(this, null, () -> DalWorkstation.get(mac, DalWorkstation.PRINTER_DEFAULT));
        return printer == null ? "" : printer;
    }

    /** Valid: 1 to 7 letters or digits, not used by another patient. */
    public boolean SystemDal_checkDmpCaseNumber(String dmpCaseNumber, String patientId) {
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
            String existing = queryString("SELECT d.CASE_NUMBER FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m "
                    + "ON m.ID_DOCUMENTATION = d.ID_DOCUMENTATION WHERE d.ID_PATIENT = ? AND m.DMP_MODULE = ? "
                    + "AND d.CASE_NUMBER IS NOT NULL", patientId, dmpModul);
            if (existing != null) {
                return existing;
            }
            synchronized (DalSystem.class) {
                List<String> blocks = queryStrings("SELECT BLOCK FROM CASE_NUMBER_TEMPLATE ORDER BY BLOCK_NR");
                int counter = counter() + 1;
                if (blocks.contains(BLOCK_COUNTER)) {
                    set(CASE_NUMBER_COUNTER, String.valueOf(counter));
                }
                return String.join("", render(blocks.isEmpty() ? List.of(BLOCK_PATIENT) : blocks, patientId,
                        dmpModul, counter));
            }
        });
    }

    /** The value of each template block for the sample patient and module; the counter does not advance. */
    public String[] SystemDal_generateDemoDmpCaseNumber(String patientId, String[] blocks, int dmpModul) {
        return call(this, new String[0], () -> render(Arrays.asList(blocks), patientId, dmpModul, counter() + 1));
    }

    /** Replaces the template (deletes it with delete); reset starts the counter again. */
    public boolean SystemDal_updateDmpCaseNumber(String[] blocks, boolean reset, boolean create, boolean delete) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            DalConnection.update(c, "DELETE FROM CASE_NUMBER_TEMPLATE");
            for (int i = 0; !delete && blocks != null && i < blocks.length; i++) {
                DalConnection.update(c, "INSERT INTO CASE_NUMBER_TEMPLATE (BLOCK_NR, BLOCK) VALUES (?, ?)", i,
                        blocks[i]);
            }
            if (reset && DalConnection.update(c, "UPDATE SYSTEM_SETTING SET SETTING_VALUE = '0' "
                    + "WHERE SETTING_NAME = ?", CASE_NUMBER_COUNTER) == 0) {
                DalConnection.update(c, "INSERT INTO SYSTEM_SETTING VALUES (?, '0')", CASE_NUMBER_COUNTER);
            }
            return true;
        }));
    }

    private static int counter() throws SQLException {
        String value = get(CASE_NUMBER_COUNTER);
        return value == null ? 0 : Integer.parseInt(value);
    }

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

    /** The licence of the session's practice (any licence without a session); null if there is none. */
    public DtoLicence SystemDal_getLicence() {
        return call(this, null, () -> DalPatient.first("SELECT * FROM LICENCE WHERE BSNR = COALESCE(CAST(? AS "
                + "VARCHAR(9)), BSNR) ORDER BY ID_LICENCE DESC", rs -> {
                    DtoLicence l = new DtoLicence();
                    l.setLicencenumber(rs.getString("LICENCENUMBER"));
                    l.setLicenceholder(rs.getString("LICENCEHOLDER"));
                    l.setLicencekey(rs.getString("LICENCEKEY"));
                    l.setLicencestate(rs.getString("LICENCESTATE"));
                    l.setValidityupto(rs.getString("VALIDITYUPTO"));
                    l.setBsnr(rs.getString("BSNR"));
                    l.setLanr(rs.getString("LANR"));
                    return l;
                }, DtoStartParameter.getSessionBSNR()));
    }

    /** Stores the licence of the DTO's practice (replacing one stored before), or deletes it. */
    public boolean SystemDal_updateLicence(DtoLicence licence, boolean create, boolean delete) {
        return call(this, false, () -> {
            if (delete) {
                return update("DELETE FROM LICENCE WHERE BSNR = ?", licence.getBsnr()) > 0;
            }
            Object[] values = {licence.getLicencenumber(), licence.getLicenceholder(), licence.getLicencekey(),
                licence.getLicencestate(), licence.getValidityupto(), licence.getLanr(), licence.getBsnr()};
            return update("UPDATE LICENCE SET LICENCENUMBER = ?, LICENCEHOLDER = ?, LICENCEKEY = ?, LICENCESTATE = ?, "
                    + "VALIDITYUPTO = ?, LANR = ? WHERE BSNR = ?", values) > 0 || update("INSERT INTO LICENCE "
                    + "(LICENCENUMBER, LICENCEHOLDER, LICENCEKEY, LICENCESTATE, VALIDITYUPTO, LANR, BSNR) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?)", values) == 1;
        });
    }
}
