package com.cg.cgsw.utilities.date;

import java.util.Calendar;
import java.util.Date;

/**
 * The quarters of a year.
 */
public enum Quarter {
    Q1(Calendar.JANUARY), Q2(Calendar.APRIL), Q3(Calendar.JULY), Q4(Calendar.OCTOBER);

    private final int firstMonth;

    Quarter(int firstMonth) {
        this.firstMonth = firstMonth;
    }

    /**
     * @return the first day of this quarter in the given year, at midnight
     */
    public Date getBegin(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() before set() leaves hour, minute, second and millisecond at zero, so the date is
        // exactly midnight.
        calendar.clear();
        calendar.set(year, firstMonth, 1);
        return calendar.getTime();
    }
}
