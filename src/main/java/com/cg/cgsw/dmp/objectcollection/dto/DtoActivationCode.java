package com.cg.cgsw.dmp.objectcollection.dto;

/** An activation code of the program. */
public class DtoActivationCode {
}
