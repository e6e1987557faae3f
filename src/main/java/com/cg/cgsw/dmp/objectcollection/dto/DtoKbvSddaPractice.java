package com.cg.cgsw.dmp.objectcollection.dto;

/** Assignment of a data acceptance point to the practice. */
public class DtoKbvSddaPractice {
}
