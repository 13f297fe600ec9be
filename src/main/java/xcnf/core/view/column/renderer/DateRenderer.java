/*
 * Label renderer for dates. setParams chooses a DateConversion, and valueToText applies it to Date
 * values before formatting them with Utilities.formatDate. Strings pass through unchanged, null
 * shows as empty, and any other type throws. setParams must run before a Date is rendered, because
 * the conversion stays null until then.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;

import java.util.Date;
import java.util.List;

import xcnf.core.util.Utilities;
import xcnf.core.view.column.value.DateConversion;

public final class DateRenderer
  extends CellRendererAdapter
{
  private DateConversion conversion;

  public DateRenderer()
  {
    super();
  }

  private DateRenderer(final DateRenderer p_original)
  {
    super(p_original);

    // Clones share the same conversion object.
    this.conversion = p_original.conversion;
  }

  @Override
  public final DateRenderer makeClone()
  {
    return new DateRenderer(this);
  }

  @Override
  public void setParams(final String p_params)
  {
    // Parameters are split on runs of whitespace, and empty pieces are dropped.
    final List<String> splittedParams = Splitter
        .on(CharMatcher.whitespace())
        .omitEmptyStrings()
        .splitToList(p_params);

    // Accepts either one token naming a Predefined constant, or two tokens: an Operation name
    // followed by an integer constant.
    if (splittedParams.isEmpty() || splittedParams.size() > 2)
    {
      throw new IllegalArgumentException(
        "Expected: <predefined conversion> | <operation> <constant>, got: " + p_params);
    }
    else if (splittedParams.size() == 1)
    {
      // valueOf throws IllegalArgumentException when the name matches no constant.
      final DateConversion.Predefined predefined =
        DateConversion.Predefined.valueOf(splittedParams.get(0));

      this.conversion = predefined.getConversion();
    }
    else
    {
      final DateConversion.Operation op =
        DateConversion.Operation.valueOf(splittedParams.get(0));

      // A non-integer constant throws NumberFormatException.
      final Integer constant =
        Integer.valueOf(splittedParams.get(1));

      this.conversion = DateConversion.of(op, constant);
    }
  }

  @Override
  protected String valueToText(Object p_value)
  {
    final String text;

    if (p_value == null)
    {
      text = "";
    }
    else if (p_value instanceof String)
    {
      // Strings are shown as they are, without any conversion.
      text = (String)p_value;
    }
    else if (p_value instanceof Date)
    {
      // Depends on setParams having set the conversion. Otherwise this throws
      // NullPointerException.
      final Date converted = conversion.convert((Date)p_value);

      text = Utilities.formatDate(converted, true);
    }
    else
    {
      // Any other value type throws IllegalArgumentException, and rendering fails for that cell.
      throw new IllegalArgumentException(
        "unexpected non number typed value encountered: "
          + p_value);
    }

    return text;
  }

  @Override
  public String toString()
  {
    return MoreObjects
      .toStringHelper(this)
      .add("conversion", conversion)
      .toString();
  }
}
