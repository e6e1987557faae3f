package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.communication.file.BdtLabValue;

import java.util.List;

import lombok.Data;

/** Data read from a practice-system BDT file; the records are kept as the BDT reader delivers them. */
@Data
public class DtoBdtShow {
    private DtoHeadData ais;
    private DtoDoctorShow doctor;
    private DtoHeadData regio;
    private DtoPatientShow patient;
    private DtoPracticeShow practice;
    /**
     * Null until set; unlike DtoDoctorShow.lanrs, there is no default list.
     */
    private List<BdtLabValue> lab;
    private boolean bdtVersionFromAisToOld;
    private boolean bdtVersionFromAisNewer;
    private boolean bdtVersionPresent;
    private String bdtVersionCompareText;
    private DtoLicence license;
}
