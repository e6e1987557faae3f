package com.cg.cgsw.dmp.objectcollection.dto;

/** A row of the list of active or inactive patients. */
public class DtoPatientInactive {
}
