package com.cg.cgsw.dmp.objectcollection.dto;

/** Template of the DMP case number. */
public class DtoSystemCaseNumber {
}
