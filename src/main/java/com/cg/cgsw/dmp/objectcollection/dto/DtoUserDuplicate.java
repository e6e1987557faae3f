package com.cg.cgsw.dmp.objectcollection.dto;

/** A user account that exists more than once. */
public class DtoUserDuplicate {
}
