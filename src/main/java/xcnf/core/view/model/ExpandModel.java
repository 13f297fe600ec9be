/*
 * Turns a base ViewModel into a pivoted table: base rows that share the same key-column values
 * collapse into one row, and each distinct value of the expand column becomes its own column
 * showing the base row's value column, optionally split further by the distinct values of a
 * dimension column. The constructor fills expandMap from the given or collected expand values,
 * builds the column descriptors, then builds myCellMap, which maps each view cell to a base row
 * and column. Reads, writes, colors and editability go through that map to the base model, and
 * save, store, commit and refresh are forwarded to it. Sorting only reorders the rows of the map.
 */
package xcnf.core.view.model;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import xcnf.core.Global;
import xcnf.core.jdbc.Dbi;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;

/**
 * ein {@link ViewModel} für eine nach einer Spalte expandierte Tabelle.
 */
public class ExpandModel extends AbstractAccessControlledViewModel {

    private static final long serialVersionUID = 1L;
    /**
     * Replaces a null dimension value so that DimDesc.value is never null and equals can be called
     * on it; a null dimension and an Integer -1 dimension therefore end up in the same column.
     */
    private static final Integer NULL_DIM = -1;

    /**
     * wird für jede ExpandSpalte der Erzeugung gemappt
     */
    public static final class CellMap {

        /**
         * Base row and column whose value this view cell shows; -1 in either field marks a cell
         * with no base data while the map is built, and mapToBase turns such cells into null
         * entries.
         */
        public int baseRow;
        public int baseColumn;

        CellMap(int br, int bc) {
            baseRow = br;
            baseColumn = bc;
        }
    }

    /**
     * One distinct dimension value seen with one expand value; column is its view column index,
     * assigned by makeColumns.
     */
    private static final class DimDesc {

        Object value;
        Object label;
        int column;

        DimDesc() {
        }
    }

    /**
     * Per expand value: the header label, the distinct dimension values seen with it in base rows
     * (null when none was added), and the view column, which is used only when dim is empty.
     */
    private static final class ExpandDesc {

        Object label;
        List<DimDesc> dim;
        int column;

        ExpandDesc() {
        }

        /**
         * Adds each dimension value once, keeping first-seen order and the first label; the
         * anyMatch search is linear. Example: dimension values A, null, A give two entries, A and
         * NULL_DIM.
         */
        void checkAddDim(Object dimValue, Object label) {
            Object notNullValue = dimValue == null ? NULL_DIM : dimValue;
            if (dim == null) {
                dim = new ArrayList<>();
            }
            boolean found = dim.stream().anyMatch(x -> x.value.equals(notNullValue));
            if (found) {
                return;
            }
            DimDesc dd = new DimDesc();
            dd.value = notNullValue;
            dd.label = label;
            dim.add(dd);
        }
    }
    // the list of columns for the key
    private int[] myMapKeyIndex;
    // the list of columns for additional info, maybe null
    private int[] myInfoIndex;
    // the expand index
    private int myExpandIndex;
    // the dimension index
    private int myDimIndex;
    // the expand values
    private Object[] myExpandValue;
    // the expand values collected from the base model
    private List<Object> myExpandValueV;
    // the index of the first editable column
    private int myEditIndex;
    // the working map for value determination
    private Map<Object, ExpandDesc> expandMap;
    // the cell map
    private CellMap[][] myCellMap;
    // the index of the value column
    protected int myValueIndex;
    // the base model
    protected final ViewModel myModel;
    // the editor type
    private String myEditorType;
    // the renderer
    private CellRenderer myRenderer;
    // the sorter used for ctrl sorting
    private Sortable sorter;

    /**
     * Erzeugt ein neues {@link ExpandModel}.
     *
     * @param base the base model
     */
    private ExpandModel(ViewModel base) {
        super(base.getViewContext());
        myModel = base;
    }

