/*
 * Reads and writes patient rows, their contacts, and the AIS id and insurance histories that are
 * keyed by PAT_UUID, usually limited to the session's practice through bsnr(). Static helpers turn
 * a DTO into a parameter array in COLUMNS order and turn ResultSet rows back into DTOs; the public
 * methods build SQL around these helpers and run it through DalConnection. Writes that touch
 * several tables (save, delete, join) run their statements on the connection c that
 * DalConnection.inTransaction hands out, and the helpers that take c use that same connection.
 * PatientDal_updatePatient is the central write path: it validates before the transaction, then
 * writes the row, contacts and histories inside it; getPatientFromUUID and joinToNewPatient reuse
 * it.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.first;
import static com.cg.cgsw.addon.dal.DalConnection.list;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalDocumentation.german;

import com.cg.cgsw.dmp.objectcollection.dto.DtoInsuranceHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientAfterJoin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientForSearch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSerialLetter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.Patient;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Patients of the practices: one row per patient and practice (BSNR); PAT_UUID names the person across
 * practices. Searches and lists cover the practice of the session.
 */
public class DalPatient {

    /** The columns a patient DTO writes, in the order of {@link #values}. */
    static final String COLUMNS = "PATIENT_ID_AIS, PATIENT_AIS_GUID, TITLE, FIRSTNAME, LASTNAME, ADDITIONALNAME, "
            + "HEADWORD, BIRTHDAY, GENDER, COUNTRY, RECORDTYP, CARDNR, WOP, IK, VKNR, INSURANCENR, INSURANCESTATE, "
            + "INSURANCEKIND, INSURANCEBEGIN, INSURANCETYPE, CUSTOMPERSONGROUP";
    /**
     * Each comma becomes " = ?," and the last column gets " = ?", so "PATIENT_ID_AIS,
     * PATIENT_AIS_GUID" would become "PATIENT_ID_AIS = ?, PATIENT_AIS_GUID = ?"; all 21 COLUMNS
     * turn into 21 SET placeholders.
     */
    static final String SET_COLUMNS = COLUMNS.replace(",", " = ?,") + " = ?";
    /**
     * Twelve columns; writeContacts appends ID_PATIENT, giving 13 placeholders that match the 13
     * entries of contactValues.
     */
    static final String CONTACT_COLUMNS = "STREET, STREETNR, RESIDENCE, ZIPCODE, COUNTRYCODE, ADRESSLINE, PHONE, "
            + "EMAIL, POSTBOXZIPCODE, POSTBOXZIPNUMBER, POSTBOXRESIDENCE, POSTBOXCOUNTRYCODE";
    /**
     * A NULL INVALID counts as active: "INVALID <> 'INVALID'" alone is unknown for NULL in SQL, so
     * without the IS NULL test those patients would drop out.
     */
    private static final String ACTIVE = "(INVALID IS NULL OR INVALID <> 'INVALID')";
    /**
     * Takes four parameters in the order given by searchParams: practice, pattern, pattern, exact
     * text; the parentheses make the BSNR filter apply to all three alternatives, and UPPER on the
     * column side pairs with the upper-cased pattern.
     */
    private static final String SEARCH = "BSNR = ? AND (UPPER(LASTNAME || ', ' || FIRSTNAME) LIKE ? "
            + "OR UPPER(FIRSTNAME || ' ' || LASTNAME) LIKE ? OR PATIENT_ID_AIS = ?) ORDER BY LASTNAME, FIRSTNAME";

    /** The practice of the session ("" if none is set). */
    static String bsnr() {
        // Without a session practice, queries compare BSNR with "" instead of binding null.
        String bsnr = DtoStartParameter.getSessionBSNR();
        return bsnr == null ? "" : bsnr;
    }

