package xcnf.core.view.column.style;

import xcnf.core.view.model.ViewModel;

/**
 * A styler of one column, found by its name in the model.
 */
public abstract class AbstractStyler implements Styler {

  private final String columnName;

  protected AbstractStyler(final String columnName) {
    this.columnName = columnName;
  }

  /**
   * liefert den Wert der Spalte in der Zeile, null wenn die Spalte fehlt
   */
  protected final Object getCellValue(final ViewModel viewModel, final int rowIndex) {
    final int columnIndex = viewModel.findColumn(columnName);
    return columnIndex == -1 ? null : viewModel.getValueAt(rowIndex, columnIndex);
  }
}
