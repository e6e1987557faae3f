package com.cg.cgsw.dmp.objectcollection.dto.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys of the key/value settings. A preference key belongs to the module number it is declared for
 * (PARAM_EWE_FORM_DM2: which consent form prints a module selection with DM2, "DM2" or "MULTI").
 */
public enum EUnrelatedType {
    PARAM_SMART_UPDATE_LAST_VERSION(null),
    PARAM_EWE_FORM_DM2("1");

    private final String moduleNumber;

    EUnrelatedType(String moduleNumber) {
        this.moduleNumber = moduleNumber;
    }

    /** The preference keys declared for this module number. */
    public static List<EUnrelatedType> getPreferencePartDecl(String moduleNumber) {
        List<EUnrelatedType> result = new ArrayList<>();
        for (EUnrelatedType type : values()) {
            // Keys with a null module number are never returned. The match is exact text, e.g. "1"
            // finds PARAM_EWE_FORM_DM2.
            if (type.moduleNumber != null && type.moduleNumber.equals(moduleNumber)) {
                result.add(type);
            }
        }
        return result;
    }

    /** The preference used when none is stored: the common multimorbid form. */
    public static String getDefaultPreferenzes() {
        // Returns the constant name "MULTI", one of the values PARAM_EWE_FORM_DM2 can hold.
        return EDmpModule.MULTI.name();
    }
}
