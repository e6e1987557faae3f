/*
 * Reads and writes doctors in MEDICALPERSON and their LANRs in MEDICALPERSON_LANR, where each LANR
 * is tied to a BSNR. Reads go through DalConnection.call, so failures are logged and give null,
 * false or an empty result. Changes touching several rows run in DalConnection.inTransaction, so
 * they commit together or are rolled back together. Saving writes the DTO's LANRs under the BSNR
 * from DalPatient.bsnr() and replaces only that practice's rows. Pseudonymizing renames the doctor
 * and moves one LANR to a new value in the doctor's rows and in DOCUMENTATION, LICENCE and
 * USER_LOGIN. It then has PseudonymizationFunctions rewrite the stored XML.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.first;
import static com.cg.cgsw.addon.dal.DalConnection.list;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalPatient.bsnr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Doctors (medical persons) with their LANRs per practice; new LANRs belong to the practice of the session.
 */
public class DalDoctor {

    /**
     * Each part gets its trailing space only when it is present: "x || ' '" is NULL for a NULL x,
     * and COALESCE turns that into ''. TRIM then removes the last space. For example, TITLE 'Dr.',
     * FIRSTNAME NULL and LASTNAME 'X' give 'Dr. X'.
     */
    private static final String NAME = "TRIM(COALESCE(TITLE || ' ', '') || COALESCE(FIRSTNAME || ' ', '') "
            + "|| COALESCE(LASTNAME, ''))";

    /**
     * Maps one MEDICALPERSON row without its LANRs; find adds those with a second query.
     */
    private static DtoDoctorShow doctor(ResultSet rs) throws SQLException {
        DtoDoctorShow d = new DtoDoctorShow();
        d.setId(rs.getString("ID_MEDICALPERSON"));
        d.setGuid(rs.getString("GUID"));
        // the dispatch list asks the title whether it is empty
        d.setTitle(rs.getString("TITLE") == null ? "" : rs.getString("TITLE"));
        d.setFirstname(rs.getString("FIRSTNAME"));
        d.setLastname(rs.getString("LASTNAME"));
        d.setKvConnectUser(rs.getString("KV_CONNECT_USER"));
        return d;
    }

    /**
     * The where argument is spliced into the SQL as a column name; the only callers pass fixed
     * names. The LANRs of every practice are loaded. A non-numeric id throws inside call and so
     * gives null.
     */
    private DtoDoctorShow find(String where, Object key) {
        return call(this, null, () -> {
            DtoDoctorShow d = first("SELECT * FROM MEDICALPERSON WHERE " + where + " = ?", DalDoctor::doctor, key);
            if (d != null) {
                d.setLanrs(queryStrings("SELECT DISTINCT LANR FROM MEDICALPERSON_LANR WHERE ID_MEDICALPERSON = ? "
                        + "ORDER BY LANR", Integer.valueOf(d.getId())));
            }
            return d;
        });
    }

    public DtoDoctorShow DoctorDal_findMedicalperson(String id) {
        return find("ID_MEDICALPERSON", id);
    }

    public DtoDoctorShow DoctorDal_findMedicalpersonByGuid(String guid) {
        return find("GUID", guid);
    }

    /**
     * Returns the id of the first row matching both LANR and BSNR, or null if there is none.
     */
    public String DoctorDal_findMedicalpersonId(String lanr, String bsnr) {
        return call(this, null, () -> queryString("SELECT ID_MEDICALPERSON FROM MEDICALPERSON_LANR WHERE LANR = ? "
                + "AND BSNR = ?", lanr, bsnr));
    }

    public String[] DoctorDal_getDoctorNameList() {
        return call(this, new String[0], () -> queryStrings("SELECT " + NAME + " FROM MEDICALPERSON WHERE ACTIVE = "
                + "TRUE ORDER BY LASTNAME, FIRSTNAME").toArray(new String[0]));
    }

    /**
     * Checks all practices, not just the one of the session.
     */
    public boolean DoctorDal_isLanrSaved(String lanr) {
        return call(this, false, () -> exists("SELECT 1 FROM MEDICALPERSON_LANR WHERE LANR = ?", lanr));
    }

    public Collection<DtoDoctorList> DoctorDal_listMedicalperson() {
        return call(this, new ArrayList<>(), () -> list("SELECT ID_MEDICALPERSON, " + NAME + " FROM MEDICALPERSON "
                + "WHERE ACTIVE = TRUE ORDER BY LASTNAME, FIRSTNAME", rs -> {
                    DtoDoctorList d = new DtoDoctorList();
                    d.setId(rs.getString(1));
                    d.setName(rs.getString(2));
                    // Runs one LANR query per doctor, each on its own connection, while the outer
                    // result set is still being read.
                    d.setLanrs(String.join(", ", queryStrings("SELECT DISTINCT LANR FROM MEDICALPERSON_LANR WHERE "
                            + "ID_MEDICALPERSON = ? ORDER BY LANR", rs.getInt(1))));
                    return d;
                }));
    }

