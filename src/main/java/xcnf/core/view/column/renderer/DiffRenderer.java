package xcnf.core.view.column.renderer;

import java.awt.Color;

import xcnf.basicPackage.IDataModel;

/**
 * Table renderer of the import comparison: in the row set with {@link #setDiff(int, boolean[])}
 * the cells of the columns that differ between import and master are highlighted.
 */
public final class DiffRenderer extends XcnfRenderer {

  private static final Color DIFF_COLOR = Color.ORANGE;

  private int diffRow = -1;

  private boolean[] diff;

  public DiffRenderer() {
    super();
  }

  private DiffRenderer(final DiffRenderer original) {
    super(original);
    diffRow = original.diffRow;
    diff = original.diff;
  }

  @Override
  public CellRenderer makeClone() {
    return new DiffRenderer(this);
  }

  /**
   * setzt die Zeile und je Spalte, ob sich der Wert unterscheidet
   *
   * @param row  the model row, -1 for none
   * @param diff per column true if the value differs
   */
  public void setDiff(final int row, final boolean[] diff) {
    this.diffRow = row;
    this.diff = diff;
  }

  @Override
  protected Color getTableColor(final IDataModel model, final int row, final int column) {
    if (row != -1 && row == diffRow && diff != null && column < diff.length && diff[column]) {
      return DIFF_COLOR;
    }
    return super.getTableColor(model, row, column);
  }
}
