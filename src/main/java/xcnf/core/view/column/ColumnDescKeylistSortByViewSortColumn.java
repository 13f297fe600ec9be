/*
 * Sorts by a value from the keylist's own model, in the column named as the sort column in that
 * model's view description. setViewModel resolves that column's index; when no sort column is
 * given, keys sort as they are.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import xcnf.core.view.model.ViewModel;

/**
 * sort by the sort column of the keylist's view
 */
public final class ColumnDescKeylistSortByViewSortColumn extends ColumnDescKeylist {

  private static final long serialVersionUID = 1L;

  private int sortColumnIndex = -1;
  
  @Override
  public void setViewModel(ViewModel viewModel) {
    super.setViewModel(viewModel);

    // - fill sortColumnIndex
    initSortColumnIndex();
  }

  private void initSortColumnIndex() {
    String sortColumn = getKeyList().getModel().getViewDesc().getSortColumn();
    if (Strings.isNullOrEmpty(sortColumn)) {
      return;
    }

    // Only the first word is used, so a sort column of "name desc" looks up "name".
    sortColumnIndex = getKeyList().getModel().findColumn(sortColumn.trim().split("\\s+")[0]);
  }

  @Override
  public Object getValueForSort(int valueIndex, Object key) {
    if( sortColumnIndex == -1) {
      return key;
    }

    // search for row index of key
    int rowIndex = getKeyList().getRow(key);
    return getKeyList().getModel().getValueAt(rowIndex, sortColumnIndex);
  }


}
