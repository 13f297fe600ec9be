/*
 * Date renderer that formats Date values with a SimpleDateFormat built from the constructor's
 * pattern string and the settings' format locale. A DateValue is reduced to its getDateVon date
 * first. Non-dates are shown via toString, with null as empty text.
 */
package xcnf.core.view.column.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.DateValue;

public final class FormattingDateRenderer
  extends LegacyDateRenderer
{
  private final DateFormat dateFormat;

  public FormattingDateRenderer(String p_params)
  {
    super(false);

    // An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
    this.dateFormat = new SimpleDateFormat(
      p_params,
      XCNFSettings.getInstance().getFormatLocale());
  }

  protected FormattingDateRenderer(FormattingDateRenderer p_original)
  {
    super(p_original);

    // A DateFormat keeps mutable state, so each clone gets its own copy instead of sharing one.
    this.dateFormat = (DateFormat)p_original.dateFormat.clone();
  }

  @Override
  public CellRenderer makeClone()
  {
    return new FormattingDateRenderer(this);
  }

  public DateFormat getDateFormat()
  {
    return dateFormat;
  }

  @Override
  protected String convertToText(Object p_value)
  {
    // A DateValue is unwrapped first, so it is rendered through its getDateVon value.
    Object valueToConvert =
      p_value instanceof DateValue
        ? ((DateValue)p_value).getDateVon()
        : p_value;

    return valueToConvert instanceof Date
      ? this.dateFormat.format(valueToConvert)
      : Objects.toString(valueToConvert, "");
  }
}
