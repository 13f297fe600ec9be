/*
 * Turns a date into the value of a year-month cross column and names the renderer type that suits
 * it; the monthOnly flag switches both together, so values and renderer always match.
 */
package xcnf.exportPackage;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.util.Dates;

public class YearMonthColumn extends AbstractYearColumn {

  protected boolean monthOnly;

  public YearMonthColumn() {
    this("$YearMonthColumn");
  }

  YearMonthColumn(String colname) {
    super(colname);
  }

  @Override
  protected String getCrossDateRendererType() {
    return monthOnly ? "monthOnly" : "month";
  }

  @Override
  protected final Object makeValueOf(Date date) {
    Calendar cal = Dates.newCalendar(date);
    // Calendar.MONTH is zero-based; the renderer shows month 1 as "Jan".
    int month = cal.get(Calendar.MONTH) + 1;
    // A date in March gives Integer 3 when monthOnly is set, otherwise the year, a space and 3.
    return monthOnly ? Integer.valueOf(month) : cal.get(Calendar.YEAR) + " " + month;
  }

}
