/*
 * Holds the filter values of the documentation statistic as a Lombok bean.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Data;

/** Filter of the documentation statistic; dates dd.MM.yyyy. */
@Data
public class DtoStatisticDocument {
    private String date;
    private String datefrom;
    private String dateupto;
    private Collection<EDmpModule> dmpModul = new ArrayList<>();
    private String patientId;
    /**
     * Boxed, so besides true and false it can also be null.
     */
    private Boolean recall;
    /**
     * Starts as an empty list rather than null.
     */
    private List<String> stateList = new ArrayList<>();
}
