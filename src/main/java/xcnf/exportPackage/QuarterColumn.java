/*
 * Year-quarter column named "$QuarterColumn" that sets the quarterOnly flag.
 */
package xcnf.exportPackage;

public final class QuarterColumn extends YearQuarterColumn {

  public QuarterColumn() {
    super("$QuarterColumn");
    quarterOnly = true;
  }

}
