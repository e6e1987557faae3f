package com.cg.cgsw.dmp.objectcollection.dto;

/** An insurance fund (cost unit) of the KBV master data. */
public class DtoKbvInsuranceShow {
}
