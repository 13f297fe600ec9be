/*
 * Formats numbers with a DecimalFormat pattern and an optional locale, both set through setParams.
 * setParams must run before rendering, because decimalFormat starts as null. Clones receive their
 * own copy of the format object instead of sharing one. A value that the format rejects is logged
 * and shown with String.valueOf.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Splitter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.util.Patterns;
import xcnf.core.util.Strings;

/**
 * Formats number values according to a decimal format spec and an optional locale.
 */
public final class NumberFormatRenderer extends CellRendererAdapter {
  private static final Logger LOGGER = LoggerFactory.getLogger(NumberFormatRenderer.class);

  /**
   * Replaced only when setParams gets a second parameter.
   */
  private Locale locale = Locale.getDefault();

  private NumberFormat decimalFormat;

  public NumberFormatRenderer() {
    // NOP
  }

  private NumberFormatRenderer(final NumberFormatRenderer original) {
    super(original);
    locale = original.locale;
    decimalFormat = (NumberFormat) original.decimalFormat.clone();
  }

  @Override
  public final NumberFormatRenderer makeClone() {
    return new NumberFormatRenderer(this);
  }

  @Override
  public void setParams(final String params) {
    var regex = Patterns.regexToSplitBlankSeparatedStringButIgnoringBlanksInQuotes();
    // Splits on blanks outside quotes, so a quoted pattern may contain spaces. Example: "\"#,##0.0
    // x\" de-DE" gives the pattern and the locale tag.
    List<String> splittedParams = Splitter.on(Pattern.compile(regex)).omitEmptyStrings().splitToList(params);
    if (splittedParams.isEmpty() || splittedParams.size() > 2) {
      throw new IllegalArgumentException(
          "Expected: (<decimal format> | '\"' ( <decimal format> ) '\"') [ <locale> ], got: " + params);
    } else {
      // The first part may be quoted; the quotes are removed before it is used as a pattern.
      String decimalFormatSpec = Strings.unquote(splittedParams.get(0));
      if (splittedParams.size() > 1) {
        locale = Locale.forLanguageTag(splittedParams.get(1));
      }
      // An empty pattern, as given by the params "\"\"", selects the locale's general number
      // format.
      decimalFormat = decimalFormatSpec.isEmpty() ? NumberFormat.getNumberInstance(locale)
          : new DecimalFormat(decimalFormatSpec,
          new DecimalFormatSymbols(locale));
    }
  }

  @Override
  protected String valueToText(final Object value) {
    if (value == null) {
      return "";
    } else {
      try {
        // NumberFormat.format(Object) throws IllegalArgumentException for values that are not
        // numbers, such as strings.
        return decimalFormat.format(value);
      } catch (IllegalArgumentException failure) {
        return valueToTextHospital(value, failure);
      }
    }
  }

  /**
   * Logs the failure through Loggers.logMaskedThrowable, then shows the raw value. Example: "abc"
   * is displayed as "abc".
   */
  static final String valueToTextHospital(final Object value, IllegalArgumentException failure) {
    Loggers.logMaskedThrowable(LOGGER, failure);
    return String.valueOf(value);
  }
}
