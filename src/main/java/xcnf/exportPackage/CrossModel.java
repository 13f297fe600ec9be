/*
 * Presents a base view model plus extra computed columns as one table model. Column indices below
 * the base column count go to the wrapped base model; higher indices go to a local descriptor
 * array and a local value grid. Row count, row order, keys, master links, context and parameters
 * all come from the base model, so rows are never managed here. The constructor fixes the split
 * point, and addColumns must run before any index at or above it is read or written, because that
 * call allocates the value grid. Persistence, insertion, deletion and most sort operations throw
 * UnsupportedOperationException.
 */
package xcnf.exportPackage;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.table.TableModel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.AbstractViewTableModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.validator.Validator;

/**
 * Extends the abstract table model for the Swing table plumbing and implements ViewModel so it can
 * stand wherever a view model is expected; each ViewModel call is answered locally, forwarded to
 * the base model, or refused.
 */
public final class CrossModel extends AbstractViewTableModel implements ViewModel {

    private static final long serialVersionUID = 1L;

    /*
     * A cross table may contain one ore more tables and their columns. The base
     * view model covers all necessary settings for row management. NO ROW
     * management MUST be called for a cross model. For this purpose, the cross
     * table has two attributes: baseViewModel and baseViewModelColumnCount to
     * return the actual column count. The attributes defining the columns and the
     * values are synchronized with the base table.
     */
    private final transient ViewModel baseViewModel;
    /**
     * Number of base columns, captured at construction. It is the split point for every routing
     * decision: a column index c at or above it maps to local column c - baseViewModelColumnCount.
     * It does not follow later column changes in the base model.
     */
    private final int baseViewModelColumnCount;
    /**
     * Full descriptor list, base descriptors first and then cross descriptors. Before addColumns
     * it is the base model's own array; afterwards it is a new combined array.
     */
    private AbstractColumnDesc[] crossColumnDescs;
    /**
     * Holds only the values of the cross columns, indexed [row][column -
     * baseViewModelColumnCount]. It stays null until addColumns allocates it and is not
     * serialized.
     */
    private transient Object[][] crossValueTable;

    /**
     * Requires a non-null model, otherwise a NullPointerException is thrown. The model starts with
     * exactly the base columns, so getColumnCount equals the base column count until addColumns is
     * called.
     */
    public CrossModel(final ViewModel model) {
	baseViewModel = Objects.requireNonNull(model);
	crossColumnDescs = baseViewModel.getAllColumnDescs();
	baseViewModelColumnCount = crossColumnDescs.length;
    }

    @Override
    public void addColumns(final AbstractColumnDesc[] crossColumnDescs) {
	// Each call rebuilds the array from the base descriptors plus the given ones, so a second call
	// replaces the earlier cross columns rather than appending to them. With 3 base and 2 cross
	// descriptors the result has 5 entries, and the cross ones sit at 3 and 4. The parameter
	// shadows the field, so the unqualified name here is the argument.
	this.crossColumnDescs = new AbstractColumnDesc[baseViewModelColumnCount + crossColumnDescs.length];
	System.arraycopy(baseViewModel.getAllColumnDescs(), 0, this.crossColumnDescs, 0, baseViewModelColumnCount);
	System.arraycopy(crossColumnDescs, 0, this.crossColumnDescs, baseViewModelColumnCount,
		crossColumnDescs.length);
	// The value grid is sized from the base row count at this moment and starts as all nulls; any
	// earlier cross values are discarded.
	final int rows = baseViewModel.getRowCount();
	crossValueTable = new Object[rows][crossColumnDescs.length];
    }

    @Override
    public Object checkValue(final Object value, final int rowIndex, final int columnIndex) throws Exception {
	// Every column, base or cross, is checked by its own descriptor against this combined model,
	// so a descriptor can see cross values through getValueAt.
	return crossColumnDescs[columnIndex].checkValue(value, this, rowIndex);
    }

    @Override
    public String checkValueAt(final Object value, final int rowIndex, final int columnIndex) {
	// Reports no check message for any cell.
	return null;
    }

    @Override
    public int getAlignment(final int columnIndex) {
	return crossColumnDescs[columnIndex].alignment;
    }

