package com.cg.cgsw.dmp.objectcollection.dto;

/** Documentation state shown at program start. */
public class DtoDocumentationStartState {
}
