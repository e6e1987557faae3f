package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** One record of an XPM check protocol. */
@Data
public class DtoXPMProtocolRecord {
    private String group;
    private String errorNumber;
    private String message;
}
