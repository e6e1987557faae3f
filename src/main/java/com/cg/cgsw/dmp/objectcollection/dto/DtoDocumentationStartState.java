package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Documentation state shown at program start. */
@Data
public class DtoDocumentationStartState {
    /** Documentations of the day in the practice. */
    private int documentedToday;
    /** Documentations without signature date. */
    private int notSigned;
    /** Documentation modules not dispatched yet. */
    private int notDispatched;
}
