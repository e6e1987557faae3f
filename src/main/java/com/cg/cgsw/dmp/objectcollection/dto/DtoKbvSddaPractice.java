package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Assignment of a data acceptance point to the practice. */
@Data
public class DtoKbvSddaPractice {
    private String sddaId;
}
