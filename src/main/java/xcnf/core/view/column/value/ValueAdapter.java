package xcnf.core.view.column.value;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * A value that carries the column description which handles it (storing, formatting, sorting).
 */
public interface ValueAdapter {

  public Object getValue();

  public void setValue(Object value);

  public AbstractColumnDesc getColumnDesc();
}
