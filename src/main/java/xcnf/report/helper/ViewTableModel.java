/*
 * Wraps one ViewModel behind the IViewTableModel interface, passing most calls through and adding
 * range checks that answer an out-of-range row or column with null, an empty string, an empty
 * Optional or SwingConstants.LEFT instead of calling the wrapped model. The name-based overloads
 * resolve the column with findColumn and reuse the index-based methods. Row lookups by content are
 * cached per column, and both load methods drop that cache. Linked models are built once per view
 * name and kept. An optional set of selected rows narrows iteration and getRow to those rows; with
 * no selection, both cover every row of the wrapped model.
 */
package xcnf.report.helper;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Diese Klasse ist eine wrapper Klasse fuer die <code>ViewModel</code>
 * Klasse.
 */
public final class ViewTableModel implements IViewTableModel {

    /**
     * Never null: the main constructor rejects null through requireNonNull, so no method here
     * checks it again.
     */
    private final ViewModel wrappedModel;
    /**
     * Row indices of the wrapped model chosen at construction; an empty array means no selection,
     * and then every row is used. The array is cloned, so later changes to the caller's array do
     * not alter the selection.
     */
    private final int[] usedRows;
    /**
     * Linked models keyed by view name, built on first request by getLinkedModel and returned
     * again afterwards, so getFilledLinkedModel reloads that same instance on each call.
     */
    private final Map<String, IViewTableModel> linkModels = new HashMap<>();
    /**
     * Lookup cache mapping a column index to a map from cell content to the row index found for
     * it; it is only valid for the currently loaded rows, which is why both load methods clear it.
     */
    private final Map<Integer, Map<String, Integer>> rowIndex = new HashMap<>();

    /**
     * Loads the view's data right away; the three-argument variant lets the caller build the model
     * without loading it.
     */
    public ViewTableModel(final ViewContext dbContext, final String viewName) {
        this(ViewModelGenerators.generateViewModel(dbContext, viewName, true));
    }

    public ViewTableModel(final ViewContext dbContext, final String viewName, boolean loadData) {
        this(ViewModelGenerators.generateViewModel(dbContext, viewName, loadData));
    }

    public ViewTableModel(final ViewContext dbContext, final String viewName, int... selectedRows) {
        this(ViewModelGenerators.generateViewModel(dbContext, viewName, true), selectedRows);
    }

    public ViewTableModel(ViewModel wrappedModel) {
        // Passing null as the varargs array gives the empty selection, so every row is used.
        this(wrappedModel, null);
    }

    public ViewTableModel(final ViewModel wrappedModel, int... selectedRows) {
        super();
        this.wrappedModel = Objects.requireNonNull(wrappedModel);

        usedRows = selectedRows == null ? new int[0] : selectedRows.clone();
    }

    @Override
    public ViewContext getViewContext() {
        return wrappedModel.getViewContext();
    }

    @Override
    public int getColumnIndex(final String columnName) {
        return wrappedModel.findColumn(columnName);
    }

    /**
     * Answers from the cache when possible and otherwise searches with
     * ViewModels.findRowByStringValue and stores the result, whatever it is. For example, the
     * first getRowIndex("A-7", 2) creates the map for column 2, searches, and stores "A-7" with
     * the found index; a repeat call returns that index without searching until load clears the
     * cache.
     */
    @Override
    public int getRowIndex(final String content, final int columnIndex) {
        final Map<String, Integer> columnMap = rowIndex.get(columnIndex);
        Integer index = null;

        if (columnMap != null) {
            index = columnMap.get(content);
        } else {
            // Creates the column's map on first use, so the put below always finds a map for this
            // column.
            rowIndex.put(columnIndex, new HashMap<String, Integer>());
        }

        if (index == null) {
            index = ViewModels.findRowByStringValue(wrappedModel, columnIndex, content);
            rowIndex.get(columnIndex).put(content, index);
        }

        return index;
    }

    @Override
    public void addTableModelListener(final TableModelListener l) {
        wrappedModel.addTableModelListener(l);
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return wrappedModel.getColumnClass(columnIndex);
    }

    @Override
    public final int getColumnCount() {
        return wrappedModel.getColumnCount();
    }

    /**
     * Out-of-range indices give null here, and getColumnNames only asks for indices inside the
     * range.
     */
    @Override
    public String getColumnName(final int columnIndex) {
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            return null;
        }

