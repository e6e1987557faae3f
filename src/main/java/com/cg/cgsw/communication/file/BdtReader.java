/*
 * Reads a BDT file into the practice, doctor, first patient, that patient's lab values, header
 * data, licence fields and the file's BDT version. The constructor reads the bytes, and parse
 * turns them into records of id and content pairs. If no encoding is given and field 9206 asks for
 * it, parse runs a second time with another character set. Record readers then fill the fields,
 * and the version methods compare field 9218 with BDT_VERSION.
 */
package com.cg.cgsw.communication.file;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHeadData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EHeaderData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

/**
 * Reads a BDT (xDT) file of the practice system. Each line is {@code <3-digit length><4-digit field id><content>},
 * the length counting the whole line with CR LF; each record begins with field 8000 (record type).
 * Read are the records 0020 (file header: 9206 character set, 9218 BDT version), 0010 (practice and doctors),
 * 6100 (patient, the first one) and 6200 (treatment data of that patient: lab values). The licence of this
 * program is passed in private fields: 4990 licence number, 4991 holder, 4992 key (the first of each counts).
 */
public class BdtReader {

    /** The BDT version this program is written for. */
    static final String BDT_VERSION = "02.10";

    /**
     * Comes from field 0103 with version 0132, or an empty version. It stays null when no 0010
     * record carries 0103.
     */
    @Getter
    private DtoHeadData ais;
    /** The KV region: the first two digits of the BSNR. */
    @Getter
    private DtoHeadData regio;
    @Getter
    private DtoDoctorShow doctor;
    @Getter
    private DtoPracticeShow practice;
    @Getter
    private DtoPatientShow patient;
    @Getter
    private final List<BdtLabValue> laboratory = new ArrayList<>();
    @Getter
    private final String licenseNumber;
    @Getter
    private final String licenseHolder;
    @Getter
    private final String licenseKey;
    /**
     * The trimmed text of the first field 9218, or null. The version methods below all read it.
     */
    private String bdtVersion;

