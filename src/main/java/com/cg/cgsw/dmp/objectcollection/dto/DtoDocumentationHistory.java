package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.ArrayList;

import lombok.Data;

/** All documentations of a patient. */
@Data
public class DtoDocumentationHistory {
    /**
     * Declared as ArrayList, so the setter takes only that concrete type.
     */
    private ArrayList<DtoDocumentation> documentationList = new ArrayList<>();
}
