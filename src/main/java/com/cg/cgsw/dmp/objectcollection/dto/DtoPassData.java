package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;

import lombok.Data;

/**
 * One page of a health pass. The print fills each form field from the getter of the same name
 * (with the suffixes _S/_D, _UNIT and the prefix H for the parts of a field), so the names are fixed.
 */
@Data
public class DtoPassData {
    private EHealthPassType PASS_TYPE;
    private String PASS_DATE;
    /**
     * The print looks this field up by getter name, so it must keep this exact spelling to match
     * the form field.
     */
    private String WIEGHT;
    private String BLOOD_PRESSURE_S;
    private String BLOOD_PRESSURE_D;
    private String SERUM_KREATININ;
    private String SERUM_KREATININ_UNIT;
    private String HBA1C;
    private String HBA1C_UNIT;
    private String EGFR;
    private String INJECTION_LOCATIONS;
    private String ILLNESS;
    private String SMOKING;
    private String HYPOGLYKAMIEN;
    private String LDL_CHOLESTERIN;
    private String HLDL_CHOLESTERIN_UNIT;

    /** The date of the page for the form fields DAY and MONTH (the print takes its day or month part). */
    public String getDAY() {
        // Both DAY and MONTH return the whole date; the print picks the day or month part.
        return PASS_DATE;
    }

    public String getMONTH() {
        return PASS_DATE;
    }

    /** The year of the page's date (dd.MM.yyyy) for the form field PASS_YEAR. */
    public String getPASS_YEAR() {
        // Takes the text after the last dot, e.g. dd.MM.yyyy gives yyyy. Without a dot,
        // lastIndexOf is -1, so the whole string is returned.
        return PASS_DATE == null ? null : PASS_DATE.substring(PASS_DATE.lastIndexOf('.') + 1);
    }
}
