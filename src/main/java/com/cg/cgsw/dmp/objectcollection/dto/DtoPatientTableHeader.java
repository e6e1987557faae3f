package com.cg.cgsw.dmp.objectcollection.dto;

/** Column settings of the patient list. */
public class DtoPatientTableHeader {
}
