package xcnf.core.view.model;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IDataModel;
import xcnf.core.Wrapper;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Parameterizable;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;
import xcnf.core.view.validator.Validator;

/**
 * an {@link xcnf.basicPackage.IDataModel} with View Behavior that implements this interface implements
 * additions to the default {@link TableModel TableModel}
 * <ul>
 * <li>shown rows vs. model rows through a per-default identity mapping, allowing for hiding of rows while not
 * deleting them</li>
 * </ul>
 */
public interface ViewModel extends IDataModel, Parameterizable, Wrapper {

	void setViewContext(ViewContext ctx);

	default void setShowDeletedRows(boolean showDeletedRows) {}
	default boolean isShowDeletedRows() {
		return false;
	}

	/*
	 * * Controls On Screen display
	 */
	default boolean isSelectable(int rowIndex) {
		return true;
	}

	void addViewModelListener(ViewModelListener listener);

	void removeViewModelListener(ViewModelListener listener);

	default Supplier<Map<String, Variable>> getVariableMapSupplier() {
		throw new UnsupportedOperationException();
	}

	Dbi getDbi();

	void setDbi(Dbi dbi);

	void init(int modelKind);

	ViewDesc getViewDesc();

	void setViewDesc(ViewDesc newValue);

	AbstractColumnDesc getColumnDesc(int i);

	AbstractColumnDesc[] getAllColumnDescs();

	SelectorDesc getSelectorDesc(int i);

	SelectorDesc[] getAllSelectorDescs();

	default AccessDesc[] getAccessDescs() {
		return getViewDesc().ad;
	}

	@Override
	default Object getValueAt(int row, int col) {
		return getValue(row, col);
	}

	/**
	 * gets the value a given row/column pair, bypassing all view level manipulations (e.g. on-the-fly row addition)
	 *
	 * @see #getValueAt(int, int)
	 */
	default Object getValue(int row, int col) {
		return null;
	}

	void setVal(Object value, int row, int col);

	boolean isNew(int row);

	default boolean isModified(int row) {
		return IntStream.range(0, getColumnCount()).anyMatch(col -> isModified(row, col));
	}

	boolean isModified(int row, int col);

	boolean isDeleted(int r);

	boolean isEditing();

	/*
	 * * Manipulating
	 */

	// returns kp
	int insertRow();

	// returns kp
	int insertRow(int v);

	// returns kp
	// used to undo Delete
	int restoreRow(int r, Object kp);

	void insertModel(ViewModel m);

	void setRowInitializer(RowInitializer ri);

	RowInitializer getRowInitializer();

	void setMasterModel(ViewModel m, int baseRow, LinkDesc ld);

	void setMasterModel(ViewModel m, LinkDesc ld);

	ViewModel getMasterModel();

	ViewModel getM();

	boolean canInsert(boolean accessControl);

	boolean canDelete(int rowIndex);

	boolean canSort();

	void setMasterRow(int index);

	void setMasterRows(int[] index);

	void setMasterRows();

	int getMasterBaseRow();

	/**
	 * getter Methoden für abhängige Fenster
	 */
	String getCurrentTitle();

	void deleteRow(int r);

	void deleteRows(int[] ind);

	void adjustSortColumn();

	void revertSort();

	boolean linkSort();

	boolean sort(int col, boolean ascending);

	boolean canCtrlSort(int col);

	boolean sort(int col, boolean asc, boolean m, boolean assign);

	void sort(int col, boolean increasing, Object[] r);

	void sort(int col, boolean increasing, ViewModel m, int add);

	void sort(int[] col, boolean asc, ViewModel v, int[] add, int[] view);

	void setSortList(int col, Object[] sortList);

	void setSortModel(int col, ViewModel m, int baseCol);

	void setSortColumn(String sortColumn, boolean Direction);

	int getSortIndex();

	int upElement(int k);

	int downElement(int k);

	void exchangeRows(int k, int v);

	void setExpanded(boolean expand);

	boolean isExpanded();

	void save(boolean all) throws Exception;

