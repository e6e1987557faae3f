package com.cg.cgsw.dmp.objectcollection.entities.enums;

/** Validity state of a patient. */
public enum EInvalid {
    VALID,
    INVALID
}
