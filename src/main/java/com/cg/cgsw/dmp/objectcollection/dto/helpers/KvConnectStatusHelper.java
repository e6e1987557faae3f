/*
 * Maps a dispatch status text to one of four icon types through small predicates that getIconType
 * combines.
 */
package com.cg.cgsw.dmp.objectcollection.dto.helpers;

/**
 * Classifies the status text of a dispatch: "0" ok, "PENDING" waiting for the acknowledgment,
 * empty no status, any other code an error.
 */
public final class KvConnectStatusHelper {

    public enum DispatchIconType {
        OK,
        PENDING,
        ERROR,
        EMPTY
    }

    private KvConnectStatusHelper() {
    }

    public static boolean isKvConnectEmpty(String status) {
        return status == null || status.isEmpty();
    }

    public static boolean isKvConnectOk(String status) {
        return "0".equals(status);
    }

    public static boolean isKvConnectPending(String status) {
        // Compares with the constant's name, case-sensitively: "PENDING" matches, but "pending"
        // does not and counts as an error.
        return DispatchIconType.PENDING.toString().equals(status);
    }

    public static boolean isKvConnectError(String status) {
        return !isKvConnectEmpty(status) && !isKvConnectOk(status) && !isKvConnectPending(status);
    }

    public static DispatchIconType getIconType(String status) {
        if (isKvConnectOk(status)) {
            return DispatchIconType.OK;
        }
        if (isKvConnectPending(status)) {
            return DispatchIconType.PENDING;
        }
        // Reached only for a status that is neither "0" nor "PENDING": null or "" gives EMPTY, and
        // anything else, such as "7", gives ERROR.
        return isKvConnectError(status) ? DispatchIconType.ERROR : DispatchIconType.EMPTY;
    }
}
