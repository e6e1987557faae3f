package com.cg.cgsw.communication.cgmAssist;

import com.cgm.cgmassist.common.MultiHashMap;

/** Reads the answers of the host's plug-in functions. */
public final class CgmConnectConnector {

    private CgmConnectConnector() {
    }

    /** The value under the key as text, null if there is none. */
    public static String getValue(MultiHashMap<String, Object> params, String key) {
        // Whatever get returns for the key is turned into text with toString. A null value stays
        // null.
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }
}
