package com.cg.cgsw.dmp.objectcollection.entities.enums;

/** Result of saving a user. */
public enum EStatus {
    STATE_OK,
    STATE_ERROR,
    STATE_EXIST,
    STATE_EXIST_AND_CONNECTED
}