    /** A date given as yyyy-MM-dd or dd.MM.yyyy; null if empty. */
    static Date date(String text) {
        // Blank input yields null, so the column is stored as NULL rather than failing in
        // Date.valueOf.
        if (text == null || text.isBlank()) {
            return null;
        }
        String s = text.trim();
        // German form DD.MM.YYYY is rebuilt as YYYY-MM-DD from characters 6 to 9, 3 to 4 and 0 to
        // 1.
        if (s.matches("\\d{2}\\.\\d{2}\\.\\d{4}")) {
            s = s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2);
        }
        // Any remaining text not in yyyy-mm-dd form makes Date.valueOf throw
        // IllegalArgumentException, which the name search turns into a DalException.
        return Date.valueOf(s);
    }

    /**
     * The 21 DTO values come in COLUMNS order, followed by the extra values: values(p, id) gives
     * 22 parameters for the UPDATE (21 SET values plus WHERE ID_PATIENT), and values(p, id, uuid,
     * bsnr) gives 24 for the INSERT.
     */
    static Object[] values(DtoPatientShow p, Object... more) {
        Object[] v = {p.getPatientAisId(), p.getPatientAisGuid(), p.getTitle(), p.getFirstname(), p.getLastname(),
            p.getAdditionalname(), p.getHeadword(), date(p.getBirthday()), p.getGender(), p.getCountry(),
            p.getRecordtyp(), p.getCardnr(), p.getWop(), p.getIk(), p.getVknr(), p.getInsurancenr(),
            p.getInsurancestate(), p.getInsurancekind(), date(p.getInsurancebegin()), p.getInsurancetype(),
            p.getCustompersongroup()};
        // Appends the extras after the fixed part so their positions line up with the placeholders
        // that follow COLUMNS in the SQL.
        Object[] all = new Object[v.length + more.length];
        System.arraycopy(v, 0, all, 0, v.length);
        System.arraycopy(more, 0, all, v.length, more.length);
        return all;
    }

    /**
     * Columns are read by name, so the query must select all of them (the callers use SELECT *);
     * contacts are not loaded here, so PatientDal_addContactDataToPatient has to fill them in.
     */
    static DtoPatientShow patient(ResultSet rs) throws SQLException {
        DtoPatientShow p = new DtoPatientShow();
        p.setPatientId(rs.getString("ID_PATIENT"));
        String uuid = rs.getString("PAT_UUID");
        // A non-null PAT_UUID must be valid UUID text, or UUID.fromString throws.
        p.setPatUuid(uuid == null ? null : UUID.fromString(uuid));
        p.setPatientAisId(rs.getString("PATIENT_ID_AIS"));
        p.setPatientAisGuid(rs.getString("PATIENT_AIS_GUID"));
        p.setTitle(rs.getString("TITLE"));
        p.setFirstname(rs.getString("FIRSTNAME"));
        p.setLastname(rs.getString("LASTNAME"));
        p.setAdditionalname(rs.getString("ADDITIONALNAME"));
        p.setHeadword(rs.getString("HEADWORD"));
        p.setBirthday(rs.getString("BIRTHDAY"));
        p.setGender(rs.getString("GENDER"));
        p.setCountry(rs.getString("COUNTRY"));
        // getInt turns a NULL RECORDTYP into 0.
        p.setRecordtyp(rs.getInt("RECORDTYP"));
        p.setCardnr(rs.getString("CARDNR"));
        p.setWop(rs.getString("WOP"));
        p.setIk(rs.getString("IK"));
        p.setVknr(rs.getString("VKNR"));
        p.setInsurancenr(rs.getString("INSURANCENR"));
        p.setInsurancestate(rs.getString("INSURANCESTATE"));
        p.setInsurancekind(rs.getString("INSURANCEKIND"));
        // Only the insurance begin passes through german(); BIRTHDAY stays as the driver's string.
        p.setInsurancebegin(german(rs.getString("INSURANCEBEGIN")));
        p.setInsurancetype(rs.getString("INSURANCETYPE"));
        p.setCustompersongroup(rs.getString("CUSTOMPERSONGROUP"));
        return p;
    }

    /**
     * The order follows CONTACT_COLUMNS, and patientId comes last for the ID_PATIENT column the
     * insert appends.
     */
    static Object[] contactValues(DtoPatientShow.Contact k, String patientId) {
        return new Object[] {k.getStreet(), k.getStreetnr(), k.getResidence(), k.getZipcode(), k.getCountrycode(),
            k.getAdressline(), k.getPhone(), k.getEmail(), k.getPostboxzipcode(), k.getPostboxzipnumber(),
            k.getPostboxresidence(), k.getPostboxcountrycode(), patientId};
    }

    /**
     * Reads the same twelve columns back by name; the contact id and patient id are not kept.
     */
    static DtoPatientShow.Contact contact(ResultSet rs) throws SQLException {
        DtoPatientShow.Contact k = new DtoPatientShow.Contact();
        k.setStreet(rs.getString("STREET"));
        k.setStreetnr(rs.getString("STREETNR"));
        k.setResidence(rs.getString("RESIDENCE"));
        k.setZipcode(rs.getString("ZIPCODE"));
        k.setCountrycode(rs.getString("COUNTRYCODE"));
        k.setAdressline(rs.getString("ADRESSLINE"));
        k.setPhone(rs.getString("PHONE"));
        k.setEmail(rs.getString("EMAIL"));
        k.setPostboxzipcode(rs.getString("POSTBOXZIPCODE"));
        k.setPostboxzipnumber(rs.getString("POSTBOXZIPNUMBER"));
        k.setPostboxresidence(rs.getString("POSTBOXRESIDENCE"));
        k.setPostboxcountrycode(rs.getString("POSTBOXCOUNTRYCODE"));
        return k;
    }

    /** Replaces the stored contacts of the patient by the given ones. */
    static void writeContacts(Connection c, String patientId, DtoPatientShow.Contact[] contacts) throws SQLException {
        // All old contacts are deleted first, so an empty array would leave the patient without
        // contacts; updatePatient calls this only for a non-empty array.
        DalConnection.update(c, "DELETE FROM PATIENT_CONTACT WHERE ID_PATIENT = ?", patientId);
        for (DtoPatientShow.Contact k : contacts) {
            DalConnection.update(c, "INSERT INTO PATIENT_CONTACT (" + CONTACT_COLUMNS + ", ID_PATIENT) VALUES (?"
                    + ", ?".repeat(12) + ")", contactValues(k, patientId));
        }
    }

    /**
     * Fills only the five fields the search lists show, from the same SELECT * rows.
     */
    private static DtoPatientForSearch searchRow(ResultSet rs) throws SQLException {
        DtoPatientForSearch s = new DtoPatientForSearch();
        s.setPatientId(rs.getString("ID_PATIENT"));
        s.setPatientAisId(rs.getString("PATIENT_ID_AIS"));
        s.setLastname(rs.getString("LASTNAME"));
        s.setFirstname(rs.getString("FIRSTNAME"));
        s.setBirthday(rs.getString("BIRTHDAY"));
        return s;
    }

    private static Object[] searchParams(String search) {
        // A null search counts as "", giving the pattern "%%", which matches every patient of the
        // practice whose concatenated name is not NULL.
        String text = search == null ? "" : search.trim();
        // For example, " mü " gives text "mü" and pattern "%MÜ%"; the trimmed text is compared
        // unchanged with PATIENT_ID_AIS.
        String like = "%" + text.toUpperCase() + "%";
        return new Object[] {bsnr(), like, like, text};
    }

    public DtoPatientShow PatientDal_findPatient(String patientId, boolean isAis) {
        // With isAis the id is an AIS id looked up within the session practice; otherwise it is
        // the internal ID_PATIENT, looked up across all practices.
        return call(this, null, () -> isAis
                ? first("SELECT * FROM PATIENT WHERE PATIENT_ID_AIS = ? AND BSNR = ?", DalPatient::patient,
                        patientId, bsnr())
                : first("SELECT * FROM PATIENT WHERE ID_PATIENT = ?", DalPatient::patient, patientId));
    }

    /** The patient of the practice with these names and birthday; IK and insurance number count if given. */
    public DtoPatientShow PatientDal_findPatient(String lastname, String firstname, String birthday, String ik,
            String insurancekey) throws DalException {
        // Names and birthday must match exactly and case-sensitively; IK and insurance number are
        // filtered in Java, and a null or empty filter accepts any value.
        try {
            for (DtoPatientShow p : list("SELECT * FROM PATIENT WHERE BSNR = ? AND LASTNAME = ? AND FIRSTNAME = ? "
                    + "AND BIRTHDAY = ?", DalPatient::patient, bsnr(), lastname, firstname, date(birthday))) {
                // For example, with ik "" and insurancekey "123", the first row whose INSURANCENR
                // equals "123" is returned, whatever its IK.
                if ((ik == null || ik.isEmpty() || ik.equals(p.getIk()))
                        && (insurancekey == null || insurancekey.isEmpty()
                                || insurancekey.equals(p.getInsurancenr()))) {
                    // The query has no ORDER BY, so when several rows qualify, which one is
                    // returned is not fixed.
                    return p;
                }
            }
            return null;
        } catch (SQLException | IllegalArgumentException e) {
            throw new DalException("Patient could not be searched", e);
        }
    }

    public String PatientDal_getNewPatientId() {
        // Each call uses up one value of SEQ_PATIENT_ID, even if the id is never saved.
        return call(this, null, () -> queryString("VALUES NEXT VALUE FOR SEQ_PATIENT_ID"));
    }

    /** The patient of the session's practice; a patient of another practice is copied into it first. */
    public DtoPatientShow PatientDal_getPatientFromUUID(String patientUUID) {
        return call(this, null, () -> {
            // The person's row in the session practice wins, so no copy is made when one exists.
            DtoPatientShow p = PatientDal_getPatientFromUUIDAndBsnr(patientUUID, bsnr());
            if (p != null) {
                return p;
            }
            // Any row with this UUID may serve as the template, for example one from another
            // practice.
            p = first("SELECT * FROM PATIENT WHERE PAT_UUID = ?", DalPatient::patient, patientUUID);
            if (p == null) {
                return null;
            }
            // Contacts must be read before the id is replaced, because they are looked up by the
            // old ID_PATIENT.
            PatientDal_addContactDataToPatient(p);
            // A fresh id makes the save below insert a second row for the session practice, while
            // the unchanged PAT_UUID keeps both rows linked to the same person.
            p.setPatientId(PatientDal_getNewPatientId());
            // ignoreDuplicate skips the name and birthday check, but the copied AIS id must still
            // be unused in the session practice.
            return PatientDal_updatePatient(p, true, true, false) ? p : null;
        });
    }

    public DtoPatientShow PatientDal_getPatientFromUUIDAndBsnr(String patientUUID, String bsnr) {
        return call(this, null, () -> first("SELECT * FROM PATIENT WHERE PAT_UUID = ? AND BSNR = ?",
                DalPatient::patient, patientUUID, bsnr));
    }

    /** UUIDs of all patients that ever had this (internal) AIS id in the practice. */
    public String[] PatientDal_getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis,
            String bsnr) {
        // INTERNAL selects between the AIS ids (false) and the AIS GUIDs (true) that addAisHistory
        // records.
        return call(this, new String[0], () -> queryStrings("SELECT DISTINCT PAT_UUID FROM PATIENT_AIS_ID_HISTORY "
                + "WHERE PATIENT_ID_AIS = ? AND BSNR = ? AND INTERNAL = ?", patientIdAis, bsnr,
                useInternalPatientIdAis).toArray(new String[0]));
    }

    public boolean PatientDal_isNewAISId(String aisId) {
        // True when no row of the session practice has this id; unlike the check in updatePatient,
        // the patient's own row is not excluded.
        return call(this, false, () -> !exists("SELECT 1 FROM PATIENT WHERE PATIENT_ID_AIS = ? AND BSNR = ?", aisId,
                bsnr()));
    }

    /** The lowest number from 100 on that no patient of the practice has as AIS id. */
    public String PatientDal_suggestNewAisPatientId() {
        return call(this, null, () -> {
            // Ids are compared as text, so a stored "0100" does not block 100, and non-numeric ids
            // never block anything.
            Set<String> used = new HashSet<>(queryStrings("SELECT PATIENT_ID_AIS FROM PATIENT WHERE BSNR = ?",
                    bsnr()));
            int id = 100;
            // For example, with "100", "101" and "103" in use, 100 and 101 are skipped and "102"
            // is returned.
            while (used.contains(String.valueOf(id))) {
                id++;
            }
            return String.valueOf(id);
        });
    }

    public boolean PatientDal_addContactDataToPatient(DtoPatientShow dtoPatientShow) {
        return call(this, false, () -> {
            // Sorting by ID_CONTACT puts the lowest id at index 0, the same contact that
            // searchPatientMakeComplete and printSerialLetter pick through MIN(ID_CONTACT).
            dtoPatientShow.setContacts(list("SELECT * FROM PATIENT_CONTACT WHERE ID_PATIENT = ? ORDER BY ID_CONTACT",
                    DalPatient::contact, dtoPatientShow.getPatientId()).toArray(new DtoPatientShow.Contact[0]));
            return true;
        });
    }

    public boolean PatientDal_updatePatient(DtoPatientShow patient, boolean create, boolean delete)
            throws DalException {
        // This overload always runs the duplicate name check (ignoreDuplicate false).
        return PatientDal_updatePatient(patient, false, create, delete);
    }

    /**
     * Creates, changes or deletes the patient. Its AIS id must be unused by other patients of the practice; a new
     * patient, unless ignoreDuplicate, must not exist with the same names and birthday. Contacts are written only
     * if the DTO has some; AIS ids and insurance changes go to their histories.
     */
    public boolean PatientDal_updatePatient(DtoPatientShow patient, boolean ignoreDuplicate, boolean create,
            boolean delete) throws DalException {
        if (delete) {
            // Deletion skips every check below and has its own rules.
            return PatientDal_deletePatient(patient.getPatientId());
        }
        String bsnr = bsnr();
        try {
            String aisId = patient.getPatientAisId();
            // On create, "" is bound as the excluded id, so every row of the practice counts; on
            // update the patient's own row is excluded. For example, patient 7 may keep AIS id
            // "120" unless another row of the practice has it.
            if (aisId != null && !aisId.isEmpty() && exists("SELECT 1 FROM PATIENT WHERE PATIENT_ID_AIS = ? AND "
                    + "BSNR = ? AND ID_PATIENT <> ?", aisId, bsnr, create ? "" : patient.getPatientId())) {
                throw new DalException("Die AIS-Patientennummer " + aisId + " ist bereits vergeben");
            }
            if (create) {
                // Looks up with null IK and insurance number, so any patient of the practice with
                // the same names and birthday blocks the insert; a malformed birthday raises
                // DalException here.
                if (!ignoreDuplicate && PatientDal_findPatient(patient.getLastname(), patient.getFirstname(),
                        patient.getBirthday(), null, null) != null) {
                    throw new DalException("Der Patient ist bereits vorhanden");
                }
                // Id and UUID are written into the DTO before the transaction, so the caller sees
                // them even if the write then fails.
                if (patient.getPatientId() == null || patient.getPatientId().isEmpty()) {
                    patient.setPatientId(PatientDal_getNewPatientId());
                }
                if (patient.getPatUuid() == null) {
                    patient.setPatUuid(UUID.randomUUID());
                }
            }
            return DalConnection.inTransaction(c -> {
                // The INSERT has 24 placeholders: 21 COLUMNS plus ID_PATIENT, PAT_UUID and BSNR.
                // The UPDATE leaves PAT_UUID and BSNR unchanged, and the database supplies the
                // timestamps.
                String sql = create ? "INSERT INTO PATIENT (" + COLUMNS + ", ID_PATIENT, PAT_UUID, BSNR, CREATED, "
                        + "CHANGED) VALUES (?" + ", ?".repeat(23) + ", CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)"
                        : "UPDATE PATIENT SET " + SET_COLUMNS + ", CHANGED = CURRENT_TIMESTAMP WHERE ID_PATIENT = ?";
                Object[] params = create ? values(patient, patient.getPatientId(), patient.getPatUuid().toString(),
                        bsnr) : values(patient, patient.getPatientId());
                // When no row is changed, for example on an update with an unknown id, nothing
                // else is written.
                if (DalConnection.update(c, sql, params) != 1) {
                    return false;
                }
                // UUID and BSNR are read back from the stored row because an update DTO may not
                // carry them; get(0) exists because exactly one row was just written.
                String[] row = uuidAndBsnr(c, patient.getPatientId()).get(0);
                // The contacts array must not be null; an empty array leaves the stored contacts
                // untouched.
                if (patient.getContacts().length > 0) {
                    writeContacts(c, patient.getPatientId(), patient.getContacts());
                }
                // The AIS id goes into the history with INTERNAL false and the AIS GUID with
                // INTERNAL true, both for the row's own practice.
                addAisHistory(c, row[0], row[1], patient.getPatientAisId(), false);
                addAisHistory(c, row[0], row[1], patient.getPatientAisGuid(), true);
                // The insurance history is keyed by the person's UUID alone and is shared across
                // practices.
                addInsuranceHistory(c, row[0], patient);
                return true;
            });
        } catch (DalException e) {
            // DalExceptions pass through unchanged so their German messages reach the caller;
            // every other failure is wrapped.
            throw e;
        } catch (Exception e) {
            throw new DalException("Patient could not be saved", e);
        }
    }

    private static List<String[]> uuidAndBsnr(Connection c, String patientId) throws SQLException {
        // Returns an empty list for an unknown id, which deletePatient checks.
        return list(c, "SELECT PAT_UUID, BSNR FROM PATIENT WHERE ID_PATIENT = ?",
                rs -> new String[] {rs.getString(1), rs.getString(2)}, patientId);
    }

    private static void addAisHistory(Connection c, String uuid, String bsnr, String aisId, boolean internal)
            throws SQLException {
        // An entry is added only if it is missing for this UUID, practice, id and kind, so
        // repeated saves add nothing, while earlier ids remain as history.
        if (aisId != null && !aisId.isEmpty() && list(c, "SELECT 1 FROM PATIENT_AIS_ID_HISTORY WHERE PAT_UUID = ? "
                + "AND BSNR = ? AND PATIENT_ID_AIS = ? AND INTERNAL = ?", rs -> 1, uuid, bsnr, aisId, internal)
                .isEmpty()) {
            DalConnection.update(c, "INSERT INTO PATIENT_AIS_ID_HISTORY (PAT_UUID, BSNR, PATIENT_ID_AIS, INTERNAL, "
                    + "CREATED) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", uuid, bsnr, aisId, internal);
        }
    }

    /** Closes the open entry and opens a new one when IK, insurance number or kind changed. */
    private static void addInsuranceHistory(Connection c, String uuid, DtoPatientShow p) throws SQLException {
        // Without an IK, the history is left as it is.
        if (p.getIk() == null || p.getIk().isEmpty()) {
            return;
        }
        // Open entries are read as keys of the form IK|NR|KIND with NULLs as "", the same form as
        // the DTO key below; for example, IK "101", no number and kind "1" give "101||1".
        List<String> open = list(c, "SELECT COALESCE(IK, '') || '|' || COALESCE(INSURANCENR, '') || '|' || "
                + "COALESCE(INSURANCEKIND, '') FROM INSURANCE_HISTORY WHERE PAT_UUID = ? AND VALID_UNTIL IS NULL",
                rs -> rs.getString(1), uuid);
        String now = p.getIk() + "|" + (p.getInsurancenr() == null ? "" : p.getInsurancenr()) + "|"
                + (p.getInsurancekind() == null ? "" : p.getInsurancekind());
        // An unchanged insurance leaves the history alone, so saving without changes adds nothing.
        if (open.contains(now)) {
            return;
        }
        // Every open entry of the person is closed before the new one opens; two changes on one
        // day leave a closed entry whose VALID_FROM equals its VALID_UNTIL.
        DalConnection.update(c, "UPDATE INSURANCE_HISTORY SET VALID_UNTIL = CURRENT_DATE WHERE PAT_UUID = ? "
                + "AND VALID_UNTIL IS NULL", uuid);
        // INSURANCE_NAME is copied from INSURANCE by IK at this moment and stays NULL for an
        // unknown IK.
        DalConnection.update(c, "INSERT INTO INSURANCE_HISTORY (PAT_UUID, IK, VKNR, INSURANCE_NAME, INSURANCENR, "
                + "INSURANCEKIND, VALID_FROM, CREATED) VALUES (?, ?, ?, (SELECT NAME FROM INSURANCE WHERE IK = ?), ?, "
                + "?, CURRENT_DATE, CURRENT_TIMESTAMP)", uuid, p.getIk(), p.getVknr(), p.getIk(), p.getInsurancenr(),
                p.getInsurancekind());
    }

    /** Deletes the patient with contacts and enrolments; false if unknown or documented. */
    public boolean PatientDal_deletePatient(String patid) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // Any documentation blocks the deletion before anything is deleted.
            if (!list(c, "SELECT 1 FROM DOCUMENTATION WHERE ID_PATIENT = ?", rs -> 1, patid).isEmpty()) {
                return false;
            }
            // UUID and BSNR are fetched before the patient row goes, because the history cleanup
            // below needs them.
            List<String[]> row = uuidAndBsnr(c, patid);
            DalConnection.update(c, "DELETE FROM PATIENT_CONTACT WHERE ID_PATIENT = ?", patid);
            DalConnection.update(c, "DELETE FROM ENROLLED_MODULE WHERE ID_PATIENT = ?", patid);
            // Contacts and enrolments are deleted first, so no dependent rows of the patient
            // remain once the patient row goes.
            if (row.isEmpty() || DalConnection.update(c, "DELETE FROM PATIENT WHERE ID_PATIENT = ?", patid) != 1) {
                return false;
            }
            String uuid = row.get(0)[0];
            // Only this practice's AIS history goes; other practices' rows for the same person
            // keep theirs.
            DalConnection.update(c, "DELETE FROM PATIENT_AIS_ID_HISTORY WHERE PAT_UUID = ? AND BSNR = ?", uuid,
                    row.get(0)[1]);
            // This must run after the patient row is deleted: the insurance history is removed
            // only when no practice has a row with this UUID any more.
            DalConnection.update(c, "DELETE FROM INSURANCE_HISTORY WHERE PAT_UUID = ? AND NOT EXISTS "
                    + "(SELECT 1 FROM PATIENT WHERE PAT_UUID = ?)", uuid, uuid);
            return true;
        }));
    }

    /** Active (true) or inactive patients of the practice. */
    public DtoPatientInactive[] PatientDal_allPatientList(boolean active) {
        // Inactive means INVALID is exactly 'INVALID'; NULL and every other value count as active,
        // through ACTIVE.
        return call(this, new DtoPatientInactive[0], () -> list("SELECT * FROM PATIENT WHERE BSNR = ? AND "
                + (active ? ACTIVE : "INVALID = 'INVALID'") + " ORDER BY LASTNAME, FIRSTNAME", rs -> {
                    DtoPatientInactive p = new DtoPatientInactive();
                    p.setPatientId(rs.getString("ID_PATIENT"));
                    p.setPatientAisId(rs.getString("PATIENT_ID_AIS"));
                    p.setLastname(rs.getString("LASTNAME"));
                    p.setFirstname(rs.getString("FIRSTNAME"));
                    p.setBirthday(rs.getString("BIRTHDAY"));
                    p.setReason(rs.getString("INVALID_REASON"));
                    return p;
                }, bsnr()).toArray(new DtoPatientInactive[0]));
    }

    public boolean PatientDal_togglePatientValidity(String id, EInvalid validState, String reason) {
        // Only EInvalid.INVALID stores its name; any other state, including null, sets INVALID to
        // NULL, which ACTIVE treats as active. The reason is stored as given in both cases.
        return call(this, false, () -> DalConnection.update("UPDATE PATIENT SET INVALID = ?, INVALID_REASON = ?, "
                + "CHANGED = CURRENT_TIMESTAMP WHERE ID_PATIENT = ?", validState == EInvalid.INVALID
                        ? validState.name() : null, reason, id) == 1);
    }

    /** Patients whose name ("Name, Vorname" or "Vorname Name") contains the text or whose AIS id it is. */
    public DtoPatientForSearch[] PatientDal_searchPatient(String search) {
        return call(this, new DtoPatientForSearch[0], () -> list("SELECT * FROM PATIENT WHERE " + SEARCH,
                DalPatient::searchRow, searchParams(search)).toArray(new DtoPatientForSearch[0]));
    }

    public DtoPatientForSearch[] PatientDal_searchPatientByPatId(String search) {
        // Exact match on either the AIS id or the internal id, limited to the session practice.
        return call(this, new DtoPatientForSearch[0], () -> list("SELECT * FROM PATIENT WHERE BSNR = ? AND "
                + "(PATIENT_ID_AIS = ? OR ID_PATIENT = ?)", DalPatient::searchRow, bsnr(), search, search)
                .toArray(new DtoPatientForSearch[0]));
    }

    /** Adds gender, insurance and address of the first contact to a search row. */
    public void PatientDal_searchPatientMakeComplete(DtoPatientForSearch dtoPatientSearch) {
        // The address is "street nr, zip city" from the lowest ID_CONTACT, with each half trimmed;
        // for example, street "Weg", nr "3", no zip and residence "Ort" give "Weg 3, Ort". The DTO
        // is filled in place.
        call(this, null, () -> first("SELECT p.GENDER, p.IK, p.INSURANCENR, i.NAME, TRIM(COALESCE(c.STREET, '') "
                + "|| ' ' || COALESCE(c.STREETNR, '')) || ', ' || TRIM(COALESCE(c.ZIPCODE, '') || ' ' || "
                + "COALESCE(c.RESIDENCE, '')) FROM PATIENT p LEFT JOIN INSURANCE i ON i.IK = p.IK LEFT JOIN "
                + "PATIENT_CONTACT c ON c.ID_CONTACT = (SELECT MIN(ID_CONTACT) FROM PATIENT_CONTACT WHERE "
                + "ID_PATIENT = p.ID_PATIENT) WHERE p.ID_PATIENT = ?", rs -> {
                    dtoPatientSearch.setGender(rs.getString(1));
                    dtoPatientSearch.setIk(rs.getString(2));
                    dtoPatientSearch.setInsurancenr(rs.getString(3));
                    dtoPatientSearch.setInsuranceName(rs.getString(4));
                    // Without any contact both halves are empty and the result is exactly ", ",
                    // which becomes null.
                    dtoPatientSearch.setAddress(", ".equals(rs.getString(5)) ? null : rs.getString(5));
                    return dtoPatientSearch;
                }, dtoPatientSearch.getPatientId()));
    }

    public DtoPatientShow[] PatientDal_searchPatientJoin(String search) {
        // Uses the same filter as PatientDal_searchPatient but returns full rows, without
        // contacts.
        return call(this, new DtoPatientShow[0], () -> list("SELECT * FROM PATIENT WHERE " + SEARCH,
                DalPatient::patient, searchParams(search)).toArray(new DtoPatientShow[0]));
    }

    /** Active patients of the practice with a module whose recall date is due on the date, not documented since. */
    public DtoPatientForSearch[] PatientDal_searchRecall(String recallDate) {
        // A patient qualifies if some module has a recall date on or before the given date and no
        // documentation with a strictly later date exists for that module; a documentation on the
        // same day does not count as later.
        return call(this, new DtoPatientForSearch[0], () -> list("SELECT * FROM PATIENT p WHERE p.BSNR = ? AND "
                + ACTIVE + " AND EXISTS (SELECT 1 FROM DOCUMENTATION d JOIN DOCUMENTATION_MODULE m ON "
                + "m.ID_DOCUMENTATION = d.ID_DOCUMENTATION WHERE d.ID_PATIENT = p.ID_PATIENT AND m.RECALL_DATE <= ? "
                + "AND NOT EXISTS (SELECT 1 FROM DOCUMENTATION d2 JOIN DOCUMENTATION_MODULE m2 ON m2.ID_DOCUMENTATION "
                + "= d2.ID_DOCUMENTATION WHERE d2.ID_PATIENT = p.ID_PATIENT AND m2.DMP_MODULE = m.DMP_MODULE AND "
                + "d2.DOCUMENTATION_DATE > d.DOCUMENTATION_DATE)) ORDER BY p.LASTNAME, p.FIRSTNAME",
                DalPatient::searchRow, bsnr(), date(recallDate)).toArray(new DtoPatientForSearch[0]));
    }

    /** Patients of the practice with the same names and birthday, or the same insurance number and birthday. */
    public List<DtoPatientShow> PatientDal_searchViaSecondSearchCriteria(Patient patientFromBdt) {
        // The birthday must always match; names are compared case-insensitively. A NULL insurance
        // number never matches through =.
        return call(this, new ArrayList<>(), () -> list("SELECT * FROM PATIENT WHERE BSNR = ? AND BIRTHDAY = ? AND "
                + "((UPPER(LASTNAME) = UPPER(?) AND UPPER(FIRSTNAME) = UPPER(?)) OR INSURANCENR = ?)",
                DalPatient::patient, bsnr(), date(patientFromBdt.getBirthday()), patientFromBdt.getLastname(),
                patientFromBdt.getFirstname(), patientFromBdt.getInsuranceNumber()));
    }

    /** Moves documentations, enrolments and histories of patient id1 to patient id2 and deletes id1. */
    public DtoPatientAfterJoin PatientDal_joinToExistingPatient(String id1, String id2) throws DalException {
        try {
            return DalConnection.inTransaction(c -> {
                // Joining a patient to itself returns only one row and fails below with the
                // not-found message.
                List<String[]> rows = list(c, "SELECT ID_PATIENT, PAT_UUID FROM PATIENT WHERE ID_PATIENT IN (?, ?)",
                        rs -> new String[] {rs.getString(1), rs.getString(2)}, id1, id2);
                if (rows.size() != 2) {
                    throw new DalException("Die Patienten " + id1 + " und " + id2 + " wurden nicht gefunden");
                }
                // Rows come back in no fixed order, so each UUID is picked by its id: from belongs
                // to id1, to belongs to id2.
                String from = rows.get(rows.get(0)[0].equals(id1) ? 0 : 1)[1];
                String to = rows.get(rows.get(0)[0].equals(id2) ? 0 : 1)[1];
                DtoPatientAfterJoin join = new DtoPatientAfterJoin();
                join.setPatientId(id2);
                join.setPatUuid(UUID.fromString(to));
                // Documentations take both the target id and its UUID; their count is reported in
                // the result.
                join.setMovedDocumentations(DalConnection.update(c, "UPDATE DOCUMENTATION SET ID_PATIENT = ?, "
                        + "PAT_UUID = ? WHERE ID_PATIENT = ?", id2, to, id1));
                // Enrolments move only for modules the target lacks; the rest are deleted with id1
                // below.
                DalConnection.update(c, "UPDATE ENROLLED_MODULE SET ID_PATIENT = ? WHERE ID_PATIENT = ? AND NOT EXISTS "
                        + "(SELECT 1 FROM ENROLLED_MODULE e WHERE e.ID_PATIENT = ? AND e.DMP_MODULE = "
                        + "ENROLLED_MODULE.DMP_MODULE)", id2, id1, id2);
                // When both rows share one UUID, the histories and health pass already belong to
                // the target person.
                if (!from.equals(to)) {
                    // AIS history entries move unless the target already has the same one; the
                    // duplicates left behind are deleted next.
                    DalConnection.update(c, "UPDATE PATIENT_AIS_ID_HISTORY SET PAT_UUID = ? WHERE PAT_UUID = ? AND "
                            + "NOT EXISTS (SELECT 1 FROM PATIENT_AIS_ID_HISTORY h WHERE h.PAT_UUID = ? AND h.BSNR = "
                            + "PATIENT_AIS_ID_HISTORY.BSNR AND h.PATIENT_ID_AIS = "
                            + "PATIENT_AIS_ID_HISTORY.PATIENT_ID_AIS AND h.INTERNAL = PATIENT_AIS_ID_HISTORY.INTERNAL)",
                            to, from, to);
                    // The insurance history moves without merging, so open entries of both persons
                    // can coexist afterwards.
                    DalConnection.update(c, "UPDATE INSURANCE_HISTORY SET PAT_UUID = ? WHERE PAT_UUID = ?", to, from);
                    DalConnection.update(c, "DELETE FROM PATIENT_AIS_ID_HISTORY WHERE PAT_UUID = ?", from);
                    // On the same year, type and field, the target's health pass entry wins and
                    // the source's entry is deleted.
                    DalConnection.update(c, "UPDATE HEALTH_PASS SET PAT_UUID = ? WHERE PAT_UUID = ? AND NOT EXISTS "
                            + "(SELECT 1 FROM HEALTH_PASS h WHERE h.PAT_UUID = ? AND "
                            + "h.PASS_YEAR = HEALTH_PASS.PASS_YEAR AND h.PASS_TYPE = HEALTH_PASS.PASS_TYPE AND "
                            + "h.FIELD = HEALTH_PASS.FIELD)", to, from, to);
                    DalConnection.update(c, "DELETE FROM HEALTH_PASS WHERE PAT_UUID = ?", from);
                }
                // Dependent rows of id1 go before its patient row.
                DalConnection.update(c, "DELETE FROM ENROLLED_MODULE WHERE ID_PATIENT = ?", id1);
                DalConnection.update(c, "DELETE FROM PATIENT_CONTACT WHERE ID_PATIENT = ?", id1);
                DalConnection.update(c, "DELETE FROM PATIENT WHERE ID_PATIENT = ?", id1);
                return join;
            });
        } catch (DalException e) {
            throw e;
        } catch (Exception e) {
            throw new DalException("Patients could not be joined", e);
        }
    }

    /** Saves the DTO as a new patient (its AIS id may be the one of id1) and joins patient id1 into it. */
    public DtoPatientAfterJoin PatientDal_joinToNewPatient(String id1, DtoPatientShow newPatient)
            throws DalException {
        // The AIS id is held back because it may still belong to id1, and the uniqueness check
        // would reject the save; it is restored once id1 has been deleted.
        String aisId = newPatient.getPatientAisId();
        newPatient.setPatientAisId(null);
        newPatient.setPatientId(null);
        newPatient.setPatUuid(null);
        // Cleared id and UUID make the save create a fresh row with new values; ignoreDuplicate is
        // set because a row with the same names is expected.
        PatientDal_updatePatient(newPatient, true, true, false);
        // The id set by the save above is the join target.
        DtoPatientAfterJoin join = PatientDal_joinToExistingPatient(id1, newPatient.getPatientId());
        newPatient.setPatientAisId(aisId);
        // The second save is an update, which also records the AIS id in the history; without an
        // AIS id it is skipped.
        if (aisId != null && !PatientDal_updatePatient(newPatient, true, false, false)) {
            throw new DalException("Patient could not be saved");
        }
        return join;
    }

    /** Data of the enrolment form; the default printer of the workstation or "". */
    public DtoPrintEWE PatientDal_printEwe(String mac, String patientnumber) throws DalException {
        try {
            // The patientnumber is the internal id, so the lookup is not limited to the session
            // practice.
            DtoPatientShow p = PatientDal_findPatient(patientnumber, false);
            if (p == null) {
                return null;
            }
            PatientDal_addContactDataToPatient(p);
            DtoPrintEWE e = new DtoPrintEWE();
            String printer = DalWorkstation.get(mac, DalWorkstation.PRINTER_DEFAULT);
            // The workstation is identified by mac; a missing setting gives "".
            e.setDefaultPrinter(printer == null ? "" : printer);
            // FormHeadInsuranceData reads fund, WOP, type, validity, DMP mark and LANR unchecked: none stored
            // gives "" or 0
            e.setInsuranceFund(Objects.toString(queryString("SELECT NAME FROM INSURANCE WHERE IK = ?", p.getIk()), ""));
            // Objects.toString turns a missing value into "".
            e.setWop(Objects.toString(p.getWop(), ""));
            e.setTitle(p.getTitle());
            e.setFirstName(p.getFirstname());
            e.setLastName(p.getLastname());
            e.setAdditionalName(p.getAdditionalname());
            e.setHeadWord(p.getHeadword());
            e.setBirthDate(german(p.getBirthday()));
            e.setCountry(p.getCountry());
            if (p.getContacts().length > 0) {
                DtoPatientShow.Contact k = p.getContacts()[0];
                e.setStreet(k.getStreet());
                e.setStreetNr(k.getStreetnr());
                e.setZipCode(k.getZipcode());
                e.setCity(k.getResidence());
                e.setPoZipNumber(k.getPostboxzipnumber());
                e.setPoZipCode(k.getPostboxzipcode());
                e.setPoCity(k.getPostboxresidence());
                e.setPoCountry(k.getPostboxcountrycode());
            }
            e.setIk(p.getIk());
            e.setInsuranceNumber(p.getInsurancenr());
            e.setInsurancetype(Objects.toString(p.getInsurancetype(), ""));
            e.setCustompersongroup(p.getCustompersongroup());
            // These three columns are not mapped by patient(), so they are read separately.
            String[] row = DalConnection.queryRow("SELECT VALIDITY_DATE, DMP_IDENTIFICATION, BSNR FROM PATIENT "
                    + "WHERE ID_PATIENT = ?", patientnumber);
            e.setValidityDate(Objects.toString(german(row[0]), ""));
            // A NULL DMP identification gives 0; any other value must be numeric text.
            e.setDmpidentification(row[1] == null ? 0 : Integer.valueOf(row[1]));
            e.setBsnr(row[2]);
            // The hospital IK comes from the patient's stored practice, not from the session
            // practice.
            e.setHospitalIk(queryString("SELECT HOSPITAL_IK FROM PRACTICE WHERE BSNR = ?", row[2]));
            // LANR comes from the newest documentation by date and then creation time; it is ""
            // when none exists.
            e.setLanr(Objects.toString(queryString("SELECT LANR FROM DOCUMENTATION WHERE ID_PATIENT = ? ORDER BY "
                    + "DOCUMENTATION_DATE DESC, CREATED DESC FETCH FIRST 1 ROWS ONLY", patientnumber), ""));
            Collection<EDmpModule> modules = new ArrayList<>();
            // Only enrolments without a deregistration count, in module number order.
            for (String nr : queryStrings("SELECT DMP_MODULE FROM ENROLLED_MODULE WHERE ID_PATIENT = ? AND "
                    + "DEREGISTERED IS NULL ORDER BY DMP_MODULE", patientnumber)) {
                modules.add(EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(nr)));
            }
            e.setModules(modules);
            e.setEmptyFormular(false);
            return e;
        } catch (SQLException ex) {
            throw new DalException("EWE data could not be read", ex);
        }
    }

    /** Name and address of the patient with date and recall date of the documentation. */
    public DtoSerialLetter PatientDal_printSerialLetter(String patientnumber, String docid) {
        // The documentation is joined only if it belongs to this patient; otherwise both dates are
        // null. The parameter order docid, patientnumber follows the placeholders in the ON clause
        // and then the WHERE clause.
        return call(this, null, () -> first("SELECT p.TITLE, p.FIRSTNAME, p.LASTNAME, p.GENDER, c.STREET, "
                + "c.STREETNR, c.ZIPCODE, c.RESIDENCE, d.DOCUMENTATION_DATE, (SELECT MIN(m.RECALL_DATE) FROM "
                + "DOCUMENTATION_MODULE m WHERE m.ID_DOCUMENTATION = d.ID_DOCUMENTATION) FROM PATIENT p LEFT JOIN "
                + "PATIENT_CONTACT c ON c.ID_CONTACT = (SELECT MIN(ID_CONTACT) FROM PATIENT_CONTACT WHERE ID_PATIENT = "
                + "p.ID_PATIENT) LEFT JOIN DOCUMENTATION d ON d.ID_DOCUMENTATION = ? AND d.ID_PATIENT = p.ID_PATIENT "
                + "WHERE p.ID_PATIENT = ?", rs -> {
                    DtoSerialLetter s = new DtoSerialLetter();
                    s.setTitle(rs.getString(1));
                    s.setFirstname(rs.getString(2));
                    s.setLastname(rs.getString(3));
                    s.setGender(rs.getString(4));
                    s.setStreet(rs.getString(5));
                    s.setStreetnr(rs.getString(6));
                    s.setZipcode(rs.getString(7));
                    s.setResidence(rs.getString(8));
                    s.setDocumentationDate(german(rs.getString(9)));
                    // The recall date is the earliest among the documentation's modules.
                    s.setRecallDate(german(rs.getString(10)));
                    return s;
                }, docid, patientnumber));
    }

    /** The insurance history of the person, oldest first. */
    public Collection<DtoInsuranceHistory> IsurancyHistoryDal_getInsuranceHistory(String patientGuid)
            throws DalException {
        try {
            // Covers every practice of the person, since the history is keyed by UUID alone;
            // entries with the same VALID_FROM are ordered by ID_HISTORY.
            return list("SELECT * FROM INSURANCE_HISTORY WHERE PAT_UUID = ? ORDER BY VALID_FROM, ID_HISTORY", rs -> {
                DtoInsuranceHistory h = new DtoInsuranceHistory();
                h.setIk(rs.getString("IK"));
                h.setVknr(rs.getString("VKNR"));
                h.setInsuranceName(rs.getString("INSURANCE_NAME"));
                h.setInsurancenr(rs.getString("INSURANCENR"));
                h.setInsurancekind(rs.getString("INSURANCEKIND"));
                h.setValidFrom(german(rs.getString("VALID_FROM")));
                h.setValidUntil(german(rs.getString("VALID_UNTIL")));
                return h;
            }, patientGuid);
        } catch (SQLException e) {
            throw new DalException("Insurance history could not be read", e);
        }
    }
}
