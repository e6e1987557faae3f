package com.cg.cgsw.dmp.objectcollection.entities.enums;

/** DMP documentation version; documentations before version 5 are shown regenerated. */
public enum EDmpVersion {
    V4("4"),
    V5("5");

    private final String version;

    EDmpVersion(String version) {
        this.version = version;
    }

    /** The constant for the stored version text; older or unknown versions give V4. */
    public static EDmpVersion getVersion(String version) {
        // Calling equals on the constant's text needs no null check. Null, "4" or "6" all give V4.
        return V5.version.equals(version) ? V5 : V4;
    }
}
