package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import lombok.Data;

/** A received KIM receipt: the message id it answers and the stored receipt file. */
@Data
public class KIMReceipt {
    private String messageId;
    private String receiptPath;
}
