/*
 * Year-month column named "$MonthColumn" that sets the monthOnly flag.
 */
package xcnf.exportPackage;

public final class MonthColumn extends YearMonthColumn {

  public MonthColumn() {
    super("$MonthColumn");
    monthOnly = true;
  }

}
