/*
 * Every time query here derives from getTimeInMillis, which reads the system clock, so all three
 * views share one source.
 */
package com.cg.cgsw.utilities.date;

import java.util.Calendar;
import java.util.Date;

/**
 * The application clock: the system clock.
 */
public final class SystemDate {

    private SystemDate() {
    }

    public static long getTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static Date getTime() {
        return new Date(getTimeInMillis());
    }

    /**
     * Holds the current instant, time of day included.
     */
    public static Calendar getCalendarToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeInMillis());
        return calendar;
    }
}
