package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Assignment of a treatment of the practice timer program to a DMP module number. */
@Data
public class DtoTimerTreatmentModul {
    private String treatmentName;
    private int idDmpModul;
}
