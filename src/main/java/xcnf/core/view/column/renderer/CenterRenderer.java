/*
 * Shows a cell's value as its string form, centered horizontally in the label handed back to the
 * table.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import javax.swing.SwingConstants;

import xcnf.basicPackage.IDataModel;

/**
 * Shows the value centered in the cell.
 */
public final class CenterRenderer extends XcnfDefaultRenderer {

  public CenterRenderer() {
    super();
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  private CenterRenderer(final CenterRenderer original) {
    super(original);
  }

  @Override
  public CellRenderer makeClone() {
    return new CenterRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value, final int row,
      final int column) {
    // Objects.toString turns a null value into empty text, so an empty cell shows nothing rather
    // than "null".
    setText(Objects.toString(value, ""));
    return getLabel();
  }
}
