/*
 * Carries a patient's master data and contact addresses as a Lombok bean whose getters, setters,
 * equals, hashCode and toString are generated from the fields, including those of the nested
 * Contact class.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.UUID;

import lombok.Data;

/** Master data of a patient with the contact addresses. */
@Data
public class DtoPatientShow {
    private String patientId;
    private UUID patUuid;
    private String patientAisId;
    private String patientAisGuid;
    private String title;
    private String firstname;
    private String lastname;
    private String additionalname;
    private String headword;
    /** yyyy-MM-dd */
    private String birthday;
    private String gender;
    private String country;
    /**
     * A primitive int, so an unset record type reads as 0, not null.
     */
    private int recordtyp;
    private String cardnr;
    private String wop;
    private String ik;
    private String vknr;
    private String insurancenr;
    private String insurancestate;
    private String insurancekind;
    private String insurancebegin;
    private String insurancetype;
    private String custompersongroup;
    /**
     * Starts as an empty array, so a new object can be looped over without a null check; a setter
     * call can still replace it with null.
     */
    private Contact[] contacts = new Contact[0];

    /** A contact address of the patient. */
    @Data
    public static class Contact {
        private String street;
        private String streetnr;
        private String zipcode;
        private String residence;
        private String countrycode;
        private String adressline;
        private String postboxzipcode;
        private String postboxzipnumber;
        private String postboxresidence;
        private String postboxcountrycode;
        private String phone;
        private String email;
    }
}
