package xcnf.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class Dates {

    private Dates() {
    }

    /**
     * A calendar set to the given date.
     */
    public static Calendar newCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date addDays(Date date, int days) {
        final Calendar calendar = newCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addMonths(Date date, int months) {
        final Calendar calendar = newCalendar(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * A plain {@link Date} of the same instant (e.g. of a {@link java.sql.Timestamp}); null stays null.
     */
    public static Date toDate(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * Sets the time of day to midnight.
     */
    public static void resetHourMinutesSecondsMillis(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
