/*
 * Supplies a do-nothing implementation of ViewModel on top of AbstractViewTableModel, so a
 * subclass overrides only the operations it needs. It holds three pieces of state: the owning
 * ViewPanel, the ViewContext and a ViewDesc built once per instance. Most mutators are empty,
 * queries return false, -1, null or an empty value, and row indices map to themselves, as if rows
 * were unsorted and unfiltered. Some defaults chain to other methods, so overriding one changes
 * several behaviours: setValueAt goes to setValue, insertRow(int) goes to insertRow(), getData
 * uses the count and value getters, and getLinkedBaseRowCount uses getRowCount.
 */
package xcnf.core.view;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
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
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.validator.Validator;

/**
 * Adapter for the {@link ViewModel} interface
 *
 */
@Deprecated(forRemoval = false)
public abstract class ViewModelAdapter extends AbstractViewTableModel implements ViewModel, Cloneable {
    private static final long serialVersionUID = 1L;

    private ViewPanel myParent;
    private ViewContext context;

    /**
     * Created once per instance. setViewDesc leaves this field alone, so getViewDesc returns this
     * instance unless overridden, and models produced by makeClone share it.
     */
    private final ViewDesc viewDesc = ViewDesc.builder().build();

    /**
     * Empty hook; init(int) below is empty as well.
     */
    public void init() {

    }

    @Override
    public void setViewContext(final ViewContext ctx) {
        // A null context is rejected with NullPointerException, so getViewContext returns null
        // only before the first call.
        this.context = Objects.requireNonNull(ctx);
    }

    @Override
    public ViewContext getViewContext() {
        return context;
    }

    @Override
    public void save(boolean flag) throws Exception {

    }

    @Override
    public void store() throws Exception {

    }

    @Override
    public void store(boolean ins, boolean upd, boolean del) throws Exception {

    }

    @Override
    public void confirm(Consumer<Void> action) {

    }

    @Override
    public void commit() {

    }

    @Override
    public void rollback() {

    }

    @Override
    public void refresh(String where) throws IOException {

    }

    @Override
    public void refreshByTerm(String where) throws IOException {

    }

    @Override
    public void refreshLink() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void refreshDbi(boolean keepPosition, String customSql, boolean forceSortOnClient) throws Exception {

    }

    @Override
    public void loadFromDbi(boolean keepPosition) {

    }

    @Override
    public void refresh(int row, int column) throws Exception {

    }

    @Override
    public void storeSetValues(int row, Object[] keys, int[] idx, Object[] values) {

    }

    @Override
    public void refreshRow(int row) {

    }

    @Override
    public void removeDependentRows(int row) {

    }

    /**
     * The argument is ignored; the field set at construction stays in place.
     */
    @Override
    public void setViewDesc(ViewDesc clone) {

    }

    @Override
    public ViewDesc getViewDesc() {
        return viewDesc;
    }

