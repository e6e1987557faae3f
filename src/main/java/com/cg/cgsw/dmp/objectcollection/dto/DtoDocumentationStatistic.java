package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A row of the documentation statistic and recall list; dates dd.MM.yyyy, module as EDmpModule name. */
@Data
public class DtoDocumentationStatistic {
    private String idDocumentation;
    private String documentId;
    private String caseNumber;
    /**
     * Holds the EDmpModule name as text, so compare it with name() and not with the enum.
     */
    private String dmpModul;
    private String patientIdAis;
    private String lastname;
    private String firstname;
    private String doctorLanr;
    private String created;
    private String recall;
    private String recallUntil;
    private DtoDocumentationDispatch dtoDocumentationDispatch;
    private DtoAppointment praxisTimerAppointment;
}
