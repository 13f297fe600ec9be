/*
 * Check-box renderer for cells of a ViewModel. For any cell the ViewModel reports as not editable,
 * it returns an empty panel instead of a check box. Other data models, editable cells and the
 * JTable path fall through to BooleanRenderer unchanged.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.model.ViewModel;

public final class CtrlRenderer
  extends BooleanRenderer
{
  public CtrlRenderer()
  {
    super();
  }

  private CtrlRenderer(final CtrlRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public CtrlRenderer makeClone()
  {
    return new CtrlRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel p_dataModel,
                                                 final Object p_value,
                                                 final int p_row,
                                                 final int p_column)
  {
    if (p_dataModel instanceof ViewModel
        && !((ViewModel)p_dataModel).isCellEditable(p_row, p_column))
    {
      // A new blank panel is created on every such call, unlike the reused check box, so the cell
      // shows nothing.
      return new JPanel();
    }

    return super.getModelCellRendererComponent(p_dataModel, p_value, p_row, p_column);
  }
}
