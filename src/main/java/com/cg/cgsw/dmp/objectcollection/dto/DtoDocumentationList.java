package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A documentation module not yet dispatched: documentation number and module number (text). */
@Data
public class DtoDocumentationList {
    private String documentNumber;
    /**
     * Module kept as text, not as EDmpModule.
     */
    private String moduleNumber;
}
