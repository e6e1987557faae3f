package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.utilities.date.SystemDate;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Builds the seven fixed-width text rows of an insurance form head from one DtoPrintEWE; every row
 * is computed once in the constructor and only read back through the getters.
 */
public class FormHeadInsuranceData {
    DtoPrintEWE dtoPrintEWE;

    private String row1;
    private String row2;
    private String row3;
    private String row4;
    private String row5;
    private String row6;
    private String row7;

    /**
     * public Constructor
     * @param dtoPrintEWE
     */
    public FormHeadInsuranceData(DtoPrintEWE dtoPrintEWE) {
        //TODO implement null-check for relevant values and method of creating empty strings if values are not existing.

        this.dtoPrintEWE = dtoPrintEWE;
        // Rows are built eagerly here, so any null among the fields read without a check
        // (insurance fund, last name, birth date, validity date, IK, insurance number, DMP
        // identification, LANR) throws from the constructor.
        buildInsuranceDataLines();
    }

    /**
     * Builds all rows for the insurance head
     */
    public void buildInsuranceDataLines() {
        buildRow1();
        buildRow2();
        buildRow3();
        buildRow4();
        buildRow5();
        buildRow6();
        buildRow7();
    }

    /**
     * Build Row 1 of insurance-data (max chars)
     */
    private void buildRow1() {
        String insuranceFund = dtoPrintEWE.getInsuranceFund();

        // limitiere insuranceFund auf 24 Zeichen
        if (insuranceFund.length() > 24) {
            insuranceFund = insuranceFund.substring(0, 24);
        }

        // The fund is padded to 33 columns, then four spaces and the two-column WOP, so WOP always
        // starts at column 37 even though the fund itself is cut to 24.
        row1 = String.format("%-33s    %-2s", insuranceFund, dtoPrintEWE.getWop());
    }

    /**
     * Build Row 2 of insurance-data (max chars)
     */
    private void buildRow2() {

        String lastName = dtoPrintEWE.getLastName();

        // limitiere lastname auf 30 Zeichen
        if (lastName.length() > 30) {
            lastName = lastName.substring(0, 30);
        }
        row2 = lastName;
    }

    /**
     * Build Row 3 of insurance-data (max chars)
     */
    private void buildRow3() {

        String name = "";
        name = addStringWithSpace(name, dtoPrintEWE.getTitle());
        name = addStringWithSpace(name, dtoPrintEWE.getFirstName());
        name = addStringWithSpace(name, dtoPrintEWE.getAdditionalName());
        name = addStringWithSpace(name, dtoPrintEWE.getHeadWord());

        // limitiere die Namen auf 21 Zeichen
        if (name.length() > 21) {
            name = name.substring(0, 21);
        }
        String birthDate = dtoPrintEWE.getBirthDate();
        // A ten-character birth date is shortened by dropping the first two year digits, e.g.
        // "01.02.1975" becomes "01.02.75"; any other length is printed unchanged.
        if (birthDate.length() == 10) {
            //Birthdate ist noch nicht shorty
            birthDate = birthDate.substring(0, 6) + birthDate.substring(8, 10);
        }

        // The name is cut to 21 characters but padded to 30, so the birth date always starts at
        // column 31.
        row3 = String.format("%-30s %s", name, birthDate);
    }

    /**
     * helpermethod for Name
     * @param in input
     * @param toAdd string add to input
     * @return merged string
     */
    private String addStringWithSpace(String in, String toAdd) {
        String out = in;
        if (toAdd != null) {
            out += toAdd;
            // After a non-null value is appended, a trailing space always follows, even when that
            // value is empty but earlier text exists; the result ends with a space whenever
            // anything was added, and that space counts toward the 21-character cut.
            if (!out.isEmpty()) { // add a whitespace if something was added before
                out += " ";
            }
        }
        return out;
    }

