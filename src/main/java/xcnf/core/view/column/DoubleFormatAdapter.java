/*
 * Holds one value together with a column description fixed at construction, and hands both back
 * unchanged through the ValueAdapter methods.
 */
package xcnf.core.view.column;

import xcnf.core.view.column.value.ValueAdapter;

/**
 * Adapter for X-Tender mit individuell Column-Description
 */
public final class DoubleFormatAdapter implements ValueAdapter {

  private final AbstractColumnDesc columnDesc;
  /**
   * Null until setValue is called; it is stored without any conversion or check.
   */
  private Object value;

  /**
   * Constructor 
   * @param columnDesc columnDesc
   */
  public DoubleFormatAdapter(AbstractColumnDesc columnDesc) {
    this.columnDesc = columnDesc;
  }

  @Override
  public final void setValue(Object obj) {
    value = obj;
  }

  @Override
  public final Object getValue() {
    return value;
  }

  @Override
  public final AbstractColumnDesc getColumnDesc() {
    return columnDesc;
  }

}
