package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/** A software header entry: type (EHeaderData name), product and version. */
@Data
@NoArgsConstructor
public class DtoHeadData {
    private String type;
    private String product;
    private String version;

    /**
     * Sets only the type; product and version stay null.
     */
    public DtoHeadData(String type) {
        this.type = type;
    }
}
