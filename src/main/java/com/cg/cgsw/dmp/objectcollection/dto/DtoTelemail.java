package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Telemail settings of a workstation; timeout in seconds. */
@Data
public class DtoTelemail {
    private boolean telemail;
    /**
     * An int, so it reads 0 when never set.
     */
    private int timeout;
}