    /**
     * Erzeugt ein neues {@link ExpandModel}.
     *
     * @param base the base model
     * @param keyColumn the columns for the key
     * @param infoColumn the columns for the additional info
     * @param expandColumn the column to expand by
     * @param dimColumn the dimension by
     * @param valueColumn the column to show the value in
     * @param expandValue the possible expand values (empty to collect them from the base model)
     * @param editorType the editor type
     * @param renderer the renderer for the value columns
     */
    protected ExpandModel(ViewModel base, String[] keyColumn, String[] infoColumn, String expandColumn,
            String dimColumn, String valueColumn, Object[] expandValue, String editorType, CellRenderer renderer) {
        this(base);
        myEditorType = editorType;
        myRenderer = renderer;
        // buildExpandList must run first. It fills expandMap and, for an empty expandValue,
        // myExpandValueV, which buildExpandValue reads. makeColumns and mapToBase must come after
        // both because makeColumns iterates myExpandValue. expandValue must not be null.
        buildExpandList(expandColumn, dimColumn, expandValue);
        myExpandValue = expandValue;
        if (myExpandValue.length == 0) {
            buildExpandValue();
        }
        // search columns
        myValueIndex = myModel.findColumn(valueColumn);
        // makeColumns needs myValueIndex already set, because every expand column is a clone of
        // the value column's descriptor.
        makeColumns(keyColumn, infoColumn);
        mapToBase();
    }

    /**
     * Collects expand values from the base rows in first-seen order, so the columns appear in the
     * order in which the rows first show each value; null expand values are skipped. For a date
     * column each value is rendered to text and parsed back with loadValue while date-only is on,
     * so two timestamps on the same day become one key and one column.
     */
    private void collectExpandValue(AbstractColumnDesc ecd, ColumnDescDate tcd, String dimColumn, CellRenderer dimR) {
        CellRenderer expR = ecd.getRenderer();
        // build the determined expand value List 
        myExpandValueV = new ArrayList<>();
        int rows = myModel.getRowCount();
        for (int row = 0; row < rows; row++) {
            Object value = myModel.getValueAt(row, myExpandIndex);
            if (value != null) {
                // correct date only value
                if (expR != null && tcd != null) {
                    String s = expR.getText(myModel, value, row, myExpandIndex);
                    value = tcd.loadValue(s);
                }

                // computeIfAbsent appends a value to myExpandValueV only on its first appearance,
                // so the list holds each key once.
                final ExpandDesc ed = expandMap.computeIfAbsent(value, k -> {
                    myExpandValueV.add(k);
                    return new ExpandDesc();
                });
                // The label is rewritten by every row carrying this value, so the text of the last
                // such row stays.
                ed.label = expR != null ? expR.getText(myModel, value, row, myExpandIndex) : value;
                if (dimColumn != null) {
                    value = myModel.getValueAt(row, myDimIndex);
                    ed.checkAddDim(value, dimR != null ? dimR.getText(myModel, value, row, myDimIndex) : value);
                }
            }
        }
    }

