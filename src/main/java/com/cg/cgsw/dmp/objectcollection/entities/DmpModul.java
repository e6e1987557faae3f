package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;

import lombok.Data;

/** A module of a new documentation: module number, documentation type and data acceptance point. */
@Data
public class DmpModul {
    /**
     * The number as in EDmpModule, e.g. EDmpModule.KHK.getModuleNumber().
     */
    private int modulNr;
    private EDmpModuleType modulTyp;
    private String dataPoint;
}
