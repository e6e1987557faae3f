/*
 * Collects what the consent form print needs as a Lombok bean: the module selection, the printer,
 * the patient's name and address with an optional post box, the insurance data and the practice
 * identifiers.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;

import java.util.ArrayList;
import java.util.Collection;

import lombok.Data;

/** Data of the consent form (EWE) and its insurance head block. */
@Data
public class DtoPrintEWE {
    private boolean emptyFormular;
    /**
     * Starts as an empty mutable list, so modules can be added without creating one first.
     */
    private Collection<EDmpModule> modules = new ArrayList<>();
    private String defaultPrinter;
    private String insuranceFund;
    private String wop;
    private String title;
    private String firstName;
    private String lastName;
    private String additionalName;
    private String headWord;
    /** dd.MM.yyyy */
    private String birthDate;
    private String street;
    private String streetNr;
    private String zipCode;
    private String city;
    private String country;
    private String poZipNumber;
    private String poZipCode;
    private String poCity;
    private String poCountry;
    /** MMYY or dd.MM.yyyy */
    private String validityDate;
    private String ik;
    private String insuranceNumber;
    private String insurancetype;
    private String custompersongroup;
    /**
     * Boxed, unlike the primitive emptyFormular, so it stays null until it is set.
     */
    private Integer dmpidentification;
    private String bsnr;
    private String lanr;
    private String hospitalIk;
}
