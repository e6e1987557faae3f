package com.cg.cgsw.dmp.objectcollection.dto;

/** A row of the doctor list. */
public class DtoDoctorList {
}
