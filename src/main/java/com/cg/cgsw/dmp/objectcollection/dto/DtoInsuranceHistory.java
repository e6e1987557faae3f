package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** An entry of a patient's insurance history. */
@Data
public class DtoInsuranceHistory {
    private String ik;
    private String vknr;
    private String insuranceName;
    private String insurancenr;
    private String insurancekind;
    /** dd.MM.yyyy */
    private String validFrom;
    /** dd.MM.yyyy, null while valid */
    private String validUntil;
}
