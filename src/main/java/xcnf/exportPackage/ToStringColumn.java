/*
 * Adds a column with the values of a source column as text, formatted by that column's own
 * descriptor. The source index and descriptor are looked up on the first makeValue and reused
 * after that. makeCd builds the string descriptor once.
 */
package xcnf.exportPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class ToStringColumn implements IAddColumn {
  private String columnName = "$SRC_";
  private AbstractColumnDesc myCd;
  private String mySrcColumn;
  private int mySrcIndex;
  private AbstractColumnDesc mySrcCd;

  @Override
  public void parseParams(String params) {
    mySrcColumn = params;
    // e.g. params "BETRAG" gives the column name "$SRC_BETRAG".
    columnName = columnName + mySrcColumn;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public AbstractColumnDesc makeCd(ViewModel viewModel) {
    if (myCd == null) {
      myCd = new ColumnDescString(columnName);
      myCd.columnLabel = myCd.columnName;
      myCd.maskLabel = myCd.columnName;
    }
    return myCd;
  }

  @Override
  public Object makeValue(ViewModel viewModel, int row) {
    if (mySrcCd == null) {
      // Looked up once, so the index found stays bound to the first view model seen.
      mySrcIndex = viewModel.findColumn(mySrcColumn);
      mySrcCd = viewModel.getColumnDesc(mySrcIndex);
    }
    Object value = viewModel.getValueAt(row, mySrcIndex);
    return mySrcCd.formatValue(value);
  }

  @Override
  public Object makeValue(ViewModel viewModel, Object[] value, int row) {
    // The passed row array is not used; the value is read through the model by row.
    return makeValue(viewModel, row);
  }

}
