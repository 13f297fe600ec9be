package xcnf.core.view.column.editor;

import javax.swing.text.DocumentFilter;

/**
 * Editor of whole numbers stored as Integer; the precision is the maximum number of digits.
 */
public class IntegerEditor extends NumberEditor<Integer> {

  private static final long serialVersionUID = 1L;

  /** every int of up to 9 digits fits */
  private static final int DEFAULT_PRECISION = 9;

  private final int precision;

  public IntegerEditor() {
    this(DEFAULT_PRECISION);
  }

  public IntegerEditor(final int precision) {
    super();
    this.precision = precision;
  }

  @Override
  protected DocumentFilter newNumberFilter(final boolean unsigned) {
    return newDecimalNumberFilter(precision, unsigned);
  }

  @Override
  protected Integer parseValue(final String value) {
    return Integer.valueOf(value);
  }
}
