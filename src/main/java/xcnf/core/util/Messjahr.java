package xcnf.core.util;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.view.column.ColumnDescDate;

/**
 * Supplies the time-spans which are referenced by "messjahr".
 * <p/>
 * {@link #getMessjahr(Date, Date)} returns the messjahr of given time-span.
 * {@link #getDates(int)} returns the start- and end-date of a messjahr.
 * <p/>
 * A messjahr consists of time-slices of 14 days, so its date-of-beginning may lie at the end of December of the
 * previous year or at the beginning of January.
 * <p/>
 * The years 2007 (begins Jan 1.), 2012 (begins Jan 2.), 2018 (begins Jan 1.), and 2024 (begins Jan 1.) have fixed
 * dates-of-beginning.
 */
public final class Messjahr {
  private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
  private static final long MILLIS_PER_HOUR = 60L * 60 * 1000;

  /** Length of single time-slice. */
  static final int MESSJAHR_ZYKLUS = 14;

  /** Half length of single time-slice. */
  static final int HALF_PERIOD = MESSJAHR_ZYKLUS / 2;

  /** For date-calculations. */
  private static final ColumnDescDate DATE_COLUMN_DESC = new ColumnDescDate();

  /*
   * Dates for calculation. The values are set via static{}-block.
   */
  private static final Date MESSJAHR_BEGINN_1900;
  private static final Date MESSJAHR_BEGINN_2007;
  private static final Date MESSJAHR_BEGINN_2012;
  private static final Date MESSJAHR_BEGINN_2018;
  private static final Date MESSJAHR_BEGINN_2024;

  /** Help-class, providing year,date pair. */
  static final class SyncYear {
    /** supplied messjahr for comparison. */
    final int messjahr;

    /** Date-of-beginning of messjahr. */
    final Date start;

    /**
     * Create SynchYear.
     *
     * @param messjahr
     *          total years
     * @param start
     *          date-of-beginning of messjahr
     */
    SyncYear(int messjahr, Date start) {
      this.messjahr = messjahr;
      this.start = start;
    }
  }

  /** Array of years with a fixed date-of-beginning. */
  static final SyncYear[] SYNCYEARS;

