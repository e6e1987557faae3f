package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Data read from a practice-system BDT file; the records are kept as the BDT reader delivers them. */
@Data
public class DtoBdtShow {
    private Object ais;
    private Object doctor;
    private Object regio;
    private Object patient;
    private Object practice;
    private Object lab;
    private boolean bdtVersionFromAisToOld;
    private boolean bdtVersionFromAisNewer;
    private boolean bdtVersionPresent;
    private String bdtVersionCompareText;
    private DtoLicence license;
}
