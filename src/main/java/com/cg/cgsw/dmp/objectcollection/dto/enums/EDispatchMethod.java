package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** How a dispatch reaches the data acceptance point. */
public enum EDispatchMethod {
    CD,
    DISK,
    DATAMEDIUM,
    EMAIL,
    KV_CONNECT,
    KIM
}
