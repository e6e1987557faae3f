package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;

/**
 * KBV master data: insurance funds (cost units) and data acceptance points.
 */
public class DalKbv {

    /** Results of {@link #KbvDal_checkKvk}. */
    static final int KVK_OK = 0;
    static final int KVK_UNKNOWN_IK = 1;
    static final int KVK_INVALID_INSURANCE_KIND = 2;
    static final int KVK_ERROR = -1;

    /** Checks the card data: the IK must be known and the insurance kind, if given, 1, 3 or 5. */
    public int KbvDal_checkKvk(String ikNumber, String insuranceKind) {
        return call(this, KVK_ERROR, () -> {
            if (queryString("SELECT IK FROM INSURANCE WHERE IK = ?", ikNumber) == null) {
                return KVK_UNKNOWN_IK;
            }
            boolean kindOk = insuranceKind == null || insuranceKind.isEmpty() || insuranceKind.matches("0?[135]");
            return kindOk ? KVK_OK : KVK_INVALID_INSURANCE_KIND;
        });
    }

    /** Sets the VKNR the insurance table holds for the patient's IK; true if the DTO changed. */
    public boolean KbvDal_correctIkAndVkNr(DtoPatientShow dtoPatientShow) {
        return call(this, false, () -> {
            String vknr = queryString("SELECT VKNR FROM INSURANCE WHERE IK = ?", dtoPatientShow.getIk());
            if (vknr == null || vknr.equals(dtoPatientShow.getVknr())) {
                return false;
            }
            dtoPatientShow.setVknr(vknr);
            return true;
        });
    }

    public String[] KbvDal_getCostGroupList() {
        return call(this, new String[0], () -> queryStrings("SELECT DISTINCT COST_GROUP FROM INSURANCE "
                + "WHERE COST_GROUP IS NOT NULL ORDER BY COST_GROUP").toArray(new String[0]));
    }

    public String KbvDal_getIncuranceGroup(String ikNumber) {
        return call(this, null, () -> queryString("SELECT INSURANCE_GROUP FROM INSURANCE WHERE IK = ?", ikNumber));
    }

    public boolean KbvDal_updateIncuranceResidence(String insuranceNumber, String residence) {
        return call(this, false, () -> update("UPDATE INSURANCE SET RESIDENCE_IK = ? WHERE IK = ?", residence,
                insuranceNumber) == 1);
    }

    public String KbvDal_getDataacceptanceName(String dataacceptanceId) {
        return call(this, null, () -> queryString("SELECT NAME FROM SDDA WHERE SDDA_ID = ?", dataacceptanceId));
    }

    public String[] KbvDal_getSddaNameList() {
        return call(this, new String[0], () -> queryStrings("SELECT NAME FROM SDDA ORDER BY NAME")
                .toArray(new String[0]));
    }
}
