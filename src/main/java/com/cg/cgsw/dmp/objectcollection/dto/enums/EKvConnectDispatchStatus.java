package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** Result of sending a dispatch package. */
public enum EKvConnectDispatchStatus {
    SEND_SUCCESS,
    SEND_ERROR
}