    /**
     * Creates (id and GUID are set on the DTO), deletes or changes the doctor; the DTO's LANRs replace the
     * doctor's LANRs in the practice of the session. uploadFile is not used by the data layer.
     */
    public boolean DoctorDal_updateMedicalperson(DtoDoctorShow doctor, boolean create, boolean delete,
            boolean uploadFile) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            if (create) {
                // A GUID the caller already set is kept; only a missing one is generated.
                if (doctor.getGuid() == null) {
                    doctor.setGuid(UUID.randomUUID().toString());
                }
                DalConnection.update(c, "INSERT INTO MEDICALPERSON (GUID, TITLE, FIRSTNAME, LASTNAME, KV_CONNECT_USER) "
                        + "VALUES (?, ?, ?, ?, ?)", doctor.getGuid(), doctor.getTitle(), doctor.getFirstname(),
                        doctor.getLastname(), doctor.getKvConnectUser());
                // IDENTITY_VAL_LOCAL gives the identity created by the last single-row insert on
                // this connection, so it must run on c right after the insert.
                doctor.setId(list(c, "VALUES IDENTITY_VAL_LOCAL()", rs -> rs.getString(1)).get(0));
            }
            // Without create, the DTO must carry a numeric id; a null or non-numeric id throws,
            // the transaction rolls back and call returns false.
            Integer id = Integer.valueOf(doctor.getId());
            if (delete) {
                // Removes the doctor's LANR rows of every practice, then the doctor. True only if
                // the doctor row existed.
                DalConnection.update(c, "DELETE FROM MEDICALPERSON_LANR WHERE ID_MEDICALPERSON = ?", id);
                return DalConnection.update(c, "DELETE FROM MEDICALPERSON WHERE ID_MEDICALPERSON = ?", id) == 1;
            }
            // A change must hit exactly one row. Returning false commits the transaction, but
            // nothing has been written on this path before it.
            if (!create && DalConnection.update(c, "UPDATE MEDICALPERSON SET TITLE = ?, FIRSTNAME = ?, LASTNAME = ?, "
                    + "KV_CONNECT_USER = ? WHERE ID_MEDICALPERSON = ?", doctor.getTitle(), doctor.getFirstname(),
                    doctor.getLastname(), doctor.getKvConnectUser(), id) != 1) {
                return false;
            }
            writeLanrs(c, id, bsnr(), doctor);
            return true;
        }));
    }

    private static void writeLanrs(Connection c, Integer id, String bsnr, DtoDoctorShow doctor) throws SQLException {
        // Only rows of this practice are replaced; the doctor's LANRs in other practices stay.
        DalConnection.update(c, "DELETE FROM MEDICALPERSON_LANR WHERE ID_MEDICALPERSON = ? AND BSNR = ?", id, bsnr);
        // The LinkedHashSet drops repeated LANRs and keeps their first order, so each LANR and
        // BSNR pair is inserted once. A null list throws and rolls back.
        for (String lanr : new LinkedHashSet<>(doctor.getLanrs())) {
            DalConnection.update(c, "INSERT INTO MEDICALPERSON_LANR (ID_MEDICALPERSON, LANR, BSNR) VALUES (?, ?, ?)",
                    id, lanr, bsnr);
        }
    }

    /**
     * Writes name and title; lanrNew replaces lanrOld in the practice, its documentations and licence; the stored XML
     * of those documentations is written anew.
     */
    public boolean DoctorDal_pseudonymizeDoctor(DtoDoctorShow doctor, String bsnr, String lanrOld, String lanrNew) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            Integer id = Integer.valueOf(doctor.getId());
            // Both updates must hit exactly one row. Otherwise the DalException rolls back
            // everything and call logs it and returns false.
            if (DalConnection.update(c, "UPDATE MEDICALPERSON SET TITLE = ?, FIRSTNAME = ?, LASTNAME = ? WHERE "
                    + "ID_MEDICALPERSON = ?", doctor.getTitle(), doctor.getFirstname(), doctor.getLastname(), id) != 1
                    || DalConnection.update(c, "UPDATE MEDICALPERSON_LANR SET LANR = ? WHERE ID_MEDICALPERSON = ? AND "
                            + "LANR = ? AND BSNR = ?", lanrNew, id, lanrOld, bsnr) != 1) {
                throw new DalException("Doctor " + lanrOld + " not found in practice " + bsnr);
            }
            // Every row of these tables with the old LANR in this practice moves to the new one;
            // zero rows is allowed.
            for (String table : new String[] {"DOCUMENTATION", "LICENCE", "USER_LOGIN"}) {
                DalConnection.update(c, "UPDATE " + table + " SET LANR = ? WHERE LANR = ? AND BSNR = ?", lanrNew,
                        lanrOld, bsnr);
            }
            // Thanks to &&, the XML is rewritten only after the transaction has committed. If the
            // rewrite fails, false comes back while the database changes stay committed.
            return true;
        }) && PseudonymizationFunctions.rewriteXml("d.LANR = ? AND d.BSNR = ?", lanrNew, bsnr));
    }
}
