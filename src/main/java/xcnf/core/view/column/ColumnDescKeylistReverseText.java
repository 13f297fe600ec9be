/*
 * Reverses the keylist direction: loadValue turns a key into its keylist value before the parent
 * loads it, and storeValue turns it back into a key. Unmatched values pass through unchanged.
 */
package xcnf.core.view.column;

public final class ColumnDescKeylistReverseText extends ColumnDescKeylistText {
  private static final long serialVersionUID = 1L;

  @Override
  public Object loadValue(Object value) {
    Object resolvedValue = keylist.getValue(value);

    return super.loadValue(resolvedValue == null ? value : resolvedValue);
  }

  @Override
  public String storeValue(Object value) {
    Object resolvedKey = keylist.getKey(value);

    return super.storeValue(resolvedKey == null ? value : resolvedKey);

  }
}
