package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/** Versions and certificate data of the KBV modules. */
@Data
public class DtoKbvModulVersion {
    /** Version per module name (XPM modules, XKM). */
    private Map<String, String> versions = new LinkedHashMap<>();
}
