package com.cg.cgsw.dmp.objectcollection.entities;

import lombok.Data;

/** Search pattern for a patient, built from imported practice-system data. */
@Data
public class Patient {
    private String lastname;
    private String firstname;
    /**
     * Kept as text. Nothing in this class checks its format.
     */
    private String birthday;
    private String insuranceNumber;
}
