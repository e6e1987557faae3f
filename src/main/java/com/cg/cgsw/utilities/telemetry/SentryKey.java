/*
 * Each constant carries the text actually sent. getValue returns that text, which differs from
 * name(); for example TYPE sends type.
 */
package com.cg.cgsw.utilities.telemetry;

/**
 * Messages and tag names/values sent to the telemetry service.
 */
public enum SentryKey {
    /**
     * The first two values are readable messages; the rest are lower-case tag names or values.
     */
    DISPATCH_OF_DOCUMENTATIONS("Versand von Dokumentationen"),
    DISPATCH_XKM_ERROR("Fehler bei der Verschlüsselung (XKM)"),
    DISPATCH_XKM_STATUS("xkm_status"),
    TYPE("type"),
    STATUS("status"),
    SUCCESS("success"),
    ERROR("error"),
    EMAIL("email"),
    FOLDER("folder"),
    KIM("kim"),
    ERROR_CODE("error_code"),
    DMP_MODULE("dmp_module");

    private final String value;

    SentryKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
