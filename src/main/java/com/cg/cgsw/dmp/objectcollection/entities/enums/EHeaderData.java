package com.cg.cgsw.dmp.objectcollection.entities.enums;

/** Types of the software header entries: standalone program or practice system, with region. */
public enum EHeaderData {
    DMP,
    DMPREGIO,
    AIS,
    REGIO
}