    /**
     * @param encoding the file's character set; null takes the one field 9206 names (2 = CP437), else ISO-8859-15
     */
    public BdtReader(String path, String encoding) throws IOException, ParseException, BdtException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(path)) {
            bytes = in.readAllBytes();
        }
        // ISO-8859-15 and CP437 encode each character in one byte. Field 9206 is digits, so it
        // reads the same under both and can decide whether to parse again.
        List<List<String[]>> records = parse(bytes, Charset.forName(encoding == null ? "ISO-8859-15" : encoding));
        if (encoding == null && "2".equals(first(records, "9206"))) {
            records = parse(bytes, Charset.forName("IBM437"));
        }
        // These take the first occurrence of the field in any record, so they are null when the
        // file lacks them.
        bdtVersion = first(records, "9218");
        licenseNumber = first(records, "4990");
        licenseHolder = first(records, "4991");
        licenseKey = first(records, "4992");
        // practice stays null when a 0010 record has no 0201. A later 0010 record is then read as
        // well and can replace ais, regio and doctor.
        for (List<String[]> record : records) {
            String type = record.get(0)[1];
            if (type.equals("0010") && practice == null) {
                readPractice(record);
            } else if (type.equals("6100") && patient == null) {
                readPatient(record);
            }
        }
        // Lab records are matched in a second pass because a 6200 record may come before the 6100
        // record that sets the patient.
        for (List<String[]> record : records) {
            String patientNumber = value(record, "3000");
            // A 6200 record without field 3000 is taken as the patient's. Without any patient, no
            // lab values are read.
            if (record.get(0)[1].equals("6200") && patient != null
                    && (patientNumber == null || patientNumber.equals(patient.getPatientAisId()))) {
                readLab(record);
            }
        }
    }

    private static List<List<String[]>> parse(byte[] bytes, Charset charset) throws BdtException {
        List<List<String[]>> records = new ArrayList<>();
        // Splitting on LF and then dropping a trailing CR accepts both CRLF and LF line ends.
        // Empty lines, such as after the final break, are skipped.
        String[] lines = new String(bytes, charset).split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
            if (line.isEmpty()) {
                continue;
            }
            if (line.length() < 7 || !line.substring(0, 7).chars().allMatch(c -> c >= '0' && c <= '9')) {
                throw new BdtException("Zeile " + (i + 1) + " ist keine BDT-Zeile: " + line);
            }
            String id = line.substring(3, 7);
            String content = line.substring(7);
            // The length counts 3 length digits, 4 id digits and CR LF, so it is content bytes
            // plus 9. For example, 01380006100 has 4 content bytes, and 4 + 9 = 13.
            if (Integer.parseInt(line.substring(0, 3)) != content.getBytes(charset).length + 9) {
                throw new BdtException("Zeile " + (i + 1) + ": die Längenangabe passt nicht zum Inhalt (Feld " + id + ")");
            }
            // A record's first entry is always its 8000 field, so record.get(0)[1] is its record
            // type.
            if (id.equals("8000")) {
                records.add(new ArrayList<>());
            } else if (records.isEmpty()) {
                throw new BdtException("Zeile " + (i + 1) + ": Feld " + id + " steht vor der ersten Satzart (8000)");
            }
            records.get(records.size() - 1).add(new String[] {id, content});
        }
        return records;
    }

    /**
     * Returns the first field with that id in the record, or null.
     */
    private static String value(List<String[]> record, String id) {
        for (String[] field : record) {
            if (field[0].equals(id)) {
                return field[1];
            }
        }
        return null;
    }

    private static String first(List<List<String[]>> records, String id) {
        for (List<String[]> record : records) {
            String value = value(record, id);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private void readPractice(List<String[]> record) {
        String bsnr = value(record, "0201");
        if (bsnr != null) {
            practice = new DtoPracticeShow();
            practice.setBsnr(bsnr);
            practice.setStreet(value(record, "0205"));
            practice.setZip(value(record, "0215"));
            practice.setCity(value(record, "0216"));
            practice.setAis(value(record, "0103"));
            if (bsnr.length() >= 2) {
                // For example, BSNR 721234500 gives region 72.
                regio = headData(EHeaderData.REGIO, bsnr.substring(0, 2), "");
            }
        }
        if (value(record, "0103") != null) {
            ais = headData(EHeaderData.AIS, value(record, "0103"), value(record, "0132") == null ? "" : value(record, "0132"));
        }
        // Field 0211 wins over 0203 when both are present.
        String name = value(record, "0211") != null ? value(record, "0211") : value(record, "0203");
        // Every 0212 field is kept as a LANR, in file order.
        List<String> lanrs = record.stream().filter(f -> f[0].equals("0212")).map(f -> f[1]).toList();
        if (name != null || !lanrs.isEmpty()) {
            doctor = new DtoDoctorShow();
            doctor.getLanrs().addAll(lanrs);
            if (name != null) {
                // leading words ending with a dot are the title: "Dr. med. Eva Muster"
                String[] words = name.trim().split("\\s+");
                int i = 0;
                // The loop stops before the last word, so the last word is always the last name.
                // Dr. med. Eva Muster gives title Dr. med., first name Eva and last name Muster,
                // and Muster alone gives an empty title and first name.
                while (i < words.length - 1 && words[i].endsWith(".")) {
                    i++;
                }
                doctor.setTitle(String.join(" ", Arrays.copyOfRange(words, 0, i)));
                doctor.setFirstname(String.join(" ", Arrays.copyOfRange(words, i, words.length - 1)));
                doctor.setLastname(words[words.length - 1]);
            }
        }
    }

    private static DtoHeadData headData(EHeaderData type, String product, String version) {
        DtoHeadData data = new DtoHeadData(type.toString());
        data.setProduct(product);
        data.setVersion(version);
        return data;
    }

    /**
     * A birth date that is not a valid day raises ParseException, which leaves the constructor.
     */
    private void readPatient(List<String[]> record) throws ParseException {
        patient = new DtoPatientShow();
        patient.setPatientAisId(value(record, "3000"));
        patient.setAdditionalname(value(record, "3100"));
        patient.setLastname(value(record, "3101"));
        patient.setFirstname(value(record, "3102"));
        patient.setBirthday(date(value(record, "3103")));
        patient.setTitle(value(record, "3104"));
        patient.setInsurancenr(value(record, "3105"));
        patient.setVknr(value(record, "4104"));
        patient.setIk(value(record, "4111"));
        // sex: 1 male, 2 female (BDT 2.x); letters (M, W, D, X) are kept
        String sex = value(record, "3110");
        // For example, 1 gives M, 2 gives W, and " w " gives W.
        patient.setGender(sex == null ? null : sex.equals("1") ? "M" : sex.equals("2") ? "W" : sex.trim().toUpperCase());
        DtoPatientShow.Contact contact = new DtoPatientShow.Contact();
        contact.setStreet(value(record, "3107"));
        contact.setZipcode(value(record, "3112"));
        contact.setResidence(value(record, "3113"));
        contact.setPhone(value(record, "3626"));
        // Contacts are set only when at least one contact field is present.
        if (contact.getStreet() != null || contact.getZipcode() != null || contact.getResidence() != null
                || contact.getPhone() != null) {
            patient.setContacts(new DtoPatientShow.Contact[] {contact});
        }
    }

    /** Lab values: each 8410 (test id) begins one, followed by 8411 name, 8420 value, 8421 unit. */
    private void readLab(List<String[]> record) throws ParseException {
        // The date is taken from field id 6200 inside the record, not from the record type. It is
        // null when that field is absent.
        String date = date(value(record, "6200"));
        List<String> ids = List.of("8410", "8411", "8420", "8421");
        String[] lab = null;
        for (String[] field : record) {
            // An 8410 closes the value being built and opens a new one. Fields 8411 to 8421 before
            // the first 8410 are dropped, and a repeated field overwrites the earlier one.
            int i = ids.indexOf(field[0]);
            if (i == 0) {
                addLab(lab, date);
                lab = new String[4];
            }
            if (i >= 0 && lab != null) {
                lab[i] = field[1];
            }
        }
        // This adds the last open value, which no following 8410 has closed.
        addLab(lab, date);
    }

    private void addLab(String[] lab, String date) {
        if (lab != null) {
            laboratory.add(new BdtLabValue(lab[0], lab[1], lab[2], lab[3], date));
        }
    }

    /** TTMMJJJJ to yyyy-MM-dd. */
    private static String date(String ddMMyyyy) throws ParseException {
        if (ddMMyyyy == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        // Parsing is strict, so 31022020 raises ParseException, while 01032020 gives 2020-03-01.
        format.setLenient(false);
        return new SimpleDateFormat("yyyy-MM-dd").format(format.parse(ddMMyyyy));
    }

    public boolean isBdtVersionPresent() {
        return bdtVersion != null && !bdtVersion.isBlank();
    }

    public boolean isBdtVersionFromAisToOld() {
        // A missing or blank version counts as neither too old nor newer.
        return isBdtVersionPresent() && compareVersions(bdtVersion.trim(), BDT_VERSION) < 0;
    }

    public boolean isBdtVersionFromAisNewer() {
        return isBdtVersionPresent() && compareVersions(bdtVersion.trim(), BDT_VERSION) > 0;
    }

    public String getBdtVersionCompareText() {
        if (!isBdtVersionPresent()) {
            return "Die BDT-Datei nennt keine BDT-Version (Feld 9218), erwartet wird " + BDT_VERSION + ".";
        }
        return "BDT-Version der Praxissoftware: " + bdtVersion.trim() + ", erwartet: " + BDT_VERSION
                + (isBdtVersionFromAisToOld() ? " (zu alt)" : isBdtVersionFromAisNewer() ? " (neuer)" : "");
    }

    /** Compares dot-separated versions part by part, numbers as numbers: "2.9" is older than "02.10". */
    private static int compareVersions(String a, String b) {
        // Missing parts count as 0, so 02.10.0 equals 02.10. Parts that are not all digits are
        // compared as text. The limit of nine digits keeps parseInt within int range.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String s = i < x.length ? x[i] : "0";
            String t = i < y.length ? y[i] : "0";
            int c = s.matches("\\d{1,9}") && t.matches("\\d{1,9}")
                    ? Integer.compare(Integer.parseInt(s), Integer.parseInt(t)) : s.compareTo(t);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
