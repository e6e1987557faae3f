package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Column settings of the patient list. */
@Data
public class DtoPatientTableHeader {
    /** The visible columns in their order. */
    private String[] columns = new String[0];
}
