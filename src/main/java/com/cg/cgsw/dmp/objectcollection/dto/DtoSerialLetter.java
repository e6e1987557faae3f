package com.cg.cgsw.dmp.objectcollection.dto;

/** Data of a serial letter. */
public class DtoSerialLetter {
}
