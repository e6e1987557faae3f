/*
 * Stores small typed values in UNRELATED_DATA under a scope string and an EUnrelatedType name, and
 * stores health pass page fields in HEALTH_PASS under a patient and a year. Saving tags each value
 * by its runtime class and writes its toString() text. Reading parses that text back according to
 * the tag. The health pass methods map DtoPassData fields to FIELD rows by field name through
 * reflection, so writing and reading depend on the same declared field names. Each public method
 * hands its database work to DalConnection.call, together with a result of its own type: null,
 * false or the given pass.
 */
package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRow;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;

import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPassData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;

import java.lang.reflect.Field;

import org.joda.time.DateTime;

/**
 * Key/value data scoped by nothing ('*'), a MAC, a BSNR or a user-list id, and the stored health passes.
 */
public class DalUnrelatedQueries {

    /** Not "", which is the MAC of a workstation without a network card. */
    private static final String NO_SCOPE = "*";

    /**
     * Writes to the "*" scope, which the one-argument getUnrelatedData reads.
     */
    public boolean DalUnrelatedQueries_saveUnrelatedData(EUnrelatedType type, Object data) {
        return save(NO_SCOPE, type, data);
    }

    public boolean DalUnrelatedQueries_saveUnrelatedData(String mac, EUnrelatedType type, Object data) {
        return save(mac, type, data);
    }

    /**
     * A null DateTime is tagged STRING and stored as a null value, which getUnrelatedData then
     * reports as null.
     */
    public boolean DalUnrelatedQueries_saveUnrelatedDataNew(String scope, EUnrelatedType type, DateTime data) {
        return save(scope, type, data);
    }

    public Object DalUnrelatedQueries_getUnrelatedData(EUnrelatedType type) {
        return DalUnrelatedQueries_getUnrelatedData(NO_SCOPE, type);
    }

    /** The stored value as Integer, String or DateTime; null if none is stored. */
    public Object DalUnrelatedQueries_getUnrelatedData(String scope, EUnrelatedType type) {
        return call(this, null, () -> {
            String[] row = queryRow("SELECT VALUE_TYPE, DATA_VALUE FROM UNRELATED_DATA WHERE SCOPE = ? "
                    + "AND DATA_TYPE = ?", scope, type.name());
            // save writes a null DATA_VALUE for null data, so a stored null reads the same as a
            // missing row; doesUnrelatedEntryExist tells the two apart.
            if (row == null || row[1] == null) {
                return null;
            }
            // Example: saving Integer 42 writes tag INT and text "42", which comes back here as
            // Integer 42. A Long is tagged STRING on save, so it comes back as the String "42".
            return "INT".equals(row[0]) ? (Object) Integer.valueOf(row[1])
                    : "DATETIME".equals(row[0]) ? new DateTime(row[1]) : row[1];
        });
    }

    public boolean DalUnrelatedQueries_doesUnrelatedEntryExist(String scope, EUnrelatedType type) {
        // A null scope gives false without a query, and a row whose value is null still counts as
        // present.
        return scope != null && call(this, false, () -> exists("SELECT 1 FROM UNRELATED_DATA WHERE SCOPE = ? "
                + "AND DATA_TYPE = ?", scope, type.name()));
    }

    private boolean save(String scope, EUnrelatedType type, Object data) {
        // A null data fails both instanceof checks, so it is tagged STRING.
        String valueType = data instanceof Integer ? "INT" : data instanceof DateTime ? "DATETIME" : "STRING";
        // A null scope returns false before any database work. The values follow the two column
        // lists in order: the tag and the text, then the scope and the type name.
        return scope != null && call(this, false, () -> DalConnection.upsertRow("UNRELATED_DATA",
                "VALUE_TYPE,DATA_VALUE", "SCOPE,DATA_TYPE", valueType, data == null ? null : data.toString(), scope,
                type.name()));
    }

    /** Puts the stored values of the patient's pass of that year over the given pass. */
    public DtoHealthPass DalUnrelatedQueries_addHealthPassData(DtoHealthPass healthpass) {
        return call(this, healthpass, () -> {
            for (String[] row : queryRows("SELECT PASS_TYPE, FIELD, FIELD_VALUE FROM HEALTH_PASS "
                    + "WHERE PAT_UUID = ? AND PASS_YEAR = ?", healthpass.getPatientGuid(), healthpass.getYear())) {
                EHealthPassType type = EHealthPassType.valueOf(row[0]);
                DtoPassData page = healthpass.getInformation(type);
                // A page is created only for types that have at least one stored row, and fields
                // without a stored row keep their current values.
                page = page == null ? healthpass.createPassData(type) : page;
                // getDeclaredField finds only fields declared on DtoPassData itself, the same set
                // that saveHealthpass walks, so stored names match on the way back.
                Field field = DtoPassData.class.getDeclaredField(row[1]);
                field.setAccessible(true);
                field.set(page, row[2]);
            }
            return healthpass;
        });
    }

    /** Replaces the stored pass of the patient and year with the text fields of its pages. */
    public boolean DalUnrelatedQueries_saveHealthpass(DtoHealthPass healthpass) {
        return call(this, false, () -> DalConnection.inTransaction(c -> {
            // All rows of the patient and year are removed first, so a field that is now null or a
            // page that is now absent leaves no old row behind. The delete and the inserts share
            // the connection c.
            DalConnection.update(c, "DELETE FROM HEALTH_PASS WHERE PAT_UUID = ? AND PASS_YEAR = ?",
                    healthpass.getPatientGuid(), healthpass.getYear());
            for (EHealthPassType type : EHealthPassType.values()) {
                DtoPassData page = healthpass.getInformation(type);
                for (Field field : page == null ? new Field[0] : DtoPassData.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    // Only non-null String fields are stored, so fields of other types are never
                    // saved and never restored by addHealthPassData.
                    if (field.getType() == String.class && field.get(page) != null) {
                        DalConnection.update(c, "INSERT INTO HEALTH_PASS (PAT_UUID, PASS_YEAR, PASS_TYPE, FIELD, "
                                + "FIELD_VALUE) VALUES (?, ?, ?, ?, ?)", healthpass.getPatientGuid(),
                                healthpass.getYear(), type.name(), field.getName(), field.get(page));
                    }
                }
            }
            return true;
        }));
    }
}
