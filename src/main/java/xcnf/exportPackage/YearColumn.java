/*
 * Cross-table column whose value for a date is its calendar year as a string, reported with the
 * renderer type "year" and a fixed column name passed to the shared year-column base.
 */
package xcnf.exportPackage;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.util.Dates;

/** Spezial-Spalte für Kreuztabellen, die die Jahreszahl enthält. */
public final class YearColumn extends AbstractYearColumn {
  
  private static final String COLUMN_NAME = "$YearColumn";

  public YearColumn() {
    super(COLUMN_NAME);
  }

  @Override
  protected String getCrossDateRendererType() {
    return "year";
  }


  @Override
  protected final Object makeValueOf(Date date) {
    return String.valueOf(Dates.newCalendar(date).get(Calendar.YEAR));
  }

}
