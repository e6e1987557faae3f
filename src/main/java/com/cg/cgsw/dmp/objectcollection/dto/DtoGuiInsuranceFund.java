package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** An insurance fund found by name. */
@Data
public class DtoGuiInsuranceFund {
    private String ik;
    private String name;
    private String vknr;
}
