package com.cg.cgsw.utilities.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Date helpers. Text dates are German dd.MM.yyyy; "today" comes from SystemDate.
 */
public final class UseCalendar {

    private static final String GERMAN = "dd.MM.yyyy";

    /** Shared dd.MM.yyyy format. */
    public static DateFormat dateFormat = new SimpleDateFormat(GERMAN);

    /** Shared dd.MM.yyyy Joda formatter. */
    public static DateTimeFormatter jodaDateformatter = DateTimeFormat.forPattern(GERMAN);

    private UseCalendar() {
    }

    /** Compares two dd.MM.yyyy dates: negative if the first is earlier. */
    public static int compareDates(String date1, String date2) throws ParseException {
        return parseDate(date1, false).compareTo(parseDate(date2, false));
    }

    /** @return the quarter 1..4 of a dd.MM.yyyy date */
    public static int getAcutalQuarter(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(date, false));
        // Calendar months run 0..11, so month / 3 + 1 gives the quarter: May is 4, and 4 / 3 + 1 =
        // 2.
        return calendar.get(Calendar.MONTH) / 3 + 1;
    }

    /** Parses a dd.MM.yyyy date; lenient accepts out-of-range parts such as 32.01.2020. */
    public static Date parseDate(String date, boolean lenient) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        // A fresh format per call keeps the lenient setting of one parse from reaching any other.
        SimpleDateFormat format = new SimpleDateFormat(GERMAN);
        format.setLenient(lenient);
        // parse reads a leading date and ignores trailing text, so "01.02.2024 10:00" parses as
        // 01.02.2024.
        return format.parse(date);
    }

    public static Date getDateToday() {
        return SystemDate.getTime();
    }

    /** @return the date as dd.MM.yyyy, "" for null */
    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat(GERMAN).format(date);
    }

    public static String getTodayYYYYMMDDHHMMSS() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(getDateToday());
    }

    /** Turns a dd.MM.yyyy date into yyyyMMdd. */
    public static String formatDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyyMMdd").format(parseDate(date, false));
    }

    /** Turns a yyyyMMdd... date into dd.MM.yyyy; other text is returned as it is. */
    public static String getDateDDMMYYYY(String date) {
        // Only text that starts with eight digits is rewritten; null and shorter text come back
        // unchanged. "20240514123000" gives "14.05.2024".
        if (date == null || !date.matches("\\d{8}.*")) {
            return date;
        }
        return date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4);
    }

    public static String getToday() {
        return format(getDateToday());
    }

    public static String getCurrentYear() {
        return new SimpleDateFormat("yyyy").format(getDateToday());
    }

    public static String getCurrentMonth() {
        return new SimpleDateFormat("MM").format(getDateToday());
    }

    public static String getCurrentDay() {
        return new SimpleDateFormat("dd").format(getDateToday());
    }

    /** @return true if the dd.MM.yyyy date lies before today */
    public static boolean hasExpired(String date) throws ParseException {
        // Today is formatted and parsed again so both sides are at midnight; a date equal to today
        // has not expired.
        return parseDate(date, false).before(parseDate(getToday(), false));
    }

    /** @return the day part of a dd.MM.yyyy date */
    public static String getDay(String date) {
        return part(date, 0);
    }

    /** @return the month part of a dd.MM.yyyy date */
    public static String getMonth(String date) {
        return part(date, 1);
    }

    private static String part(String date, int index) {
        String[] parts = date.split("\\.");
        // Anything but exactly three dot-separated parts gives "" rather than failing; a null date
        // throws NullPointerException.
        return parts.length == 3 ? parts[index] : "";
    }
}
