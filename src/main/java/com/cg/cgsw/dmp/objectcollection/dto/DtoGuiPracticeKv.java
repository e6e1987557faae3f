package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Practice and KV data of the practice form. */
@Data
public class DtoGuiPracticeKv {
    private DtoPracticeShow practice;
    private String kvName;
    /** "01 - KV Schleswig-Holstein", ... */
    private String[] kvAreas = new String[0];
}
