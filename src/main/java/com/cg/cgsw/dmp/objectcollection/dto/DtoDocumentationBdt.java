package com.cg.cgsw.dmp.objectcollection.dto;

/** Practice-system data of a documentation written to an XML report. */
public class DtoDocumentationBdt {
}
