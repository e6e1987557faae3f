package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A row of the patient search. */
@Data
public class DtoPatientForSearch {
    private String patientId;
    private String patientAisId;
    private String lastname;
    private String firstname;
    /** yyyy-MM-dd */
    private String birthday;
    // filled by the second search step
    private String gender;
    private String ik;
    private String insuranceName;
    private String insurancenr;
    /** Street, zip code and residence of the first contact. */
    private String address;
}
