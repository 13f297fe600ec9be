/*
 * Label-based renderer base. Both render paths turn the value into text with valueToText and place
 * it on one opaque JLabel owned by the instance. Subclasses change the displayed text by
 * overriding valueToText. getText and getSortText get their strings by actually rendering through
 * getModelCellRendererComponent, so an override of that method also changes the text and sort
 * text.
 */
package xcnf.core.view.column.renderer;

import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.model.ViewModel;

public abstract class CellRendererAdapter
  extends AbstractCellRenderer
{
  /**
   * One label per instance, returned by every render call. A clone gets a new label rather than
   * sharing this one.
   */
  private final JLabel label;

  protected CellRendererAdapter()
  {
    super();

    label = new JLabel();

    // A JLabel paints its background only when opaque, so this lets a background colour set on the
    // label show.
    this.label.setOpaque(true);
  }

  protected CellRendererAdapter(final CellRendererAdapter p_original)
  {
    super(p_original);

    label = new JLabel();

    this.label.setOpaque(true);
  }

  @Override
  public void setParams(final String p_params)
  {
  }

  @Override
  public JLabel getModelCellRendererComponent(final IDataModel p_dataModel,
                                              final Object p_value,
                                              final int p_row,
                                              final int p_column)
  {
    // The data model, row and column are ignored here, so the text depends on the value alone.
    return this.getRendererComponent(p_value);
  }

  @Override
  public JLabel getTableCellRendererComponent(final JTable p_jTable,
                                              final Object p_value,
                                              final boolean p_isSelected,
                                              final boolean p_hasFocus,
                                              final int p_row,
                                              final int p_column)
  {
    return this.getRendererComponent(p_value);
  }

  /**
   * The label is overwritten on each call, so a caller must use the returned component before
   * rendering the next cell.
   */
  protected JLabel getRendererComponent(final Object p_value)
  {
    this.label.setText(this.valueToText(p_value));

    return this.label;
  }

  protected String valueToText(final Object p_value)
  {
    // Null becomes an empty string.
    return Objects.toString(p_value, "");
  }

  public String getText(final IDataModel p_dataModel,
                        final Object p_value,
                        final int p_raw,
                        final int p_col)
    {
      // Rendering is the source of the text, so a subclass that sets the label differently also
      // changes what getText returns. As a side effect the shared label keeps this text.
      final JLabel renderedComponent =
        this.getModelCellRendererComponent(p_dataModel, p_value, p_raw, p_col);

      return renderedComponent.getText();
    }

  @Override
  public String getSortText(final ViewModel p_viewModel,
                            final Object p_value,
                            final int p_rowViewToModel,
                            final int p_modelColIndex)
  {
    // Row -1 is passed because the row is not used on this path.
    return this.getText(p_viewModel, p_value, -1, p_modelColIndex);
  }

  public boolean renderNull()
  {
    return false;
  }

  public boolean isNumber()
  {
    return false;
  }
}
