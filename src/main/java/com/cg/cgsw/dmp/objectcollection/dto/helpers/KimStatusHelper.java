package com.cg.cgsw.dmp.objectcollection.dto.helpers;

import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;

/**
 * Status of a KIM mail: an error code other than "0" is an error; a receipt from the data
 * acceptance point or the user's acknowledgment means ok; otherwise it is pending.
 */
public final class KimStatusHelper {

    public enum DispatchIconType {
        OK,
        PENDING,
        ERROR
    }

    private KimStatusHelper() {
    }

    public static DispatchIconType getIconType(DtoKIMMailReceived mail) {
        // mail must not be null.
        String errorCode = mail.getErrorCode();
        // An error takes precedence over a receipt: a mail with an error code and a received date
        // is still ERROR.
        if (errorCode != null && !errorCode.isEmpty() && !"0".equals(errorCode)) {
            return DispatchIconType.ERROR;
        }
        // Either date is enough for OK; neither gives PENDING.
        if (mail.getDateReceived() != null || mail.getUserAcknowledgmentDate() != null) {
            return DispatchIconType.OK;
        }
        return DispatchIconType.PENDING;
    }
}
