package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Printer settings of a workstation. */
@Data
public class DtoSystemPrinter {
    private String defaultPrinter;
}
