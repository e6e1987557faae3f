/*
 * Decides whether to remind the user to update the software by comparing the system time with a
 * reminder date derived from the application's version quarter: the last Monday of the first month
 * of the following quarter. A persisted flag records that a request was sent; it suppresses the
 * startup reminder but not the menu one.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dao.DaoException;
import com.cg.cgsw.domain.service.api.IUpdateRequestService;
import com.cg.cgsw.utilities.constants.ApplicationVersion;
import com.cg.cgsw.utilities.date.Quarter;
import com.cg.cgsw.utilities.date.SystemDate;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.Date;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * 
 * Service-Klasse für die Überprüfung ob die vorhandene Softwareversion aktuell ist.
 * 
 * 
 */
public class UpdateRequestService extends Service implements IUpdateRequestService {

  @Override
  public boolean updateRequestNeededForProgrammStart() {
    // A flag that cannot be read counts as not sent, so startup may remind again.
    if (isRequested()) {
      return false;
    } else {
      return SystemDate.getTime().after(getUpdateRequestDate());
    }
  }

  @Override
  public boolean updateRequestNeededforMenu() {
    return SystemDate.getTime().after(getUpdateRequestDate());
  }

  @Override
  public boolean isRequested() {
    try {
      return dalHandler.SystemDal_isUpdateRequestSent();
    } catch (final DaoException e) {
      Logger.getInstance().warn(this, "Could not retrieve flag for UpdateRequestSent", e);
      return false;
    }
  }

  @Override
  public void setUpdateRequested() {
    try {
      dalHandler.SystemDal_setUpdateRequestSent();
      Logger.getInstance().info(this, "DMP Update-Request flag set.");
    } catch (final DaoException e) {
      // A failed write is only logged, so later startups may keep asking.
      Logger.getInstance().warn(this, "Could not set the flag for UpdateRequestSent", e);
    }
  }

  
  private Date getUpdateRequestDate() {
    // Uses the built-in version quarter with a fixed year literal.
    return getUpdateRequestDate(ApplicationVersion.QUARTERVERSION, 2026);
  }

  /**
   * 
   * Liefert das vorgesehene Datum, an dem wenn möglich ein Update gemacht werden
   * sollte.
   * 
   * @param versionQuarter
   *          Quartal der Version
   * @param year
   *          Jahr der Version
   * @return Erinnerungsdatum für Update
   */
  static Date getUpdateRequestDate(final Quarter versionQuarter, final int year) {
    final LocalDate dmpVersionDate = getDmpVersionDate(versionQuarter, year);

    // Picks the quarter after the one containing the version's begin month; the checks run from
    // widest to narrowest, so the last match wins. Example: month 5 passes the 9 and 6 checks but
    // not the 3 check, giving quarter 3 and July; months 10 to 12 keep quarter 1, meaning January
    // of the next year.
    int quarter = 1;
    if (dmpVersionDate.getMonthOfYear() <= 9) {
      quarter = 4;
    }
    if (dmpVersionDate.getMonthOfYear() <= 6) {
      quarter = 3;
    }
    if (dmpVersionDate.getMonthOfYear() <= 3) {
      quarter = 2;
    }

    int month = DateTimeConstants.JANUARY;
    switch (quarter) {
      case 2:
        month = DateTimeConstants.APRIL;
        break;
      case 3:
        month = DateTimeConstants.JULY;
        break;
      case 4:
        month = DateTimeConstants.OCTOBER;
        break;
    }
    LocalDate reqDate = dmpVersionDate.withMonthOfYear(month);

    if (quarter == 1) {
      // Neues Jahr
      reqDate = reqDate.plusYears(1);
    }

    // Letzter Montag des Monats
    reqDate = reqDate.dayOfMonth().withMaximumValue();
    // Starts at the month's last day and steps back until it reaches a Monday, taking at most six
    // steps.
    while (!(reqDate.getDayOfWeek() == DateTimeConstants.MONDAY)) {
      reqDate = reqDate.minusDays(1);
    }
    return reqDate.toDate();
  }

  private static LocalDate getDmpVersionDate(final Quarter quarter, final int year) {
    // The quarter's begin instant becomes a LocalDate in the default time zone.
    final Date date = quarter.getBegin(year);
    return new LocalDate(date.getTime());
  }

  
}
