/*
 * Implements IViewModelX as a decorator that forwards nearly every call to one inner IViewModelX
 * held in wrappedViewModel, so subclasses can override selected methods and inherit the rest. The
 * inner model is either installed directly through setWrappedViewModel or built by parseParams
 * from a parameter string, which can chain further wrappers by recursion. The view context is the
 * only state kept on the wrapper itself; data, descriptors, listeners, sort state, database access
 * and edit flags are all reached through the inner model. An inner model has to be in place before
 * any forwarding method is called, and the context has to be set before parseParams runs.
 */
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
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
import xcnf.core.view.validator.Validator;

/**
 * Subclasses change behaviour by overriding single delegators; any method not overridden reaches
 * the inner model unchanged. Calls the inner model makes on its own methods do not pass back
 * through the wrapper, so an override here affects only callers that hold the wrapper.
 */
public abstract class AbstractWrappedViewModel
    implements IViewModelX {
  /**
   * Protected so subclasses can call the inner model directly, bypassing their own overrides. It
   * is null until setWrappedViewModel or parseParams installs a model, and every forwarding method
   * dereferences it, so such a call made earlier throws NullPointerException.
   */
  protected IViewModelX wrappedViewModel;
  /**
   * Kept here and not in the inner model: getViewContext and setViewContext are final and never
   * forward, so the inner model only receives a context when parseParams hands it one or when a
   * caller sets it on the inner model directly.
   */
  private ViewContext viewContext;

  /**
   * Rejects null with NullPointerException. Replacing an existing inner model carries nothing
   * over: listeners, Dbi, descriptors and data given to the old instance stay there, and every
   * later getter reads from the new one.
   */
  public void setWrappedViewModel(IViewModelX wrappedViewModel) {
    this.wrappedViewModel = Objects.requireNonNull(wrappedViewModel);
  }

  /**
   * Returns the current inner model, or null if none has been installed; being final, it always
   * yields the field itself.
   */
  public final IViewModelX getWrappedViewModel() {
    return wrappedViewModel;
  }

  /**
   * Builds the inner model from params. The first whitespace-separated token is passed to
   * ViewContexts.newInstanceOf to create the new model; if the string contains a colon, everything
   * after the first colon goes to that model's own parseParams, which lets wrappers nest. For
   * example "P :Q :R" creates P and passes "Q :R" to it; if P is itself such a wrapper, it creates
   * Q and passes "R" on. Null params leave the current inner model untouched.
   */
  @Override
  public void parseParams(String params) {
    if (params != null) {
      try {
        // Default StringTokenizer delimiters are space, tab, newline, carriage return and form
        // feed, not the colon, so a colon written directly after the first word stays inside the
        // token: "P:Q" yields the single token "P:Q". An empty or blank string makes nextToken
        // throw NoSuchElementException, which the catch below does not wrap.
        StringTokenizer tokenizer = new StringTokenizer(params);
        // Reads this wrapper's own context; if setViewContext was not called first, null is passed
        // here and to the new model on the next line.
        IViewModelX wrappedModel = ViewContexts.newInstanceOf(getViewContext(), tokenizer.nextToken(), IViewModelX.class);
        // The context is handed over before the model is installed and before its own parameters
        // are parsed, so a nested wrapper's parseParams already finds it through its own
        // getViewContext.
        wrappedModel.setViewContext(getViewContext());
        // Installing before the nested call means wrappedViewModel on the following lines refers
        // to the model just created; the previous inner model is dropped.
        setWrappedViewModel(wrappedModel);
        // indexOf scans the whole string, so only the first colon splits here; later colons stay
        // in the remainder for the nested model to split again.
        int pos = params.indexOf(':');
        if (pos != -1) {
          wrappedViewModel.parseParams(params.substring(pos + 1));  // rekursiv
        }
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
        // The three reflective exceptions are rethrown unchecked with the original as cause. If
        // creation fails, setWrappedViewModel is never reached and the old inner model stays; a
        // failure inside the nested parseParams, however, happens after the new model is already
        // installed.
        throw new IllegalArgumentException(exc);
      }
    }
  }

  @Override
  public void setDbi(Dbi dbi) {
    // The Dbi is stored only in the inner model; getDbi reads it back from there, so both move
    // together when the inner model is replaced.
    wrappedViewModel.setDbi(dbi);
  }

  @Override
  public void preInit() {
    wrappedViewModel.preInit();
  }

  @Override
  public void init(int rows) {
    wrappedViewModel.init(rows);
  }

  @Override
  public void resize(int rows) {
    wrappedViewModel.resize(rows);
  }

  @Override
  public void configure() {
    wrappedViewModel.configure();
  }

  @Override
  public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs) {
    // The context passed here goes to the inner model as an argument and is independent of the
    // wrapper's own viewContext field.
    wrappedViewModel.setColumnDesc(ctx, columnDescs);
  }

  @Override
  public void setSelectorDesc(SelectorDesc[] selectorDescs) {
    wrappedViewModel.setSelectorDesc(selectorDescs);
  }

  @Override
  public void loadValue(Object value, int rowIndex, int columnIndex) {
    wrappedViewModel.loadValue(value, rowIndex, columnIndex);
  }

  @Override
  public String storeValue(int rowIndex, int columnIndex) {
    return wrappedViewModel.storeValue(rowIndex, columnIndex);
  }

  @Override
  public boolean[] getInvalid() {
    return wrappedViewModel.getInvalid();
  }

  @Override
  public boolean[] getDeleted() {
    return wrappedViewModel.getDeleted();
  }

  @Override
  public boolean[][] getModified() {
    return wrappedViewModel.getModified();
  }

  @Override
  public int getInsertIndex() {
    return wrappedViewModel.getInsertIndex();
  }

  @Override
  public int getInsertBase() {
    return wrappedViewModel.getInsertBase();
  }

  @Override
  public void setInsertBase(int insertBase) {
    wrappedViewModel.setInsertBase(insertBase);
  }

  @Override
  public void setKeys(int[] idKey) {
    wrappedViewModel.setKeys(idKey);
  }

  @Override
  public void setData(int dataSize, Object[][] data) {
    wrappedViewModel.setData(dataSize, data);
  }

  @Override
  public void copyKeyValues(int valueIndex) {
    wrappedViewModel.copyKeyValues(valueIndex);
  }

  @Override
  public void setRowList(List<Object[]> rowList) {
    wrappedViewModel.setRowList(rowList);
  }

  @Override
  public void setWhere(String whereTerm) {
    wrappedViewModel.setWhere(whereTerm);
  }

  @Override
  public Validator getValidator() {
    return wrappedViewModel.getValidator();
  }

  @Override
  public void setViewDesc(ViewDesc viewDesc) {
    wrappedViewModel.setViewDesc(viewDesc);
  }

  @Override
  public AbstractColumnDesc getColumnDesc(int columnIndex) {
    return wrappedViewModel.getColumnDesc(columnIndex);
  }

  @Override
  public AbstractColumnDesc[] getAllColumnDescs() {
    return wrappedViewModel.getAllColumnDescs();
  }

  @Override
  public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
    wrappedViewModel.setMasterModel(masterModel, masterRow, linkDesc);
  }

  @Override
  public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
    wrappedViewModel.setMasterModel(masterModel, linkDesc);
  }

  @Override
  public Object[][] getData() {
    return wrappedViewModel.getData();
  }

  @Override
  public final ViewContext getViewContext() {
    // Returns the wrapper's field, not the inner model's context; the two differ if either was
    // changed after parseParams.
    return viewContext;
  }

  @Override
  public final void setViewContext(ViewContext ctx) {
    // Not forwarded, so a later change here leaves the inner model's context as it was.
    viewContext = ctx;
  }

  @Override
  public boolean isSelectable(int rowIndex) {
    return wrappedViewModel.isSelectable(rowIndex);
  }

  @Override
  public Supplier<Map<String, Variable>> getVariableMapSupplier() {
    return wrappedViewModel.getVariableMapSupplier();
  }

  @Override
  public Optional<Object> getParameterValue(String name) {
    return wrappedViewModel.getParameterValue(name);
  }

  @Override
  public Optional<Object> putParameterValue(String name, Object value) {
    return wrappedViewModel.putParameterValue(name, value);
  }

  ///////////////////////////////////////////////////////
  // batch-delegators
  ///////////////////////////////////////////////////////

  @Override
  public Dbi getDbi() {
    // Read from the inner model, the same place setDbi above wrote to.
    return wrappedViewModel.getDbi();
  }

  @Override
  public ViewDesc getViewDesc() {
    return wrappedViewModel.getViewDesc();
  }

  @Override
  public SelectorDesc getSelectorDesc(int selectorIndex) {
    return wrappedViewModel.getSelectorDesc(selectorIndex);
  }

  @Override
  public SelectorDesc[] getAllSelectorDescs() {
    return wrappedViewModel.getAllSelectorDescs();
  }

  @Override
  public boolean isNew(int rowIndex) {
    return wrappedViewModel.isNew(rowIndex);
  }

  @Override
  public boolean isModified(int rowIndex) {
    return wrappedViewModel.isModified(rowIndex);
  }

  @Override
  public boolean isModified(int row, int column) {
    return wrappedViewModel.isModified(row, column);
  }

  @Override
  public boolean isDeleted(int rowIndex) {
    return wrappedViewModel.isDeleted(rowIndex);
  }

  @Override
  public boolean isEditing() {
    return wrappedViewModel.isEditing();
  }

  @Override
  public List<Integer> insertRowsForMasterSelection() {
    return wrappedViewModel.insertRowsForMasterSelection();
  }

  @Override
  public int insertRow() {
    return wrappedViewModel.insertRow();
  }

  @Override
  public int insertRow(int linkRowIndex) {
    return wrappedViewModel.insertRow(linkRowIndex);
  }

  @Override
  public int restoreRow(int keyIndex, Object key) {
    return wrappedViewModel.restoreRow(keyIndex, key);
  }

  @Override
  public void insertModel(ViewModel model) {
    wrappedViewModel.insertModel(model);
  }

  @Override
  public void setRowInitializer(RowInitializer initializer) {
    wrappedViewModel.setRowInitializer(initializer);
  }

  @Override
  public RowInitializer getRowInitializer() {
    return wrappedViewModel.getRowInitializer();
  }

  @Override
  public ViewModel getMasterModel() {
    return wrappedViewModel.getMasterModel();
  }

  @Override
  public ViewModel getM() {
    return wrappedViewModel.getM();
  }

  @Override
  public boolean canInsert(boolean accessControl) {
    return wrappedViewModel.canInsert(accessControl);
  }

  @Override
  public boolean canDelete(int rowIndex) {
    return wrappedViewModel.canDelete(rowIndex);
  }

  @Override
  public boolean canSort() {
    return wrappedViewModel.canSort();
  }

  @Override
  public void setMasterRow(int masterRow) {
    wrappedViewModel.setMasterRow(masterRow);
  }

  @Override
  public void setMasterRows(int[] masterRow) {
    wrappedViewModel.setMasterRows(masterRow);
  }

  @Override
  public void setMasterRows() {
    wrappedViewModel.setMasterRows();
  }

  @Override
  public int getMasterBaseRow() {
    return wrappedViewModel.getMasterBaseRow();
  }

  @Override
  public String getCurrentTitle() {
    return wrappedViewModel.getCurrentTitle();
  }

  @Override
  public void deleteRow(int rowIndex) {
    wrappedViewModel.deleteRow(rowIndex);
  }

  @Override
  public void deleteRows(int[] rowIndex) {
    wrappedViewModel.deleteRows(rowIndex);
  }

  @Override
  public void adjustSortColumn() {
    wrappedViewModel.adjustSortColumn();
  }

  @Override
  public void revertSort() {
    wrappedViewModel.revertSort();
  }

  @Override
  public boolean linkSort() {
    return wrappedViewModel.linkSort();
  }

  @Override
  public boolean sort(int columnIndex, boolean ascending) {
    return wrappedViewModel.sort(columnIndex, ascending);
  }

  @Override
  public boolean canCtrlSort(int columnIndex) {
    return wrappedViewModel.canCtrlSort(columnIndex);
  }

  @Override
  public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
    return wrappedViewModel.sort(columnIndex, ascending, ctrl, passThrough);
  }

  @Override
  public void sort(int columnIndex, boolean ascending, Object[] list) {
    wrappedViewModel.sort(columnIndex, ascending, list);
  }

  @Override
  public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
    wrappedViewModel.sort(columnIndex, ascending, model, modelColumnIndex);
  }

  @Override
  public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
    wrappedViewModel.sort(columnIndex, ascending, model, modelColumnIndex, selected);
  }

  @Override
  public void setSortList(int columnIndex, Object[] list) {
    wrappedViewModel.setSortList(columnIndex, list);
  }

  @Override
  public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
    wrappedViewModel.setSortModel(columnIndex, model, modelColumnIndex);
  }

  @Override
  public void setSortColumn(String columnName, boolean detailOnly) {
    wrappedViewModel.setSortColumn(columnName, detailOnly);
  }

  @Override
  public int getSortIndex() {
    return wrappedViewModel.getSortIndex();
  }

  @Override
  public int upElement(int rowIndex) {
    return wrappedViewModel.upElement(rowIndex);
  }

  @Override
  public int downElement(int rowIndex) {
    return wrappedViewModel.downElement(rowIndex);
  }

  @Override
  public void exchangeRows(int rowIndex1, int rowIndex2) {
    wrappedViewModel.exchangeRows(rowIndex1, rowIndex2);
  }

  @Override
  public void setExpanded(boolean expanded) {
    wrappedViewModel.setExpanded(expanded);
  }

  @Override
  public boolean isExpanded() {
    return wrappedViewModel.isExpanded();
  }

  ///////////////////////////////////////////////////////
  // dbi-delegators
  ///////////////////////////////////////////////////////

  @Override
  public void save(boolean commit) throws Exception {
    // Exceptions from the inner model pass through unchanged; the wrapper adds no rollback or
    // cleanup of its own around save, store or commit.
    wrappedViewModel.save(commit);
  }

  @Override
  public void rollback() {
    wrappedViewModel.rollback();
  }

  @Override
  public void store() throws Exception {
    wrappedViewModel.store();
  }

  @Override
  public void store(boolean ins, boolean upd, boolean del) throws Exception {
    wrappedViewModel.store(ins, upd, del);
  }

  @Override
  public void commit() throws Exception {
    wrappedViewModel.commit();
  }

  /**
   * IOException from the inner refresh propagates as is; no state on the wrapper needs to be reset
   * because the wrapper holds none besides the context.
   */
  @Override
  public void refresh(String whereTerm) throws IOException {
    wrappedViewModel.refresh(whereTerm);
  }

  @Override
  public void refreshByTerm(String whereTerm) throws IOException {
    wrappedViewModel.refreshByTerm(whereTerm);
  }

  @Override
  public void refreshLink() {
    wrappedViewModel.refreshLink();
  }

  @Override
  public void clear() {
    wrappedViewModel.clear();
  }

  @Override
  public void refreshDbi(boolean fire, String whereTerm, boolean whereTermOnly) throws Exception {
    wrappedViewModel.refreshDbi(fire, whereTerm, whereTermOnly);
  }

  @Override
  public void loadFromDbi(boolean fire) {
    wrappedViewModel.loadFromDbi(fire);
  }

  @Override
  public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException {
    wrappedViewModel.storeSetValues(rowIndex, key, columnIndex, value);
  }

  @Override
  public void refreshRow(int rowIndex) {
    wrappedViewModel.refreshRow(rowIndex);
  }

  @Override
  public void removeDependentRows(int satIndex) {
    wrappedViewModel.removeDependentRows(satIndex);
  }

  @Override
  public void refresh(int rowIndex, int columnIndex) throws Exception {
    wrappedViewModel.refresh(rowIndex, columnIndex);
  }


  ///////////////////////////////////////////////////////
  // common-delegators
  ///////////////////////////////////////////////////////

  @Override
  public ViewModel makeClone() {
    // Returns the inner model's clone, so the result does not contain this wrapper or any
    // behaviour a subclass overrides here.
    return wrappedViewModel.makeClone();
  }

  @Override
  public ViewModel getBaseModel() {
    return wrappedViewModel.getBaseModel();
  }

  @Override
  public int getBaseRow(int rowIndex) {
    return wrappedViewModel.getBaseRow(rowIndex);
  }

  @Override
  public int[] getKeyIndizes() {
    return wrappedViewModel.getKeyIndizes();
  }

  @Override
  public Object[] getKeys(int rowIndex) {
    return wrappedViewModel.getKeys(rowIndex);
  }

  @Override
  public Object[] getDbiKey(int rowIndex) {
    return wrappedViewModel.getDbiKey(rowIndex);
  }

  @Override
  public int resolveKeys(int rowIndex, Object[] keys) {
    return wrappedViewModel.resolveKeys(rowIndex, keys);
  }

  @Override
  public ViewSatellite getSatellite() {
    return wrappedViewModel.getSatellite();
  }

  /**
   * Like makeClone, the copy is produced by the inner model and the wrapper is not part of what is
   * returned.
   */
  @Override
  public ViewModel copy(int[] selected, boolean cloneDescs, boolean simple) {
    return wrappedViewModel.copy(selected, cloneDescs, simple);
  }

  @Override
  public ViewModel copy(int[] selected, boolean cloneDescs, SimpleViewModel newModel) {
    return wrappedViewModel.copy(selected, cloneDescs, newModel);
  }

  @Override
  public int[] paste(TableModel srcModel, int[] selected,
                 int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {
    // Paste, access-control flags and index arrays all go to the inner model; the returned array
    // is whatever the inner model reports, with no change by the wrapper.
    return wrappedViewModel.paste(srcModel, selected, srcIndex, dstIndex, accessControl, bypassAccCtrl);
  }

  @Override
  public void resetModified() {
    wrappedViewModel.resetModified();
  }

  @Override
  public void setModified(int row, int column, boolean mod) {
    wrappedViewModel.setModified(row, column, mod);
  }

  @Override
  public void setViewPanel(ViewPanel parent) {
    wrappedViewModel.setViewPanel(parent);
  }

  @Override
  public ViewPanel getViewPanel() {
    return wrappedViewModel.getViewPanel();
  }

  @Override
  public void makeEmpty(boolean fire) {
    wrappedViewModel.makeEmpty(fire);
  }

  @Override
  public ViewQuery getSelectQuery(String whereTerm, boolean orderBy) {
    return wrappedViewModel.getSelectQuery(whereTerm, orderBy);
  }

  @Override
  public void addLinkSelectorDesc(SelectorDesc selectorDesc) {
    wrappedViewModel.addLinkSelectorDesc(selectorDesc);
  }

  @Override
  public List<SelectorDesc> getLinkSelectorDescs() {
    return wrappedViewModel.getLinkSelectorDescs();
  }

  @Override
  public void clearLinkSelectorDescs() {
    wrappedViewModel.clearLinkSelectorDescs();
  }

  @Override
  public Condition buildWhereUsr(String whereTerm, boolean whereTermOnly) {
    return wrappedViewModel.buildWhereUsr(whereTerm, whereTermOnly);
  }

  @Override
  public void setParentModel(ViewModel model) {
    wrappedViewModel.setParentModel(model);
  }

  @Override
  public int[] getMasterIndex() {
    return wrappedViewModel.getMasterIndex();
  }

  @Override
  public int[] getDetailIndex() {
    return wrappedViewModel.getDetailIndex();
  }

  @Override
  public LinkDesc getLinkDesc() {
    return wrappedViewModel.getLinkDesc();
  }

  @Override
  public void remap(boolean fire) {
    wrappedViewModel.remap(fire);
  }

  @Override
  public void setMultipleEdit(boolean mode) {
    wrappedViewModel.setMultipleEdit(mode);
  }

  @Override
  public boolean isSelectOn() {
    return wrappedViewModel.isSelectOn();
  }

  @Override
  public void addViewModelListener(ViewModelListener listener) {
    // Listeners are registered on the inner model; the wrapper keeps no list of its own, so a
    // listener added here is only notified while that inner instance stays installed.
    wrappedViewModel.addViewModelListener(listener);
  }

  @Override
  public void removeViewModelListener(ViewModelListener listener) {
    wrappedViewModel.removeViewModelListener(listener);
  }

  @Override
  public int getValueIndex(int rowIndex) {
    return wrappedViewModel.getValueIndex(rowIndex);
  }

  @Override
  public int getInverseRow(int baseIndex) {
    return wrappedViewModel.getInverseRow(baseIndex);
  }

  @Override
  public int getRowIndex(int valueIndex) {
    return wrappedViewModel.getRowIndex(valueIndex);
  }

  @Override
  public EditDesc getEditDesc(int columnIndex) {
    return wrappedViewModel.getEditDesc(columnIndex);
  }

  @Override
  public boolean isModified() {
    return wrappedViewModel.isModified();
  }

  @Override
  public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
    wrappedViewModel.confirm(onConfirmBeforeFireConsumer);
  }


  ///////////////////////////////////////////////////////
  // AbstractTableModel-delegators
  ///////////////////////////////////////////////////////

  @Override
  public int findColumn(String columnName) {
    return wrappedViewModel.findColumn(columnName);
  }

  @Override
  public int getColumnCount() {
    return wrappedViewModel.getColumnCount();
  }

  @Override
  public int getRowCount() {
    return wrappedViewModel.getRowCount();
  }

  @Override
  public void setEditable(boolean editable) {
    wrappedViewModel.setEditable(editable);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return wrappedViewModel.isCellEditable(row, column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return wrappedViewModel.getColumnClass(column);
  }

  @Override
  public Object getValueAt(int row, int column) {
    // Overriding getValueAt in a subclass changes only what callers of the wrapper see; code
    // inside the inner model keeps reading its own values.
    return wrappedViewModel.getValueAt(row, column);
  }

  @Override
  public void silentSetValue(Object value, int row, int column) {
    wrappedViewModel.silentSetValue(value, row, column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    wrappedViewModel.setValueAt(value, row, column);
  }

  @Override
  public void setValue(Object value, int row, int column) {
    wrappedViewModel.setValue(value, row, column);
  }

  @Override
  public void setVal(Object value, int rowIndex, int columnIndex) {
    wrappedViewModel.setVal(value, rowIndex, columnIndex);
  }

  @Override
  public String getColumnName(int column) {
    return wrappedViewModel.getColumnName(column);
  }

  @Override
  public void addTableModelListener(TableModelListener listener) {
    // Swing listeners are attached to the inner model, so they receive whatever events the inner
    // model fires.
    wrappedViewModel.addTableModelListener(listener);
  }

  @Override
  public void removeTableModelListener(TableModelListener listener) {
    wrappedViewModel.removeTableModelListener(listener);
  }

  @Override
  public void setEditing(boolean editing, boolean fire) {
    wrappedViewModel.setEditing(editing, fire);
  }

  @Override
  public String checkValueAt(Object value, int rowIndex, int columnIndex) {
    return wrappedViewModel.checkValueAt(value, rowIndex, columnIndex);
  }

  @Override
  public void removeRows(int[] selected, boolean fire) {
    wrappedViewModel.removeRows(selected, fire);
  }

  @Override
  public boolean setListenersDisabled(boolean disabled) {
    return wrappedViewModel.setListenersDisabled(disabled);
  }

  @Override
  public void fireEvent() {
    wrappedViewModel.fireEvent();
  }

  @Override
  public void addColumns(AbstractColumnDesc[] addCds) {
    wrappedViewModel.addColumns(addCds);
  }

  @Override
  public void removeColumns(int rem) {
    wrappedViewModel.removeColumns(rem);
  }

  @Override
  public String getName() {
    return wrappedViewModel.getName();
  }

  @Override
  public void enableChecks(boolean enabled) {
    wrappedViewModel.enableChecks(enabled);
  }

  @Override
  public boolean isNotNull(int rowIndex, int columnIndex) {
    return wrappedViewModel.isNotNull(rowIndex, columnIndex);
  }

  @Override
  public Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception {
    // Any exception from the inner check is passed to the caller unchanged.
    return wrappedViewModel.checkValue(value, rowIndex, columnIndex);
  }

  @Override
  public Color getTableColor(int rowIndex, int columnIndex) {
    return wrappedViewModel.getTableColor(rowIndex, columnIndex);
  }

  @Override
  public Color getMaskColor(int rowIndex, int columnIndex) {
    return wrappedViewModel.getMaskColor(rowIndex, columnIndex);
  }

  @Override
  public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
    return wrappedViewModel.getForegroundColor(rowIndex, columnIndex);
  }

  @Override
  public int getAlignment(int columnIndex) {
    return wrappedViewModel.getAlignment(columnIndex);
  }

  @Override
  public void setSwitchColumn(int column, java.awt.Color color) {
    wrappedViewModel.setSwitchColumn(column, color);
  }

  @Override
  public int getSwitchColumn() {
    return wrappedViewModel.getSwitchColumn();
  }

  @Override
  public void setNullFirst(boolean nullFirst) {
    wrappedViewModel.setNullFirst(nullFirst);
  }

  @Override
  public int getLinkedBaseRowCount() {
    // Unlike its neighbours this does not forward a call of the same name: it calls getBaseModel
    // through this wrapper, so a subclass override of getBaseModel changes the result, and then
    // takes that model's row count. A null base model makes this throw NullPointerException.
    return getBaseModel().getRowCount();
  }

  @Override
  public void removeAllListeners() {
    // Clears only listeners held by the inner model, which is where every add method above
    // registered them.
    wrappedViewModel.removeAllListeners();
  }
}
