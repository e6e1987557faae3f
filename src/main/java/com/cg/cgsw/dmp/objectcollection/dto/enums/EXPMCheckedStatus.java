package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * Result of the XPM check of one documentation; the prefix starts the name of its protocol file
 * ("<prefix>_<export file>.Protokoll.xml"). Declared in the order the protocol files are looked up.
 */
public enum EXPMCheckedStatus {
    /**
     * Reordering the constants changes which protocol file is looked up first.
     */
    STATE_ERROR("F"),
    STATE_WARNING("W"),
    STATE_OK("P"),
    STATE_UNKNOWN("U");

    private final String protocolPrefix;

    EXPMCheckedStatus(String protocolPrefix) {
        this.protocolPrefix = protocolPrefix;
    }

    public String getProtocolPrefix() {
        return protocolPrefix;
    }
}
