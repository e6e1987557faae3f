package com.cg.cgsw.kbvJarManagement;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;
import java.util.Date;

/**
 * Assigns a dispatch the check-module version to check it with.
 */
public final class JarAssigner {

    private JarAssigner() {
    }

    /**
     * The version of the dispatch's module valid on its create date: the last one begun by then, the
     * module's first one for earlier dates. An unreadable create date counts as today. Every module
     * of EDmpModuleType has versions, so the result is never null.
     */
    public static XpmVersion getXpm(Dispatch dispatch) {
        // Throws NullPointerException when the dispatch has no module type.
        EDmpModule module = dispatch.getModuleType().getModule();
        Date created;
        try {
            created = UseCalendar.parseDate(dispatch.getCreateDate(), false);
        }
        catch (ParseException e) {
            // The check then uses the version valid today.
            Logger.getInstance().warn(JarAssigner.class, "Could not parse the create date " + dispatch.getCreateDate() + ", today is used");
            created = UseCalendar.getDateToday();
        }
        XpmVersion found = null;
        for (XpmVersion version : XpmVersion.values()) {
            // Relies on the ascending declaration order. The first version of the module is taken
            // even if it begins later, and each later one begun by the create date replaces it.
            // E.g. KHK created 15.05.2026 gives KHK_2026_2_0, and created 01.01.2025 gives
            // KHK_2026_1_0.
            if (version.getModule() == module && (found == null || !version.getBegin().after(created))) {
                found = version;
            }
        }
        return found;
    }
}
