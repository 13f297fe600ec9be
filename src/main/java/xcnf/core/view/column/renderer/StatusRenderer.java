/*
 * Shows a row's edit status and ignores the cell value. A row the view model reports as new shows
 * " N", a row with any modified column shows " G", and any other row shows "". The model must be a
 * ViewModel, and renderNull reports true.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.stream.IntStream;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.model.ViewModel;

/** Rendert die status-Spalte in 'G' oder 'N'. */
public final class StatusRenderer extends XcnfDefaultRenderer {

  public StatusRenderer() {
    // NOP
  }

  protected StatusRenderer(final StatusRenderer original) {
    super(original);
  }

  @Override
  public CellRenderer makeClone() {
    return new StatusRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                 final int row, final int column) {
    // Any other model type makes this cast throw ClassCastException.
    ViewModel viewModel = (ViewModel) model;
    // The new-row check comes first, so a new row that also has modified columns shows " N".
    if (viewModel.isNew(row)) {
      setText(" N");
    } else if (IntStream.range(0, viewModel.getColumnCount())
        .anyMatch(columnIndex -> viewModel.isModified(row, columnIndex))) {
      setText(" G");
    } else {
      setText("");
    }

    return getLabel();
  }

  /** @see CellRenderer#renderNull */
  @Override
  public boolean renderNull() {
    return true;
  }
}
