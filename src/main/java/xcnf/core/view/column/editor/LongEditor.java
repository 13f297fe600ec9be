/*
 * Edits whole numbers stored as Long. The input filter is built from the column's data precision,
 * and the checked text is parsed with Long.valueOf.
 */
package xcnf.core.view.column.editor;

import javax.swing.text.DocumentFilter;

/**
 * Editor of whole numbers stored as Long (at most 18 digits).
 */
public class LongEditor extends NumberEditor<Long> {

  private static final long serialVersionUID = 1L;

  private static final int MAX_DIGITS = 18;

  public LongEditor() {
    super();
  }

  @Override
  protected DocumentFilter newNumberFilter(final boolean unsigned) {
    // Without a data precision, 18 digits are allowed, which always fits in a long.
    return newDecimalNumberFilter(getEditDesc().getDataPrecision().orElse(MAX_DIGITS), unsigned);
  }

  @Override
  protected Long parseValue(final String value) {
    return Long.valueOf(value);
  }
}
