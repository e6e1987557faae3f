package com.cg.cgsw.dmp.objectcollection.dto;

/** An entry of a patient's insurance history. */
public class DtoInsuranceHistory {
}
