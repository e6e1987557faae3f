package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Template of the DMP case number. */
@Data
public class DtoSystemCaseNumber {
    private String[] blocks = new String[0];
}
