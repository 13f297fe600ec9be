/*
 * Renders a cell value as a check box, both for a Swing JTable and for an IDataModel. Both render
 * paths go through getComponent, which reuses one lazily built check box per instance and sets
 * whether it is checked. Each path then enables the box only when the table or model reports the
 * cell as editable. Text and sort text follow the same Boolean rule, so a cell that shows
 * unchecked reads as "false".
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.model.ViewModel;

public class BooleanRenderer
  extends AbstractCellRenderer
{
  // Each instance (including clones) lazily creates its own check box.
  private final Supplier<JCheckBox> checkBoxSupplier = Suppliers
      .memoize(() ->
      {
        // This runs once per instance, on the first get of the memoized supplier. Every later
        // render call reuses this same box.
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorderPainted(true);
        return checkBox;
      });

  public BooleanRenderer()
  {
    super();
  }

  protected BooleanRenderer(final BooleanRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public BooleanRenderer makeClone()
  {
    return new BooleanRenderer(this);
  }

  public void setParams(final String p_params)
  {
  }

  @Override
  public Component getTableCellRendererComponent(final JTable p_jTable,
                                                 final Object p_value,
                                                 final boolean p_isSelected,
                                                 final boolean p_hasFocus,
                                                 final int p_row,
                                                 final int p_column)
  {
    final JCheckBox checkbox = this.getComponent(p_value);

    // A disabled box marks cells the table reports as not editable. The box is shared, so this has
    // to be reset on every call.
    checkbox.setEnabled(p_jTable.isCellEditable(p_row, p_column));

    return checkbox;
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel p_dataModel,
                                                 final Object p_value,
                                                 final int p_row,
                                                 final int p_column)
  {
    final JCheckBox checkbox = this.getComponent(p_value);

    checkbox.setEnabled(p_dataModel.isCellEditable(p_row, p_column));

    return checkbox;
  }

  /**
   * Returns the single check box of this instance, reconfigured for the value. The returned
   * component is only valid until the next render call.
   */
  private JCheckBox getComponent(final Object p_value)
  {
    // Only Boolean.TRUE checks the box. Null, the string "true" and every other type render
    // unchecked.
    final boolean selected = p_value instanceof Boolean && (Boolean) p_value;
    final JCheckBox checkbox = checkBoxSupplier.get();

    checkbox.setSelected(selected);

    return checkbox;
  }

  public String getText(final IDataModel p_dataModel,
                        final Object p_value,
                        final int p_row,
                        final int p_column)
  {
    // Non-Boolean values, null included, give "false", which matches the unchecked box from
    // getComponent.
    return p_value instanceof Boolean ? p_value.toString() : "false";
  }

  @Override
  public String getSortText(final ViewModel p_viewModel,
                            final Object p_value,
                            final int p_rowViewToModel,
                            final int p_modelColIndex)
  {
    // Row -1 is passed because getText ignores the row. The ViewModel is handed on as the data
    // model.
    return this.getText(p_viewModel, p_value, -1, p_modelColIndex);
  }

  public boolean renderNull()
  {
    // Unlike CellRendererAdapter this reports true. A null value still yields an unchecked box and
    // the text "false".
    return true;
  }

  public boolean isNumber()
  {
    return false;
  }
}