        return wrappedModel.getColumnName(columnIndex);
    }

    @Override
    public final int getRowCount() {
        return wrappedModel.getRowCount();
    }

    /**
     * Out-of-range indices give null instead of reaching the wrapped model.
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (rowIndex < 0 || rowIndex >= wrappedModel.getRowCount() || columnIndex < 0
                || columnIndex >= wrappedModel.getColumnCount()) {
            return null;
        }

        return wrappedModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return wrappedModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void removeTableModelListener(final TableModelListener l) {
        wrappedModel.removeTableModelListener(l);
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        wrappedModel.setValueAt(aValue, rowIndex, columnIndex);
    }

    /**
     * The generator derives the linked view from this wrapped model and its context. Each view
     * name is generated once, and later calls return the same cached instance.
     */
    @Override
    public IViewTableModel getLinkedModel(final String viewName) {
        return linkModels.computeIfAbsent(viewName, key -> new ViewTableModel(
                ViewModelGenerators.generateViewModel(wrappedModel.getViewContext(), wrappedModel, key)));
    }

    /**
     * Out-of-range indices give an empty string. Otherwise the column descriptor turns the raw
     * value from getValueAt into display text.
     */
    @Override
    public String getRenderedValueAt(final int rowIndex, final int columnIndex) {
        if (rowIndex < 0 || rowIndex >= wrappedModel.getRowCount() || columnIndex < 0
                || columnIndex >= wrappedModel.getColumnCount()) {
            return "";
        }

        return wrappedModel.getColumnDesc(columnIndex).getRenderedValue(wrappedModel, rowIndex,
                getValueAt(rowIndex, columnIndex));
    }

    /**
     * Setting the master row and refreshing replaces the rows, so cached row indices would be
     * stale and are cleared afterwards.
     */
    @Override
    public void load(final int masterRow) throws IOException {
        wrappedModel.setMasterRow(masterRow);
        wrappedModel.refresh(null);
        rowIndex.clear();
    }

    @Override
    public void load(final int[] masterRows) throws IOException {
        wrappedModel.setMasterRows(masterRows);
        wrappedModel.refresh(null);
        rowIndex.clear();
    }

    /**
     * Loads the linked model with every row of this model as a master row, ignoring usedRows. For
     * example, with 3 rows the linked model is loaded with masters {0, 1, 2}.
     */
    @Override
    public IViewTableModel getFilledLinkedModel(final String viewName) throws IOException {
        final IViewTableModel model = getLinkedModel(viewName);
        final int[] rows = new int[getRowCount()];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }

        model.load(rows);
        return model;
    }

    /**
     * Searches by the number's toString form, so an Integer 42 looks for "42" while a Double 42.0
     * looks for "42.0".
     */
    @Override
    public int getRowIndex(final Number value, final int columnIndex) {
        return getRowIndex(value.toString(), columnIndex);
    }

    @Override
    public Iterator<IViewRowModel> iterator() {
        return new RowIterator();
    }

    @Override
    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>();
        final int numColumns = getColumnCount();

        for (int i = 0; i < numColumns; i++) {
            names.add(getColumnName(i));
        }

        return names;
    }

    /**
     * Iterator ueber die Zeilen
     */
    private final class RowIterator implements Iterator<IViewRowModel> {

        /**
         * Position within all rows when there is no selection, or within usedRows otherwise; it
         * moves forward only and starts at 0.
         */
        private int cursor;

        @Override
        public boolean hasNext() {
            // The row count is read on each call, so the end follows the wrapped model's current
            // size.
            if (usedRows.length == 0) {
                return cursor != getRowCount();
            } else {
                return cursor != usedRows.length;
            }
        }

        @Override
        public IViewRowModel next() {
            // Throws once the cursor has passed the last row of whichever range is in use,
            // matching the end that hasNext reports.
            if (usedRows.length == 0 && cursor >= getRowCount()
                    || usedRows.length != 0 && cursor >= usedRows.length) {
                throw new NoSuchElementException("Cursor is out of bounds " + cursor);
            }

            if (usedRows.length == 0) {
                // Without a selection, the cursor is itself the row index.
                return new ViewRowModel(ViewTableModel.this, cursor++);
            }

            // With a selection, the cursor indexes the selection; for usedRows {4, 9} the rows
            // come back as 4 and then 9.
            return new ViewRowModel(ViewTableModel.this, usedRows[cursor++]);
        }

        @Override
        public void remove() {
            // Rows cannot be removed through the iterator; calling remove always throws.
            throw new NotImplementedException("Not implemented");
        }

    }

    /**
     * A name that resolves to an index outside the columns, such as a negative one, gives null.
     */
    @Override
    public Object getValueAt(final int rowIndex, final String columnName) {
        int colIndex = getColumnIndex(columnName);

        if (rowIndex >= getRowCount() || colIndex >= getColumnCount() || rowIndex < 0 || colIndex < 0) {
            return null;
        }

        return wrappedModel.getValueAt(rowIndex, colIndex);
    }

    @Override
    public int getRowIndex(final Number value, final String columnName) {
        return getRowIndex(value.toString(), columnName);
    }

    @Override
    public int getRowIndex(final String content, final String columnName) {
        return getRowIndex(content, getColumnIndex(columnName));
    }

    @Override
    public String getRenderedValueAt(final int rowIndex, final String columnName) {
        return getRenderedValueAt(rowIndex, getColumnIndex(columnName));
    }

    /**
     * Counts the selected rows; 0 means there is no selection, not that the model has no rows.
     */
    @Override
    public final int getSelectedRowCount() {
        return usedRows.length;
    }

    /**
     * Gives an empty string for an out-of-range index, a missing descriptor or a null label.
     */
    @Override
    public String getColumnLabel(final int index) {
        if (index < 0 || index >= wrappedModel.getColumnCount()) {
            return "";
        }

        final AbstractColumnDesc desc = wrappedModel.getColumnDesc(index);
        return desc != null ? StringUtils.defaultString(desc.columnLabel) : "";
    }

    /**
     * Uses the mask label when it is non-null, even if it is empty; only a null mask label falls
     * back to the column label.
     */
    @Override
    public String getColumnMaskLabel(final int index) {
        if (index < 0 || index >= wrappedModel.getColumnCount()) {
            return "";
        }

        final AbstractColumnDesc desc = wrappedModel.getColumnDesc(index);

        if (desc == null) {
            return "";
        }

        return desc.columnMaskLabel != null ? desc.columnMaskLabel : StringUtils.defaultString(desc.columnLabel);
    }

    /**
     * Uses the view title; a model without a view descriptor gives an empty string.
     */
    @Override
    public final String getModelName() {
        return wrappedModel.getViewDesc() != null ? wrappedModel.getViewDesc().getViewTitle() : "";
    }

    /**
     * Only the three choice and keylist edit descriptors carry a keylist; any other descriptor, or
     * a null keylist, gives null. Each call wraps the keylist's base model in a new table model
     * and pairs it with the key and value column indices.
     */
    @Override
    public IViewKeyList getKeylistModel(final int columnIndex) {
        final EditDesc editDesc = wrappedModel.getEditDesc(columnIndex);
        final Keylist keylist;

        if (editDesc instanceof ColumnDescMultipleChoice) {
            keylist = ((ColumnDescMultipleChoice) editDesc).getKeylist();
        } else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
            keylist = ((ColumnDescMultipleChoiceLong) editDesc).getKeyList();
        } else if (editDesc instanceof ColumnDescKeylist) {
            keylist = ((ColumnDescKeylist) editDesc).getKeyList();
        } else {
            keylist = null;
        }

        if (keylist == null) {
            return null;
        }

        final IViewTableModel model = new ViewTableModel(keylist.getBaseModel());
        return new ViewKeyList(model, keylist.getKeyIndex(), keylist.getValueIndex());
    }

    @Override
    public IViewKeyList getKeylistModel(final String columnName) {
        return getKeylistModel(getColumnIndex(columnName));
    }

    /**
     * Out-of-range cells give an empty Optional, so callers can use orElse without checking for
     * null.
     */
    @Override
    public Optional<Color> getForegroundColor(final int rowIndex, final int columnIndex) {
        if (rowIndex < 0 || rowIndex >= wrappedModel.getRowCount() || columnIndex < 0
                || columnIndex >= wrappedModel.getColumnCount()) {
            return Optional.empty();
        }

        return wrappedModel.getForegroundColor(rowIndex, columnIndex);
    }

    @Override
    public Color getTableColor(final int rowIndex, final int columnIndex) {
        if (rowIndex < 0 || rowIndex >= wrappedModel.getRowCount() || columnIndex < 0
                || columnIndex >= wrappedModel.getColumnCount()) {
            return null;
        }

        return wrappedModel.getTableColor(rowIndex, columnIndex);
    }

    /**
     * Columns out of range, or without a descriptor, align left.
     */
    @Override
    public int getSwingAlign(final int columnIndex) {
        if (columnIndex < 0 || columnIndex >= wrappedModel.getColumnCount()) {
            return SwingConstants.LEFT;
        }

        final AbstractColumnDesc desc = wrappedModel.getColumnDesc(columnIndex);
        return desc != null ? desc.align : SwingConstants.LEFT;
    }

    @Override
    public int getSwingAlign(final String columnName) {
        return getSwingAlign(getColumnIndex(columnName));
    }

    /**
     * Without a selection, the index is used directly and is not range-checked. With a selection,
     * it indexes usedRows, so for {4, 9} getRow(1) gives row 9 and getRow(2) gives null.
     */
    @Override
    public IViewRowModel getRow(final int rowIndex) {
        if (usedRows.length == 0) {
            return new ViewRowModel(this, rowIndex);
        }

        if (rowIndex < 0 || rowIndex >= usedRows.length) {
            return null;
        }

        return new ViewRowModel(this, usedRows[rowIndex]);
    }

    @Override
    public LinkDesc[] getLinkDescs() {
        return wrappedModel.getViewDesc().getLinkDescs(wrappedModel.getViewContext());
    }

    @Override
    public String getViewName() {
        return wrappedModel.getViewDesc() != null ? wrappedModel.getViewDesc().getViewName() : "";
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final int columnIndex) {
        return wrappedModel.getColumnDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final String columnName) {
        return getColumnDesc(getColumnIndex(columnName));
    }

    /**
     * Passes through the key values that the wrapped model reports for the row.
     */
    @Override
    public Object[] getKeyValues(final int row) {
        return wrappedModel.getKeys(row);
    }
}
