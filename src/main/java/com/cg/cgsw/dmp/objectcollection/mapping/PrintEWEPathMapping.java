package com.cg.cgsw.dmp.objectcollection.mapping;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.Collection;

/**
 * Chooses the consent form (EWE) for a module selection: one module has its own form, several
 * modules the common form MULTI, or the DM2 form (which has the module check boxes) when they
 * include DM2 and the preference is "DM2". Form files: "EWE_<MODULE>.pdf", blank "EWE_<MODULE>_leer.pdf".
 */
public final class PrintEWEPathMapping {

    private PrintEWEPathMapping() {
    }

    public static EDmpModule getEWEModul(Collection<EDmpModule> modules, String preference) {
        // A single module always gets its own form, whatever the preference.
        if (modules.size() == 1) {
            return modules.iterator().next();
        }
        // The preference is compared with the constant name, so only exactly "DM2" counts. A null
        // preference gives MULTI.
        if (modules.contains(EDmpModule.DM2) && EDmpModule.DM2.name().equals(preference)) {
            return EDmpModule.DM2;
        }
        // Also the result for an empty selection.
        return EDmpModule.MULTI;
    }

    public static String getEWEPath(Collection<EDmpModule> modules, String preference) {
        // E.g. {KHK} gives "EWE_KHK.pdf", and {KHK, COPD} without the DM2 preference gives
        // "EWE_MULTI.pdf".
        return "EWE_" + getEWEModul(modules, preference).name() + ".pdf";
    }

    public static String getEmptyEWEPath(Collection<EDmpModule> modules, String preference) {
        return "EWE_" + getEWEModul(modules, preference).name() + "_leer.pdf";
    }
}
