package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import lombok.Data;

/** A documentation in short form (open or not dispatched); created dd.MM.yyyy. */
@Data
public class DtoDocumentationShort {
    private String documentNumber;
    /**
     * Kept as the enum here, unlike the text module of DtoDocumentationBdt.
     */
    private EDmpModule module;
    private String created;
}
