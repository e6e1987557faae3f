/*
 * Checks how FormHeadInsuranceData turns a DtoPrintEWE into the fixed-width text rows of a form
 * head. Each expected row is compared as one exact string. ewe() gives a filled base record that
 * each test changes before building the head, and sp(n) writes the runs of blanks that pad the
 * columns.
 */
package com.cg.cgsw.domain.service;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormHeadInsuranceDataTest {

    /**
     * Points dmp.home at a new temporary directory before any test runs, so the run starts from an
     * empty home.
     */
    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    static DtoPrintEWE ewe() {
        DtoPrintEWE ewe = new DtoPrintEWE();
        ewe.setInsuranceFund("AOK Nordost Die Gesundheitskasse");
        ewe.setWop("78");
        ewe.setTitle("Dr.");
        ewe.setFirstName("Max");
        ewe.setLastName("Mustermann");
        ewe.setBirthDate("01.02.1975");
        ewe.setValidityDate("31.12.2025");
        ewe.setIk("1234567");
        ewe.setInsuranceNumber("A123456789");
        ewe.setInsurancetype("1");
        ewe.setCustompersongroup("4");
        ewe.setDmpidentification(1);
        ewe.setBsnr("123456789");
        ewe.setLanr("987654321");
        return ewe;
    }

    static String sp(int n) {
        return " ".repeat(n);
    }

    @Test
    void buildsTheSevenRows() {
        DtoPrintEWE ewe = ewe();
        ewe.setStreet("Weg");
        ewe.setStreetNr("12a");
        ewe.setCountry("D");
        ewe.setZipCode("12345");
        ewe.setCity("Ort");
        FormHeadInsuranceData head = new FormHeadInsuranceData(ewe);
        // Row 1 cuts the fund name to its first 24 characters and pads it with 13 blanks, so "78"
        // follows 37 characters. Row 3 ends with the birth date shortened to "01.02.75". Row 5
        // shows "31.12.2025" as "12/25". Row 6 ends with insurance type "1", group "04", DMP id
        // "01" and "00". Row 7 ends with today's date as dd.MM.yy, so it is built at run time.
        assertEquals(List.of("AOK Nordost Die Gesundhe" + sp(13) + "78", "Mustermann", "Dr. Max" + sp(24) + "01.02.75",
                "Weg 12a", "D 12345 Ort" + sp(23) + "12/25", "101234567" + sp(5) + "A123456789" + sp(8) + "1040100",
                "123456789" + sp(5) + "987654321" + sp(6)
                + LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yy"))),
                List.of(head.getRow1(), head.getRow2(), head.getRow3(), head.getRow4(), head.getRow5(), head.getRow6(),
                        head.getRow7()));
    }

    @Test
    void postBoxAndCuts() {
        DtoPrintEWE ewe = ewe();
        ewe.setFirstName("Maximiliane Friederike");
        ewe.setPoZipNumber("1234");
        ewe.setPoZipCode("10115");
        ewe.setPoCity("Ort");
        // A four-digit validity date "1225" must give the same "12/25" as a full date.
        ewe.setValidityDate("1225");
        ewe.setIk("1234567890");
        ewe.setInsuranceNumber("A1234567890123");
        ewe.setCustompersongroup("59");
        ewe.setDmpidentification(12);
        FormHeadInsuranceData head = new FormHeadInsuranceData(ewe);
        // With a post box set and no street, row 4 reads "Postfach 1234" and row 5 uses the post
        // box zip and city. The name is cut to 21 characters, yet the birth date still follows 31.
        // The 10-digit IK is cut to its first 9 digits. The insurance number is cut to 12
        // characters and its padding shrinks to 6. Group "59" shows as "00".
        assertEquals(List.of("Dr. Maximiliane Fried" + sp(10) + "01.02.75", "Postfach 1234", "10115 Ort" + sp(25)
                + "12/25", "123456789" + sp(5) + "A12345678901" + sp(6) + "1001200"),
                List.of(head.getRow3(), head.getRow4(), head.getRow5(), head.getRow6()));
    }
}