  static {
    // Every date here is midnight in the default time zone at class load, and the millisecond
    // field must be cleared on each set.
    Calendar cal = Calendar.getInstance();
    cal.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    MESSJAHR_BEGINN_1900 = cal.getTime();

    cal.set(2007, Calendar.JANUARY, 1, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    MESSJAHR_BEGINN_2007 = cal.getTime();

    cal.set(2012, Calendar.JANUARY, 2, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    MESSJAHR_BEGINN_2012 = cal.getTime();

    cal.set(2018, Calendar.JANUARY, 1, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    MESSJAHR_BEGINN_2018 = cal.getTime();

    cal.set(2024, Calendar.JANUARY, 1, 0, 0, 0);
    cal.set(Calendar.MILLISECOND, 0);
    MESSJAHR_BEGINN_2024 = cal.getTime();

    // first element the latest date
    SYNCYEARS = new SyncYear[] {
        new SyncYear(2024, MESSJAHR_BEGINN_2024),
        new SyncYear(2018, MESSJAHR_BEGINN_2018),
        new SyncYear(2012, MESSJAHR_BEGINN_2012),
        new SyncYear(2007, MESSJAHR_BEGINN_2007),
        new SyncYear(1900, MESSJAHR_BEGINN_1900),
    };
  }

  /**
   * Dummy-Constructor.
   */
  private Messjahr() {
    // just to avoid instantiation
  }

  /**
   * Supply start- and enddate-of-beginning of a year.
   *
   * @param messjahr
   *          year
   * @return {start-date, end-date}
   */
  public static Date[] getDates(int messjahr) {
    return new Date[] {
        getMessjahrBegin(messjahr),
        getMessjahrEnde(messjahr)
    };
  }

  /**
   * Suplly the begin-date of a messjahr.
   *
   * @param messjahr
   *          year, starting with first day of the year
   * @return date-of-beginning
   */
  private static Date getMessjahrBegin(int messjahr) {
    for (SyncYear syncYear : SYNCYEARS) {
      if (syncYear.messjahr == messjahr) {
        // Returns a copy so callers cannot change the shared start dates.
        return (Date) syncYear.start.clone();
      }
    }

    // The date-of-beginning of a messjahr may lie in the previous year.
    // Since messjahr must be equivalent to date-of-beginning of a period, we have to correct this.

    // Load start date from 1.1.<messjahr>
    String anfang = "1.1." + messjahr;
    Date fDate = (Date) DATE_COLUMN_DESC.loadInitialValue(anfang);
    // Rounds down to a period start. If that start falls in the previous year before Dec 25, the
    // following period start is used instead. For example, Dec 20 is replaced by Jan 3, but Dec 28
    // is kept.
    Date pfDate = periodenTag(fDate, true, MESSJAHR_ZYKLUS);

    // period starts in the previous year: keep it only if it starts on or after Dec 25.
    Calendar cal = Calendar.getInstance();
    cal.setTime(pfDate);
    int currentYear = cal.get(Calendar.YEAR);
    if (currentYear < messjahr) {
      // day of month
      int dom = cal.get(Calendar.DAY_OF_MONTH);

      return dom >= 25 ? pfDate : periodenTag(fDate, false, MESSJAHR_ZYKLUS);
    }

    return pfDate;
  }

  /** Supply end-date of messjahr. */
  private static Date getMessjahrEnde(int messjahr) {
    // The end is the same instant as the next year's begin. getMessjahr(start, end) expects
    // exactly that value.
    return getMessjahrBegin(messjahr + 1);
  }

  /** Supply year corresponding to a date. */
  public static int getMessjahr(Date datum) {
    // Only Dec 25 to 31 and Jan 1 to 6 (HALF_PERIOD - 1 = 6) are ambiguous. Every other date is
    // simply its calendar year.
    int periodUpperBound = HALF_PERIOD - 1;
    int periodLowerBound = 25;
    Calendar cal = Calendar.getInstance();
    cal.setTime(datum);
    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    int month = cal.get(Calendar.MONTH);

    // most dates are not in this range
    if ((month == Calendar.DECEMBER && dayOfMonth >= periodLowerBound)
        || (month == Calendar.JANUARY && dayOfMonth <= periodUpperBound)) {
      // find year by comparison
      for (SyncYear syncYear : SYNCYEARS) {
        // date shortly before a fixed date-of-beginning?
        if (Math.abs(syncYear.start.getTime() - datum.getTime()) < MESSJAHR_ZYKLUS * MILLIS_PER_DAY
            && syncYear.start.after(datum)) {
          return syncYear.messjahr - 1;
        }
      }

      // date is between end of dec and beginning of jan
      Date fDate = periodenTag(datum, true, MESSJAHR_ZYKLUS);
      Calendar fCal = Calendar.getInstance();
      fCal.setTime(fDate);
      int fDay = fCal.get(Calendar.DAY_OF_MONTH);
      // If the period containing the date starts on day 7 to 24, the date is moved back 7 days;
      // otherwise it is moved forward 7 days. The calendar year after the move is returned.
      int shiftDirection = fDay < 25 && fDay > 6 ? -1 : 1;
      cal.add(Calendar.DAY_OF_YEAR, shiftDirection * HALF_PERIOD);
    }
    return cal.get(Calendar.YEAR);
  }

  /** Supply year corresponding to a time-span, or -1 if it is no messjahr. */
  public static int getMessjahr(Date start, Date end) {
    if (start == null || end == null) {
      return -1;
    }
    int messjahr = getMessjahr(start);
    Date[] dates = getDates(messjahr);
    // Only an exact begin and end of a messjahr match. Date.equals compares milliseconds, so any
    // time of day other than local midnight gives -1.
    return dates[0].equals(start) && dates[1].equals(end) ? messjahr : -1;
  }

  /**
   * Get alignedDate according the next period.
   *
   * @param datum
   *          the math date
   * @param before
   *          true: the alignedDate is before or equal, false: the alignedDate is after
   * @param zyklus
   *          the zyklus in days
   * @return the alignedDate
   */
  public static Date periodenTag(Date datum, boolean before, int zyklus) {
    long basisTime = getBasis(datum);
    long time = getTime(datum) - basisTime;
    // Adding an hour before dividing makes a 23-hour day count as a whole day when daylight saving
    // time starts: (23 + 1) h / 24 h = 1.
    long day = (time + MILLIS_PER_HOUR) / MILLIS_PER_DAY;
    long periode = day / zyklus;
    int periodeDelta = before ? 0 : 1;
    // With zyklus 14, day 20 gives 14 for before and 28 for after. An aligned day 14 gives 14 and
    // 28, so "after" is always strictly later.
    day = (periode + periodeDelta) * zyklus;
    Calendar cal = Calendar.getInstance();
    // The period starts from the basis date, counted in calendar days
    // We need time from midnight.
    cal.setTimeInMillis(basisTime);
    cal.add(Calendar.DAY_OF_YEAR, (int) day);
    Dates.resetHourMinutesSecondsMillis(cal);
    Date periodenTag = cal.getTime();
    if (!before) {
      int month = cal.get(Calendar.MONTH);
      if (month == Calendar.JANUARY) {
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        // The result may fall after a newer fixed start than datum did. Aligning again with
        // before=true uses that newer basis.
        if (dayOfMonth <= 14) {
          // Korrigiere Jahreswechsel über Periodenrand.
          // Dies gilt nur für Daten im Jan.
          periodenTag = periodenTag(periodenTag, true, zyklus);
        }
      }
    }
    return periodenTag;
  }

  /** Supply beginning of year corresponding to a date. */
  private static long getBasis(Date date) {
    // SYNCYEARS is ordered latest first, so the first match is the latest fixed start on or before
    // date. Dates before 1900 also use the 1900 start.
    for (SyncYear syncYear : SYNCYEARS) {
      if (date.compareTo(syncYear.start) >= 0) {
        return syncYear.start.getTime();
      }
    }
    return MESSJAHR_BEGINN_1900.getTime();
  }

  /** Supply timestamp of a date. */
  private static long getTime(Date date) {
    // Drops the time of day, so every date in a day maps to the same local midnight.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

}
