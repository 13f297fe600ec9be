/*
 * Adds a column whose values come from a named column of the master model reached through the
 * view's satellite. makeCd must run before makeValue, because it resolves the satellite and the
 * master column index and clones the master's column descriptor. Without a satellite it builds a
 * plain string descriptor instead, and makeValue then returns null.
 */
package xcnf.exportPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

public final class MasterColumn implements IAddColumn {
  private String columnName = "$M_";
  private AbstractColumnDesc myCd;
  private String myMasterColumn;
  private ViewSatellite mySat;
  private int myMasterColumnIndex;

  @Override
  public void parseParams(String params) {
    myMasterColumn = params;
    // e.g. params "KUNDE" gives the column name "$M_KUNDE".
    columnName = columnName + myMasterColumn;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public AbstractColumnDesc makeCd(ViewModel viewModel) {
    // Built on the first call only; later calls return the cached descriptor and satellite,
    // whatever view model is passed.
    if (myCd == null) {
      mySat = viewModel.getSatellite();
      if (mySat != null) {
        ViewModel master = mySat.getMasterBaseModel();
        myMasterColumnIndex = master.findColumn(myMasterColumn);
        myCd = master.getColumnDesc(myMasterColumnIndex).makeClone();
        myCd.setColumnName(columnName);
      } else {
        myCd = new ColumnDescString(columnName);
        myCd.columnLabel = myCd.columnName;
        myCd.maskLabel = myCd.columnName;
      }
    }
    return myCd;
  }

  @Override
  public Object makeValue(ViewModel viewModel, int row) {
    if (mySat != null) {
      // The view row is first mapped to the matching master row before the master value is read.
      int masterRow = mySat.resolveBaseRowIndex(row);
      return mySat.getValueAt(masterRow, myMasterColumnIndex);
    }
    return null;
  }

  @Override
  public Object makeValue(ViewModel viewModel, Object[] value, int row) {
    return makeValue(viewModel, row);
  }

}
