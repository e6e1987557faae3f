package com.cg.cgsw.dmp.objectcollection.dto;

/** Choice lists of the patient form. */
public class DtoGuiPatientData {
}
