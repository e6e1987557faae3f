package com.cg.cgsw.dmp.objectcollection.dto.kim;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EKvConnectDispatchStatus;

import lombok.Data;

/** A KIM package waiting in the outbox for its send result; error code 0 means sent. */
@Data
public class DtoKimOutboxEntry {
    private String packageName;
    private EDmpModule dmpModule;
    /**
     * An int, so 0 means "sent" and also "never set".
     */
    private int errorCode;
    private String errorMessage;
    private EKvConnectDispatchStatus dispatchStatus;
}
