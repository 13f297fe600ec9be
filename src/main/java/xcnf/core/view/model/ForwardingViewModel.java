/*
 * Wraps another IViewModelX and passes every interface call straight on to the object returned by
 * delegate(), adding no logic of its own, so a subclass can override only the methods it wants to
 * change or extend. Each method looks the target up again through delegate() and keeps no state in
 * the wrapper. All table data, flags, listeners, sort state and database access therefore live in
 * the delegate. When the delegate calls its own methods, those calls stay inside the delegate and
 * never reach an override in a subclass of this class. The toString inherited from Guava's
 * ForwardingObject also reports the delegate.
 */
package xcnf.core.view.model;

import com.google.common.collect.ForwardingObject;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewModelX;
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
import xcnf.core.view.validator.Validator;

/**
 * delegate all calls to supplied delegate.
 * 
 * overwrite methods to change/enhance 
 */
public abstract class ForwardingViewModel extends ForwardingObject implements IViewModelX {

    /**
     * Empty and protected: the class is abstract, so instances come only from subclasses, and
     * those must be able to answer delegate() before any interface method is called on them.
     */
    protected ForwardingViewModel() {
    }

    /**
     * Narrows ForwardingObject's Object-typed delegate() to IViewModelX, so every forwarding body
     * can call interface methods without a cast. Each forwarding method calls this exactly once
     * and never caches the result, so a subclass may switch the target between calls. A null
     * result makes every forwarded call throw a NullPointerException.
     */
    @Override
    protected abstract IViewModelX delegate();

    @Override
    public int findColumn(String columnName) {
        // The delegate resolves the name against its own columns. A subclass that overrides only
        // getColumnName here does not change what this lookup returns.
        return delegate().findColumn(columnName);
    }

    @Override
    public ViewContext getViewContext() {
        return delegate().getViewContext();
    }

    @Override
    public void setShowDeletedRows(boolean showDeletedRows) {
        // The flag is stored in the delegate, so the matching getter below reads back whatever the
        // delegate keeps, not a copy held here.
        delegate().setShowDeletedRows(showDeletedRows);
    }

    @Override
    public boolean isShowDeletedRows() {
        return delegate().isShowDeletedRows();
    }

    @Override
    public boolean isSelectable(int rowIndex) {
        // The row index is passed on as given. It is read in the delegate's own row numbering,
        // which is also what every other row-indexed method here uses.
        return delegate().isSelectable(rowIndex);
    }

    @Override
    public void setEditable(boolean editable) {
        delegate().setEditable(editable);
    }

    @Override
    public EditDesc getEditDesc(int columnIndex) {
        return delegate().getEditDesc(columnIndex);
    }

    @Override
    public void setEditing(boolean editing, boolean fire) {
        // Both arguments reach the delegate unchanged. Whether listeners are notified is decided
        // there from the fire flag.
        delegate().setEditing(editing, fire);
    }

    @Override
    public boolean isModified() {
        return delegate().isModified();
    }

