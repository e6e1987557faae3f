package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Data of an earlier documentation used to prefill a new one: the earlier documentation's number. */
@Data
public class DtoDocumentationOldData {
    private String documentNumber;
}
