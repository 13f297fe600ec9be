/*
 * Renders Double values into the inherited label using the double format from the XCNFSettings
 * instance. Any other value is shown via toString, with null as empty text. It reports itself as
 * numeric.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;

public class DoubleRenderer
  extends XcnfDefaultRenderer
{
  public DoubleRenderer()
  {
    super();
  }

  protected DoubleRenderer(final DoubleRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new DoubleRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    this.setText(renderValue(p_value));

    return this.getLabel();
  }

  private static String renderValue(Object p_value)
  {
    // A new format is created from the settings on every call.
    return p_value instanceof Double
      ? XCNFSettings.getInstance().createDoubleFormat().format(p_value)
      : Objects.toString(p_value, "");
  }

  @Override
  public boolean isNumber()
  {
    // Reports the column as numeric, unlike the label adapter's false.
    return true;
  }
}
