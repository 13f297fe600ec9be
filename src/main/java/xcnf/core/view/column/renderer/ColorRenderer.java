/*
 * Renders a cell with a background colour taken from another column of the same row. setParams
 * names that column. On model rendering, the inherited component gets its background from
 * ColorEditor.decodeColor applied to that column's string, or white when decoding yields null.
 */
package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.editor.ColorEditor;
import xcnf.core.view.table.TableModels;

public final class ColorRenderer
  extends XColourRenderer
{
  /**
   * Name of the column holding the colour string. It is null until setParams runs and is copied to
   * clones.
   */
  private String rgbColumn;

  public ColorRenderer()
  {
    super();
  }

  protected ColorRenderer(final ColorRenderer p_original)
  {
    super(p_original);

    rgbColumn = p_original.rgbColumn;
  }

  @Override
  public CellRenderer makeClone()
  {
    return new ColorRenderer(this);
  }

  @Override
  public void setParams(String p_params)
  {
    rgbColumn = p_params;
  }

  @Override
  public boolean renderNull()
  {
    return true;
  }

  @Override
  public boolean hasBackgroundColour()
  {
    return true;
  }

  @Override
  public Component getModelCellRendererComponent(
    IDataModel p_dataModel,
    Object p_value,
    int p_row,
    int p_column)
  {
    JLabel result = (JLabel)super.getModelCellRendererComponent(p_dataModel, p_value, p_row, p_column);

    String rgb = TableModels.getValueAtQuietly(p_dataModel, p_row, rgbColumn, String.class);
    Color color = ColorEditor.decodeColor(rgb);

    // A null decode result, for example from a missing or undecodable value, falls back to white.
    result.setBackground(color == null? Color.WHITE : color);

    return result;
  }
}
