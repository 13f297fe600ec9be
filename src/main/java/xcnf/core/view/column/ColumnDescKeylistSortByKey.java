/*
 * Sorts by the stored key itself instead of the renderer's sort text.
 */
package xcnf.core.view.column;

/**
 * sort by key
 */
public final class ColumnDescKeylistSortByKey extends ColumnDescKeylist {

  private static final long serialVersionUID = 1L;

  @Override
  public Object getValueForSort(int valueIndex, Object value) {
    return value;
  }

}
