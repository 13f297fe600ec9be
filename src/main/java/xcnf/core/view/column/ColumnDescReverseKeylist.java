/*
 * Integer column that checks values against a keylist. parseParams looks the keylist up once by
 * name, and checkValue accepts only numbers that the keylist maps to a value.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;

/**
 * Deliveres Translation to Number value
 */
public final class ColumnDescReverseKeylist extends ColumnDescInteger {

  private static final long serialVersionUID = 1L;

  private Keylist myKeylist;

  @Override
  public void parseParams() {
    String keyName = parseClasses();
    StringTokenizer st = new StringTokenizer(keyName);
    try {

      // Only the first whitespace-separated token names the keylist. If that token is missing or
      // unknown, the error is reported and myKeylist stays null.
      myKeylist = getViewContext().getInstance(KeylistManager.class).getKeylist(st.nextToken());

    } catch (NoSuchElementException exc) {
      Global.err(getViewContext(), "can't get keylist: " + keyName, exc);
    }
  }

  /**
   * @see xcnf.core.view.column.ColumnDesc#checkValue(Object)
   */
  @Override
  public Object checkValue(Object value) {
    Integer key;
    try {
      // Any value is read through its text form, so 7 and "7" both give key 7, while "abc" fails
      // with NumberFormatException and is rethrown as IllegalArgumentException.
      key = Integer.valueOf(String.valueOf(value));
    } catch (NumberFormatException exc) {
      throw new IllegalArgumentException("kein definierter Schl\u00fcsselwert", exc);
    }
    // With no keylist every value is rejected. The original object is returned, not the parsed
    // Integer.
    if (myKeylist == null || myKeylist.getValue(key) == null) {
      throw new IllegalArgumentException("kein definierter Schl\u00fcsselwert");
    }
    return value;
  }
}
