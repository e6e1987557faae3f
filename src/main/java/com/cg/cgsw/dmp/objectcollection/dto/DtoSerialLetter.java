package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Data of a serial letter. */
@Data
public class DtoSerialLetter {
    private String title;
    private String firstname;
    private String lastname;
    private String gender;
    private String street;
    private String streetnr;
    private String zipcode;
    private String residence;
    /** dd.MM.yyyy */
    private String documentationDate;
    /** Recall date of the documentation, dd.MM.yyyy. */
    private String recallDate;
}