    @Override
    public int getBaseRow(final int rowIndex) {
	return rowIndex;
    }

    @Override
    public ViewModel getBaseModel() {
	return this;
    }

    @Override
    public int getColumnCount() {
	return crossColumnDescs.length;
    }

    @Override
    public int getRowCount() {
	return baseViewModel.getRowCount();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    return baseViewModel.getValueAt(rowIndex, columnIndex);
	} else {
	    return crossValueTable[rowIndex][columnIndex - baseViewModelColumnCount];
	}
    }

    @Override
    @Deprecated(forRemoval = false)
    public boolean isNew(final int rowIndex) {
	throw newUnsupportedOperation();
    }

    /**
     * Nothing is tracked as changed, deleted or being edited in this model, so all of these flags
     * report false.
     */
    @Override
    public boolean isModified(final int rowIndex) {
	return false;
    }

    @Override
    public boolean isModified(final int row, final int column) {
	return false;
    }

    @Override
    public boolean isDeleted(final int rowIndex) {
	return false;
    }

    @Override
    public boolean isModified() {
	return false;
    }

    @Override
    public boolean isEditing() {
	return false;
    }

    @Override
    public Optional<Color> getForegroundColor(final int rowIndex, final int columnIndex) {
	return columnIndex < baseViewModelColumnCount ? baseViewModel.getForegroundColor(rowIndex, columnIndex)
		: Optional.empty();
    }

    @Override
    public Color getMaskColor(final int rowIndex, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    return baseViewModel.getMaskColor(rowIndex, columnIndex);
	} else {
	    return crossColumnDescs[columnIndex].maskColourNr != 0
		    ? XColourUtils.getColor(crossColumnDescs[columnIndex].maskColourNr)
			    : XCNFSettings.getInstance().getEnabledColor();
	}
    }

    @Override
    public int getSwitchColumn() {
	return baseViewModel.getSwitchColumn();
    }

    @Override
    public Color getTableColor(final int rowIndex, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    return baseViewModel.getTableColor(rowIndex, columnIndex);
	} else {
	    return crossColumnDescs[columnIndex].tableColourNr != 0
		    ? XColourUtils.getColor(crossColumnDescs[columnIndex].tableColourNr)
			    : XcnfRenderer.NONE_COLOR;
	}
    }

    @Override
    public RowInitializer getRowInitializer() {
	return baseViewModel.getRowInitializer();
    }

    @Override
    public void exchangeRows(final int rowIndex1, final int rowIndex2) {
	baseViewModel.exchangeRows(rowIndex1, rowIndex2);
	final int cols = crossColumnDescs.length - baseViewModelColumnCount;
	for (int k = 0; k < cols; k++) {
	    final Object crossValue = crossValueTable[rowIndex1][k];
	    crossValueTable[rowIndex1][k] = crossValueTable[rowIndex2][k];
	    crossValueTable[rowIndex2][k] = crossValue;
	}
    }

    @Override
    public int findColumn(final String columnName) {
	for (int k = 0; k < crossColumnDescs.length; k++) {
	    if (crossColumnDescs[k].columnName.equals(columnName)) {
		return k;
	    }
	}
	return -1;
    }

    @Override
    public Supplier<Map<String, Variable>> getVariableMapSupplier() {
	return baseViewModel.getVariableMapSupplier();
    }

    @Override
    public Optional<Object> getParameterValue(final String name) {
	return baseViewModel.getParameterValue(name);
    }

    @Override
    public Optional<Object> putParameterValue(final String name, final Object value) {
	return baseViewModel.putParameterValue(name, value);
    }

    @Override
    public ViewDesc getViewDesc() {
	return baseViewModel.getViewDesc();
    }

    @Override
    public EditDesc getEditDesc(final int columnIndex) {
	return getColumnDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final int columnIndex) {
	return crossColumnDescs[columnIndex];
    }

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
	return crossColumnDescs;
    }

    @Override
    public void init(final int rows) {
	baseViewModel.init(rows);
    }

    @Override
    public void setValue(final Object value, final int rowIndex, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    baseViewModel.setValue(value, rowIndex, columnIndex);
	} else {
	    crossValueTable[rowIndex][columnIndex - baseViewModelColumnCount] = value;
	}
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    baseViewModel.setValueAt(value, rowIndex, columnIndex);
	} else {
	    crossValueTable[rowIndex][columnIndex - baseViewModelColumnCount] = value;
	}
    }

    @Override
    public ViewModel getM() {
	return baseViewModel.getM();
    }

    @Override
    public ViewModel getMasterModel() {
	return baseViewModel.getMasterModel();
    }

    @Override
    public void setMasterRow(final int masterRow) {
	baseViewModel.setMasterRow(masterRow);
    }

    @Override
    public void setMasterRows(final int[] masterRow) {
	baseViewModel.setMasterRows(masterRow);
    }

    @Override
    public void setMasterRows() {
	baseViewModel.setMasterRows();
    }

    @Override
    public int getMasterBaseRow() {
	return baseViewModel.getMasterBaseRow();
    }

    @Override
    public boolean canInsert(final boolean accessControl) {
	return baseViewModel.canInsert(accessControl);
    }

    @Override
    public boolean canDelete(final int rowIndex) {
	return baseViewModel.canDelete(rowIndex);
    }

    @Override
    public boolean canSort() {
	return baseViewModel.canSort();
    }

    @Override
    public String getCurrentTitle() {
	return baseViewModel.getCurrentTitle();
    }

    @Override
    public boolean sort(final int columnIndex, final boolean ascending) {
	return true;
    }

    @Override
    public boolean canCtrlSort(final int columnIndex) {
	return false;
    }

    @Override
    public boolean sort(final int columnIndex, final boolean ascending, final boolean ctrl,
	    final boolean passThrough) {
	return true;
    }

    @Override
    public boolean isSelectable(final int rowIndex) {
	return baseViewModel.isSelectable(rowIndex);
    }

    @Override
    public boolean isSelectOn() {
	return false;
    }

    @Override
    public int getInverseRow(final int baseRow) {
	return baseViewModel.getInverseRow(baseRow);
    }

    @Override
    public int getValueIndex(final int rowIndex) {
	return baseViewModel.getValueIndex(rowIndex);
    }

    @Override
    public int getRowIndex(final int valueIndex) {
	return baseViewModel.getRowIndex(valueIndex);
    }

    @Override
    public int[] getKeyIndizes() {
	return baseViewModel.getKeyIndizes();
    }

    @Override
    public Object[] getKeys(final int rowIndex) {
	return baseViewModel.getKeys(rowIndex);
    }

    @Override
    public int resolveKeys(final int rowIndex, final Object[] keys) {
	return baseViewModel.resolveKeys(rowIndex, keys);
    }

    @Override
    public int getLinkedBaseRowCount() {
	return baseViewModel.getLinkedBaseRowCount();
    }

    @Override
    public ViewPanel getViewPanel() {
	return baseViewModel.getViewPanel();
    }

    @Override
    public List<SelectorDesc> getLinkSelectorDescs() {
	return baseViewModel.getLinkSelectorDescs();
    }

    @Override
    public void clearLinkSelectorDescs() {
	baseViewModel.clearLinkSelectorDescs();
    }

    @Override
    public int[] getMasterIndex() {
	return baseViewModel.getMasterIndex();
    }

    @Override
    public int[] getDetailIndex() {
	return baseViewModel.getDetailIndex();
    }

    @Override
    public LinkDesc getLinkDesc() {
	return baseViewModel.getLinkDesc();
    }

    @Override
    public void setEditing(final boolean editing, final boolean fire) {
	baseViewModel.setEditing(editing, fire);
    }

    @Override
    public ViewContext getViewContext() {
	return baseViewModel.getViewContext();
    }

    @Override
    public void setViewContext(final ViewContext ctx) {
	baseViewModel.setViewContext(ctx);
    }

    @Override
    public boolean isNotNull(final int row, final int columnIndex) {
	if (columnIndex < baseViewModelColumnCount) {
	    return baseViewModel.isNotNull(row, columnIndex);
	} else {
	    return crossColumnDescs[columnIndex].isNotNull(this, row);
	}
    }

    @Override
    public void setEditable(final boolean editable) {
	baseViewModel.setEditable(editable);
    }

    @Override
    public void setSwitchColumn(final int column, final Color color) {
	baseViewModel.setSwitchColumn(column, color);
    }

    /**
     * This override and every following deprecated one refuse the call with
     * UnsupportedOperationException. Persistence, row insertion and deletion, list- and
     * model-based sorting, copying, pasting and refreshing therefore cannot go through this model.
     */
    @Override
    @Deprecated(forRemoval = false)
    public Dbi getDbi() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setDbi(final Dbi dbi) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setViewDesc(final ViewDesc viewDesc) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public SelectorDesc getSelectorDesc(final int selectorIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public SelectorDesc[] getAllSelectorDescs() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setVal(final Object value, final int rowIndex, final int columnIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public List<Integer> insertRowsForMasterSelection() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int insertRow() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int insertRow(final int linkRowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int restoreRow(final int keyIndex, final Object key) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void insertModel(final ViewModel model) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setRowInitializer(final RowInitializer initializer) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setMasterModel(final ViewModel masterModel, final int masterRow, final LinkDesc linkDesc) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setMasterModel(final ViewModel masterModel, final LinkDesc linkDesc) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void deleteRow(final int rowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void deleteRows(final int[] rowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void adjustSortColumn() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void revertSort() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public boolean linkSort() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void sort(final int columnIndex, final boolean ascending, final Object[] list) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void sort(final int columnIndex, final boolean ascending, final ViewModel model,
	    final int modelColumnIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void sort(final int[] columnIndex, final boolean ascending, final ViewModel model,
	    final int[] modelColumnIndex, final int[] selected) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setSortList(final int columnIndex, final Object[] list) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setSortModel(final int columnIndex, final ViewModel model, final int modelColumnIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setSortColumn(final String columnName, final boolean detailOnly) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int getSortIndex() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int upElement(final int rowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int downElement(final int rowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setExpanded(final boolean expanded) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public boolean isExpanded() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void save(final boolean commit) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void rollback() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void store() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void store(final boolean ins, final boolean upd, final boolean del) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void commit() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refresh(final String whereTerm) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refreshByTerm(final String whereTerm) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refreshLink() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void clear() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refreshDbi(final boolean fire, final String whereTerm, final boolean whereTermOnly) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void loadFromDbi(final boolean fire) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void storeSetValues(final int rowIndex, final Object[] key, final int[] columnIndex,
	    final Object[] value) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refreshRow(final int rowIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void removeDependentRows(final int satIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void refresh(final int rowIndex, final int columnIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public ViewModel makeClone() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public ViewSatellite getSatellite() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public ViewModel copy(final int[] selected, final boolean cloneDescs, final boolean simple) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public ViewModel copy(final int[] selected, final boolean cloneDescs, final SimpleViewModel newModel) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public int[] paste(final TableModel srcModel, final int[] selected, final int[] srcIndex,
	    final int[] dstIndex, final boolean accessControl, final boolean mustPaste) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void resetModified() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setModified(final int row, final int column, final boolean mod) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setViewPanel(final ViewPanel parent) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public Object[][] getData() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void makeEmpty(final boolean fire) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public ViewQuery getSelectQuery(final String whereTerm, final boolean orderBy) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void addLinkSelectorDesc(final SelectorDesc selectorDesc) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public Condition buildWhereUsr(final String whereTerm, final boolean whereTermOnly) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public Validator getValidator() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setParentModel(final ViewModel model) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void remap(final boolean fire) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setMultipleEdit(final boolean mode) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public boolean setListenersDisabled(final boolean disabled) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void fireEvent() {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void removeColumns(final int rem) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void silentSetValue(final Object value, final int rowIndex, final int columnIndex) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void enableChecks(final boolean enabled) {
	throw newUnsupportedOperation();
    }

    @Override
    @Deprecated(forRemoval = false)
    public void setNullFirst(final boolean nullFirst) {
	throw newUnsupportedOperation();
    }

    /**
     * Shared factory for the exception thrown by the refused operations; the exception carries no
     * message.
     */
    private static UnsupportedOperationException newUnsupportedOperation() {
	return new UnsupportedOperationException();
    }
}
