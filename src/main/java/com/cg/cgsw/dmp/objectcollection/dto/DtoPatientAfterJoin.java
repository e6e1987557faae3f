package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.UUID;

import lombok.Data;

/** Result of joining two patients. */
@Data
public class DtoPatientAfterJoin {
    /** The patient that remains. */
    private String patientId;
    private UUID patUuid;
    /** Number of documentations moved to it. */
    private int movedDocumentations;
}
