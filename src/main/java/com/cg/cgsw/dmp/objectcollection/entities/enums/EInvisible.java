package com.cg.cgsw.dmp.objectcollection.entities.enums;

/** Visibility of a documentation module. */
public enum EInvisible {
    VISIBLE,
    INVISIBLE
}
