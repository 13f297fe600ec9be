/*
 * Renders numeric cells after applying the LongConversion chosen by setParams. The parameters are
 * either one LongConversion.Predefined name, or an Operation name followed by a long constant.
 * setParams must run before numbers are rendered, because conversion starts as null. Strings pass
 * through unchanged, null gives "", and any other type throws.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import xcnf.core.view.column.value.LongConversion;
import xcnf.core.view.column.value.NumberConversion;

public final class LongConversionRenderer extends CellRendererAdapter {

  private LongConversion conversion;

  public LongConversionRenderer() {
    // NOP
  }

  private LongConversionRenderer(final LongConversionRenderer original) {
    super(original);
    conversion = original.conversion;
  }

  @Override
  public final LongConversionRenderer makeClone() {
    return new LongConversionRenderer(this);
  }

  @Override
  public void setParams(final String params) {
    // Splits on runs of whitespace and drops empty parts. Example: "  OP   5 " gives two parts,
    // "OP" and "5".
    var splittedParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(params);
    if (splittedParams.isEmpty() || splittedParams.size() > 2) {
      throw new IllegalArgumentException("Expected: <predefined conversion> | <operation> <constant>, got: " + params);
    }
    if (splittedParams.size() == 1) {
      // Enum valueOf throws IllegalArgumentException for an unknown name. In the two-part case,
      // Long.valueOf throws NumberFormatException for a bad constant.
      var predefined = LongConversion.Predefined.valueOf(splittedParams.get(0));
      conversion = predefined.getConversion();
    } else {
      var operation = NumberConversion.Operation.valueOf(splittedParams.get(0));
      var constant = Long.valueOf(splittedParams.get(1));
      conversion = LongConversion.of(operation, constant);
    }
  }

  @Override
  protected String valueToText(final Object value) {
    if (value == null) {
      return "";
    } else if (value instanceof String) {
      return (String) value;
    } else if (value instanceof Number) {
      // Every Number is narrowed with longValue before conversion, so a Double such as 2.9 is
      // converted as 2.
      return String.valueOf(conversion.convert(((Number) value).longValue()));
    } else {
      throw new IllegalArgumentException("unexpected non number typed value encountered: " + value);
    }
  }

}
