package xcnf.core.view.column;

import java.util.Calendar;
import java.util.GregorianCalendar;

import xcnf.core.app.XCNFSettings;

/**
 * Base of the date columns that bound a von-bis date group and accept a year or a messjahr
 * ("M" followed by the year) as quick input.
 */
public abstract class ColumnDescDateBound extends ColumnDescDate {

  private static final long serialVersionUID = 1L;

  /**
   * set by checkValue when the entered value was replaced, so the Enter that confirmed it is
   * ignored once
   */
  protected transient boolean ignoreEnter;

  /**
   * liefert, ob Enter ignoriert werden soll, und setzt die Markierung zurück
   */
  @Override
  public boolean ignoreEnter() {
    final boolean result = ignoreEnter;
    ignoreEnter = false;
    return result;
  }

  /**
   * liefert, ob der Text ein Messjahr ist ("M" bzw. "m" gefolgt von Ziffern)
   */
  protected static boolean isMessjahr(final String value) {
    final String text = value.trim();
    if (text.length() < 2 || Character.toUpperCase(text.charAt(0)) != 'M') {
      return false;
    }
    for (int i = 1; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * liefert den Beginn des Jahres (01.01. 00:00:00) als Text
   */
  protected static String beginDateTimeOfYear(final int year) {
    return XCNFSettings.getDateTimeFormat().format(new GregorianCalendar(year, Calendar.JANUARY, 1, 0, 0, 0).getTime());
  }

  /**
   * liefert das Ende des Jahres (31.12. 23:59:59) als Text
   */
  protected static String endDateTimeOfYear(final int year) {
    return XCNFSettings.getDateTimeFormat().format(new GregorianCalendar(year, Calendar.DECEMBER, 31, 23, 59, 59).getTime());
  }
}
