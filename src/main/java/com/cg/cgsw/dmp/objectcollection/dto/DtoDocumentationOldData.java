package com.cg.cgsw.dmp.objectcollection.dto;

/** Data of an earlier documentation used to prefill a new one. */
public class DtoDocumentationOldData {
}
