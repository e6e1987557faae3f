package com.cg.cgsw.dmp.objectcollection.dto;

/** Printer settings of a workstation. */
public class DtoSystemPrinter {
}
