package xcnf.core.view.column;

import java.util.Date;

/**
 * A date range as entered in a search: the texts of the from ("von") and to ("bis") bounds, each
 * may be null.
 */
public final class DateValue {

  private String von;

  private String bis;

  public String getVon() {
    return von;
  }

  public void setVon(final String von) {
    this.von = von;
  }

  public String getBis() {
    return bis;
  }

  public void setBis(final String bis) {
    this.bis = bis;
  }

  /**
   * liefert den Von-Wert als Datum, null wenn er fehlt oder kein Datum ist
   */
  public Date getDateVon() {
    return (Date) ColumnDescDate.parseDateValue(von);
  }
}
