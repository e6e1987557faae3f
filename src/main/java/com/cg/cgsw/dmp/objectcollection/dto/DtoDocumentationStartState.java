package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Documentation state shown at program start: documented on the day, open and not dispatched. */
@Data
public class DtoDocumentationStartState {
    private int documented;
    private int open;
    private int notSent;
}
