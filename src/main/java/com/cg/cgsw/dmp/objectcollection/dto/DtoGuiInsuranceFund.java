package com.cg.cgsw.dmp.objectcollection.dto;

/** An insurance fund found by name. */
public class DtoGuiInsuranceFund {
}
