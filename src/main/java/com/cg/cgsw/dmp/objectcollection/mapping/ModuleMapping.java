package com.cg.cgsw.dmp.objectcollection.mapping;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

/** Maps stored module numbers to modules. */
public final class ModuleMapping {

    private ModuleMapping() {
    }

    /** The module of a module number given as text, e.g. "1" gives DM2; null for 0 or an unknown number. */
    public static EDmpModule map(String moduleNumber) {
        // Surrounding blanks are allowed. Null throws NullPointerException, and text that is not a
        // number throws NumberFormatException.
        return EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(moduleNumber.trim()));
    }
}
