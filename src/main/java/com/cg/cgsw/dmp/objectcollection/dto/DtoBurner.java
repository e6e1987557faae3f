package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.entities.SCSIDevice;

import lombok.Data;

/** The CD burner of a workstation. */
@Data
public class DtoBurner {
    private String macAddress;
    /**
     * Empty by default, so the name is null only if set to null.
     */
    private String burnerName = "";
    private SCSIDevice device;
}
