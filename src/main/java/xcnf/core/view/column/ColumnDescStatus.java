package xcnf.core.view.column;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.StatusRenderer;

/**
 * Column Description for Status Column, that shows the Status of the report
 */
public final class ColumnDescStatus extends ColumnDescString {

  private static final long serialVersionUID = 1L;

  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      setCellRenderer(new StatusRenderer());
    }
    return getCellRenderer();
  }
}
