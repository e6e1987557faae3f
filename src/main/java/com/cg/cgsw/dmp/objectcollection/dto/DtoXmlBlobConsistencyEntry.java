package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A mismatch between stored documentation rows and their XML files. */
@Data
@AllArgsConstructor
public class DtoXmlBlobConsistencyEntry {
    private String documentNumber;
    /** Name of the EDmpModule constant, null for a file without a row. */
    private String module;
    private String path;
    private String problem;
}
