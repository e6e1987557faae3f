package com.cg.cgsw.dmp.objectcollection.dto;

/** A mismatch between stored documentation rows and their XML files. */
public class DtoXmlBlobConsistencyEntry {
}
