package com.cg.cgsw.dmp.objectcollection.dto;

/** Result of joining two patients. */
public class DtoPatientAfterJoin {
}
