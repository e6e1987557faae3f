package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A module of a new documentation: number, documentation type (EDmpModuleType name), data acceptance point. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DtoDocumentationModul {
    /**
     * The all-args constructor takes modulNr, modulTyp and dataPoint in field order. Reordering
     * the fields changes the constructor.
     */
    private String modulNr;
    private String modulTyp;
    private String dataPoint;
}
