package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Column settings of the patient list. */
@Data
public class DtoPatientTableHeader {
    /** Visible columns in display order. */
    private String[] columnNames = new String[0];
    private int[] columnWidths = new int[0];
}
