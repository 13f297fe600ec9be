/*
 * Shows Double values truncated, not rounded, to a fixed number of decimal places with a comma as
 * the decimal separator. The place count is read from the constructor's parameter string and
 * copied to clones. Other values are shown via toString, with null as empty text. cutDoubleStr
 * formats the number, then cuts the fraction after the '.' down to the place count.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;

public final class CutDoubleRenderer
  extends XcnfDefaultRenderer
{
  private final int decPlaces;

  public CutDoubleRenderer(String p_params)
  {
    super();

    // With one token it is the place count. With two or more, the second token is used and the
    // rest are ignored, so "x 2" gives 2. An empty string throws NoSuchElementException, and a
    // non-integer token throws NumberFormatException.
    StringTokenizer stk = new StringTokenizer(p_params);

    String nachKomma = stk.nextToken();

    if (stk.hasMoreTokens())
      nachKomma = stk.nextToken();

    this.decPlaces = Integer.parseInt(nachKomma);
  }

  protected CutDoubleRenderer(final CutDoubleRenderer p_original)
  {
    super(p_original);

    this.decPlaces = p_original.decPlaces;
  }

  @Override
  public CellRenderer makeClone()
  {
    return new CutDoubleRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(IDataModel p_dataModel,
                                                 Object p_value,
                                                 int p_row,
                                                 int p_column)
  {
    final String text;

    if (!(p_value instanceof Double))
    {
      text = Objects.toString(p_value, "");
    }
    else
    {
      // The comma replaces the point only after truncation, because cutDoubleStr searches for '.'.
      text = cutDoubleStr(
        ((Double) p_value).doubleValue(),
        this.decPlaces)
          .replace('.', ',');
    }

    this.setText(text);

    return this.getLabel();
  }

  private static String cutDoubleStr(
      final double p_value,
      final int p_decPlaces)
  {
    // The fraction is located by the '.' below, so this format must produce a point as the decimal
    // separator.
    final String vString = XCNFSettings
      .getInstance()
      .createUsDoubleFormat()
      .format(p_value);
    final int vLength = vString.length();

    if (vLength == 0)
    {
      throw new IllegalStateException("invalid double value");
    }

    int pos = vString.indexOf('.');

    // Without a point, as in "42", there is no fraction to cut.
    if (pos == -1)
    {
      return vString;
    }

    final String fraction = vString.substring(pos + 1);
    final int length = fraction.length();

    // A trailing point gets a zero, so "5." becomes "5.0".
    if (length == 0)
    {
      return vString + '0';
    }

    // A fraction that already fits is kept, so "1.5" with 2 places stays "1.5".
    if (length <= p_decPlaces)
    {
      return vString;
    }

    if (p_decPlaces == 0)
    {
      // Zero places drops the point and the fraction, so "7.9" gives "7", and ".75", where the
      // point comes first, gives "0".
      return pos == 0 ? "0" : vString.substring(0, pos);
    }
    else
    {
      // Only surplus fraction digits are removed. For "3.14159" with 2 places: length 7 minus (5 -
      // 2) gives 4, so the result is "3.14".
      return vString.substring(0, vLength - (length - p_decPlaces));
    }
  }
}
