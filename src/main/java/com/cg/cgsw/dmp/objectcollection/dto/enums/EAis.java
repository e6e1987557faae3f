package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** The practice system (AIS) the program runs with. */
public enum EAis {
    DATA_VITAL
}