	void rollback();

	/**
	 * @see #store(boolean, boolean, boolean) store(false, false, true)
	 */
	void store() throws Exception;

	/**
	 * synchronizes all modifications to the model back with the underlying db {@link Dbi}
	 *
	 * @throws Exception if any db operation fails, throws the underlying exception
	 * @see #store(boolean, boolean, boolean)
	 */
	void store(boolean ins, boolean upd, boolean del) throws Exception;

	/**
	 * commits all modifications through the Dbi to the underlying db
	 *
	 * @throws Exception if the commit fails
	 */
	void commit() throws Exception;

	void refresh(String term) throws IOException;

	void refreshByTerm(String term) throws IOException;

	void refreshLink();

	void clear();

	/**
	 * removes references that might be forbidding garbage collection
	 */
	default void destroy() {}

	void refreshDbi(boolean direct, final String whereTerm, boolean filterOnly) throws Exception;

	/**
	 * @deprecated Use {@link #loadFromDbi()} instead.
	 */
	@Deprecated(forRemoval = true)
	void loadFromDbi(boolean direct);

	default void loadFromDbi() {
		loadFromDbi(true);
	}

	void storeSetValues(int row, Object[] values, int[] col, Object[] masterValues) throws SQLException;

	void setValue(Object value, int row, int base);

	void refreshRow(int row);

	void removeDependentRows(int modelRow);

	void refresh(int fromRow, int toRow) throws Exception;

	ViewModel makeClone();

	ViewModel getBaseModel();

	int getBaseRow(int row);

	// returns primarykey
	int[] getKeyIndizes();

	Object[] getKeys(int v);

	int resolveKeys(int base, Object[] kp);

	/*
	 * * Copy & Paste
	 */
	ViewSatellite getSatellite();

	ViewModel copy(int[] baseRows, boolean expand, boolean datenbank);

	ViewModel copy(int[] rows, boolean expand, SimpleViewModel m);

	int[] paste(TableModel copyModel, int[] change, int[] free, int[] de, boolean update,
			boolean addOnEnd);

	@Deprecated(since = "11.1", forRemoval = true)
	default void resetInserted() {}

	/**
	 * Resets the flags controlling whether rows/cells are updated or not.
	 */
	void resetModified();

	void setModified(int row, int modelCol, boolean b);

	void setViewPanel(ViewPanel viewPanel);

	ViewPanel getViewPanel();

	Object[][] getData();

	void makeEmpty(boolean makeBase);

	ViewQuery getSelectQuery(String term, boolean S);

	void addLinkSelectorDesc(SelectorDesc selector);

	List<SelectorDesc> getLinkSelectorDescs();

	void clearLinkSelectorDescs();

	Condition buildWhereUsr(String term, boolean direct);

	Validator getValidator();

	void setParentModel(ViewModel masterModel);

	/*
	 * * used for linking
	 */
	int[] getMasterIndex();

	int[] getDetailIndex();

	/*
	 * * used for linking
	 */
	LinkDesc getLinkDesc();

	void remap(boolean refreshTable);

	void setMultipleEdit(boolean editable);

	/*
	 * * here start views of a model
	 */
	boolean isSelectOn();

	// Only use this in Views
	int getInverseRow(int row);

	int getValueIndex(int index);

	int getRowIndex(int v);

	/**
	 * disables firing events from e.g. setValueAt (true), enables it (false)
	 */
	boolean setListenersDisabled(boolean newValue);

	/**
	 * fires table change events
	 */
	void fireEvent();

	void addColumns(AbstractColumnDesc[] columnDescs);

	void removeColumns(int columnIndex);

	void silentSetValue(Object value, int row, int col);

	void enableChecks(boolean value);

	void setNullFirst(boolean value);

	int getLinkedBaseRowCount();

	void removeAllListeners();

	List<Integer> insertRowsForMasterSelection();

	/*
	 * possibility to switch statements in model:
	 */
	default Condition getLinkSql() {
		return VoidCondition.get();
	}
}
