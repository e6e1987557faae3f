/*
 * Immutable parameters of a recall-list query, exposing only getters and toString. The constructor
 * takes the upper date before the lower one.
 */
package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.Collection;

import lombok.Getter;
import lombok.ToString;

/** Query of the recall list: kind, period (dd.MM.yyyy, upper bound first) and modules. */
@Getter
@ToString
public class RecallQueryParameter {

    public enum EQueryType {
        WITH_RECALL,
        OVERDUE_RECALL,
        WITHOUT_RECALL,
        APPOINTMENT_DEREGISTRATION_DANGER
    }

    private final EQueryType queryType;
    private final String dateupto;
    private final String datefrom;
    private final Collection<EDmpModule> dmpModules;

    public RecallQueryParameter(EQueryType queryType, String dateupto, String datefrom,
            Collection<EDmpModule> dmpModules) {
        this.queryType = queryType;
        this.dateupto = dateupto;
        this.datefrom = datefrom;
        // The collection is stored as given, so later changes the caller makes to it show through
        // getDmpModules.
        this.dmpModules = dmpModules;
    }
}
