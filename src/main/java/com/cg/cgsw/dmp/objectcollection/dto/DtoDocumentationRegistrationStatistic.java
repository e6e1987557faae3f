package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.EnumMap;
import java.util.Map;

import lombok.Data;

/** Enrolment statistic of a year: number of first documentations per module. */
@Data
public class DtoDocumentationRegistrationStatistic {
    private String year;
    /**
     * Modules without first documentations may be absent, and get then returns null, not 0.
     */
    private Map<EDmpModule, Integer> enrolments = new EnumMap<>(EDmpModule.class);
}