    @Override
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        // The consumer is handed on unchanged. When it runs relative to any event the delegate
        // fires is decided by the delegate alone.
        delegate().confirm(onConfirmBeforeFireConsumer);
    }

    @Override
    public String checkValueAt(Object value, int rowIndex, int columnIndex) {
        // The delegate's answer is returned as is. Nothing here interprets the String or checks it
        // for null.
        return delegate().checkValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public boolean isNotNull(int rowIndex, int columnIndex) {
        return delegate().isNotNull(rowIndex, columnIndex);
    }

    @Override
    public Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception {
        // Any exception thrown by the delegate's check propagates unchanged; nothing is caught or
        // wrapped here.
        return delegate().checkValue(value, rowIndex, columnIndex);
    }

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        // Colour decisions stay with the delegate, so a subclass that wants different cell or mask
        // colours overrides this method or getMaskColor.
        return delegate().getTableColor(rowIndex, columnIndex);
    }

    @Override
    public Color getMaskColor(int rowIndex, int columnIndex) {
        return delegate().getMaskColor(rowIndex, columnIndex);
    }

    @Override
    public int getAlignment(int columnIndex) {
        return delegate().getAlignment(columnIndex);
    }

    @Override
    public void setSwitchColumn(int column, Color color) {
        delegate().setSwitchColumn(column, color);
    }

    @Override
    public int getSwitchColumn() {
        return delegate().getSwitchColumn();
    }

    @Override
    public int getRowCount() {
        // Forwarded like the rest of the TableModel methods. A Swing table bound to the wrapper
        // therefore sees exactly the delegate's rows and columns unless a subclass overrides these
        // size and name methods together.
        return delegate().getRowCount();
    }

    @Override
    public int getColumnCount() {
        return delegate().getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return delegate().getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return delegate().getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return delegate().isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // One of several write paths: setValueAt, setVal, setValue, silentSetValue and loadValue.
        // Each forwards to its own delegate method, so a subclass that wants to intercept every
        // write must override each path it needs.
        delegate().setValueAt(aValue, rowIndex, columnIndex);
    }

    @Override
    public void addTableModelListener(TableModelListener listener) {
        // Listeners are registered on the delegate, not on the wrapper. They are notified by
        // whatever the delegate fires, and the wrapper itself keeps no listener list.
        delegate().addTableModelListener(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        delegate().removeTableModelListener(listener);
    }

    @Override
    public void setViewContext(ViewContext ctx) {
        delegate().setViewContext(ctx);
    }

    @Override
    public void addViewModelListener(ViewModelListener listener) {
        delegate().addViewModelListener(listener);
    }

    @Override
    public void removeViewModelListener(ViewModelListener listener) {
        delegate().removeViewModelListener(listener);
    }

    @Override
    public Supplier<Map<String, Variable>> getVariableMapSupplier() {
        return delegate().getVariableMapSupplier();
    }

    @Override
    public Dbi getDbi() {
        // The database interface belongs to the delegate. Replacing it through setDbi below
        // affects every later load, store and refresh that the delegate performs.
        return delegate().getDbi();
    }

    @Override
    public void setDbi(Dbi dbi) {
        delegate().setDbi(dbi);
    }

    @Override
    public void init(int rows) {
        // The row count is passed on unchanged. Any sizing of internal storage it triggers happens
        // only in the delegate.
        delegate().init(rows);
    }

    @Override
    public ViewDesc getViewDesc() {
        return delegate().getViewDesc();
    }

    @Override
    public void setViewDesc(ViewDesc viewDesc) {
        delegate().setViewDesc(viewDesc);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int columnIndex) {
        return delegate().getColumnDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        // The array comes straight from the delegate and no copy is made here, so changes to it
        // act on whatever the delegate returned.
        return delegate().getAllColumnDescs();
    }

    @Override
    public SelectorDesc getSelectorDesc(int selectorIndex) {
        return delegate().getSelectorDesc(selectorIndex);
    }

    @Override
    public SelectorDesc[] getAllSelectorDescs() {
        return delegate().getAllSelectorDescs();
    }

    @Override
    public AccessDesc[] getAccessDescs() {
        return delegate().getAccessDescs();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Kept separate from getValue below. Each forwards to its own counterpart, so overriding
        // one leaves the other reading the delegate directly.
        return delegate().getValueAt(rowIndex, columnIndex);
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        return delegate().getValue(rowIndex, columnIndex);
    }

    @Override
    public void setVal(Object value, int rowIndex, int columnIndex) {
        delegate().setVal(value, rowIndex, columnIndex);
    }

    @Override
    public boolean isNew(int rowIndex) {
        return delegate().isNew(rowIndex);
    }

    @Override
    public boolean isModified(int rowIndex) {
        // Each of the three isModified overloads reaches the matching delegate overload. An
        // override of one here is not used by the others.
        return delegate().isModified(rowIndex);
    }

    @Override
    public boolean isModified(int rowIndex, int columnIndex) {
        return delegate().isModified(rowIndex, columnIndex);
    }

    @Override
    public boolean isDeleted(int rowIndex) {
        return delegate().isDeleted(rowIndex);
    }

    @Override
    public boolean isEditing() {
        return delegate().isEditing();
    }

    @Override
    public int insertRow() {
        // The new row's index is the delegate's, passed back unchanged. The same holds for the
        // linked-row overload and restoreRow.
        return delegate().insertRow();
    }

    @Override
    public int insertRow(int linkRowIndex) {
        return delegate().insertRow(linkRowIndex);
    }

    @Override
    public int restoreRow(int keyIndex, Object key) {
        return delegate().restoreRow(keyIndex, key);
    }

    @Override
    public void insertModel(ViewModel model) {
        delegate().insertModel(model);
    }

    @Override
    public void setRowInitializer(RowInitializer initializer) {
        delegate().setRowInitializer(initializer);
    }

    @Override
    public RowInitializer getRowInitializer() {
        return delegate().getRowInitializer();
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        // Both setMasterModel overloads forward separately. Any master-detail state they set up is
        // held by the delegate, with the master model and link description passed on exactly as
        // given.
        delegate().setMasterModel(masterModel, masterRow, linkDesc);
    }

    @Override
    public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
        delegate().setMasterModel(masterModel, linkDesc);
    }

    @Override
    public ViewModel getMasterModel() {
        return delegate().getMasterModel();
    }

    @Override
    public ViewModel getM() {
        return delegate().getM();
    }

    @Override
    public boolean canInsert(boolean accessControl) {
        // The boolean result is decided by the delegate, whose answer callers get without change.
        return delegate().canInsert(accessControl);
    }

    @Override
    public boolean canDelete(int rowIndex) {
        return delegate().canDelete(rowIndex);
    }

    @Override
    public boolean canSort() {
        return delegate().canSort();
    }

    @Override
    public void setMasterRow(int masterRow) {
        delegate().setMasterRow(masterRow);
    }

    @Override
    public void setMasterRows(int[] masterRow) {
        delegate().setMasterRows(masterRow);
    }

    @Override
    public void setMasterRows() {
        delegate().setMasterRows();
    }

    @Override
    public int getMasterBaseRow() {
        return delegate().getMasterBaseRow();
    }

    @Override
    public String getCurrentTitle() {
        return delegate().getCurrentTitle();
    }

    @Override
    public void deleteRow(int rowIndex) {
        delegate().deleteRow(rowIndex);
    }

    @Override
    public void deleteRows(int[] rowIndex) {
        delegate().deleteRows(rowIndex);
    }

    @Override
    public void adjustSortColumn() {
        delegate().adjustSortColumn();
    }

    @Override
    public void revertSort() {
        delegate().revertSort();
    }

    @Override
    public boolean linkSort() {
        return delegate().linkSort();
    }

    @Override
    public boolean sort(int columnIndex, boolean ascending) {
        // Each of the four sort overloads forwards to the delegate method with the same signature.
        // The boolean results of the first two variants are the delegate's own.
        return delegate().sort(columnIndex, ascending);
    }

    @Override
    public boolean canCtrlSort(int columnIndex) {
        return delegate().canCtrlSort(columnIndex);
    }

    @Override
    public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
        return delegate().sort(columnIndex, ascending, ctrl, passThrough);
    }

    @Override
    public void sort(int columnIndex, boolean ascending, Object[] list) {
        delegate().sort(columnIndex, ascending, list);
    }

    @Override
    public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
        delegate().sort(columnIndex, ascending, model, modelColumnIndex);
    }

    @Override
    public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
        // The parallel index arrays are handed over together unchanged. Matching their lengths is
        // left to the delegate.
        delegate().sort(columnIndex, ascending, model, modelColumnIndex, selected);
    }

    @Override
    public void setSortList(int columnIndex, Object[] list) {
        delegate().setSortList(columnIndex, list);
    }

    @Override
    public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
        delegate().setSortModel(columnIndex, model, modelColumnIndex);
    }

    @Override
    public void setSortColumn(String columnName, boolean detailOnly) {
        delegate().setSortColumn(columnName, detailOnly);
    }

    @Override
    public int getSortIndex() {
        return delegate().getSortIndex();
    }

    @Override
    public int upElement(int rowIndex) {
        // The moved row's new index comes from the delegate. The same is true of downElement,
        // while exchangeRows returns nothing.
        return delegate().upElement(rowIndex);
    }

    @Override
    public int downElement(int rowIndex) {
        return delegate().downElement(rowIndex);
    }

    @Override
    public void exchangeRows(int rowIndex1, int rowIndex2) {
        delegate().exchangeRows(rowIndex1, rowIndex2);
    }

    @Override
    public void setExpanded(boolean expanded) {
        delegate().setExpanded(expanded);
    }

    @Override
    public boolean isExpanded() {
        return delegate().isExpanded();
    }

    @Override
    public void save(boolean commit) throws Exception {
        // Exceptions from saving, storing and committing propagate unchanged to the caller, so
        // handling a failed database write stays with the caller and the delegate.
        delegate().save(commit);
    }

    @Override
    public void rollback() {
        delegate().rollback();
    }

    @Override
    public void store() throws Exception {
        // The no-argument store and the three-flag store forward separately. If a subclass
        // overrides only the flagged one, the no-argument call still goes straight to the
        // delegate.
        delegate().store();
    }

    @Override
    public void store(boolean insertions, boolean updates, boolean deletions) throws Exception {
        delegate().store(insertions, updates, deletions);
    }

    @Override
    public void commit() throws Exception {
        delegate().commit();
    }

    @Override
    public void refresh(String whereTerm) throws IOException {
        // Both refresh(String) and refreshByTerm pass the term through untouched and let an
        // IOException from the delegate reach the caller.
        delegate().refresh(whereTerm);
    }

    @Override
    public void refreshByTerm(String whereTerm) throws IOException {
        delegate().refreshByTerm(whereTerm);
    }

    @Override
    public void refreshLink() {
        delegate().refreshLink();
    }

    @Override
    public void clear() {
        delegate().clear();
    }

    @Override
    public void destroy() {
        // Only the delegate is torn down, since the wrapper holds nothing of its own. Later calls
        // still go to whatever delegate() returns.
        delegate().destroy();
    }

    @Override
    public void refreshDbi(boolean fire, String whereTerm, boolean whereTermOnly) throws Exception {
        // The checked Exception declared here comes only from the delegate and is not caught or
        // translated.
        delegate().refreshDbi(fire, whereTerm, whereTermOnly);
    }

    @Override
    public void loadFromDbi(boolean fire) {
        delegate().loadFromDbi(fire);
    }

    @Override
    public void loadFromDbi() {
        delegate().loadFromDbi();
    }

    @Override
    public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException {
        // The key, column and value arrays are handed over as they are, and an SQLException from
        // the delegate reaches the caller unchanged.
        delegate().storeSetValues(rowIndex, key, columnIndex, value);
    }

    @Override
    public void setValue(Object value, int rowIndex, int columnIndex) {
        delegate().setValue(value, rowIndex, columnIndex);
    }

    @Override
    public void refreshRow(int rowIndex) {
        delegate().refreshRow(rowIndex);
    }

    @Override
    public void removeDependentRows(int satIndex) {
        delegate().removeDependentRows(satIndex);
    }

    @Override
    public void refresh(int rowIndex, int columnIndex) throws Exception {
        delegate().refresh(rowIndex, columnIndex);
    }

    @Override
    public ViewModel makeClone() {
        // The result is whatever the delegate builds, and this class does not wrap it. Overrides
        // made in a subclass apply to the clone only if the delegate itself arranges that.
        return delegate().makeClone();
    }

    @Override
    public ViewModel getBaseModel() {
        return delegate().getBaseModel();
    }

    @Override
    public int getBaseRow(int rowIndex) {
        return delegate().getBaseRow(rowIndex);
    }

    @Override
    public int[] getKeyIndizes() {
        return delegate().getKeyIndizes();
    }

    @Override
    public Object[] getKeys(int rowIndex) {
        return delegate().getKeys(rowIndex);
    }

    @Override
    public int resolveKeys(int rowIndex, Object[] keys) {
        return delegate().resolveKeys(rowIndex, keys);
    }

    @Override
    public ViewSatellite getSatellite() {
        return delegate().getSatellite();
    }

    @Override
    public ViewModel copy(int[] selected, boolean cloneDescs, boolean simple) {
        // As with makeClone, the copy comes from the delegate unwrapped. The second copy overload
        // likewise passes the supplied SimpleViewModel on to be filled.
        return delegate().copy(selected, cloneDescs, simple);
    }

    @Override
    public ViewModel copy(int[] selected, boolean cloneDescs, SimpleViewModel newModel) {
        return delegate().copy(selected, cloneDescs, newModel);
    }

    @Override
    public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean mustPaste) {
        // The source model may be any TableModel, including this wrapper. The returned index array
        // is the delegate's result, passed back unchanged.
        return delegate().paste(srcModel, selected, srcIndex, dstIndex, accessControl, mustPaste);
    }

    @Override
    public void resetInserted() {
        delegate().resetInserted();
    }

    @Override
    public void resetModified() {
        delegate().resetModified();
    }

    @Override
    public void setModified(int row, int column, boolean modified) {
        delegate().setModified(row, column, modified);
    }

    @Override
    public void setViewPanel(ViewPanel parent) {
        delegate().setViewPanel(parent);
    }

    @Override
    public ViewPanel getViewPanel() {
        return delegate().getViewPanel();
    }

    @Override
    public Object[][] getData() {
        // The delegate's backing array is returned directly with no copy made here, which also
        // applies to getInvalid, getDeleted, getModified and getKeyIndizes.
        return delegate().getData();
    }

    @Override
    public void makeEmpty(boolean fire) {
        delegate().makeEmpty(fire);
    }

    @Override
    public ViewQuery getSelectQuery(String whereTerm, boolean orderBy) {
        // Query construction stays in the delegate; the where term and the orderBy flag pass
        // through unchanged.
        return delegate().getSelectQuery(whereTerm, orderBy);
    }

    @Override
    public void addLinkSelectorDesc(SelectorDesc selectorDesc) {
        delegate().addLinkSelectorDesc(selectorDesc);
    }

    @Override
    public List<SelectorDesc> getLinkSelectorDescs() {
        return delegate().getLinkSelectorDescs();
    }

    @Override
    public void clearLinkSelectorDescs() {
        delegate().clearLinkSelectorDescs();
    }

    @Override
    public Condition buildWhereUsr(String whereTerm, boolean whereTermOnly) {
        return delegate().buildWhereUsr(whereTerm, whereTermOnly);
    }

    @Override
    public Validator getValidator() {
        return delegate().getValidator();
    }

    @Override
    public void setParentModel(ViewModel model) {
        delegate().setParentModel(model);
    }

    @Override
    public int[] getMasterIndex() {
        return delegate().getMasterIndex();
    }

    @Override
    public int[] getDetailIndex() {
        return delegate().getDetailIndex();
    }

    @Override
    public LinkDesc getLinkDesc() {
        return delegate().getLinkDesc();
    }

    /**
     * The fire flag reaches the delegate unchanged, so the same rule applies here as for
     * setEditing and makeEmpty.
     */
    @Override
    public void remap(boolean fire) {
        delegate().remap(fire);
    }

    @Override
    public void setMultipleEdit(boolean mode) {
        delegate().setMultipleEdit(mode);
    }

    @Override
    public boolean isSelectOn() {
        return delegate().isSelectOn();
    }

    @Override
    public int getInverseRow(int baseRow) {
        return delegate().getInverseRow(baseRow);
    }

    @Override
    public int getValueIndex(int rowIndex) {
        return delegate().getValueIndex(rowIndex);
    }

    @Override
    public int getRowIndex(int valueIndex) {
        return delegate().getRowIndex(valueIndex);
    }

    @Override
    public boolean setListenersDisabled(boolean disabled) {
        // The boolean comes back from the delegate unchanged, and the listeners it concerns are
        // those registered on the delegate.
        return delegate().setListenersDisabled(disabled);
    }

    @Override
    public void fireEvent() {
        // Any event is fired by the delegate to its own listeners, which are the ones added
        // through this wrapper.
        delegate().fireEvent();
    }

    @Override
    public void addColumns(AbstractColumnDesc[] additionalColumnDescs) {
        delegate().addColumns(additionalColumnDescs);
    }

    @Override
    public void removeColumns(int rem) {
        delegate().removeColumns(rem);
    }

    @Override
    public void silentSetValue(Object value, int rowIndex, int columnIndex) {
        // A subclass that overrides setValueAt or setValue does not see writes made through this
        // method, because it reaches the delegate directly.
        delegate().silentSetValue(value, rowIndex, columnIndex);
    }

    @Override
    public void enableChecks(boolean enabled) {
        delegate().enableChecks(enabled);
    }

    @Override
    public void setNullFirst(boolean nullFirst) {
        delegate().setNullFirst(nullFirst);
    }

    @Override
    public int getLinkedBaseRowCount() {
        return delegate().getLinkedBaseRowCount();
    }

    @Override
    public void removeAllListeners() {
        delegate().removeAllListeners();
    }

    @Override
    public List<Integer> insertRowsForMasterSelection() {
        return delegate().insertRowsForMasterSelection();
    }

    @Override
    public Condition getLinkSql() {
        return delegate().getLinkSql();
    }

    @Override
    public void parseParams(String params) {
        delegate().parseParams(params);
    }

    @Override
    public void preInit() {
        delegate().preInit();
    }

    @Override
    public void resize(int rows) {
        delegate().resize(rows);
    }

    @Override
    public void configure() {
        delegate().configure();
    }

    @Override
    public void setColumnDesc(ViewContext viewContext, AbstractColumnDesc[] columnDescs) {
        delegate().setColumnDesc(viewContext, columnDescs);
    }

    @Override
    public void setSelectorDesc(SelectorDesc[] selectorDescs) {
        delegate().setSelectorDesc(selectorDescs);
    }

    @Override
    public void loadValue(Object value, int rowIndex, int columnIndex) {
        // loadValue and storeValue forward to separate delegate methods. The String produced by
        // storeValue is returned as the delegate builds it.
        delegate().loadValue(value, rowIndex, columnIndex);
    }

    @Override
    public String storeValue(int rowIndex, int columnIndex) {
        return delegate().storeValue(rowIndex, columnIndex);
    }

    @Override
    public boolean[] getInvalid() {
        // Returned without copying, so callers read or change the delegate's own flags.
        return delegate().getInvalid();
    }

    @Override
    public boolean[] getDeleted() {
        return delegate().getDeleted();
    }

    @Override
    public boolean[][] getModified() {
        return delegate().getModified();
    }

    @Override
    public int getInsertIndex() {
        return delegate().getInsertIndex();
    }

    @Override
    public int getInsertBase() {
        return delegate().getInsertBase();
    }

    @Override
    public void setInsertBase(int insertBase) {
        delegate().setInsertBase(insertBase);
    }

    @Override
    public void setKeys(int[] idKey) {
        delegate().setKeys(idKey);
    }

    @Override
    public void setData(int dataSize, Object[][] data) {
        // The size and the row array are passed on together. Any relation between them is checked,
        // if at all, by the delegate.
        delegate().setData(dataSize, data);
    }

    @Override
    public void setRowList(List<Object[]> rowList) {
        delegate().setRowList(rowList);
    }

    @Override
    public void setWhere(String whereTrem) {
        // The term string is handed on as is, with no parsing or validation in the wrapper.
        delegate().setWhere(whereTrem);
    }

    @Override
    public Object[] getDbiKey(int rowIndex) {
        return delegate().getDbiKey(rowIndex);
    }

    @Override
    public void removeRows(int[] selected, boolean fire) {
        delegate().removeRows(selected, fire);
    }

    @Override
    public String getName() {
        // The name reported is the delegate's own.
        return delegate().getName();
    }

    @Override
    public void copyKeyValues(int valueIndex) {
        // Uses the delegate's value index, not a row index, so a caller converting from a row must
        // go through getValueIndex first if the two differ.
        delegate().copyKeyValues(valueIndex);
    }
}
