package com.cg.cgsw.dmp.objectcollection.dto.kim;

import org.joda.time.DateTime;

import lombok.Data;

/** A sent KIM mail with its receipt; error code null, "" or "0" means no error. */
@Data
public class DtoKIMMailReceived {
    private String messageId;
    private DateTime dateSent;
    private DateTime dateReceived;
    private String errorCode;
    private String errorMessage;
    /** File of the receipt from the data acceptance point. */
    private String receiptPath;
    /**
     * KimStatusHelper counts this date as OK, just like a received date.
     */
    private DateTime userAcknowledgmentDate;
}
