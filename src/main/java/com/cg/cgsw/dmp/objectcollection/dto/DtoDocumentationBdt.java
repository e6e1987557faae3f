package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Practice-system data of a documentation written to an XML report; created dd.MM.yyyy. */
@Data
public class DtoDocumentationBdt {
    /**
     * Kept as text, unlike the int patientId of DtoAppointment.
     */
    private String patientIdAis;
    private String documentNumber;
    private String module;
    private String caseNumber;
    private String created;
}
