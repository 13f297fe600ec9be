/*
 * Boolean column that returns null when it loads null and hands every other value to the inherited
 * boolean conversion.
 */
package xcnf.core.view.column;

public final class ColumnDescTristate extends ColumnDescBoolean {

  private static final long serialVersionUID = 1L;

  @Override
  public Object loadValue(Object value) {
    if (value == null) {
      return null;
    }
    return super.loadValue(value);
  }

}
