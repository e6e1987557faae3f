package com.cg.cgsw.dmp.objectcollection.dto;

/** Path settings of a workstation. */
public class DtoSystemPath {
}
