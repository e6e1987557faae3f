package com.cg.cgsw.dmp.objectcollection.dto;

/** A documentation in short form (open or not dispatched). */
public class DtoDocumentationShort {
}
