package xcnf.core.view.column.editor;

import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import javax.swing.text.DocumentFilter;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.text.PatternDocumentFilter;

/**
 * Editor of decimal numbers stored as Double: digits, the decimal separator of the settings and an
 * optional sign can be typed; the column checks the precision and scale (NUMBER(p,s)) and parses
 * the text.
 */
public class DoubleEditor extends NumberEditor<Double> {

  private static final long serialVersionUID = 1L;

  public DoubleEditor() {
    super();
  }

  /**
   * The grouping separator is removed before the text is checked, so only the decimal separator
   * is let in besides the digits.
   */
  @Override
  protected DocumentFilter newNumberFilter(final boolean unsigned) {
    return newDoubleFilter(unsigned);
  }

  static DocumentFilter newDoubleFilter(final boolean unsigned) {
    final DecimalFormatSymbols symbols = XCNFSettings.getInstance().createDoubleFormat().getDecimalFormatSymbols();
    final String decimalSeparator = Pattern.quote(Character.toString(symbols.getDecimalSeparator()));
    final String groupingSeparator = Pattern.quote(Character.toString(symbols.getGroupingSeparator()));
    return PatternDocumentFilter.of(Pattern.compile((unsigned ? "" : "\\-?") + "(\\d|" + groupingSeparator + ")*("
        + decimalSeparator + "\\d*)?"));
  }
}
