/*
 * Cross-table column that turns a date into its quarter: a bare Integer when quarterOnly is set,
 * otherwise a "year quarter" string, with a renderer type chosen to match.
 */
package xcnf.exportPackage;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.util.Dates;

public class YearQuarterColumn extends AbstractYearColumn {

  protected boolean quarterOnly;
  
  public YearQuarterColumn() {
    this("$YearQuarterColumn");
  }
  
  YearQuarterColumn(String colname) {
    super(colname);
  }
  
  @Override
  protected String getCrossDateRendererType() {
    return quarterOnly?"quarterOnly":"quarter";
  }

  
  @Override
  protected final Object makeValueOf(Date date) {
    Calendar cal =  Dates.newCalendar(date);
    int month = cal.get(Calendar.MONTH);
    // Maps the zero-based month to quarters 1 to 4: May is month 4, so (4 + 3) / 3 = 2, and
    // December is month 11, so (11 + 3) / 3 = 4.
    int quarter = (month +3) /3;
    return quarterOnly ? Integer.valueOf(quarter) : cal.get(Calendar.YEAR) + " " + quarter;
  }

}
