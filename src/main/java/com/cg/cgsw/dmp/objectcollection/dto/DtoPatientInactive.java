package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A row of the list of active or inactive patients. */
@Data
public class DtoPatientInactive {
    private String patientId;
    private String patientAisId;
    private String lastname;
    private String firstname;
    /** yyyy-MM-dd */
    private String birthday;
    /** Why the patient was set inactive. */
    private String reason;
}
