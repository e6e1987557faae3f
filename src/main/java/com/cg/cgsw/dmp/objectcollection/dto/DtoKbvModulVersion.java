package com.cg.cgsw.dmp.objectcollection.dto;

/** Versions and certificate data of the KBV modules. */
public class DtoKbvModulVersion {
}
