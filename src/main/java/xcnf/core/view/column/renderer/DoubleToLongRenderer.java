/*
 * Renders Double values rounded to whole numbers into the inherited label, using
 * Utilities.roundDoubleStr with zero places. Every other value is shown via toString, with null as
 * empty text.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Utilities;

public final class DoubleToLongRenderer
  extends XcnfDefaultRenderer
{
  public DoubleToLongRenderer()
  {
    super();
  }

  protected DoubleToLongRenderer(final DoubleToLongRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new DoubleToLongRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    // Only Double is rounded. Long, Integer and strings are shown exactly as toString gives them.
    final String text =
      p_value instanceof Double
        ? Utilities.roundDoubleStr(((Double) p_value).doubleValue(), 0)
        : Objects.toString(p_value, "");

    this.setText(text);

    return this.getLabel();
  }
}
