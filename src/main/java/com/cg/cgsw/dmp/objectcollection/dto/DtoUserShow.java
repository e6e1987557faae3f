package com.cg.cgsw.dmp.objectcollection.dto;

/** A user of the program. */
public class DtoUserShow {
}
