package com.cg.cgsw.utilities.date;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * The application clock. The system property {@code dmp.date} (dd.MM.yyyy) moves it to that day,
 * keeping the time of day, to simulate a date.
 */
public final class SystemDate {

    private SystemDate() {
    }

    public static long getTimeInMillis() {
        String day = System.getProperty("dmp.date");
        if (day == null || day.isEmpty()) {
            return System.currentTimeMillis();
        }
        return LocalDate.parse(day, DateTimeFormatter.ofPattern("dd.MM.yyyy")).atTime(LocalTime.now())
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static Date getTime() {
        return new Date(getTimeInMillis());
    }

    public static Calendar getCalendarToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeInMillis());
        return calendar;
    }
}
