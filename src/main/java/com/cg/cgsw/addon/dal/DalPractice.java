/*
 * Reads and writes practice rows (BSNR, address, AIS, KV area) and resolves KV names from the
 * first two digits of a number. Reads of the current practice append the CURRENT condition and
 * bind the two values from current() after their own parameters. The public methods wrap the
 * static queries in DalConnection.call. PracticeDal_updatePractice instead turns an SQLException
 * into a DalException. Writes key on the BSNR, and the KV area is derived from the BSNR rather
 * than taken from the DTO.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.first;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;

import java.sql.SQLException;

/**
 * The practices (BSNR). The current practice is the one of the session, else the first one stored.
 */
public class DalPractice {

    /** Condition on PRACTICE selecting the current practice; takes {@link #current()} twice. */
    static final String CURRENT = "ID_PRACTICE = (SELECT MIN(ID_PRACTICE) FROM PRACTICE WHERE BSNR = "
            + "COALESCE(CAST(? AS VARCHAR(9)), BSNR) AND (CAST(? AS VARCHAR(9)) IS NOT NULL OR ACTIVE = TRUE))";

    /**
     * Binds the session BSNR to both CURRENT placeholders. With a BSNR "123456789", CURRENT
     * selects the lowest ID_PRACTICE with that BSNR whatever ACTIVE says. With a null BSNR,
     * COALESCE matches every row with a non-null BSNR, and the second condition demands ACTIVE =
     * TRUE, giving the lowest active practice.
     */
    static Object[] current() {
        String bsnr = DtoStartParameter.getSessionBSNR();
        return new Object[] {bsnr, bsnr};
    }

    /**
     * Only the address, BSNR and AIS columns are copied into the DTO.
     */
    static DtoPracticeShow findCurrent() throws SQLException {
        return first("SELECT * FROM PRACTICE WHERE " + CURRENT, rs -> {
            DtoPracticeShow p = new DtoPracticeShow();
            p.setBsnr(rs.getString("BSNR"));
            p.setStreet(rs.getString("STREET"));
            p.setHouseNumber(rs.getString("STREET_NR"));
            p.setZip(rs.getString("ZIP_CODE"));
            p.setCity(rs.getString("CITY"));
            p.setAis(rs.getString("AIS"));
            return p;
        }, current());
    }

    /** The name of the KV whose number the given number (KV number or BSNR) begins with; "" if unknown. */
    static String kvName(String number) throws SQLException {
        // Only the first two characters are looked up, so "72123456" asks for KV_NUMBER "72". Null
        // or one-character input skips the query and yields "", like an unknown number.
        String name = number == null || number.length() < 2 ? null
                : queryString("SELECT NAME FROM KV_AREA WHERE KV_NUMBER = ?", number.substring(0, 2));
        return name == null ? "" : name;
    }

    public DtoPracticeShow PracticeDal_findPractice() {
        return call(this, null, DalPractice::findCurrent);
    }

    public boolean PracticeDal_BSNRAlreadyExists(String bsnr) {
        return call(this, false, () -> exists("SELECT 1 FROM PRACTICE WHERE BSNR = ?", bsnr));
    }

    public boolean PracticeDal_compareBsnr(String bsnr) {
        // The parameter order matters: the compared BSNR fills the first placeholder, then the two
        // CURRENT placeholders take the session values.
        Object[] current = current();
        return call(this, false, () -> exists("SELECT 1 FROM PRACTICE WHERE BSNR = ? AND " + CURRENT, bsnr,
                current[0], current[1]));
    }

    public String PracticeDal_getKvName(String number) {
        return call(this, "", () -> kvName(number));
    }

    public boolean PracticeDal_IsKVConnectUsed() {
        return call(this, false, () -> exists("SELECT 1 FROM PRACTICE WHERE USE_KV_CONNECT = TRUE AND " + CURRENT,
                current()));
    }

    /** Creates, deletes or changes the practice with the DTO's BSNR; its KV area follows from the BSNR. */
    public boolean PracticeDal_updatePractice(DtoPracticeShow practice, boolean create, boolean delete)
            throws DalException {
        String bsnr = practice.getBsnr();
        try {
            if (delete) {
                // PRACTICE_SDDA rows of the BSNR are removed first. Only the count of the second
                // delete decides the result, so it is true just when exactly one practice row went
                // away.
                DalConnection.update("DELETE FROM PRACTICE_SDDA WHERE BSNR = ?", bsnr);
                return DalConnection.update("DELETE FROM PRACTICE WHERE BSNR = ?", bsnr) == 1;
            }
            // For example, "381234500" gives KV_AREA "38"; a null or one-character BSNR stores a
            // null KV area.
            String kv = bsnr != null && bsnr.length() >= 2 ? bsnr.substring(0, 2) : null;
            // Both statements list their columns in the same order with BSNR last, so one argument
            // list serves the INSERT and the UPDATE's WHERE clause. The result is true only when
            // exactly one row changed.
            return DalConnection.update(create
                    ? "INSERT INTO PRACTICE (STREET, STREET_NR, ZIP_CODE, CITY, AIS, KV_AREA, BSNR) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?)"
                    : "UPDATE PRACTICE SET STREET = ?, STREET_NR = ?, ZIP_CODE = ?, CITY = ?, AIS = ?, KV_AREA = ? "
                            + "WHERE BSNR = ?", practice.getStreet(), practice.getHouseNumber(), practice.getZip(),
                    practice.getCity(), practice.getAis(), kv, bsnr) == 1;
        } catch (SQLException e) {
            throw new DalException("Die Praxis " + bsnr + " konnte nicht gespeichert werden", e);
        }
    }
}