    /**
     * Build Row 4 of insurance-data (max chars)
     */
    private void buildRow4() {
        //starte mit Straße oder PO-Box
        row4 = "";
        if (dtoPrintEWE.getStreet() != null && !dtoPrintEWE.getStreet().isEmpty()) {
            String street = dtoPrintEWE.getStreet();

            if (dtoPrintEWE.getStreetNr() != null && !dtoPrintEWE.getStreetNr().isEmpty()) {
                // 30 -1 wegen Abstand zwischen street und Nummer
                int maxStreetLength = 30 - dtoPrintEWE.getStreetNr().length() - 1;

                if (street.length() > maxStreetLength) {
                    street = street.substring(0, maxStreetLength);
                }
                street = String.format("%s %s", street, dtoPrintEWE.getStreetNr());
            }
            row4 = street;

        } else if (dtoPrintEWE.getPoZipNumber() != null && !dtoPrintEWE.getPoZipNumber().isEmpty()) {
            row4 = "Postfach "  + dtoPrintEWE.getPoZipNumber();
        }

        //limitiere Zeile auf 30 Zeichen
        if (row4.length() > 30) {
            row4 = row4.substring(0, 30);
        }

    }

    /**
     * Build Row 5 of insurance-data (max chars)
     */
    private void buildRow5() {
        //starte mit Postfach oder Stadt
        String city = "";
        if (dtoPrintEWE.getStreet() != null && !dtoPrintEWE.getStreet().isEmpty()) {
            if (dtoPrintEWE.getCountry() != null && !dtoPrintEWE.getCountry().isEmpty()) {
                city = dtoPrintEWE.getCountry() + " ";
            }
            if (dtoPrintEWE.getZipCode() != null) {
                city += dtoPrintEWE.getZipCode();
            }
            if (dtoPrintEWE.getCity() != null) {
                city += " " + dtoPrintEWE.getCity();
            }

        } else { // Postfach
            if (dtoPrintEWE.getPoCountry() != null && !dtoPrintEWE.getPoCountry().isEmpty()) {
                city = dtoPrintEWE.getPoCountry() + " ";
            }
            if (dtoPrintEWE.getPoZipCode() != null) {
                city += dtoPrintEWE.getPoZipCode();
            }
            if (dtoPrintEWE.getPoCity() != null) {
                city += " " + dtoPrintEWE.getPoCity();
            }
        }

        //limitiere Zeile auf 24 Zeichen
        if (city.length() > 24) {
            city = city.substring(0, 24);
        }
        String insuranceEnd = dtoPrintEWE.getValidityDate();
        if (insuranceEnd.length() == 4) {
            insuranceEnd = insuranceEnd.substring(0, 2) + "/" + insuranceEnd.substring(2, 4);
        } else if (insuranceEnd.length() == 10) {
            // A ten-character date such as "31.12.2025" becomes "12/25" (month and two-digit
            // year); a four-character value such as "1225" becomes "12/25".
            insuranceEnd = insuranceEnd.substring(3, 5) + "/" + insuranceEnd.substring(8, 10);
        }
        // City is padded to 33 columns, then a space and the validity date right-aligned in four
        // columns; a five-character "MM/YY" overflows that width and the row grows to 39.
        row5 = String.format("%-33s %4s", city, insuranceEnd);

        // limitiere Zeile auf 40 Zeichen
        if (row5.length() > 40) {
            row5 = row5.substring(0, 40);
        }
    }

    /**
     * Build Row 6 of insurance-data (max chars)
     */
    private void buildRow6() {

        String ik = dtoPrintEWE.getIk();

        // An IK shorter than nine digits gets "10" prepended and the result is then cut to nine,
        // e.g. "1234567" becomes "101234567".
        if (ik.length() < 9) { // IK-INT fehlt 10
            ik = "10" + ik;
        }

        // limitiere IK auf 9 zeichen
        if (ik.length() > 9) {
            ik = ik.substring(0, 9);
        }
        String versId = dtoPrintEWE.getInsuranceNumber();

        if (versId.length() > 12) {
            versId = versId.substring(0, 12);
        }

        String insuranceType = dtoPrintEWE.getInsurancetype();
        String customPersonGroup = dtoPrintEWE.getCustompersongroup();

        // From the cutoff date on, person group and DMP identification pass through
        // addLeadingZero, so only values 1 to 58 survive and everything else becomes "00".
        if (isDocu201807()) {
            customPersonGroup = addLeadingZero(customPersonGroup);
        }

        Integer dmpIndentification = dtoPrintEWE.getDmpidentification();
        String ident = dmpIndentification.toString();
        if (isDocu201807()) {
            ident = addLeadingZero(ident);
        }

        //TODO read value from XMl
        String asv = "00";

        // Layout: IK padded to 13, space, insurance number padded to 17, space, then type, person
        // group, identification and ASV packed with no separators.
        row6 = String.format("%-13s %-17s %1s%2s%2s%2s", ik, versId, insuranceType, customPersonGroup, ident, asv);
    }

