package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.helpers.KvConnectStatusHelper;

import lombok.Data;

/** A dispatched documentation with the message ids of its dispatch and, once resolved, the dispatch row. */
@Data
public class DtoDocumentationDispatch {
    private String documentId;
    private String dispatchDate;
    private String kvConnectMessageId;
    private String kimMessageId;
    private DtoDispatch dispatch;

    /** Status of the resolved dispatch, null without one. */
    public String getDispatchStatus() {
        return dispatch == null ? null : dispatch.getDispatchStatus();
    }

    public KvConnectStatusHelper.DispatchIconType getKvConnectIconType() {
        // Reads the status of the resolved dispatch, so the helper receives null until dispatch is
        // set.
        return KvConnectStatusHelper.getIconType(getDispatchStatus());
    }
}
