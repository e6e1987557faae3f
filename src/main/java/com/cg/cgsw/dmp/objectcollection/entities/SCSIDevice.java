package com.cg.cgsw.dmp.objectcollection.entities;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A CD recorder on the SCSI bus: bus address (e.g. "0,0,0") and vendor/model text. */
@Getter
@AllArgsConstructor
public class SCSIDevice {
    private final String id;
    private final String description;

    /** The text that identifies the recorder in the settings. */
    public String deviceString() {
        // For id "0,0,0" and description "X Y" this gives "0,0,0 X Y".
        return id + " " + description;
    }
}
