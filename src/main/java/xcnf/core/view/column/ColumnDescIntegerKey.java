package xcnf.core.view.column;

/**
 * Integer column holding a key of the view's table that the database assigns (a hidden key): it is
 * left out when a row is inserted and found again by its index among the columns.
 */
public class ColumnDescIntegerKey extends ColumnDescInteger {

  private static final long serialVersionUID = 1L;

  @Override
  public boolean isHiddenKey() {
    return true;
  }

  /**
   * liefert den Index dieser Spalte in columnDescs, -1 wenn sie fehlt
   */
  @Override
  public int getKeyIndex(AbstractColumnDesc[] columnDescs) {
    for (int i = 0; i < columnDescs.length; i++) {
      if (columnDescs[i] == this || (columnDescs[i] != null && columnDescs[i].columnName != null
          && columnDescs[i].columnName.equals(columnName))) {
        return i;
      }
    }
    return -1;
  }
}