    /**
     * Checks whether today is after July 1, 2018
     * @return true if today is after July 1, 2018
     */
    public static boolean isDocu201807() {
        Date datetoday = Calendar.getInstance().getTime();
        DateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
        String today = formatter.format(datetoday);
        String condition = "July 1, 2018";
        Date date = null;
        Date date2 = null;
        try {
            date = formatter.parse(condition);
            date2 = formatter.parse(today);
        } catch (ParseException e) {
            Logger.getInstance().error(FormHeadInsuranceData.class, e.getMessage(), e);
        }

        // If parsing failed, the dates stay null and this line throws a NullPointerException after
        // the error has been logged.
        if (date2.after(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add a first leading Zero, if necessary
     * @param zeroToAdd
     * @return
     */
    public String addLeadingZero(String zeroToAdd) {
        String returnValue = "00"; //default

        if (zeroToAdd != null && !zeroToAdd.isEmpty()) {
            try {
                int number = Integer.parseInt(zeroToAdd);
                if (number >= 1 && number <= 9) {
                    returnValue = "0" + number;
                } else if (number >= 10 && number <= 58) {
                    returnValue = zeroToAdd;
                }
            } catch (Exception e) {
                Logger.getInstance().error(this, "Could not parse zeroToAdd for: " + zeroToAdd, e);
            }
        }
        return returnValue;
    }

    /**
     * Build Row 7 of insurance-data (max chars)
     */
    private void buildRow7() {
        String bsnr = dtoPrintEWE.getBsnr();
        String lanr = dtoPrintEWE.getLanr();

        // Only the BSNR is null-guarded; a null LANR throws at the length check below.
        if (bsnr == null) {
            bsnr = "";
        }

        if (bsnr.length() > 9) {
            bsnr = bsnr.substring(0, 9);
        }
        if (lanr.length() > 9) {
            lanr = lanr.substring(0, 9);
        }

        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yy");
        // The print date uses SystemDate rather than the JVM clock, unlike isDocu201807, which
        // reads Calendar directly.
        String dateToday = formatter.print(SystemDate.getTimeInMillis());

        // Layout: BSNR padded to 13, space, LANR padded to 13, two spaces, then the date as
        // dd.MM.yy.
        row7 = String.format("%-13s %-13s  %-8s", bsnr, lanr, dateToday);

    }

    /**
     * get the first line of the insurance data
     *
     * @return 1.row
     */
    public String getRow1() {
        return row1;
    }

    /**
     * get the second line of the insurance data
     *
     * @return 2.row
     */
    public String getRow2() {
        return row2;
    }

    /**
     * get the third line of the insurance data
     *
     * @return 3.row
     */
    public String getRow3() {
        return row3;
    }

    /**
     * get the fourth line of the insurance data
     *
     * @return 4.row
     */
    public String getRow4() {
        return row4;
    }

    /**
     * get the fifth line of the insurance data
     *
     * @return 5.row
     */
    public String getRow5() {
        return row5;
    }

    /**
     * get the sixth line of the insurance data
     *
     * @return 6.row
     */
    public String getRow6() {
        return row6;
    }

    /**
     * get the seventh line of the insurance data
     *
     * @return 7.row
     */
    public String getRow7() {
        return row7;
    }
}
