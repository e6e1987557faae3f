package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Master data of a practice. */
@Data
public class DtoPracticeShow {
    private String bsnr;
    private String street;
    private String houseNumber;
    private String zip;
    private String city;
    /** Name of the practice system. */
    private String ais;

    /** The practice number (BSNR), as the BDT import names it. */
    public String getNumber() {
        return bsnr;
    }

    /** The address in one line, e.g. "Hauptstr. 1, 12345 Musterstadt". */
    public String getAdress() {
        // A null part is printed as the text "null", because string concatenation does not skip
        // it.
        return street + " " + houseNumber + ", " + zip + " " + city;
    }
}
