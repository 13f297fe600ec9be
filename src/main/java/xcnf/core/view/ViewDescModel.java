/*
 * Presents three selection options of a ViewDesc as a one-row, three-column table model:
 * case-sensitive search, the confirmation interval and the maximum row count. The case flag is
 * held in this model, while the two numbers are read from and written to the ViewDesc, with their
 * defaults shown as empty (null) cells. init must run before any column accessor, because it
 * builds the column descriptors. Each accepted edit marks the model modified, asks the
 * SelectDialogPanel to refresh its options and then notifies table listeners. Dbi and ViewContext
 * are not stored here but passed through to the model returned by the panel's getViewDescModel.
 */
package xcnf.core.view;

import java.util.Objects;
import java.util.function.Consumer;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.EditDesc;
import xcnf.xselectPackage.SelectDialogPanel;

/**
 * Single row model of the selection options of a ViewDesc (case sensitivity, confirmation interval,
 * maximum row count), shown in a SelectDialogPanel.
 */
public final class ViewDescModel extends ViewModelAdapter {
  private static final long serialVersionUID = 1L;
  public static final int CASE_DIFF = 0;
  public static final int SELECT_INTERVAL = 1;
  public static final int SELECT_MAX = 2;
  private final ViewDesc myViewDesc;
  private final SelectDialogPanel mySdp;
  private AbstractColumnDesc[] myCds;
  /**
   * isModified reports true while either flag is set, for every cell; resetModified and confirm
   * clear only modified, so an active edit still counts as a modification.
   */
  private boolean editing;
  private boolean modified;
  /**
   * Kept only in this model, unlike the interval and maximum, which live in the ViewDesc.
   */
  private boolean caseSenistiveSearch;
  private int myColumnCount;

  /**
   * @param viewDesc view description to be edited
   * @param sdp      belonging panel
   */
  public ViewDescModel(ViewDesc viewDesc, SelectDialogPanel sdp) {
    myViewDesc = viewDesc;
    mySdp = sdp;
  }

  @Override
  public Dbi getDbi() {
    return mySdp.getViewDescModel().getDbi();
  }

  @Override
  public void setDbi(Dbi dbi) {
    mySdp.getViewDescModel().setDbi(dbi);
  }

  @Override
  public void init() {
    // Until init runs, myCds is null and getColumnCount returns 0. The value 2 given to editable
    // below is the only value isCellEditable accepts.
    myColumnCount = 3;
    myCds = new AbstractColumnDesc[myColumnCount];
    myCds[CASE_DIFF] = new ColumnDescBoolean("$CASE_DIFF");
    myCds[CASE_DIFF].columnLabel = myCds[CASE_DIFF].maskLabel = "Groß-/Kleinschr. unterscheiden";
    myCds[CASE_DIFF].editable = 2;
    myCds[CASE_DIFF].viewName = myViewDesc.getViewName();
    myCds[SELECT_INTERVAL] = new ColumnDescInteger("$SELECT_INTERVAL");
    myCds[SELECT_INTERVAL].columnLabel = myCds[SELECT_INTERVAL].maskLabel = "Bestätigung nach";
    myCds[SELECT_INTERVAL].setDataPrecision(8);
    myCds[SELECT_INTERVAL].editable = 2;
    myCds[SELECT_INTERVAL].viewName = myViewDesc.getViewName();
    myCds[SELECT_MAX] = new ColumnDescInteger("$SELECT_MAX");
    myCds[SELECT_MAX].columnLabel = myCds[SELECT_MAX].maskLabel = "max. Anzahl Datensätze";
    myCds[SELECT_MAX].setDataPrecision(8);
    myCds[SELECT_MAX].editable = 2;
    myCds[SELECT_MAX].viewName = myViewDesc.getViewName();
  }

  /*
   * Table model methods
   */
  @Override
  public EditDesc getEditDesc(int columnIndex) {
    return myCds[columnIndex];
  }

  @Override
  public AbstractColumnDesc getColumnDesc(int columnIndex) {
    return myCds[columnIndex];
  }

  @Override
  public AbstractColumnDesc[] getAllColumnDescs() {
    // The array is copied, but it holds the same descriptor objects.
    return myCds.clone();
  }

  @Override
  public void setEditing(boolean editing, boolean fire) {
    this.editing = editing;
    if (fire) {
      fireTableDataChanged();
    }
  }
  @Override
  public boolean isModified(int row, int column) {
    return modified || editing;
  }
  @Override
  public boolean isModified() {
    return modified || editing;
  }
  @Override
  public boolean isEditing() {
    return editing;
  }
  @Override
  public int getColumnCount() {
    return myColumnCount;
  }
  @Override
  public int getRowCount() {
    return 1;
  }
  @Override
  public String getColumnName(int columnIndex) {
    return myCds[columnIndex].columnName;
  }
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return myCds[columnIndex].getClass();
  }
  @Override
  public Comparable<?> getValueAt(int rowIndex, int columnIndex) {
    switch (columnIndex) {
      case CASE_DIFF:
        return caseSenistiveSearch;
      case SELECT_INTERVAL:
        // If the interval equals SELECT_INTERVAL_DEFAULT, the cell shows null; setValueAt maps
        // null back to that default, so the two directions match.
        return myViewDesc.getSelectInterval() == ViewDesc.SELECT_INTERVAL_DEFAULT ? null: myViewDesc.getSelectInterval();
      case SELECT_MAX:
        return myViewDesc.getSelectMax() == ViewDesc.SELECT_MAX_DEFAULT ? null : myViewDesc.getSelectMax();
      default:
        return null;
    }
  }
  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex) {
    // Compares against the displayed value, so writing null into a cell that already shows the
    // default changes nothing and does not set modified.
    Object oldValue = getValueAt(rowIndex, columnIndex);
    if (Objects.equals(oldValue, value)) {
      return;
    }
    switch (columnIndex) {
      case CASE_DIFF:
        // A null value counts as false.
        caseSenistiveSearch = value != null && (Boolean) value;
        modified = true;
        break;
      case SELECT_INTERVAL:
        myViewDesc.setSelectInterval(value == null ? ViewDesc.SELECT_INTERVAL_DEFAULT : (Integer) value);
        modified = true;
        break;
      case SELECT_MAX:
        myViewDesc.setSelectMax(value == null ? ViewDesc.SELECT_MAX_DEFAULT : (Integer) value);
        modified = true;
        break;
    }
    // The panel refreshes its options before listeners redraw the table.
    mySdp.fillOptions();
    fireTableDataChanged();
  }
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Row 0 is the only row, so no other row can be edited.
    if (rowIndex != 0) {
      return false;
    }
    return myCds[columnIndex].editable == 2;
  }
  @Override
  public void resetModified() {
    modified = false;
  }
  @Override
  public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
    // The callback runs before modified is cleared, so it still sees the model as modified.
    onConfirmBeforeFireConsumer.accept(null);
    modified = false;
  }
  @Override
  public ViewContext getViewContext() {
    return mySdp.getViewDescModel().getViewContext();
  }

  @Override
  public void setViewContext(ViewContext ctx) {
    mySdp.getViewDescModel().setViewContext(ctx);
  }
}
