package com.cg.cgsw.dmp.objectcollection.dto;

/** A row of the patient search. */
public class DtoPatientForSearch {
}
