package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Path settings of a workstation. */
@Data
public class DtoSystemPath {
    private String path;
}
