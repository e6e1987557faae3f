package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** Which documentation is due for a module: first (ED) or follow-up (VD) documentation. */
public enum ECreateDocumentation {
    ED,
    VD
}