    @Override
    public EditDesc getEditDesc(int idx) {
        return null;
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return null;
    }

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        // Returns an empty array, whereas getAllSelectorDescs returns null, so code iterating the
        // selector array needs a null check under these defaults.
        return new AbstractColumnDesc[0];
    }

    @Override
    public SelectorDesc getSelectorDesc(int pos) {
        return null;
    }

    @Override
    public SelectorDesc[] getAllSelectorDescs() {
        return null;
    }

    @Override
    public void setEditing(boolean edit, boolean linked) {

    }

    @Override
    public boolean isNew(int row) {
        return false;
    }

    @Override
    public boolean isModified(int row) {
        return false;
    }

    @Override
    public boolean isModified(int row, int column) {
        return false;
    }

    @Override
    public boolean isDeleted(int row) {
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
    public int insertRow() {
        // -1 stands for no row inserted.
        return -1;
    }

    @Override
    public int insertRow(int map) {
        // The argument is dropped, so overriding the no-argument insertRow changes both overloads.
        return insertRow();
    }

    @Override
    public int restoreRow(int keyIndex, Object key) {
        return -1;
    }

    @Override
    public void deleteRows(int[] del) {

    }

    @Override
    public void adjustSortColumn() {

    }

    @Override
    public void insertModel(ViewModel neu) {

    }

    @Override
    public void setRowInitializer(RowInitializer ri) {

    }

    @Override
    public RowInitializer getRowInitializer() {
        return null;
    }

    @Override
    public void setMasterModel(ViewModel master, int row, LinkDesc ld) {

    }

    @Override
    public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {

    }

    @Override
    public ViewModel getMasterModel() {
        return null;
    }

    @Override
    public ViewModel getM() {
        return null;
    }

    @Override
    public boolean canInsert(boolean accessControl) {
        return false;
    }

    @Override
    public boolean canDelete(int row) {
        return false;
    }

    @Override
    public boolean canSort() {
        return false;
    }

    @Override
    public void setMasterRow(int row) {

    }

    @Override
    public void setMasterRows(int[] linkRows) {

    }

    @Override
    public void setMasterRows() {

    }

    @Override
    public int getMasterBaseRow() {
        return -1;
    }

    @Override
    public String getCurrentTitle() {
        return "";
    }

    @Override
    public void deleteRow(int row) {

    }

    @Override
    public void revertSort() {

    }

    @Override
    public boolean linkSort() {
        // Reports success although nothing is sorted; the four-argument boolean sort overload
        // below does the same.
        return true;
    }

    @Override
    public boolean sort(int column, boolean asc) {
        return true;
    }

    @Override
    public boolean canCtrlSort(int row) {
        return false;
    }

    @Override
    public boolean sort(int column, boolean asc, boolean move, boolean sum) {
        return true;
    }

    @Override
    public void sort(int column, boolean asc, Object[] list) {

    }

    @Override
    public void sort(int column, boolean asc, ViewModel model, int linkColumn) {

    }

    @Override
    public void sort(int[] columns, boolean asc, ViewModel model, int[] modelColumns, int[] selected) {

    }

    @Override
    public void setSortList(int column, Object[] list) {

    }

    @Override
    public void setSortModel(int column, ViewModel model, int linkColumn) {

    }

    @Override
    public void setSortColumn(String column, boolean detail) {

    }

    @Override
    public int getSortIndex() {
        return -1;
    }

    @Override
    public int upElement(int row) {
        return -1;
    }

    @Override
    public int downElement(int row) {
        return -1;
    }

    @Override
    public void exchangeRows(int row1, int row2) {

    }

    @Override
    public void setExpanded(boolean expanded) {

    }

    @Override
    public boolean isExpanded() {
        // Reports expanded while setExpanded stores nothing, so the answer does not change unless
        // both are overridden.
        return true;
    }

    @Override
    public int getColumnCount() {
        // Both count getters return -1. getData and getLinkedBaseRowCount build on these values,
        // so a subclass that holds data must override them.
        return -1;
    }

    @Override
    public int getRowCount() {
        return -1;
    }

    @Override
    public String getColumnName(int column) {
        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return null;
    }

    @Override
    public void silentSetValue(Object value, int row, int column) {

    }

    @Override
    public void setValueAt(Object obj, int row, int column) {
        // setValueAt is Swing's TableModel entry point for edits; routing it to setValue means a
        // subclass only has to override setValue to accept edits.
        setValue(obj, row, column);
    }

    @Override
    public void setValue(Object obj, int row, int column) {

    }

    @Override
    public void setVal(Object obj, int row, int column) {

    }

    @Override
    public void setEditable(boolean set) {

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public ViewModel makeClone() {
        // Object.clone copies fields shallowly, so the clone shares the panel, context and
        // viewDesc with this model. Because the class implements Cloneable, Object.clone does not
        // throw here, and the catch only satisfies the checked exception.
        try {
            return (ViewModel) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("This should never happen since we are cloneable.", e);
        }
    }

    @Override
    public ViewModel getBaseModel() {
        // The model is its own base, so getBaseRow and getInverseRow return the row they are
        // given.
        return this;
    }

    @Override
    public int getBaseRow(int row) {
        return row;
    }

    @Override
    public int[] getKeyIndizes() {
        return null;
    }

    @Override
    public Object[] getKeys(int row) {
        return null;
    }

    @Override
    public int resolveKeys(int row, Object[] key) {
        return -1;
    }

    @Override
    public ViewSatellite getSatellite() {
        return null;
    }

    @Override
    public ViewModel copy(int[] columns, boolean master, boolean userView) {
        return null;
    }

    @Override
    public ViewModel copy(int[] columns, boolean master, SimpleViewModel commonModel) {
        return null;
    }

    @Override
    public int[] paste(TableModel model, int[] columns, int[] src, int[] srcCols, boolean master,
            boolean bypassAccCtrl) {
        return null;
    }

    @Override
    public void resetModified() {

    }

    @Override
    public void setModified(int row, int col, boolean flag) {

    }

    @Override
    public void setViewPanel(ViewPanel panel) {
        this.myParent = panel;
    }

    @Override
    public ViewPanel getViewPanel() {
        return this.myParent;
    }

    @Override
    public Object[][] getData() {
        // Builds a row-major copy by calling getValueAt for every cell; with 2 rows and 3 columns,
        // ret[1][2] holds getValueAt(1, 2). With the default counts of -1 the allocation throws
        // NegativeArraySizeException, so both counts must be overridden first. With 0 rows the
        // result is an empty outer array.
        int rows = getRowCount();
        int cols = getColumnCount();
        Object[][] ret = new Object[rows][cols];

        for (int i = 0; i < rows; i++) {
            for (int k = 0; k < cols; k++) {
                ret[i][k] = getValueAt(i, k);
            }
        }

        return ret;
    }

    @Override
    public void makeEmpty(boolean keep) {

    }

    @Override
    public ViewQuery getSelectQuery(String where, boolean forceSortOnClient) {

        // Returns a query with empty text; buildWhereUsr likewise returns the shared
        // VoidCondition.
        return new SimpleViewQuery("");
    }

    @Override
    public void addLinkSelectorDesc(SelectorDesc sd) {

    }

    @Override
    public List<SelectorDesc> getLinkSelectorDescs() {
        return null;
    }

    @Override
    public void clearLinkSelectorDescs() {

    }

    @Override
    public Condition buildWhereUsr(String where, boolean forceSortOnClient) {
        return VoidCondition.get();
    }

    @Override
    public Validator getValidator() {
        return null;
    }

    @Override
    public void setParentModel(ViewModel model) {

    }

    @Override
    public int[] getMasterIndex() {
        return null;
    }

    @Override
    public int[] getDetailIndex() {
        return null;
    }

    @Override
    public LinkDesc getLinkDesc() {
        return null;
    }

    @Override
    public void remap(boolean tableResized) {

    }

    @Override
    public void setMultipleEdit(boolean multipleEdit) {

    }

    @Override
    public boolean isSelectOn() {
        return false;
    }

    @Override
    public String checkValueAt(Object val, int row, int column) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int getValueIndex(int baseRow) {
        // Throws instead of mapping rows; getInverseRow and getBaseRow map rows one to one.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInverseRow(int baseRow) {
        return baseRow;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public int getRowIndex(int valueIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setListenersDisabled(boolean flag) {
        // Returns false and keeps no flag.
        return false;
    }

    @Override
    public void fireEvent() {
        // Notifies table listeners through the inherited fireTableChanged, using a
        // ViewTableModelEvent whose source is this model.
        fireTableChanged(new ViewTableModelEvent(this));
    }

    @Override
    public void addColumns(AbstractColumnDesc[] add) {

    }

    @Override
    public void removeColumns(int rem) {

    }

    @Override
    public void enableChecks(boolean set) {

    }

    @Override
    public boolean isNotNull(int row, int column) {
        return false;
    }

    @Override
    public Object checkValue(Object val, int row, int column) {
        // Accepts every value unchanged; isNotNull and checkValueAt also report no constraint.
        return val;
    }

    @Override
    public Color getTableColor(int row, int column) {
        // Cells get NONE_COLOR. The mask colour below is read from the XCNFSettings singleton on
        // each call, so a changed setting takes effect without rebuilding the model.
        return XcnfRenderer.NONE_COLOR;
    }

    @Override
    public Color getMaskColor(int row, int column) {
        return XCNFSettings.getInstance().getEnabledColor();
    }

    @Override
    public int getAlignment(int column) {
        return SwingConstants.LEFT;
    }

    @Override
    public void setSwitchColumn(int column, Color color) {

    }

    @Override
    public int getSwitchColumn() {
        return -1;
    }

    @Override
    public void setNullFirst(boolean nullFirst) {

    }

    @Override
    public int getLinkedBaseRowCount() {
        // Since getBaseModel returns this, the result equals getRowCount, which is -1 by default.
        return getBaseModel().getRowCount();
    }

    @Override
    public void init(int pages) {

    }

    @Override
    public List<Integer> insertRowsForMasterSelection() {
        // Returns a new, mutable empty list on each call, so callers may add to it without
        // affecting later calls.
        return new ArrayList<>();
    }
}