    /**
     * With given expand values only those values get entries, in the given order; rows with other
     * expand values are later dropped because getColumn finds no entry for them. Labels are
     * rendered with row and column -1 because no base row belongs to them.
     */
    private void insertExpandValuesIntoMap(Object[] valueSpecified, CellRenderer expR, String dimColumn,
            CellRenderer dimR) {
        for (final Object element : valueSpecified) {
            final ExpandDesc ed = expandMap.computeIfAbsent(element, k -> new ExpandDesc());
            ed.label = expR != null ? expR.getText(myModel, element, -1, -1) : element;
        }

        if (dimColumn == null) {
            return;
        }

        // Dimensions still come from the base rows, but only from rows whose expand value is in
        // the list; a listed value that no base row carries gets no dimensions and so a single
        // plain column.
        int rows = myModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            Object value = myModel.getValueAt(i, myExpandIndex);
            if (value == null) {
                continue;
            }

            ExpandDesc ed = expandMap.get(value);
            if (ed == null) {
                continue;
            }

            value = myModel.getValueAt(i, myDimIndex);
            ed.checkAddDim(value, dimR != null ? dimR.getText(myModel, value, i, myDimIndex) : value);
        }
    }

    /**
     * Resolves the expand and dimension column indexes and fills expandMap; myDimIndex is -1 when
     * there is no dimension column.
     */
    private void buildExpandList(String expandColumn, String dimColumn, Object[] expandValue) {
        expandMap = new HashMap<>();
        myExpandIndex = myModel.findColumn(expandColumn);

        CellRenderer dimR = null;
        if (dimColumn != null) {
            myDimIndex = myModel.findColumn(dimColumn);
            AbstractColumnDesc dcd = myModel.getColumnDesc(myDimIndex);
            dimR = dcd.getRenderer();
        } else {
            myDimIndex = -1;
        }

        boolean dateOnly = false;
        AbstractColumnDesc ecd = myModel.getColumnDesc(myExpandIndex);
        ColumnDescDate tcd = null;
        // Date-only is switched on for the expand column while expand values are read, so the
        // renderer text drops the time, and the previous flag is restored once collection is done.
        if (ecd instanceof ColumnDescDate) {
            tcd = (ColumnDescDate) ecd;
            dateOnly = tcd.isDateOnly();
            tcd.setDateOnly(true);
        }

        if (expandValue.length == 0) {
            collectExpandValue(ecd, tcd, dimColumn, dimR);
        } else {
            insertExpandValuesIntoMap(expandValue, ecd.getRenderer(), dimColumn, dimR);
        }

        if (tcd != null) {
            tcd.setDateOnly(dateOnly);
        }
    }

    /**
     * Called only when no expand values were given, after collectExpandValue has filled
     * myExpandValueV.
     */
    private void buildExpandValue() {
        myExpandValue = myExpandValueV.toArray();
    }

    /**
     * Groups base rows into view rows by key and puts each base row's value cell into the column
     * of its expand and dimension value. When several base rows share a key and a column, the
     * later base row overwrites the earlier one. Example: base rows (K1, Jan, 5), (K2, Jan, 7),
     * (K1, Feb, 3), with K as key and the month as expand column, give two rows: K1 with Jan 5 and
     * Feb 3, and K2 with Jan 7 and an empty Feb cell.
     */
    private void mapToBase() {
        // nun müssen wir erzeugen
        int rows = myModel.getRowCount();
        // With no base rows the map has no rows.
        if (rows == 0) {
            myRowCount = 0;
            myCellMap = new CellMap[0][myColumnCount];
            return;
        }
        List<CellMap[]> rowV = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            // get the column where the value must be located
            int k = getColumn(i);
            // A base row whose expand value is null, not among the given values, or whose
            // dimension has no column is dropped here and appears nowhere in this view.
            if (k == -1) {
                continue;
            }
            // getRow hands back the existing view row with the same key values, or appends a new
            // one.
            CellMap[] current = getRow(rowV, i);
            current[k].baseRow = i;
            current[k].baseColumn = myValueIndex;

        }
        myRowCount = rowV.size();
        myCellMap = new CellMap[myRowCount][];
        for (int i = 0; i < myRowCount; i++) {
            myCellMap[i] = rowV.get(i);
            for (int k = 0; k < myColumnCount; k++) {
                // Cells still marked -1, which covers the virtual column and expand columns that
                // no base row filled, become null, so getValueAt and the color getters return null
                // for them.
                if (myCellMap[i][k].baseColumn == -1 || myCellMap[i][k].baseRow == -1) {
                    myCellMap[i][k] = null;
                }
            }
        }
    }

    /**
     * Finds the view column for a base row by normalizing its expand value in the same way
     * collectExpandValue does, so that a timestamp finds the entry stored for its day; the
     * date-only flag is restored afterwards.
     */
    private int getColumn(int row) {
        // get the column where the value must be located
        Object value = myModel.getValueAt(row, myExpandIndex);
        AbstractColumnDesc ecd = myModel.getColumnDesc(myExpandIndex);
        if (ecd instanceof ColumnDescDate) {
            ColumnDescDate tcd = (ColumnDescDate) ecd;
            boolean dateOnly = tcd.isDateOnly();
            tcd.setDateOnly(true);
            CellRenderer expR = ecd.getRenderer();
            if (expR != null) {
                String s = expR.getText(myModel, value, -1, -1);
                value = tcd.loadValue(s);
            }
            tcd.setDateOnly(dateOnly);
        }
        // -1 means the row's expand value, or its dimension, has no column, and mapToBase skips
        // the row.
        ExpandDesc ed = expandMap.get(value);
        if (ed == null) {
            return -1;
        }
        // With dimensions, the row's dimension value, with null turned into NULL_DIM, must equal
        // one recorded for this expand value; without dimensions the expand value's own column is
        // used.
        if (ed.dim != null && !ed.dim.isEmpty()) {
            Object dim = myModel.getValueAt(row, myDimIndex);
            for (final DimDesc dd : ed.dim) {
                if (dim == null) {
                    dim = NULL_DIM;
                }
                if (dd.value.equals(dim)) {
                    return dd.column;
                }
            }
            return -1;
        } else {
            return ed.column;
        }
    }

    // make columns
    protected void makeColumns(String[] keyColumn, String[] infoColumn) {
        // Makes two passes over myExpandValue. The first counts columns and gives each ExpandDesc
        // or DimDesc the view index 1 plus the running count, which reserves the slot of the
        // virtual column placed before the expand columns; the second builds descriptors in the
        // same order so the indexes match. Example: 2 keys, 1 info column, value X with dims a and
        // b, value Y with none: the count starts at 3, X/a gets 4, X/b gets 5, Y gets 6, and
        // column 3 is the virtual column.
        myMapKeyIndex = new int[keyColumn.length];
        for (int i = 0; i < keyColumn.length; i++) {
            myMapKeyIndex[i] = myModel.findColumn(keyColumn[i]);
        }
        myColumnCount = keyColumn.length;

        if (infoColumn != null) {
            myInfoIndex = new int[infoColumn.length];
            for (int i = 0; i < infoColumn.length; i++) {
                myInfoIndex[i] = myModel.findColumn(infoColumn[i]);
            }
            myColumnCount += infoColumn.length;
        }

        // die Spalten für die Dimension abdecken
        for (final Object element : myExpandValue) {
            ExpandDesc ed = expandMap.get(element);
            if (ed == null) {
                continue;
            }
            int size = 0;
            if (ed.dim != null) {
                size = ed.dim.size();
            }
            if (size > 0) {
                for (int k = 0; k < size; k++) {
                    DimDesc dd = ed.dim.get(k);
                    dd.column = (1 + myColumnCount++);
                }
            } else {
                ed.column = (1 + myColumnCount++);
            }
        }

        // One slot more than the count from the first pass, for the virtual column.
        myColumnDesc = new AbstractColumnDesc[myColumnCount + 1];
        for (int i = 0; i < keyColumn.length; i++) {
            AbstractColumnDesc columnDesc = myModel.getColumnDesc(myMapKeyIndex[i]).makeClone();
            // Key and info clones have their present flags for column, export, sort and filter
            // cleared.
            columnDesc.columnPresent = false;
            columnDesc.exportPresent = false;
            columnDesc.sortPresent = false;
            columnDesc.filterPresent = false;
            columnDesc.columnIndex = i;
            myColumnDesc[i] = columnDesc;
        }
        if (infoColumn != null) {
            // myColumnCount is reset here and counts up again as descriptors are stored, so it
            // ends as the real column total.
            myColumnCount = keyColumn.length;
            for (int i = 0; i < infoColumn.length; i++) {
                AbstractColumnDesc columnDesc = myModel.getColumnDesc(myInfoIndex[i]).makeClone();
                columnDesc.columnPresent = false;
                columnDesc.exportPresent = false;
                columnDesc.sortPresent = false;
                columnDesc.filterPresent = false;
                columnDesc.columnIndex = myColumnCount;
                myColumnDesc[myColumnCount++] = columnDesc;
            }
        } else {
            myColumnCount = keyColumn.length;
        }
        // Key and info columns lie below myEditIndex, which isCellEditable uses to keep them
        // read-only.
        myEditIndex = myColumnCount;

        // The virtual column exists only when there are expand values; it fills the slot reserved
        // by the first pass and never maps to a base cell.
        if (myExpandValue.length > 0) {
            AbstractColumnDesc columnDesc = ColumnDescVirtual.makeColumnDescVirtual(1, "Einzelwerte");
            columnDesc.columnIndex = myColumnCount;
            columnDesc.columnLabel = "[Einzelwerte]";
            columnDesc.maskLabel = columnDesc.columnLabel;
            myColumnDesc[myColumnCount++] = columnDesc;
        }
        int nr = 0;
        for (final Object element : myExpandValue) {
            ExpandDesc ed = expandMap.get(element);
            if (ed == null) {
                continue;
            }
            int size = 0;
            if (ed.dim != null) {
                size = ed.dim.size();
            }
            if (size > 0) {
                for (int k = 0; k < size; k++) {
                    DimDesc dd = ed.dim.get(k);
                    AbstractColumnDesc columnDesc = myModel.getColumnDesc(myValueIndex).makeClone();
                    // Columns are named P0, P1 and so on in creation order, counted across all
                    // expand values and dimensions.
                    columnDesc.columnName = "P" + (nr++);
                    String label;
                    // A Date label is formatted and the dimension label is left out; other labels
                    // get a second line holding the dimension label in brackets, or a blank second
                    // line when the dimension label is empty, so label Widget with dimension Red
                    // reads Widget, a line break, then [Red].
                    if (ed.label instanceof Date) {
                        label = Utilities.formatDate((Date) ed.label);
                    } else {
                        String edlabel = ed.label.toString();
                        String ddlabel = dd.label == null ? "" : dd.label.toString();
                        if (ddlabel.isEmpty()) {
                            label = edlabel + "\n ";
                        } else {
                            label = edlabel + "\n[" + ddlabel + "]";
                        }
                    }
                    columnDesc.columnLabel = label;
                    columnDesc.maskLabel = columnDesc.columnLabel;
                    columnDesc.dependent = true;
                    columnDesc.columnPresent = false;
                    columnDesc.exportPresent = false;
                    columnDesc.sortPresent = false;
                    columnDesc.columnExportWidth = 50;
                    if (myEditorType != null) {
                        columnDesc.editorType = myEditorType;
                    }
                    if (myRenderer != null) {
                        columnDesc.setCellRenderer(myRenderer);
                    }
                    columnDesc.columnIndex = myColumnCount;
                    myColumnDesc[myColumnCount++] = columnDesc;
                }
            } else {
                AbstractColumnDesc columnDesc = myModel.getColumnDesc(myValueIndex).makeClone();
                columnDesc.columnName = "P" + (nr++);
                String entry = ed.label instanceof Date ? Utilities.formatDate((Date) ed.label) : ed.label.toString();
                columnDesc.columnLabel = entry;
                columnDesc.maskLabel = columnDesc.columnLabel;
                columnDesc.dependent = true;
                columnDesc.columnPresent = false;
                columnDesc.exportPresent = false;
                columnDesc.sortPresent = false;
                if (myEditorType != null) {
                    columnDesc.editorType = myEditorType;
                }
                if (myRenderer != null) {
                    columnDesc.setCellRenderer(myRenderer);
                }
                columnDesc.columnIndex = myColumnCount;
                myColumnDesc[myColumnCount++] = columnDesc;
            }
        }

        try {
            // The view descriptor is cloned from the base model and then given this model's column
            // descriptors.
            myViewDesc = myModel.getViewDesc().makeClone(getViewContext());
        } catch (CloneNotSupportedException exc) {
            Global.err(getViewContext(), "can't clone view desc", exc);
        }
        myViewDesc.cd = myColumnDesc;
    }

    // realize the insertion of the list of columns in a row of rowV
    private CellMap[] getRow(List<CellMap[]> rowV, int toCheck) {
        // the rows already given must have the same key as toCheck
        for (final CellMap[] ca : rowV) {
            // Compares the key cells of each existing row, which still point at the base row that
            // created it, with the key values of toCheck using Objects.equals, so null keys match
            // each other; the first row whose keys are all equal is reused. The search is linear
            // over the rows built so far.
            boolean different = false;
            for (int k = 0; k < myMapKeyIndex.length; k++) {
                Object cVal = myModel.getValueAt(ca[k].baseRow, ca[k].baseColumn);
                Object mVal = myModel.getValueAt(toCheck, myMapKeyIndex[k]);
                if (!Objects.equals(cVal, mVal)) {
                    different = true;
                    break;
                }
            }
            if (!different) {
                return ca;
            }
        }
        // we must add a new row for the row-member 
        CellMap[] ca = createRow(toCheck);
        rowV.add(ca);
        return ca;
    }

    /**
     * Key and info cells point at the creating base row, so a group shows the key and info values
     * of its first base row; all other cells start as (-1, -1) until mapToBase fills them.
     */
    private CellMap[] createRow(int toCheck) {
        CellMap[] row = new CellMap[myColumnCount];
        for (int i = 0; i < myMapKeyIndex.length; i++) {
            row[i] = new CellMap(toCheck, myMapKeyIndex[i]);
        }
        int start = myMapKeyIndex.length;
        if (myInfoIndex != null) {
            for (int i = 0; i < myInfoIndex.length; i++) {
                row[start + i] = new CellMap(toCheck, myInfoIndex[i]);
            }
            start += myInfoIndex.length;
        }
        for (int i = start; i < myColumnCount; i++) {
            row[i] = new CellMap(-1, -1);
        }
        return row;

    }

    /* (non-Javadoc)
     * @see ViewModel#save(boolean)
     */
    public void save(boolean test) throws Exception {
        myModel.save(test);
        // With rows only cell 0,0 is announced; with none there is no cell to name, so a full data
        // change is fired.
        if (myRowCount > 0) {
            fireTableCellUpdated(0, 0);
        } else {
            fireTableDataChanged();
        }
    }

    /* (non-Javadoc)
     * @see ViewModel#store(boolean, boolean, boolean)
     */
    public void store(boolean testInsert, boolean testUpdate, boolean testDelete) throws Exception {
        myModel.store(testInsert, testUpdate, testDelete);
    }

    /* (non-Javadoc)
     * @see ViewModel#confirm(Consumer)
     */
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        myModel.confirm(onConfirmBeforeFireConsumer);
        // Same notification rule as in save.
        if (myRowCount > 0) {
            fireTableCellUpdated(0, 0);
        } else {
            fireTableDataChanged();
        }
    }

    /* (non-Javadoc)
     * @see ViewModel#commit()
     */
    public void commit() throws Exception {
        myModel.commit();
    }

    /* (non-Javadoc)
     * @see ViewModel#refresh(String)
     */
    public void refresh(String whereClause) throws IOException // refresh model with given where clause
    {
        // The base rows may have changed, so the cell map is built again from them. The expand
        // values and columns stay those found at construction.
        myModel.refresh(whereClause);
        mapToBase();
        fireTableDataChanged();
    }

    /* (non-Javadoc)
     * @see ViewModel#remap(boolean)
     */
    public void remap(boolean fresh) {
        // Only announces a change; the cell map is not rebuilt, so it still refers to the base
        // rows as they were at the last mapToBase.
        if (fresh) {
            fireTableDataChanged();
        }
    }

    public Dbi getDbi() {
        return myModel.getDbi();
    }

    /**
     * A sorter set here takes over sorts requested with ctrl, see sort.
     */
    protected final void setSorter(Sortable sorter) {
        this.sorter = sorter;
    }

    // implementation of AbstractTableModel
    /* (non-Javadoc)
     * @see ViewModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        CellMap cm = myCellMap[row][column];
        if (cm == null) {
            return null;
        }
        return myModel.getValueAt(cm.baseRow, cm.baseColumn);
    }

    /* (non-Javadoc)
     * @see ViewModel#setValueAt(Object, int, int)
     */
    public void setValueAt(Object value, int row, int column) {
        // There is no null check here, so the cell must be mapped; the value goes to the base cell
        // and then this view cell is announced.
        myModel.setValueAt(value, myCellMap[row][column].baseRow, myCellMap[row][column].baseColumn);
        fireTableCellUpdated(row, column);
    }

    // end of implementation of AbstractTableModel
    // implementation of ViewModel
    /* (non-Javadoc)
     * @see ViewModel#getTableColor(int, int)
     */
    public Color getTableColor(int row, int column) {
        final CellMap cm = myCellMap[row][column];
        if (cm == null) {
            return null;
        }
        return myModel.getTableColor(cm.baseRow, cm.baseColumn);
    }

    /* (non-Javadoc)
     * @see ViewModel#getMaskColor(int, int)
     */
    public Color getMaskColor(int row, int column) {
        final CellMap cm = myCellMap[row][column];
        if (cm == null) {
            return null;
        }
        return myModel.getMaskColor(cm.baseRow, cm.baseColumn);
    }

    /* (non-Javadoc)
     * @see ViewModel#getForegroundColor(int, int)
     */
    public Optional<Color> getForegroundColor(int row, int column) {
        // While a switch column is set, no foreground color is given for any cell.
        if (getSwitchColumn() != -1) {
            return Optional.empty();
        }
        final CellMap cm = myCellMap[row][column];
        if (cm == null) {
            return Optional.empty();
        }
        return myModel.getForegroundColor(cm.baseRow, cm.baseColumn);
    }

    /* (non-Javadoc)
     * @see ViewModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int column) {
        if (!getViewDesc().isEditable()) {
            return false;
        }
        final CellMap cm = myCellMap[row][column];
        if (cm == null) {
            return false;
        }
        if (!myModel.isCellEditable(cm.baseRow, cm.baseColumn)) {
            return false;
        }
        // All conditions must hold; column >= myEditIndex keeps key and info columns read-only
        // even when their base cells are editable.
        return column >= myEditIndex;
    }

    /* (non-Javadoc)
     * @see ViewModel#enableChecks(boolean)
     */
    public void enableChecks(boolean flag) {
    }

    /* (non-Javadoc)
     * @see ViewModel#refreshLink()
     */
    public void refreshLink() {
    }

    /* (non-Javadoc)
     * @see ViewModel#makeClone()
     */
    public ViewModel makeClone() {
        return null;
    }

    /* (non-Javadoc)
     * @see ViewModel#configure()
     */
    public void configure() {
    }

    public boolean isNew(int row) {
        return false;
    }

    /* (non-Javadoc)
     * @see ViewModel#parseParams(String)
     */
    public void parseParams(String params) {
    }

    /* (non-Javadoc)
     * @see ViewModel#preInit()
     */
    public void preInit() {
    }

    /* (non-Javadoc)
     * @see ViewModel#getKeys(int)
     */
    public Object[] getKeys(int row) {
        return null;
    }

    /* (non-Javadoc)
     * @see ViewModel#insertRow()
     */
    public int insertRow() {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#resolveKeys(int, Object[])
     */
    public int resolveKeys(int keyIndex, Object[] key) {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#insertRow(int)
     */
    public int insertRow(int keyIndex) {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#restoreRow(int, Object)
     */
    public int restoreRow(int keyIndex, Object key) {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#deleteRows(int[])
     */
    public void deleteRows(int[] selected) {
    }

    /* (non-Javadoc)
     * @see ViewModel#insertModel(ViewModel)
     */
    public void insertModel(ViewModel model) {
    }

    public void setRowInitializer(RowInitializer initialize) {
    }

    public RowInitializer getRowInitializer() {
        return null;
    }

    public ViewSatellite getSatellite() {
        return null;
    }

    public ViewModel getMasterModel() {
        return null;
    }

    public Object[][] getData() {
        return null;
    }

    @Override
    public void resetModified() {
        myModel.resetModified();
    }

    public void setViewPanel(ViewPanel panel) {
        myModel.setViewPanel(panel);
    }

    public ViewPanel getViewPanel() {
        return myModel.getViewPanel();
    }

    public void setMasterRow(int row) {
    }

    public int getMasterBaseRow() {
        return -1;
    }

    public void setWhere(String whereTerm) {
    }

    // end of implementation of ViewModel
    
    @Override
    public boolean isModified() {
        return myModel.isModified();
    }

    /**
     * liefert die {@link CellMap} für die Spalte column und die Zeile row.
     *
     * @param row
     * @param column
     * @return the cellmap for row and column
     */
    public CellMap getCellMap(int row, int column) {
        return myCellMap[row][column];
    }

    /**
     * liefert das Basismodell
     *
     * @return base model
     */
    public ViewModel getBase() {
        return myModel;
    }

    // copy 
    /* (non-Javadoc)
     * @see ViewModel#copy(int[], boolean, boolean)
     */
    public ViewModel copy(int[] selectedRows, boolean cloneDescs, boolean simple) {
        // Builds a model holding only the selected rows, in selectedRows order; it shares the base
        // model, the CellMap objects, the column descriptors and the view descriptor with this
        // model, so only the row arrangement is its own.
        ExpandModel em = new ExpandModel(myModel);
        int cols = getColumnCount();
        CellMap[][] cm = new CellMap[selectedRows.length][cols];
        for (int i = 0; i < selectedRows.length; i++) {
            for (int k = 0; k < cols; k++) {
                cm[i][k] = myCellMap[selectedRows[i]][k];
            }
        }
        em.myCellMap = cm;
        em.myValueIndex = myValueIndex;
        em.myEditIndex = myEditIndex;
        em.myEditorType = myEditorType;
        em.myRenderer = myRenderer;
        em.myColumnDesc = myColumnDesc;
        em.myColumnCount = myColumnCount;
        em.myRowCount = selectedRows.length;
        em.myViewDesc = myViewDesc;
        return em;
    }

    /*
     * (non-Javadoc)
     * @see
     * ViewModel#sort(int, boolean, boolean, boolean)
     */
    @Override
    public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
        // With ctrl, a sorter set and no pass-through, the sorter decides; otherwise the
        // superclass sorts with ctrl cleared.
        if (ctrl && sorter!=null && !passThrough) {
            return sorter.sort( this, columnIndex, ascending);
        }
        return super.sort(columnIndex, ascending, ctrl, false);
    }

    @Override
    protected int compare(int i, int k, int col, boolean ascending) {
        // Compares the values this model shows through the cell map, after the column descriptor
        // turns them into sort values; descending order reverses the comparator.
        AbstractColumnDesc columnDesc = getColumnDesc(col);
        Object first = columnDesc.getValueForSort(i, getValueAt(i, col));
        Object second = columnDesc.getValueForSort(k, getValueAt(k, col));
        Comparator<Object> cv = ascending ? getComparator() : getComparator().reversed();
        return cv.compare(first, second);
    }

    /* (non-Javadoc)
     * @see ViewModel#setExpanded(boolean)
     */
    public void setExpanded(boolean expanded) {
        myModel.setExpanded(expanded);
    }

    /* (non-Javadoc)
     * @see ViewModel#getSortIndex()
     */
    public int getSortIndex() {
        return myModel.getSortIndex();
    }

    protected boolean sortComplex(int col, boolean ascending) {
        // create it
        int[] base = new int[myRowCount];
        for (int i = 0; i < myRowCount; i++) {
            base[i] = i;
        }
        int[] dest = base.clone();

        // shuttleSort gets two copies of the identity order and leaves the sorted order in dest,
        // where dest[i] is the old row that becomes row i.
        shuttleSort(base, dest, 0, myRowCount, col, ascending);
        CellMap[][] sCm = new CellMap[myRowCount][];
        for (int i = 0; i < myRowCount; i++) {
            sCm[i] = myCellMap[dest[i]];
        }
        myCellMap = sCm;
        return false; // sorted in the model
    }

    /* (non-Javadoc)
     * @see ViewModel#setSortColumn(String, boolean)
     */
    public void setSortColumn(String column, boolean detailOnly) {
        myModel.setSortColumn(column, detailOnly);
    }

    /* (non-Javadoc)
     * @see ViewModel#upElement(int)
     */
    public int upElement(int rowIndex) {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#downElement(int)
     */
    public int downElement(int rowIndex) {
        return -1;
    }

    /* (non-Javadoc)
     * @see ViewModel#deleteRow(int)
     */
    public void deleteRow(int rowIndex) {
    }

    /* (non-Javadoc)
     * @see ViewModel#exchangeRows(int, int)
     */
    public void exchangeRows(int rowIndex1, int rowIndex2) {
    }

    public String toString(){

        // Shows the class together with its base model only.
        return MoreObjects.toStringHelper(getClass() )
                .add("exandedModel", myModel)
                .toString();
    }

}
