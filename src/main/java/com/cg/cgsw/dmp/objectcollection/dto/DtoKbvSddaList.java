package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A data acceptance point in a list. */
@Data
public class DtoKbvSddaList {
    private String sddaId;
}
