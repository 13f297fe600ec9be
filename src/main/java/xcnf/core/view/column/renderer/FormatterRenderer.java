/*
 * Label renderer that formats each non-null value with String.format. The format string comes from
 * setParams, together with an optional locale tag that otherwise defaults to the JVM's default
 * locale. When formatting fails, the failure is logged and the plain value is shown instead.
 * setParams must set the format before a non-null value is rendered.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Splitter;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.util.Patterns;
import xcnf.core.util.Strings;

public final class FormatterRenderer
  extends CellRendererAdapter
{
  private static final Logger LOGGER =
    LoggerFactory.getLogger(FormatterRenderer.class);

  private Locale locale;
  private String format;

  public FormatterRenderer()
  {
    super();

    // The default locale applies until setParams supplies a tag. Clones copy both the locale and
    // the format.
    this.locale = Locale.getDefault();
  }

  private FormatterRenderer(final FormatterRenderer p_original)
  {
    super(p_original);

    this.locale = p_original.locale;
    this.format = p_original.format;
  }

  @Override
  public final FormatterRenderer makeClone()
  {
    return new FormatterRenderer(this);
  }

  @Override
  public void setParams(final String p_params)
  {
    // The split pattern comes from Patterns. The first piece is then passed through
    // Strings.unquote, so a quoted format is accepted.
    final List<String> splittedParams = Splitter
        .on(
          Pattern.compile(Patterns.regexToSplitBlankSeparatedStringButIgnoringBlanksInQuotes()))
        .omitEmptyStrings()
        .splitToList(p_params);

    if (splittedParams.isEmpty()
        || splittedParams.size() > 2)
    {
      throw new IllegalArgumentException(
        "Expected: (<format> | '\"' <format> '\"') [ <locale> ], got: "
          + p_params);
    }

    this.format = Strings.unquote(splittedParams.get(0));

    if (splittedParams.size() > 1)
    {
      // Locale.forLanguageTag ignores ill-formed subtags rather than throwing.
      this.locale = Locale.forLanguageTag(splittedParams.get(1));
    }
  }

  @Override
  protected String valueToText(final Object p_value)
  {
    if (p_value == null)
    {
      return "";
    }
    else
    {
      try
      {
        // The cell value is the only argument. A second specifier, or a conversion that does not
        // fit the type such as "%d" with a String, throws IllegalFormatException.
        return String.format(this.locale, this.format, p_value);
      }
      catch (final IllegalFormatException failure)
      {
        return valueToTextHospital(p_value, failure);
      }
    }
  }

  // Fallback when formatting fails: log the masked failure and show the plain value.
  static final String valueToTextHospital(final Object p_value,
                                          final IllegalFormatException p_failure)
  {
    // String.valueOf is reached only with non-null values here, because valueToText returns "" for
    // null first.
    Loggers.logMaskedThrowable(LOGGER, p_failure);

    return String.valueOf(p_value);
  }
}
