package xcnf.core.view.column;

import xcnf.core.view.column.value.ValueAdapter;

/**
 * Adapter for X-Tender with standard column-description definiert in Klasse
 */
public final class DoubleAdapter implements ValueAdapter {

  /**
   * Static, so every DoubleAdapter returns the same ColumnDescDouble instance. A change to it
   * affects all adapters.
   */
  private static AbstractColumnDesc myCd = new ColumnDescDouble();
  private Object myValue;

  /**
   * @see xcnf.core.view.column.value.ValueAdapter#setValue(java.lang.Object)
   */
  @Override
  public void setValue(Object value) {
    myValue = value;
  }

  /**
   * @see xcnf.core.view.column.value.ValueAdapter#getValue()
   */
  @Override
  public Object getValue() {
    return myValue;
  }

  /**
   * @see xcnf.core.view.column.value.ValueAdapter#getColumnDesc()
   */
  @Override
  public AbstractColumnDesc getColumnDesc() {
    return myCd;
  }

}
