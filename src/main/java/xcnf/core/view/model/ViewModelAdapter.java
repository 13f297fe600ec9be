/*
 * Wraps one ViewModel and passes each ViewModel call on to it with the same arguments, returning
 * its result or exception unchanged, so rows, columns, sort state, master/detail links and
 * persistence are those of the wrapped model. Row and column indexes pass through without
 * translation, so index n here is index n there. Subclasses can override single methods at this
 * layer, but the wrapped model's own internal calls still reach its own methods, not those
 * overrides. Only getLinkedBaseRowCount and init take another path, through getBaseModel, which
 * itself comes from the wrapped model.
 */
package xcnf.core.view.model;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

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
import xcnf.core.view.validator.Validator;

/**
 * In dieser Klasse ist das ForwardingMuster implementiert; alle Aufrufe werden
 * an das gekapselte Modell weitergeleitet.
 */
public abstract class ViewModelAdapter extends AbstractViewTableModel
		implements
			ViewModel {
	private static final long serialVersionUID = 1L;
	/**
	 * The single delegate, final and checked non-null in the constructor, so no forwarding method
	 * needs a null check. It is protected, so subclasses can reach the wrapped model directly and
	 * skip overrides made at this layer.
	 */
	protected final ViewModel myEncapsModel;

	/**
	 * Objects.requireNonNull throws NullPointerException on null, so a missing delegate shows up
	 * as a failed construction rather than as a later failure in some forwarded call.
	 */
	protected ViewModelAdapter(ViewModel model) {
		myEncapsModel = Objects.requireNonNull(model);
	}

	@Override
	public ViewContext getViewContext() {
		// The adapter keeps no context of its own; get and set both reach the wrapped model, so
		// they stay consistent with any other caller of that model.
		return myEncapsModel.getViewContext();
	}

	@Override
	public void setViewContext(ViewContext ctx) {
		myEncapsModel.setViewContext(ctx);
	}

	@Override
	public void setShowDeletedRows(boolean showDeletedRows) {
		myEncapsModel.setShowDeletedRows(showDeletedRows);
	}

	@Override
	public boolean isShowDeletedRows() {
		return myEncapsModel.isShowDeletedRows();
	}

	@Override
	public boolean isSelectable(int rowIndex) {
		return myEncapsModel.isSelectable(rowIndex);
	}

	@Override
	public Supplier<Map<String, Variable>> getVariableMapSupplier() {
		return myEncapsModel.getVariableMapSupplier();
	}

	/**
	 * Both parameter calls return the wrapped model's Optional as is, so an empty result means
	 * what it means there and nothing is cached at this layer.
	 */
	@Override
	public Optional<Object> getParameterValue(String name) {
		return myEncapsModel.getParameterValue(name);
	}

	@Override
	public Optional<Object> putParameterValue(String name, Object value) {
		return myEncapsModel.putParameterValue(name, value);
	}

	@Override
	public Dbi getDbi() {
		// The database interface is read from and written to the wrapped model; replacing it here
		// replaces it for that model.
		return myEncapsModel.getDbi();
	}

	@Override
	public void setDbi(Dbi dbi) {
		myEncapsModel.setDbi(dbi);
	}

	@Override
	public int getColumnCount() {
		return myEncapsModel.getColumnCount();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return myEncapsModel.getColumnClass(columnIndex);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return myEncapsModel.getColumnName(columnIndex);
	}

	@Override
	public int getRowCount() {
		return myEncapsModel.getRowCount();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return myEncapsModel.getValueAt(rowIndex, columnIndex);
	}

	/**
	 * setVal, setValue and silentSetValue each forward to the method of the same name, so any
	 * difference between them in events or checks comes from the wrapped model.
	 */
	@Override
	public void setVal(Object value, int rowIndex, int columnIndex) {
		myEncapsModel.setVal(value, rowIndex, columnIndex);
	}

	@Override
	public void setViewDesc(ViewDesc viewDesc) {
		myEncapsModel.setViewDesc(viewDesc);
	}

	@Override
	public ViewDesc getViewDesc() {
		return myEncapsModel.getViewDesc();
	}

	/**
	 * Arrays from the descriptor getters come straight from the wrapped model; this layer makes no
	 * copy of its own.
	 */
	@Override
	public AccessDesc[] getAccessDescs() {
		return myEncapsModel.getAccessDescs();
	}

	@Override
	public EditDesc getEditDesc(int columnIndex) {
		return myEncapsModel.getEditDesc(columnIndex);
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int columnIndex) {
		return myEncapsModel.getColumnDesc(columnIndex);
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs() {
		return myEncapsModel.getAllColumnDescs();
	}

	@Override
	public SelectorDesc getSelectorDesc(int selectorIndex) {
		return myEncapsModel.getSelectorDesc(selectorIndex);
	}

	@Override
	public SelectorDesc[] getAllSelectorDescs() {
		return myEncapsModel.getAllSelectorDescs();
	}

	/**
	 * Row state queries (new, modified, deleted) use the wrapped model's row indexes; with no
	 * translation here, pass the same index as for getValueAt.
	 */
	@Override
	public boolean isNew(int rowIndex) {
		return myEncapsModel.isNew(rowIndex);
	}

	@Override
	public boolean isModified(int row) {
		return myEncapsModel.isModified(row);
	}

	@Override
	public boolean isModified(int row, int column) {
		return myEncapsModel.isModified(row, column);
	}

	@Override
	public boolean isDeleted(int rowIndex) {
		return myEncapsModel.isDeleted(rowIndex);
	}

	@Override
	public boolean isModified() {
		return myEncapsModel.isModified();
	}

	@Override
	public boolean isEditing() {
		return myEncapsModel.isEditing();
	}

	@Override
	public List<Integer> insertRowsForMasterSelection() {
		return myEncapsModel.insertRowsForMasterSelection();
	}

	/**
	 * Insert methods return the row index the wrapped model reports, which is also the index to
	 * use on this adapter.
	 */
	@Override
	public int insertRow() {
		return myEncapsModel.insertRow();
	}

	@Override
	public int insertRow(int linkRowIndex) {
		return myEncapsModel.insertRow(linkRowIndex);
	}

	@Override
	public int restoreRow(int keyIndex, Object key) {
		return myEncapsModel.restoreRow(keyIndex, key);
	}

	@Override
	public void insertModel(ViewModel model) {
		myEncapsModel.insertModel(model);
	}

	@Override
	public void setRowInitializer(RowInitializer initializer) {
		myEncapsModel.setRowInitializer(initializer);
	}

	@Override
	public RowInitializer getRowInitializer() {
		return myEncapsModel.getRowInitializer();
	}

	/**
	 * Master/detail wiring is passed on as received: the wrapped model, not this adapter, is the
	 * one told about the master model, master row and link.
	 */
	@Override
	public void setMasterModel(ViewModel masterModel, int masterRow,
			LinkDesc linkDesc) {
		myEncapsModel.setMasterModel(masterModel, masterRow, linkDesc);
	}

	@Override
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
		myEncapsModel.setMasterModel(masterModel, linkDesc);
	}

	@Override
	public ViewModel getMasterModel() {
		return myEncapsModel.getMasterModel();
	}

	@Override
	public ViewModel getM() {
		return myEncapsModel.getM();
	}

	@Override
	public boolean canInsert(boolean accessControl) {
		return myEncapsModel.canInsert(accessControl);
	}

	@Override
	public boolean canDelete(int rowIndex) {
		return myEncapsModel.canDelete(rowIndex);
	}

	@Override
	public boolean canSort() {
		return myEncapsModel.canSort();
	}

	@Override
	public void setMasterRow(int masterRow) {
		myEncapsModel.setMasterRow(masterRow);
	}

	@Override
	public void setMasterRows(int[] masterRow) {
		myEncapsModel.setMasterRows(masterRow);
	}

	@Override
	public void setMasterRows() {
		myEncapsModel.setMasterRows();
	}

	@Override
	public int getMasterBaseRow() {
		return myEncapsModel.getMasterBaseRow();
	}

	@Override
	public String getCurrentTitle() {
		return myEncapsModel.getCurrentTitle();
	}

	@Override
	public void deleteRow(int rowIndex) {
		myEncapsModel.deleteRow(rowIndex);
	}

	@Override
	public void deleteRows(int[] rowIndex) {
		myEncapsModel.deleteRows(rowIndex);
	}

	@Override
	public void adjustSortColumn() {
		myEncapsModel.adjustSortColumn();
	}

	@Override
	public void revertSort() {
		myEncapsModel.revertSort();
	}

	@Override
	public boolean linkSort() {
		return myEncapsModel.linkSort();
	}

	/**
	 * Each sort overload maps onto the wrapped model's overload with the same parameter list;
	 * boolean results are what the wrapped model returned.
	 */
	@Override
	public boolean sort(int columnIndex, boolean ascending) {
		return myEncapsModel.sort(columnIndex, ascending);
	}

	@Override
	public boolean canCtrlSort(int columnIndex) {
		return myEncapsModel.canCtrlSort(columnIndex);
	}

	@Override
	public boolean sort(int columnIndex, boolean ascending, boolean ctrl,
			boolean passThrough) {
		return myEncapsModel.sort(columnIndex, ascending, ctrl, passThrough);
	}

	@Override
	public void sort(int columnIndex, boolean ascending, Object[] list) {
		myEncapsModel.sort(columnIndex, ascending, list);
	}

	@Override
	public void sort(int columnIndex, boolean ascending, ViewModel model,
			int modelColumnIndex) {
		myEncapsModel.sort(columnIndex, ascending, model, modelColumnIndex);
	}

	/**
	 * The array arguments are handed over by reference and not checked here, so their lengths must
	 * fit what the wrapped model expects.
	 */
	@Override
	public void sort(int[] columnIndex, boolean ascending, ViewModel model,
			int[] modelColumnIndex, int[] selected) {
		myEncapsModel.sort(columnIndex, ascending, model, modelColumnIndex,
				selected);
	}

	@Override
	public void setSortList(int columnIndex, Object[] list) {
		myEncapsModel.setSortList(columnIndex, list);
	}

	@Override
	public void setSortModel(int columnIndex, ViewModel model,
			int modelColumnIndex) {
		myEncapsModel.setSortModel(columnIndex, model, modelColumnIndex);
	}

	@Override
	public void setSortColumn(String columnName, boolean detailOnly) {
		myEncapsModel.setSortColumn(columnName, detailOnly);
	}

	@Override
	public int getSortIndex() {
		return myEncapsModel.getSortIndex();
	}

	@Override
	public int upElement(int rowIndex) {
		return myEncapsModel.upElement(rowIndex);
	}

	@Override
	public int downElement(int rowIndex) {
		return myEncapsModel.downElement(rowIndex);
	}

	@Override
	public void exchangeRows(int rowIndex1, int rowIndex2) {
		myEncapsModel.exchangeRows(rowIndex1, rowIndex2);
	}

	@Override
	public void setExpanded(boolean expanded) {
		myEncapsModel.setExpanded(expanded);
	}

	@Override
	public boolean isExpanded() {
		return myEncapsModel.isExpanded();
	}

	/**
	 * Persistence calls (save, store, commit) declare Exception and let any failure from the
	 * wrapped model propagate; nothing is caught or rolled back here, so the caller decides
	 * whether to call rollback.
	 */
	@Override
	public void save(boolean commit) throws Exception {
		myEncapsModel.save(commit);
	}

	@Override
	public void rollback() {
		myEncapsModel.rollback();
	}

	@Override
	public void store() throws Exception {
		myEncapsModel.store();
	}

	@Override
	public void store(boolean ins, boolean upd, boolean del) throws Exception {
		myEncapsModel.store(ins, upd, del);
	}

	/**
	 * The consumer is passed on untouched; when and whether it runs is up to the wrapped model.
	 */
	@Override
	public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
		myEncapsModel.confirm(onConfirmBeforeFireConsumer);
	}

	@Override
	public void commit() throws Exception {
		myEncapsModel.commit();
	}

	/**
	 * Both refresh variants hand the where term through as given, null included; any IOException
	 * comes from the wrapped model.
	 */
	@Override
	public void refresh(String whereTerm) throws IOException {
		myEncapsModel.refresh(whereTerm);
	}

	@Override
	public void refreshByTerm(String whereTerm) throws IOException {
		myEncapsModel.refreshByTerm(whereTerm);
	}

	@Override
	public void refreshLink() {
		myEncapsModel.refreshLink();
	}

	@Override
	public void clear() {
		myEncapsModel.clear();
	}

	/**
	 * The three flags travel unchanged and this method fires no event itself, so event firing
	 * depends on what the wrapped model does with fire.
	 */
	@Override
	public void refreshDbi(boolean fire, String whereTerm,
			boolean whereTermOnly) throws Exception {
		myEncapsModel.refreshDbi(fire, whereTerm, whereTermOnly);
	}

	@Override
	public void loadFromDbi(boolean fire) {
		myEncapsModel.loadFromDbi(fire);
	}

	/**
	 * Key, column and value arrays go to the wrapped model as given; an SQLException passes
	 * straight to the caller.
	 */
	@Override
	public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex,
			Object[] value) throws SQLException {
		myEncapsModel.storeSetValues(rowIndex, key, columnIndex, value);
	}

	@Override
	public void refreshRow(int rowIndex) {
		myEncapsModel.refreshRow(rowIndex);
	}

	@Override
	public void removeDependentRows(int satIndex) {
		myEncapsModel.removeDependentRows(satIndex);
	}

	@Override
	public void refresh(int rowIndex, int columnIndex) throws Exception {
		myEncapsModel.refresh(rowIndex, columnIndex);
	}

	/**
	 * The clone is whatever the wrapped model produces and is not wrapped in a new adapter, so
	 * behaviour overridden in a subclass of this class is absent from it.
	 */
	@Override
	public ViewModel makeClone() {
		return myEncapsModel.makeClone();
	}

	/**
	 * getLinkedBaseRowCount and init both route through this method, so overriding it in a
	 * subclass changes them too.
	 */
	@Override
	public ViewModel getBaseModel() {
		return myEncapsModel.getBaseModel();
	}

	@Override
	public int getBaseRow(int rowIndex) {
		return myEncapsModel.getBaseRow(rowIndex);
	}

	@Override
	public int[] getKeyIndizes() {
		return myEncapsModel.getKeyIndizes();
	}

	@Override
	public Object[] getKeys(int rowIndex) {
		return myEncapsModel.getKeys(rowIndex);
	}

	@Override
	public int resolveKeys(int rowIndex, Object[] keys) {
		return myEncapsModel.resolveKeys(rowIndex, keys);
	}

	@Override
	public ViewSatellite getSatellite() {
		return myEncapsModel.getSatellite();
	}

	/**
	 * Both copy overloads return the wrapped model's copy, again without this adapter around it.
	 */
	@Override
	public ViewModel copy(int[] selected, boolean cloneDescs, boolean simple) {
		return myEncapsModel.copy(selected, cloneDescs, simple);
	}

	@Override
	public ViewModel copy(int[] selected, boolean cloneDescs,
			SimpleViewModel newModel) {
		return myEncapsModel.copy(selected, cloneDescs, newModel);
	}

	/**
	 * Index arrays and both access flags are forwarded together; the returned int array is the
	 * wrapped model's result unchanged.
	 */
	@Override
	public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex,
			int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {
		return myEncapsModel.paste(srcModel, selected, srcIndex, dstIndex,
				accessControl, bypassAccCtrl);
	}

	@Override
	public void resetInserted() {
		myEncapsModel.resetInserted();
	}

	@Override
	public void resetModified() {
		myEncapsModel.resetModified();
	}

	@Override
	public void setModified(int row, int column, boolean mod) {
		myEncapsModel.setModified(row, column, mod);
	}

	@Override
	public void setViewPanel(ViewPanel parent) {
		myEncapsModel.setViewPanel(parent);
	}

	@Override
	public ViewPanel getViewPanel() {
		return myEncapsModel.getViewPanel();
	}

	/**
	 * Returns the wrapped model's two-dimensional array with no copy made at this layer.
	 */
	@Override
	public Object[][] getData() {
		return myEncapsModel.getData();
	}

	@Override
	public void makeEmpty(boolean fire) {
		myEncapsModel.makeEmpty(fire);
	}

	/**
	 * Query and condition building happen in the wrapped model; the where term and flags are
	 * passed through as given.
	 */
	@Override
	public ViewQuery getSelectQuery(String whereTerm, boolean orderBy) {
		return myEncapsModel.getSelectQuery(whereTerm, orderBy);
	}

	@Override
	public void addLinkSelectorDesc(SelectorDesc selectorDesc) {
		myEncapsModel.addLinkSelectorDesc(selectorDesc);
	}

	@Override
	public List<SelectorDesc> getLinkSelectorDescs() {
		return myEncapsModel.getLinkSelectorDescs();
	}

	@Override
	public void clearLinkSelectorDescs() {
		myEncapsModel.clearLinkSelectorDescs();
	}

	@Override
	public Condition buildWhereUsr(String whereTerm, boolean whereTermOnly) {
		return myEncapsModel.buildWhereUsr(whereTerm, whereTermOnly);
	}

	@Override
	public Validator getValidator() {
		return myEncapsModel.getValidator();
	}

	@Override
	public void setParentModel(ViewModel model) {
		myEncapsModel.setParentModel(model);
	}

	@Override
	public int[] getMasterIndex() {
		return myEncapsModel.getMasterIndex();
	}

	@Override
	public int[] getDetailIndex() {
		return myEncapsModel.getDetailIndex();
	}

	@Override
	public LinkDesc getLinkDesc() {
		return myEncapsModel.getLinkDesc();
	}

	@Override
	public void remap(boolean fire) {
		myEncapsModel.remap(fire);
	}

	@Override
	public void setMultipleEdit(boolean mode) {
		myEncapsModel.setMultipleEdit(mode);
	}

	@Override
	public boolean isSelectOn() {
		return myEncapsModel.isSelectOn();
	}

	@Override
	public void setEditing(boolean editing, boolean fire) {
		myEncapsModel.setEditing(editing, fire);
	}

	@Override
	public String checkValueAt(Object value, int rowIndex, int columnIndex) {
		return myEncapsModel.checkValueAt(value, rowIndex, columnIndex);
	}

	@Override
	public int getValueIndex(int rowIndex) {
		return myEncapsModel.getValueIndex(rowIndex);
	}

	@Override
	public int getInverseRow(int baseRow) {
		return myEncapsModel.getInverseRow(baseRow);
	}

	@Override
	public int getRowIndex(int valueIndex) {
		return myEncapsModel.getRowIndex(valueIndex);
	}

	/**
	 * The adapter has no listener switch of its own, so disabling here acts on the wrapped model
	 * and the boolean result is its answer.
	 */
	@Override
	public boolean setListenersDisabled(boolean disabled) {
		return myEncapsModel.setListenersDisabled(disabled);
	}

	@Override
	public void fireEvent() {
		myEncapsModel.fireEvent();
	}

	@Override
	public void addColumns(AbstractColumnDesc[] addCds) {
		myEncapsModel.addColumns(addCds);
	}

	@Override
	public void removeColumns(int rem) {
		myEncapsModel.removeColumns(rem);
	}

	@Override
	public void silentSetValue(Object value, int rowIndex, int columnIndex) {
		myEncapsModel.silentSetValue(value, rowIndex, columnIndex);
	}

	@Override
	public void setValue(Object value, int rowIndex, int columnIndex) {
		myEncapsModel.setValue(value, rowIndex, columnIndex);
	}

	@Override
	public void enableChecks(boolean enabled) {
		myEncapsModel.enableChecks(enabled);
	}

	@Override
	public boolean isNotNull(int rowIndex, int columnIndex) {
		return myEncapsModel.isNotNull(rowIndex, columnIndex);
	}

	/**
	 * checkValue may throw any Exception from the wrapped model's check, whereas checkValueAt
	 * returns a String and declares none.
	 */
	@Override
	public Object checkValue(Object value, int rowIndex, int columnIndex)
			throws Exception {
		return myEncapsModel.checkValue(value, rowIndex, columnIndex);
	}

	/**
	 * Color lookups take the same indexes as getValueAt; getForegroundColor keeps the wrapped
	 * model's Optional, so an empty result stays empty.
	 */
	@Override
	public Color getTableColor(int rowIndex, int columnIndex) {
		return myEncapsModel.getTableColor(rowIndex, columnIndex);
	}

	@Override
	public Color getMaskColor(int rowIndex, int columnIndex) {
		return myEncapsModel.getMaskColor(rowIndex, columnIndex);
	}

	@Override
	public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
		return myEncapsModel.getForegroundColor(rowIndex, columnIndex);
	}

	@Override
	public int getAlignment(int columnIndex) {
		return myEncapsModel.getAlignment(columnIndex);
	}

	@Override
	public void setSwitchColumn(int column, Color color) {
		myEncapsModel.setSwitchColumn(column, color);
	}

	@Override
	public int getSwitchColumn() {
		return myEncapsModel.getSwitchColumn();
	}

	@Override
	public void setNullFirst(boolean nullFirst) {
		myEncapsModel.setNullFirst(nullFirst);
	}

	/**
	 * Counts the rows of getBaseModel, not of the wrapped model. Example: if the wrapped model
	 * shows 3 rows of a base model holding 10, getRowCount here gives 3 and this gives 10.
	 */
	@Override
	public int getLinkedBaseRowCount() {
		return getBaseModel().getRowCount();
	}

	/**
	 * Initialisation goes to the base model rather than straight to the wrapped model; when the
	 * wrapped model is its own base, both paths meet.
	 */
	@Override
	public void init(int rows) {
		getBaseModel().init(rows);
	}

	@Override
	public void setEditable(boolean editable) {
		myEncapsModel.setEditable(editable);
	}

	/**
	 * Prints the wrapped model under the key encaps via Guava's toStringHelper, so nested adapters
	 * print as nested entries.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("encaps", myEncapsModel)
				.toString();
	}
}
