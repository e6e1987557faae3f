package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** An insurance fund (cost unit) of the KBV master data. */
@Data
public class DtoKbvInsuranceShow {
    private String ik;
    private String name;
    private String vknr;
    /** KV area number (first two digits of the BSNRs of that area). */
    private String kvArea;
    private String insuranceGroup;
    private String costGroup;
    /** IK of the residence the cost unit is linked to. */
    private String residence;
}
