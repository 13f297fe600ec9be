/*
 * Double renderer that uses a DecimalFormat pattern given to the constructor, with symbols from
 * the settings' format locale and half-up rounding. Null shows as empty, Double values are
 * formatted with any trailing comma removed, and other values use toString.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;

public final class FormattingDoubleRenderer
  extends DoubleRenderer
{
  private final NumberFormat numberFormat;

  public FormattingDoubleRenderer(String p_params)
  {
    super();

    // An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException.
    this.numberFormat = new DecimalFormat(
      p_params,
      DecimalFormatSymbols.getInstance(XCNFSettings.getInstance().getFormatLocale()));

    // This replaces DecimalFormat's default HALF_EVEN, so 0.125 with two fraction digits shows as
    // 0.13, not 0.12, in the locale's separator.
    this.numberFormat.setRoundingMode(RoundingMode.HALF_UP);
  }

  protected FormattingDoubleRenderer(FormattingDoubleRenderer p_original)
  {
    super(p_original);

    // Each clone gets its own format copy, because a NumberFormat keeps mutable state.
    this.numberFormat = (NumberFormat)p_original.numberFormat.clone();
  }

  @Override
  public CellRenderer makeClone()
  {
    return new FormattingDoubleRenderer(this);
  }

  public NumberFormat getNumberFormat()
  {
    return numberFormat;
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    if (p_value == null)
    {
      this.setText("");
    }
    else if (p_value instanceof Double)
    {
      String res = this.numberFormat.format(p_value);

      // A result such as "12," is cut to "12". Only a trailing comma is checked.
      if (res.endsWith(","))
      {
        res = res.substring(0, res.length() - 1);
      }

      this.setText(res);
    }
    else
    {
      this.setText(p_value.toString());
    }

    return this.getLabel();
  }
}
