/*
 * Presents a filtered and reordered view of a wrapped ViewModel. It keeps an array that maps each
 * visible row index to a row index of that model. The map is rebuilt by mapRowsToBase whenever the
 * wrapped model reloads, sorts, pastes or is emptied, and it is patched in place on single inserts
 * and deletes. With an expand column, only rows whose Boolean there is true are shown unless the
 * expanded flag is set. With a sort column, rows follow the integer position stored in it, and
 * inserts, deletes and up/down moves keep those positions dense. Other calls are forwarded to the
 * wrapped model, with many row arguments first translated through the map.
 */
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.validator.Validator;

/**
 * Entries 0 to myRowCount-1 of myRowMap are distinct row indices of the wrapped model, in display
 * order. Calls that change the wrapped model's rows directly leave the map stale until remap or
 * another remapping method runs.
 */
@Deprecated(forRemoval = false)
public final class FilterViewModel
    extends AbstractViewTableModel implements ViewModel {

  private static final long serialVersionUID = 1L;

  /**
   * The model that holds the data. Row indices passed to it are in its own numbering, so visible
   * indices go through myRowMap first.
   */
  private final ViewModel myModel;

  /**
   * Column of the wrapped model that holds each row's integer display position, or -1 when rows
   * keep the wrapped order. The positions are expected to be distinct and to run from 0 to the
   * wrapped row count minus one.
   */
  private final int mySortIndex;

  /**
   * Column of the wrapped model that holds a Boolean deciding whether the row is shown, or -1 for
   * no filtering.
   */
  private final int myExpandIndex;

  /**
   * When true, rowSelected accepts every row, so the expand column hides nothing.
   */
  private boolean myExpanded;

  /**
   * Number of used entries at the front of myRowMap, which is the row count this model reports.
   */
  private int myRowCount;

  /**
   * Maps a visible row index to a wrapped row index. It has spare capacity beyond myRowCount so
   * that single inserts rarely reallocate.
   */
  private int[] myRowMap;

  /**
   * Capacity of myRowMap, kept equal to its length by mapRowsToBase and extendRowSpace.
   */
  private int myRowMapSize;

  public FilterViewModel(ViewModel model, int sortIndex, int expandIndex) {
    super();
    myModel = Objects.requireNonNull(model);
    mySortIndex = sortIndex;
    myExpandIndex = expandIndex;
    // Row calls read myRowMap, so the map is built at once from the wrapped model's current rows.
    mapRowsToBase();
  }

  @Override
  public ViewContext getViewContext() {
    return myModel.getViewContext();
  }

  @Override
  public void setViewContext(ViewContext ctx) {
    myModel.setViewContext(ctx);
  }

  @Override
  public void setShowDeletedRows(boolean showDeletedRows) {
    myModel.setShowDeletedRows(showDeletedRows);
  }

  @Override
  public boolean isShowDeletedRows() {
    return myModel.isShowDeletedRows();
  }

  @Override
  public boolean isSelectable(int rowIndex) {
    // rowIndex must be below getRowCount, since entries at or past myRowCount are not kept in step
    // with the wrapped model.
    return myModel.isSelectable(myRowMap[rowIndex]);
  }

  @Override
  public Supplier<Map<String, Variable>> getVariableMapSupplier() {
    return myModel.getVariableMapSupplier();
  }

  @Override
  public Optional<Object> getParameterValue(String key) {
    return myModel.getParameterValue(key);
  }

  @Override
  public Optional<Object> putParameterValue(String key, Object value) {
    return myModel.putParameterValue(key, value);
  }

  @Override
  public Dbi getDbi() {
    return myModel.getDbi();
  }

  @Override
  public void setDbi(Dbi newDbi) {
    myModel.setDbi(newDbi);
  }

  public ViewModel getModel() {
    return myModel;
  }

  @Override
  public AccessDesc[] getAccessDescs() {
    return myModel.getAccessDescs();
  }

  @Override
  public void save(boolean exceptionFirst) throws Exception {
    myModel.save(exceptionFirst);
  }

  @Override
  public void store() throws Exception {
    store(true, true, true);
  }

  @Override
  public void store(boolean inserted, boolean modified, boolean deleted)
      throws Exception {
    myModel.store(inserted, modified, deleted);
  }

  @Override
  public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
    myModel.confirm(onConfirmBeforeFireConsumer);
  }

  @Override
  public void commit() throws Exception {
    myModel.commit();
  }

  @Override
  public void rollback() {
    myModel.rollback();
  }

  @Override
  public void refresh(String where) throws IOException {
    myModel.refresh(where);
    // Reloading can change the wrapped row count and the filter and sort values, so the map is
    // rebuilt before listeners are told.
    mapRowsToBase();
    fireTableDataChanged();
  }

  @Override
  public void refreshLink() {
    myModel.refreshLink();
    fireTableDataChanged();
  }

  @Override
  public void refreshByTerm(String where) throws IOException {
    myModel.refreshByTerm(where);
    mapRowsToBase();
    fireTableDataChanged();
  }

  @Override
  public void clear() {
    myModel.clear();
    // clear fires nothing here, but the map is still rebuilt so that getRowCount matches the
    // emptied wrapped model.
    mapRowsToBase();
  }

  @Override
  public void refreshDbi(boolean cached, String where, boolean whereTermOnly)
      throws Exception {
    myModel.refreshDbi(cached, where, whereTermOnly);
  }

  @Override
  public void loadFromDbi(boolean cached) {
    myModel.loadFromDbi(cached);
    // Loading replaces the wrapped rows, so the old map no longer fits and is rebuilt.
    mapRowsToBase();
  }

  @Override
  public void refresh(int rowIndex, int colIndex) throws Exception {
    myModel.refresh(myRowMap[rowIndex], colIndex);
  }

  @Override
  public void storeSetValues(int row, Object[] key, int[] selectorColIndex,
      Object[] selectorValue) throws SQLException {
    myModel.storeSetValues(myRowMap[row], key, selectorColIndex, selectorValue);
  }

  @Override
  public void refreshRow(int rowIndex) {
    myModel.refreshRow(myRowMap[rowIndex]);
  }

  @Override
  public void removeDependentRows(int rowIndex) {
    myModel.removeDependentRows(rowIndex);
  }

  @Override
  public int findColumn(String columnName) {
    return myModel.findColumn(columnName);
  }

  @Override
  public void setExpanded(boolean expanded) {
    // The map is rebuilt only on an actual change, but an event is always fired, so passing the
    // current value still repaints.
    if (myExpanded != expanded) {
      myExpanded = expanded;
      mapRowsToBase();
    }
    fireTableDataChanged();
  }

  @Override
  public boolean isExpanded() {
    return myExpanded;
  }

  @Override
  public int getColumnCount() {
    return myModel.getColumnCount();
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return myModel.getColumnClass(columnIndex);
  }

  @Override
  public String getColumnName(int columnIndex) {
    return myModel.getColumnName(columnIndex);
  }

  @Override
  public int getRowCount() {
    // Only visible rows are counted. Rows hidden by the expand column are left out.
    return myRowCount;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return myModel.getValueAt(myRowMap[rowIndex], columnIndex);
  }

  @Override
  public void silentSetValue(Object val, int rowIndex, int columnIndex) {
    myModel.silentSetValue(val, myRowMap[rowIndex], columnIndex);
  }

  @Override
  public void setValueAt(Object val, int rowIndex, int columnIndex) {
    myModel.setValueAt(val, myRowMap[rowIndex], columnIndex);
    // The update is fired with the visible indices, since listeners of this model see visible
    // rows.
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  @Override
  public void setValue(Object val, int rowIndex, int columnIndex) {
    myModel.setValue(val, myRowMap[rowIndex], columnIndex);
  }

  @Override
  public void setVal(Object val, int rowIndex, int columnIndex) {
    myModel.setVal(val, myRowMap[rowIndex], columnIndex);
  }

  @Override
  public void setEditable(boolean mode) {
    myModel.setEditable(mode);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int colIndex) {
    // The expand column is always editable here, so a row's flag can be toggled whatever the
    // wrapped model says about that cell.
    if (colIndex == myExpandIndex) {
      return true;
    } else {
      return myModel.isCellEditable(myRowMap[rowIndex], colIndex);
    }
  }

  @Override
  public void setViewDesc(ViewDesc viewDesc) {
    myModel.setViewDesc(viewDesc);
  }

  @Override
  public ViewDesc getViewDesc() {
    return myModel.getViewDesc();
  }

  @Override
  public EditDesc getEditDesc(int columnIndex) {
    return myModel.getEditDesc(columnIndex);
  }

  @Override
  public AbstractColumnDesc getColumnDesc(int columnIndex) {
    return myModel.getColumnDesc(columnIndex);
  }

  @Override
  public AbstractColumnDesc[] getAllColumnDescs() {
    return myModel.getAllColumnDescs();
  }

  @Override
  public SelectorDesc getSelectorDesc(int columnIndex) {
    return myModel.getSelectorDesc(columnIndex);
  }

  @Override
  public SelectorDesc[] getAllSelectorDescs() {
    return myModel.getAllSelectorDescs();
  }

  @Override
  public void setRowInitializer(RowInitializer rowInitializer) {
    myModel.setRowInitializer(rowInitializer);
  }

  @Override
  public RowInitializer getRowInitializer() {
    return myModel.getRowInitializer();
  }

  @Override
  public void setMasterModel(ViewModel masterModel, int masterRow,
      LinkDesc link) {
    myModel.setMasterModel(masterModel, masterRow, link);
  }

  @Override
  public void setMasterModel(ViewModel masterModel, LinkDesc link) {
    myModel.setMasterModel(masterModel, link);
  }

  @Override
  public ViewModel getMasterModel() {
    return myModel.getMasterModel();
  }

  @Override
  public ViewModel getM() {
    return myModel.getM();
  }

  @Override
  public boolean canInsert(boolean ignoreMasterModel) {
    return myModel.canInsert(ignoreMasterModel);
  }

  @Override
  public boolean canDelete(int rowIndex) {
    return myModel.canDelete(myRowMap[rowIndex]);
  }

  @Override
  public boolean canSort() {
    return myModel.canSort();
  }

  @Override
  public void setMasterRow(int masterBaseRow) {
    myModel.setMasterRow(masterBaseRow);
  }

  @Override
  public void setMasterRows(int[] masterBaseRows) {
    myModel.setMasterRows(masterBaseRows);
  }

  @Override
  public void setMasterRows() {
    myModel.setMasterRows();
  }

  @Override
  public int getMasterBaseRow() {
    return myModel.getMasterBaseRow();
  }

  @Override
  public String getCurrentTitle() {
    return myModel.getCurrentTitle();
  }

  @Override
  public void setEditing(boolean mode, boolean onlyCurrentRow) {
    myModel.setEditing(mode, onlyCurrentRow);
  }

  @Override
  public boolean isNew(int rowIndex) {
    return myModel.isNew(myRowMap[rowIndex]);
  }

  @Override
  public boolean isModified(int rowIndex) {
    return myModel.isModified(myRowMap[rowIndex]);
  }

  @Override
  public boolean isModified(int rowIndex, int columnIndex) {
    return myModel.isModified(myRowMap[rowIndex], columnIndex);
  }

  @Override
  public boolean isDeleted(int rowIndex) {
    return myModel.isDeleted(myRowMap[rowIndex]);
  }

  @Override
  public boolean isModified() {
    return myModel.isModified();
  }

  @Override
  public boolean isEditing() {
    return myModel.isEditing();
  }

  @Override
  public int insertRow(int rowIndex) {
    // -1 means append after the last visible row.
    if (rowIndex == -1) {
      rowIndex = myRowCount;
    }
    int i;
    if (mySortIndex != -1) // set sort column in inserted row
    {
      final int val;
      // Inserting before a visible row opens a gap. If that row holds position 2, every wrapped
      // row holding 2 or more moves up by one, hidden rows included, and the new row takes 2 with
      // no duplicate.
      if (rowIndex < myRowCount) {
        val = (int) myModel.getValueAt(myRowMap[rowIndex], mySortIndex);
        final int rowCount = myModel.getRowCount();
        for (int j = 0; j < rowCount; j++) {
          int pos = (int) myModel.getValueAt(j, mySortIndex);
          if (pos >= val) {
            myModel.setValueAt(pos+1, j, mySortIndex);
          }
        }
      } else {
        // When appending, the new position is one past the highest position of all base rows,
        // hidden rows included. For example, 5 base rows holding 0..4 give 5.
        val = myModel.getRowCount();
      }
      // insertRow returns the new row's index in the wrapped numbering. That index is what goes
      // into the map at the visible position.
      i = myModel.insertRow();
      myModel.setValueAt(val, i, mySortIndex);

    } else {
      i = myModel.insertRow();
    }
    insertIntoRowMap(i, rowIndex);
    fireTableRowsInserted(rowIndex, rowIndex);
    // Returns the visible index of the new row, not the wrapped one.
    return rowIndex;
  }

  @Override
  public List<Integer> insertRowsForMasterSelection() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int insertRow() {
    // Appends after the last visible row.
    return insertRow(myRowCount);
  }

  @Override
  public int restoreRow(int indexSaveKey, Object key) {
    // Always -1; no row is restored through this view.
    return -1;
  }

  @Override
  public void deleteRows(int[] rowIndex) {
    if (rowIndex == null || rowIndex.length == 0) {
      return;
    }
    // Runs from the end of the array down. With ascending indices, each deletion then shifts only
    // rows that are already gone, and the lower indices still to delete stay valid.
    for (int i=rowIndex.length-1; i>=0; i--) {
      deleteRow(rowIndex[i]);
    }
    // The base model's sort column is adjusted once, after all deletions, rather than once per
    // row.
    myModel.getBaseModel().adjustSortColumn();
  }

  @Override
  public void adjustSortColumn() {
    // Let my master model to the job
  }

  @Override
  public void insertModel(ViewModel model) {
  }

  private void insertIntoRowMap(int i, int rowIndex) {
    // The map grows only when full, so the shift below always has a free slot at myRowCount.
    if (myRowCount >= myRowMapSize) {
      extendRowSpace();
    }
    // Shifts the entries from rowIndex onward one place right. For example, map [4,1,3] with
    // rowIndex 1 becomes [4,1,1,3], and slot 1 then takes i.
    for (int j=myRowCount; j>rowIndex; j--) {
      myRowMap[j] = myRowMap[j-1];
    }
    myRowMap[rowIndex] = i;
    myRowCount++;
  }

  private void extendRowSpace() {
    int[] oldRowMap = myRowMap;
    // Grows by about a tenth plus one. A capacity of 10 becomes 10 + (int)(1.0 + 1.0) = 12, and 0
    // becomes 1, so growth is never zero.
    myRowMapSize += (int) (myRowMapSize * 0.1 + 1.0);
    myRowMap = Arrays.copyOf(oldRowMap, myRowMapSize);
  }

  @Override
  public final void deleteRow(int rowIndex) {
    // Out-of-range indices, including -1, are ignored without an event.
    if (rowIndex < 0 || rowIndex >= myRowCount) {
      return;
    }
    int val;
    if (mySortIndex != -1) { // close the gap in the sort column
      // The position is read before the wrapped row is deleted. Deleting position 2 from positions
      // 0 to 4 leaves 0, 1, 3, 4, and the loop then turns 3 and 4 into 2 and 3.
      val = (int) myModel.getValueAt(myRowMap[rowIndex], mySortIndex);
      myModel.deleteRow(myRowMap[rowIndex]);
      final int rowCount = myModel.getRowCount();
      for (int i = 0; i < rowCount; i++) {
        int pos = (int) myModel.getValueAt(i, mySortIndex);
        if (pos > val) {
          myModel.setValueAt(pos-1, i, mySortIndex);
        }
      }
    } else {
      myModel.deleteRow(myRowMap[rowIndex]);
    }
    // deleteFromRowMap lowers every mapped index above the removed one. This matches a wrapped
    // model that closes the gap by shifting later rows down.
    deleteFromRowMap(rowIndex);
    fireTableRowsDeleted(rowIndex, rowIndex);
  }

  @Override
  public void revertSort() {
    myModel.revertSort();
    // Any change of wrapped row order invalidates the map, so each sort variant below rebuilds it
    // after forwarding.
    mapRowsToBase();
  }

  @Override
  public boolean linkSort() {
    boolean result = myModel.linkSort();
    mapRowsToBase();
    return result;
  }

  @Override
  public boolean sort(int columnIndex, boolean ascending) {
    boolean result = myModel.sort(columnIndex, ascending);
    mapRowsToBase();
    return result;
  }

  @Override
  public boolean canCtrlSort(int columnIndex) {
    return myModel.canCtrlSort(columnIndex);
  }

  @Override
  public boolean sort(int columnIndex, boolean ascending, boolean autoInsert, boolean addFilters) {
    // autoInsert and addFilters are ignored; the call becomes the two-argument sort.
    return sort(columnIndex, ascending);
  }

  @Override
  public void sort(int columnIndex, boolean ascending, Object[] list) {
    myModel.sort(columnIndex, ascending, list);
    mapRowsToBase();
  }

  @Override
  public void sort(int columnIndex, boolean ascending, ViewModel model, int listColumn) {
    myModel.sort(columnIndex, ascending, model, listColumn);
    mapRowsToBase();
  }

  @Override
  public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] listColumn, int[] sortChanged) {
    myModel.sort(columnIndex, ascending, model, listColumn, sortChanged);
    mapRowsToBase();
  }

  @Override
  public void setSortList(int columnIndex, Object[] list) {
    myModel.setSortList(columnIndex, list);
  }

  @Override
  public void setSortModel(int columnIndex, ViewModel model, int listColumn) {
    myModel.setSortModel(columnIndex, model, listColumn);
  }

  private void deleteFromRowMap(int rowIndex) {
    // Example: for map [3,0,5], deleting visible row 0 (wrapped row 3) first lowers entries above
    // 3, giving [3,0,4]. The count then drops to 2, and the left shift leaves [0,4].
    int val = myRowMap[rowIndex];
    for (int i=0; i<myRowCount; i++) {
      if (myRowMap[i] > val) {
        myRowMap[i]--;
      }
    }
    myRowCount--;
    for (int i=rowIndex; i<myRowCount; i++) {
      myRowMap[i] = myRowMap[i+1];
    }
  }

  @Override
  public void setSortColumn(String columnName, boolean sortAscending) {
    myModel.setSortColumn(columnName, sortAscending);
  }

  @Override
  public int getSortIndex() {
    return myModel.getSortIndex();
  }

  @Override
  public int upElement(int rowIndex) {
    // Expects a sort column. The neighbour is found in the JTable's view order, which can differ
    // from this model's order under a row sorter, and is then converted back to a model index.
    JTable jTable = getViewPanel().getJTable();
    int viewPos = jTable.convertRowIndexToView(rowIndex);
    // The row is already first in view order, so nothing moves and the index comes back unchanged.
    if (viewPos <= 0) {
      return rowIndex;
    }
    int prevModelPos = jTable.convertRowIndexToModel(viewPos-1);
    int curr = myRowMap[rowIndex];
    int pred = myRowMap[prevModelPos];
    Object currSort = myModel.getValueAt(curr, mySortIndex);
    Object predSort = myModel.getValueAt(pred, mySortIndex);

    // Both the map entries and the stored positions are swapped, so a later remap rebuilds the
    // same order.
    myRowMap[rowIndex] = pred;
    myRowMap[prevModelPos] = curr;

    myModel.setValueAt(predSort, curr, mySortIndex);
    myModel.setValueAt(currSort, pred, mySortIndex);
    fireTableRowsUpdated(prevModelPos, rowIndex);
    // Returns the model index where the moved row now sits, so the caller can select it again.
    return prevModelPos;
  }

  @Override
  public int downElement(int rowIndex) {
    JTable jTable = getViewPanel().getJTable();
    int viewPos = jTable.convertRowIndexToView(rowIndex);
    // Stops at the last visible row, comparing the view position with this model's row count.
    if (viewPos+1 >= myRowCount) {
      return rowIndex;
    }
    int nextModelPos = jTable.convertRowIndexToModel(viewPos+1);
    int curr = myRowMap[rowIndex];
    int succ = myRowMap[nextModelPos];
    Object currSort = myModel.getValueAt(curr, mySortIndex);
    Object succSort = myModel.getValueAt(succ, mySortIndex);

    myRowMap[rowIndex] = succ;
    myRowMap[nextModelPos] = curr;

    myModel.setValueAt(succSort, curr, mySortIndex);
    myModel.setValueAt(currSort, succ, mySortIndex);
    fireTableRowsUpdated(rowIndex, nextModelPos);
    return nextModelPos;
  }

  @Override
  public void exchangeRows(int row1, int row2) {
    // Only the wrapped rows are exchanged; the map is left as it is.
    myModel.exchangeRows(myRowMap[row1], myRowMap[row2]);
  }

  private void mapRowsToBase() {
    int baseRowCount = myModel.getRowCount();
    int[] rw;
    // Capacity is the wrapped row count plus about a tenth plus one. For example, 20 rows give 20
    // + (int)(2.0 + 1.0) = 23 slots.
    myRowMapSize = baseRowCount + (int) (baseRowCount * 0.1 + 1.0);
    myRowMap = new int[myRowMapSize];
    myRowCount = 0;
    if (myExpandIndex != -1) // view is filtered by myExpandIndex
    {
      if (mySortIndex != -1) // there is a sort column
      {
        // rw inverts the sort column: rw[pos] = i records which wrapped row holds position pos.
        // For positions [2,0,1] in rows 0 to 2, rw becomes [1,2,0]. Each value must lie in 0 to
        // baseRowCount-1.
        rw = new int[baseRowCount];
        for (int i=0; i<baseRowCount; i++) {
          int pos = (int) myModel.getValueAt(i, mySortIndex);
          rw[pos] = i;
        }
        for (int i=0; i<baseRowCount; i++) {
          // Only rows that pass rowSelected enter the map. Hidden rows keep their positions but
          // get no visible index.
          if (rowSelected(rw[i])) {
            myRowMap[myRowCount++] = rw[i];
          }
        }
      } else {
        // Without a sort column, the wrapped order is used as it is.
        rw = new int[baseRowCount];
        for (int i=0; i<baseRowCount; i++) {
          rw[i] = i;
        }
        for (int i=0; i<baseRowCount; i++) {
          if (rowSelected(rw[i])) {
            myRowMap[myRowCount++] = rw[i];
          }
        }
      }
    } else // no filter needed
    {
      // No filter: the map is the identity over every wrapped row.
      for (int i=0; i<baseRowCount; i++) {
        myRowMap[myRowCount++] = i;
      }
    }
  }

  private boolean rowSelected(int i) {
    // The expand column must hold non-null Boolean values, since the cast unboxes them. The value
    // is read even when myExpanded is set.
    return (boolean) myModel.getValueAt(i, myExpandIndex) || myExpanded;
  }

  /**
   * The clone starts from a clone of the base model, and it takes a copy of this instance's row
   * map array, so the two maps change independently.
   */
  @Override
  public ViewModel makeClone() {
    FilterViewModel clone =
        new FilterViewModel(myModel.makeClone(), mySortIndex, myExpandIndex);
    // The constructor already mapped the clone from its own base model. These lines overwrite that
    // map with this instance's visibility and order.
    clone.myExpanded = myExpanded;
    clone.myRowCount = myRowCount;
    clone.myRowMap = myRowMap.clone();
    clone.myRowMapSize = myRowMapSize;
    return clone;
  }

  @Override
  public ViewModel getBaseModel() {
    return myModel.getBaseModel();
  }

  @Override
  public int getBaseRow(int rowIndex) {
    // Translates twice: from visible row to wrapped row, then through the wrapped model's own
    // getBaseRow.
    return myModel.getBaseRow(myRowMap[rowIndex]);
  }

  @Override
  public int[] getKeyIndizes() {
    return myModel.getKeyIndizes();
  }

  @Override
  public Object[] getKeys(int rowIndex) {
    return myModel.getKeys(myRowMap[rowIndex]);
  }

  @Override
  public int resolveKeys(int row, Object[] keys) {
    // keys[i] is compared with the value in column keyCols[i], so keys must follow the order of
    // getKeyIndizes.
    int[] keyCols = myModel.getKeyIndizes();

    // A row hint is checked first and kept when all keys match, so a correct hint costs a single
    // row. With an empty keys array, a valid hint is always kept.
    if (row != -1) {
      if (row < myRowCount) {
        for (int i=0; i<keys.length; i++) {
          Object value = getValueAt(row, keyCols[i]);
          if (!Objects.equals(value, keys[i])) {
            row = -1;
            break;
          }
        }
      } else {
        row = -1;
      }
    }

    // Otherwise a linear scan over the visible rows returns the first full match, or -1 if none
    // matches or keys is empty.
    if (row == -1) {
      int keyLength = keys.length;
      for (int i=0; i<myRowCount; i++) {
        for (int j=0; j<keyLength; j++) {
          Object value = getValueAt(i, keyCols[j]);
          if (!Objects.equals(value, keys[j])) {
            break;
          } else if (j == keyLength - 1) {
            return i;
          }
        }
      }
    }
    return row;
  }

  @Override
  public ViewSatellite getSatellite() {
    return myModel.getSatellite();
  }

  @Override
  public ViewModel copy(int[] selected, boolean add, boolean runParallel) {
    // The caller's array is rewritten in place with base-model rows before the base model copies
    // them.
    for (int i=0; i<selected.length; i++) {
      selected[i] = getBaseRow(selected[i]);
    }
    return getBaseModel().copy(selected, add, runParallel);
  }

  @Override
  public ViewModel copy(int[] selected, boolean add, SimpleViewModel model) {
    for (int i=0; i<selected.length; i++) {
      selected[i] = getBaseRow(selected[i]);
    }
    return getBaseModel().copy(selected, add, model);
  }

  @Override
  public int[] paste(TableModel clipModel, int[] selected, int[] newRows,
      int[] idList, boolean isDragAndDrop, boolean addDownStream) {
    int[] result =
        myModel.paste(clipModel, selected, newRows, idList,
            isDragAndDrop, addDownStream);
    // A paste can add rows to the wrapped model, so the map is rebuilt and a full data change is
    // fired.
    mapRowsToBase();
    fireTableDataChanged();
    return result;
  }

  @Override
  public void resetInserted() {
    myModel.resetInserted();
  }

  @Override
  public void resetModified() {
    myModel.resetModified();
  }

  @Override
  public void setModified(int rowIndex, int columnIndex, boolean modified) {
    myModel.setModified(myRowMap[rowIndex], columnIndex, modified);
  }

  @Override
  public void setViewPanel(ViewPanel viewPanel) {
    myModel.setViewPanel(viewPanel);
  }

  @Override
  public ViewPanel getViewPanel() {
    return myModel.getViewPanel();
  }

  @Override
  public Object[][] getData() {
    return myModel.getData();
  }

  @Override
  public void makeEmpty(boolean fire) {
    // The wrapped model is told not to fire, so listeners get one event, from this model, once the
    // map matches the emptied data.
    myModel.makeEmpty(false);
    mapRowsToBase();
    if (fire) {
      fireTableDataChanged();
    }
  }

  @Override
  public ViewQuery getSelectQuery(String where, boolean sort) {
    return myModel.getSelectQuery(where, sort);
  }

  @Override
  public void addLinkSelectorDesc(SelectorDesc selectorDesc) {
    myModel.addLinkSelectorDesc(selectorDesc);
  }

  @Override
  public List<SelectorDesc> getLinkSelectorDescs() {
    return myModel.getLinkSelectorDescs();
  }

  @Override
  public void clearLinkSelectorDescs() {
    myModel.clearLinkSelectorDescs();
  }

  @Override
  public Condition buildWhereUsr(String where, boolean whereTermOnly) {
    return myModel.buildWhereUsr(where, whereTermOnly);
  }

  @Override
  public Validator getValidator() {
    return myModel.getValidator();
  }

  @Override
  public void setParentModel(ViewModel parentModel) {
    myModel.setParentModel(parentModel);
  }

  @Override
  public int[] getMasterIndex() {
    return myModel.getMasterIndex();
  }

  @Override
  public int[] getDetailIndex() {
    return myModel.getDetailIndex();
  }

  @Override
  public LinkDesc getLinkDesc() {
    return myModel.getLinkDesc();
  }

  @Override
  public void remap(boolean fire) {
    // Public entry for rebuilding the map after the wrapped model was changed directly.
    mapRowsToBase();
    if (fire) {
      fireTableDataChanged();
    }
  }

  @Override
  public void setMultipleEdit(boolean value) {
    myModel.setMultipleEdit(value);
  }

  @Override
  public boolean isSelectOn() {
    return myModel.isSelectOn();
  }

  @Override
  public String checkValueAt(Object value, int row, int col) {
    return myModel.checkValueAt(value, myRowMap[row], col);
  }

  @Override
  public int getValueIndex(int baseRow) {
    return myModel.getValueIndex(myRowMap[baseRow]);
  }

  @Override
  public int getInverseRow(int baseRow) {
    // The wrapped model answers with a wrapped row. The search turns it into a visible index, or
    // -1 when that row is hidden.
    int invBaseRow = myModel.getInverseRow(baseRow);
    for (int i = 0; i < myRowCount; i++) {
      if (invBaseRow == myRowMap[i]) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int getRowIndex(int valueIndex) {
    // pos is a wrapped row. A hidden row has no entry in the map, so it also yields -1.
    int pos = myModel.getRowIndex(valueIndex);
    if (pos == -1) {
      return -1;
    }
    int rows = getRowCount();
    for (int row = 0; row < rows; row++) {
      if (myRowMap[row] == pos) {
        return row;
      }
    }
    return -1;
  }

  @Override
  public boolean setListenersDisabled(boolean mode) {
    return myModel.setListenersDisabled(mode);
  }

  @Override
  public void fireEvent() {
    // Fires with this model as the source instead of forwarding the call to the wrapped model.
    fireTableChanged(new ViewTableModelEvent(this));
  }

  @Override
  public void addColumns(AbstractColumnDesc[] addColumns) {
    myModel.addColumns(addColumns);
  }

  @Override
  public void removeColumns(int removeFrom) {
    myModel.removeColumns(removeFrom);
  }

  @Override
  public void enableChecks(boolean flag) {
    myModel.enableChecks(flag);
  }

  @Override
  public boolean isNotNull(int rowIndex, int colIndex) {
    return myModel.isNotNull(myRowMap[rowIndex], colIndex);
  }

  @Override
  public Object checkValue(Object varVal, int row, int col)
      throws Exception {
    return myModel.checkValue(varVal, myRowMap[row], col);
  }

  @Override
  public Color getTableColor(int row, int column) {
    return myModel.getTableColor(myRowMap[row], column);
  }

  @Override
  public Color getMaskColor(int row, int column) {
    return myModel.getMaskColor(myRowMap[row], column);
  }

  @Override
  public Optional<Color> getForegroundColor(int rowIndex, int colIndex) {
    return myModel.getForegroundColor(myRowMap[rowIndex], colIndex);
  }

  @Override
  public int getAlignment(int columnIndex) {
    return myModel.getAlignment(columnIndex);
  }

  @Override
  public void setSwitchColumn(int index, Color color) {
    // Does nothing here, and getSwitchColumn reports -1.
    ;
  }

  @Override
  public int getSwitchColumn() {
    return -1;
  }

  @Override
  public void setNullFirst(boolean nullFirst) {
    myModel.setNullFirst(nullFirst);
  }

  @Override
  public int getLinkedBaseRowCount() {
    // Counts every row of the base model, hidden ones included, unlike getRowCount.
    return getBaseModel().getRowCount();
  }

  @Override
  public void init(int rows) {
    myModel.init(rows);
  }

}
