package xcnf.core.view.column;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.RoundedDoubleRenderer;

/**
 * Description of a Double Column rounding the Output
 */
public final class ColumnDescRoundedDouble extends ColumnDescDouble {

  private static final long serialVersionUID = 1L;

  public ColumnDescRoundedDouble() {
    setCellRenderer(null);
  }

  /**
   * This column class can read in additional parameters, to change the number of digits to round to.
   */
  @Override
  public void parseParams() {
    String decial = parseClasses();
    if (decial != null) {
      setCellRenderer(new RoundedDoubleRenderer(decial));
    }
  }

  /**
   * Rounds the Number before output.
   */
  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      setCellRenderer(new RoundedDoubleRenderer(typeParams));
    }
    return getCellRenderer();
  }
}
