/*
 * Keeps the rows of one view, loaded through a Dbi, in slot arrays: values, per-cell modified
 * flags, and per-slot deleted and invalid flags. A row map turns visible row numbers into slots,
 * so sorting, deleting and hiding rows only rewrite the map and leave the data in place. Inserts
 * take the next free slot, growing storage by about ten percent, and are filled from column value
 * generators and from link values taken from a master satellite. Queries combine link, column and
 * selector conditions, run through the Dbi, and are then loaded. Cell editability joins column
 * edit codes with optional access rules from the view's agent column, given either as braced
 * expressions or as agent and owner columns compared with the current key. Listeners can be
 * suspended in nested pairs while rows are copied in bulk.
 */
package xcnf.core.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.Global;
import xcnf.core.configurable.ConfigTypeValueGenerator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.keylist.AgentType;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Lifecycle;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.value.generator.DefaultValueGenerator;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.structuredPackage.StructModel;
import xcnf.xdip.XcnfDetailParams;

public abstract class AbstractViewModel extends AbstractViewTableModel implements IViewModelX {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewModel.class);

    private static final long serialVersionUID = 1;

    /**
     * Returned by getExternalAgent when there is no access master, no master row is selected, or
     * the selected master rows disagree on the agent.
     */
    static private final Integer NO_AGENT = -1;

    /**
     * DIP_EDIT, DIP_DELETE and DIP_INSERT index the three slots of myDipAccess; parseDipAccess
     * maps the letters 'e', 'd' and 'i' to them.
     */
    protected static final int DIP_EDIT = 0;

    protected static final int DIP_DELETE = 1;

    protected static final int DIP_INSERT = 2;

    /**
     * When true, delete and removeRows leave the row in the row map and fire no rows-deleted
     * event, so the row stays visible with its deleted flag set.
     */
    @ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "showDeletedRows", label = "Gelöschte Zeilen anzeigen: ", description = "Die Zeilen sollen nach dem Löschen weiterhin angezeigt werden und müssen entsprechend markiert werden um deren Status anzuzeigen.")
    @EditorBoolean.EdOptsBool
    private boolean showDeletedRows;
    /**
     * Column indexes of the primary key. An empty array means no keys are defined: getDbiKey then
     * uses every column, getDbiRowByKey uses the leading columns, and makeIdWhere yields a
     * condition that matches nothing.
     */
    private int[] keyIndices = new int[0];

    Dbi myDbi;

    /**
     * Indexed by slot (value index), not by view row; each inner array has myColumnCount cells,
     * and the outer length is myDataSpace.
     */
    protected Object[][] myValue;

    /**
     * View row i shows slot myRowMap[i]; only the first myRowCount entries are meaningful, and the
     * array length is myIndexSpace.
     */
    protected int[] myRowMap;

    protected int myColumnCount;

    /**
     * Parallel to myValue, one flag per cell of each slot.
     */
    protected boolean[][] myModified;

    protected boolean[] myDeleted;

    /**
     * Number of view rows, which is the number of valid entries at the start of myRowMap.
     */
    protected int myRowCount;

    /**
     * Set by setValue on any change and recomputed by checkModified; getCurrentTitle shows a
     * modified marker through isModified.
     */
    protected boolean myMod;

    protected AbstractColumnDesc[] myColumnDesc = new AbstractColumnDesc[0];

    protected SelectorDesc[] mySelectorDesc = new SelectorDesc[0];

    private LinkDesc myLinkDesc;

    private List<SelectorDesc> linkSelectorDescs = new ArrayList<>();

    private boolean isMultipleEdit;

    /**
     * Counts rows inserted since the last reset; delete lowers it again when the deleted slot lies
     * at or above myInsertBase.
     */
    protected int myIns;

    /**
     * Slots below this index hold rows as loaded; slots at or above it hold rows inserted since.
     * It is used by delete and by edit code 1 in isCellEditable.
     */
    protected int myInsertBase;

    /**
     * Column whose changing values start a new colour band; -1 turns banding off.
     */
    private int mySwitchColumn = -1;

    private Color myFirstColor;

    /**
     * One band flag per map entry, rebuilt by updateSwitch and read by getTableColor.
     */
    private boolean[] mySwitchStatus;

    private boolean myEditable = true;

    /**
     * Next free slot; insert takes it and advances it.
     */
    protected int myInsertIndex;

    /**
     * Capacity of the slot arrays; insert grows them once myInsertIndex reaches it.
     */
    protected int myDataSpace;

    /**
     * Capacity of myRowMap; insert and reInsertRow grow it once myRowCount reaches it.
     */
    protected int myIndexSpace;

    /**
     * Column that holds explicit ordering numbers, or -1. insert and reInsertRow write the new
     * row's view index into it, and adjustSortColumn renumbers it.
     */
    protected int mySortIndex = -1;

    protected RowInitializer rowInitializer;

    /**
     * myMasterIndex[i] in the master is linked to myDetailIndex[i] in this model; both arrays are
     * filled by initializeMasterDetailIndiciesWith.
     */
    protected int[] myMasterIndex;

    protected ViewSatellite myMaster;

    protected int[] myDetailIndex;

    /**
     * Invalid slots are never flagged deleted by adjustDelete, and revertSort skips them.
     */
    protected boolean[] myInvalid;

    /**
     * Cleared whenever the master row selection changes through setMasterRows or setMasterRow.
     */
    Condition myLastLinkSql;

    protected ViewModel myMasterModel;

    boolean accessControlled;

    /**
     * Counts deletes since the last reset.
     */
    protected int myDel;

    /**
     * Used by linkSort as the columns to sort by.
     */
    int[] mySortDetailIndex;

    protected ViewDesc myViewDesc;

    DefaultComparator myComparator = new DefaultComparator();

    ViewPanel myParent;

    boolean myDetailOnly;

    private ViewModel myParentModel;

    Lifecycle state = Lifecycle.NEW;

    /**
     * Listeners removed by the outermost setListenersDisabled(true), kept so the matching enable
     * can restore them.
     */
    private TableModelListener[] myTml;

    /**
     * Nesting depth of setListenersDisabled; listeners are removed at the step from 0 to 1 and
     * restored at the step from 1 to 0.
     */
    private int myTmlCount;

    /**
     * Created on demand by makeDipAccess with one slot per access type; a slot stays null when the
     * spec has no block for it.
     */
    DipAccess[] myDipAccess;

    boolean agentControlled;

    /**
     * Agent column in myAccessMaster, or -1 when no master column supplies the agent.
     */
    int myAccessMasterIndex = -1;

    private ViewSatellite myAccessMaster;

    /**
     * Agent column used by isCellEditable; with an external agent it equals myAccessMasterIndex.
     */
    int myAgentIndex = -1;

    /**
     * True when the agent is read from the selected master rows rather than from this row.
     */
    boolean externalAgent;

    /**
     * Owner column, set only when the agent spec starts with a '$' token.
     */
    int myOwnerIndex = -1;

    boolean accessControlInitialized;

    boolean masterControlled;

    private ViewContext context;

    protected AbstractViewModel(ViewContext context) {
        this.context = context;
    }

    @Override
    public final ViewContext getViewContext() {
        return this.context;
    }

    @Override
    public final void setViewContext(ViewContext ctx) {
        // The constructor stores its context without a check, but this setter rejects null with a
        // NullPointerException.
        this.context = Objects.requireNonNull(ctx);
    }

    /**
     * Set if deleted rows should be shown or hidden.
     *
     * @param showDeletedRows if deleted rows should be shown
     */
    @Override
    public final void setShowDeletedRows(boolean showDeletedRows) {
        this.showDeletedRows = showDeletedRows;
    }

    /**
     * If deleted rows should be shown or hidden.
     *
     * @return <code>true</code> if deleted rows should be shown, <code>false</code> otherwise
     */
    @Override
    public final boolean isShowDeletedRows() {
        return showDeletedRows;
    }

    @Override
    public final AbstractColumnDesc[] getAllColumnDescs() {
        return myColumnDesc;
    }

    @Override
    public final AbstractColumnDesc getColumnDesc(int columnIndex) {
        return getAllColumnDescs()[columnIndex];
    }

    @Override
    public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs) {
        try {
            // Every descriptor gets a back reference to this model before anything else, so
            // generator factories built below can already reach the model through it.
            for (AbstractColumnDesc m_cd : columnDescs) {
                m_cd.setViewModel(this);
            }

            myColumnDesc = columnDescs;
            myColumnCount = columnDescs.length;
            if (myViewDesc != null) {
                myViewDesc.cd = myColumnDesc;
            }
            // Once a row initializer exists, a later call only swaps the descriptors and skips
            // rebuilding generators and the access-control check; the finally block still fires
            // the structure event.
            if (rowInitializer != null) {
                return;
            }
            boolean first = true;
            for (int columnIndex = 0; columnIndex < myColumnCount; columnIndex++) {
                // Null entries are skipped here and get no generator.
                if (columnDescs[columnIndex] == null) {
                    continue;
                }
                ValueGenerator initValueGenerator = null;
                if (columnDescs[columnIndex].initType != null) {
                    // initType names a ValueGeneratorFactory class, which is instantiated through
                    // the view context and given the column's initParams.
                    try {
                        String className = columnDescs[columnIndex].initType;
                        ValueGeneratorFactory vgf = ViewContexts.newInstanceOf(getViewContext(),
                                className, ValueGeneratorFactory.class);
                        initValueGenerator = vgf.newGenerator(ctx, columnDescs[columnIndex].initParams);
                    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                        // Reflection failures are turned into an IllegalArgumentException that
                        // names the class and its parameters.
                        throw new IllegalArgumentException(
                                "can't create value generator '" + columnDescs[columnIndex].initType
                                + "(" + columnDescs[columnIndex].initParams + ")'", failure);
                    }
                } else if (columnDescs[columnIndex].initParams != null) {
                    // With parameters but no type, the default generator is used unless
                    // ConfigTypeValueGenerator builds one from the parameters.
                    initValueGenerator = DefaultValueGenerator.getInstance();
                    Optional<ValueGenerator> configuredValueGenerator =
                            ConfigTypeValueGenerator.newValueGeneratorInstanceFrom(
                                    new ConfigTypeValueGenerator(),
                                    columnDescs[columnIndex],
                                    columnDescs[columnIndex].initParams);
                    if (configuredValueGenerator.isPresent()) {
                        initValueGenerator = configuredValueGenerator.get();
                    }
                }
                if (initValueGenerator != null) {
                    // The initializer is created only for the first column that has a generator,
                    // so a view without initial values keeps rowInitializer null and initRow skips
                    // it.
                    if (first) {
                        rowInitializer = new SimpleRowInitializer();
                        first = false;
                    }
                    ((SimpleRowInitializer) rowInitializer).setColumn(columnDescs[columnIndex].columnName, initValueGenerator,
                            columnDescs[columnIndex].initParams);
                }
            }
            // Access control is switched on only when the view has an access SQL; this method
            // never switches it off.
            if (myViewDesc != null && myViewDesc.getAcSql() != null) {
                accessControlled = true;
            }
        } finally {
            fireTableStructureChanged();
        }
    }

    @Override
    public final SelectorDesc getSelectorDesc(int selectorIndex) {
        return getAllSelectorDescs()[selectorIndex];
    }

    @Override
    public final SelectorDesc[] getAllSelectorDescs() {
        return mySelectorDesc;
    }

    @Override
    public final void setSelectorDesc(SelectorDesc[] selectorDescs) {
        mySelectorDesc = Objects.requireNonNull(selectorDescs, "argument selectorDescs must not be null");
        // Each selector gets a back reference to this model.
        Arrays.stream(selectorDescs).forEach((SelectorDesc selectorDesc) -> selectorDesc.setViewModel(this));
    }

    @Override
    public final List<SelectorDesc> getLinkSelectorDescs() {
        // Read-only view; changes go through addLinkSelectorDesc and clearLinkSelectorDescs.
        return Collections.unmodifiableList(this.linkSelectorDescs);
    }

    @Override
    public final void addLinkSelectorDesc(SelectorDesc selectorDesc) {
        this.linkSelectorDescs.add(selectorDesc);
    }

    private void checkModified() {
        // Scans slots 0 to myRowCount-1 in slot order and stops at the first modified cell.
        myMod = false;
        for (int i = 0; i < myRowCount; i++) {
            for (int k = 0; k < myColumnCount; k++) {
                if (myModified[i][k]) {
                    myMod = true;
                    return;
                }
            }
        }
    }

    /**
     * Subclass hook called with view row indexes after rows are reloaded: refreshRow passes one
     * row, loadFromDbi passes every row. The default does nothing.
     */
    protected void refreshHook(int... refreshedRows) {
    }

    @Override
    public final void refreshRow(int rowIndex) {
        // The where term identifies the row by its key values; with no keys it matches nothing, so
        // the Dbi returns no values and the row is left unchanged.
        String whereTerm = makeIdWhere(rowIndex);
        try {
            Object[] value = myDbi.refreshRow(this, whereTerm);
            // An empty result leaves the row as it was. Otherwise the slot is replaced, its
            // modified flags are cleared, and myMod is recomputed, because the row may have been
            // the only modified one.
            if (value.length > 0) {
                int mappedRowIndex = myRowMap[rowIndex];
                myValue[mappedRowIndex] = value;
                Arrays.fill(myModified[mappedRowIndex], false);
                checkModified();
                refreshHook(rowIndex);
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        } catch (SQLException exc) {
            // SQL errors are reported through Global.err and not thrown, so callers cannot tell a
            // failed refresh from a missing row.
            Global.err(getViewContext(), "can't refresh row " + rowIndex, exc);
        }
    }

    /**
     * Loads the data for this view model and optionally fires a model loaded event.
     *
     * @param fire if a model loaded event should be fired
     */
    @Override
    public final void loadFromDbi(boolean fire) {
        getDbi().loadViewModel(this);
        // The hook receives every current view row, 0 to getRowCount()-1, before the loaded event
        // fires.
        refreshHook(IntStream.range(0, getRowCount()).toArray());
        if (fire) {
            fireViewModelLoaded();
        }
    }

    @Override
    public final void loadFromDbi() {
        loadFromDbi(true);
    }

    @Override
    public final Condition buildWhereUsr(String whereTerm, boolean whereTermOnly) {
        // Normal mode ANDs together the link condition (unless the view has the NO_LINK_CONDITION
        // annotation), the column, selector and link-selector conditions, and a non-empty where
        // term.
        List<Condition> conditions = new ArrayList<>();
        if (!whereTermOnly) {
            if (!Annotations.isAnnotated(Annotation.Type.NO_LINK_CONDITION, myViewDesc.getAnnotations())) {
                conditions.add(getLinkSql());
            }
            conditions.add(SelectorDesc.getAllSQL(getAllColumnDescs()));
            conditions.add(SelectorDesc.getAllSQL(mySelectorDesc));
            conditions.add(SelectorDesc.getAllSQL(linkSelectorDescs));
        }
        if (!Strings.isNullOrEmpty(whereTerm)) {
            conditions.add(new SimpleCondition(whereTerm));
        }
        // whereTermOnly mode ORs the where term with the OR-combined selectors. For example, term
        // "a=1" with two selectors gives a=1 OR (selector1 OR selector2), and the link condition
        // is left out.
        if (whereTermOnly) {
            conditions.add(SelectorDesc.getAllOrSQL(mySelectorDesc));
            return CompositeCondition.of(Condition.Operator.OR, conditions);
        } else {
            return CompositeCondition.of(Condition.Operator.AND, conditions);
        }
    }

    @Override
    public final void clearLinkSelectorDescs() {
        this.linkSelectorDescs.clear();
    }

    @Override
    public final Object getValue(int rowIndex, int columnIndex) {
        // View row to slot through the row map, then the column cell.
        return myValue[myRowMap[rowIndex]][columnIndex];
    }

    @Override
    public final void setValue(Object value, int rowIndex, int columnIndex) {
        Object oldValue = myValue[myRowMap[rowIndex]][columnIndex];
        // Only a real change (by Objects.equals) marks the cell and the model modified and fires a
        // cell update; writing an equal value does nothing. silentSetValue and setVal skip the
        // flags.
        if (!Objects.equals(oldValue, value)) {
            myValue[myRowMap[rowIndex]][columnIndex] = value;
            myModified[myRowMap[rowIndex]][columnIndex] = true;
            myMod = true;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    void updateSwitch() {
        // An empty map returns early and keeps any earlier band flags; a switch column of -1 drops
        // them.
        if (myRowMap == null || myRowMap.length == 0) {
            return;
        }
        if (mySwitchColumn == -1) {
            mySwitchStatus = null;
            return;
        }
        // Sized to the map's capacity, not the row count, so getTableColor can bounds-check view
        // rows against it.
        if ((mySwitchStatus == null) || mySwitchStatus.length != myRowMap.length) {
            mySwitchStatus = new boolean[myRowMap.length];
        }
        // The first row takes its band from whether myFirstColor is the switch colour; each later
        // row flips only when the switch column value differs from the row above. For example, A,
        // A, B, B, A starting in the switch colour gives true, true, false, false, true.
        mySwitchStatus[0] = myFirstColor.equals(XcnfRenderer.SWITCH_COLOR);
        int rows = getRowCount();
        for (int i = 1; i < rows; i++) {
            Object pred = getValueAt(i - 1, mySwitchColumn);
            Object succ = getValueAt(i, mySwitchColumn);
            if (Objects.equals(pred, succ)) {
                mySwitchStatus[i] = mySwitchStatus[i - 1];
            } else {
                mySwitchStatus[i] = !mySwitchStatus[i - 1];
            }
        }
    }

    @Override
    public final void setEditable(boolean editable) {
        myEditable = editable;
    }

    @Override
    public final List<Integer> insertRowsForMasterSelection() {
        // With no selected master rows, one row is inserted with link row -1; otherwise one row is
        // inserted per selected master base row. The returned numbers are view rows.
        int[] masterRowIndizes = ViewModels.retrieveMasterSelection(this);
        List<Integer> insertedRows = new ArrayList<>();
        if (masterRowIndizes.length == 0) {
            insertedRows.add(insert(-1));
            return insertedRows;
        }

        for (int masterRowIndize : masterRowIndizes) {
            insertedRows.add(insert(masterRowIndize));
        }

        return insertedRows;
    }

    protected int insert(int linkRowIndex) {
        // Storage is grown before use: the slot arrays when the next free slot is beyond capacity,
        // and the map when every map entry is taken.
        if (myInsertIndex >= myDataSpace) {
            extendDataSpace();
        }
        if (myRowCount >= myIndexSpace) {
            extendIndexSpace();
        }
        // The new row is always appended at the end of the view and bound to the next free slot.
        myRowMap[myRowCount] = myInsertIndex++;
        int newRow = myRowCount;
        myRowCount++;
        myIns++;

        // Notify listeners that we have a new row
        fireTableRowsInserted(newRow, newRow);
        // In multiple edit mode the row gets no initial values and no link values.
        if (!isMultipleEdit) {
            initRow(newRow, linkRowIndex);
        }
        // The sort column receives the row's own view index; for example, the fifth row gets 4.
        // This goes through setValue, so the row counts as modified.
        if (mySortIndex != -1) {
            setValue(newRow, newRow, mySortIndex);
        }
        updateSwitch();
        return newRow;
    }

    protected void initRow(int row, int linkRowIndex) {
        // Every cell of the slot first receives loadValue with a null value, so values in a reused
        // slot never survive.
        for (int k = 0; k < myColumnCount; k++) {
            loadValue(null, myRowMap[row], k);
        }

        if (rowInitializer != null) {
            rowInitializer.initRow(this, row);
        }

        // Link handling runs only when link columns are set, which means myMaster and myLinkDesc
        // are expected to be set as well.
        if (myMasterIndex != null) {
            int length = myMasterIndex.length;
            // An inverse link writes the detail row's values into the master: into every selected
            // master base row when linkRowIndex is -1, otherwise into that one row.
            if (myLinkDesc.inverseLink) {
                for (int i = 0; i < length; i++) {
                    Object value = getValue(row, myDetailIndex[i]);
                    if (linkRowIndex == -1) {
                        int[] indizes = myMaster.getBaseRowIndizes();
                        for (int indize : indizes) {
                            myMaster.setValueAt(value, indize, myMasterIndex[i]);
                        }
                    } else {
                        myMaster.setValueAt(value, linkRowIndex, myMasterIndex[i]);
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    // A normal link reads the master value from the satellite's current row when
                    // linkRowIndex is -1, otherwise from the given master row.
                    Object value = (linkRowIndex == -1) ? myMaster.getValueAt(myMasterIndex[i])
                            : myMaster.getValueAt(linkRowIndex, myMasterIndex[i]);

                    value = modifyLinkValue(value, myDetailIndex[i]);

                    int columnIndexToSet = myDetailIndex[i];

                    AbstractColumnDesc columnDescToUse = getColumnDesc(columnIndexToSet);

                    // The column descriptor converts the master value into the detail column's
                    // type before it is stored.
                    Object typeSaveValue = columnDescToUse.loadValue(value);

                    // A different class after conversion is only logged as a warning; the
                    // converted value is stored anyway.
                    if (LOGGER.isWarnEnabled() && value != null && value.getClass() != typeSaveValue.getClass()) {
                        LOGGER.warn("Type mismatch of master and detail column {} encountered for master view {} and link {}.",
                                columnDescToUse.getColumnName(), myMaster.getMasterBaseModel().getViewDesc().getViewName(),
                                myLinkDesc.linkName);
                    }

                    setValue(typeSaveValue, row, myDetailIndex[i]);
                }
            }
        }

        // Runs after the link values are in place, so the initializer can build on them.
        if (rowInitializer != null) {
            rowInitializer.initRowAfterLinkInitialization(this, row);
        }
    }

    /**
     * Subclass hook to adjust a master value before the detail column converts it; the default
     * returns it unchanged.
     */
    protected Object modifyLinkValue(Object value, int columnIndex) {
        return value;
    }

    protected void allocateIndexSpace() {
        // Grows by ten percent plus one, truncated: 0 becomes 1, 10 becomes 12, 100 becomes 111.
        // The new map is empty, so callers must copy the old entries.
        myIndexSpace += (int) ((myIndexSpace * 0.1) + 1);
        myRowMap = new int[myIndexSpace];
    }

    protected void extendIndexSpace() {
        int[] myOldRowMap = myRowMap;
        allocateIndexSpace();
        // The whole old map, used or not, is copied into the front of the larger one.
        System.arraycopy(myOldRowMap, 0, myRowMap, 0, myOldRowMap.length);
    }

    private void extendDataSpace() {
        boolean[][] myOldModified = myModified;
        boolean[] myOldDeleted = myDeleted;
        boolean[] myOldInvalid = myInvalid;
        Object[][] myOldValue = myValue;

        allocateDataSpace();

        // Only the used slots below myInsertIndex are copied; the added slots start out null or
        // false.
        for (int i = 0; i < myInsertIndex; i++) {
            for (int k = 0; k < myColumnCount; k++) {
                myValue[i][k] = myOldValue[i][k];
                myModified[i][k] = myOldModified[i][k];
            }
            myDeleted[i] = myOldDeleted[i];
            myInvalid[i] = myOldInvalid[i];
        }
    }

    protected void allocateDataSpace() {
        // Same growth rule as allocateIndexSpace. All four slot arrays are replaced by fresh ones
        // with the current column count, so their contents are lost unless the caller copies them.
        myDataSpace += (int) ((myDataSpace * 0.1) + 1);
        myModified = new boolean[myDataSpace][myColumnCount];
        myDeleted = new boolean[myDataSpace];
        myInvalid = new boolean[myDataSpace];
        myValue = new Object[myDataSpace][myColumnCount];
    }

    /**
     * Reinserts a deleted row into the rowMap.
     *
     * @param rowIndex the index of the row to reinsert
     * @return index of inserted row
     */
    protected final int reInsertRow(int rowIndex) {
        // The argument is a slot index, compared with the map entries. If the slot is already
        // visible, its view row is returned and nothing changes.
        for (int i = 0; i < myRowCount; i++) {
            if (myRowMap[i] == rowIndex) {
                return i;
            }
        }
        if (myRowCount >= myIndexSpace) {
            extendIndexSpace();
        }
        myRowMap[myRowCount++] = rowIndex;
        // The slot is shown again at the end of the view with its deleted flag cleared, the sort
        // column renumbered to the new view index, and an insert event fired.
        myDeleted[rowIndex] = false;
        if (mySortIndex != -1) {
            setValue(myRowCount - 1, myRowCount - 1, mySortIndex);
        }
        fireTableRowsInserted(myRowCount - 1, myRowCount - 1);
        return myRowCount - 1;
    }

    /**
     * Retrieves the row with the DBMS keys from the key array. The keys are taken from the view model. The key column are
     * used to identify the row.
     *
     * @param key array with DBMS key values.
     * @return number of row on success.
     */
    protected final int getDbiRowByKey(Object[] key) {
        // Returns a value index, not a view row, or -1 when nothing matches. Every allocated slot
        // is scanned, including unused ones. key[k] is compared with the column at key index k;
        // when no keys are defined, the first key.length columns are used in order.
        int[] keyIndex = getKeyIndizes();
        if (keyIndex.length == 0) // no keys defined
        {
            keyIndex = IntStream.range(0, key.length).toArray();
        }
        for (int i = 0; i < myValue.length; i++) {
            boolean matches = true;
            for (int k = 0; k < keyIndex.length && matches; k++) {
                Object value = myValue[i][keyIndex[k]];
                matches = Objects.equals(value, key[k]);
            }
            // The length check keeps an empty key array from matching the first slot when no keys
            // are defined.
            if (matches && keyIndex.length > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the selected rows of the master.
     *
     * @param masterRow indizes to the master rows
     */
    @Override
    public final void setMasterRows(int[] masterRow) {
        myLastLinkSql = null;
        // The master's view rows are converted to its base rows before the satellite receives
        // them; clearing myLastLinkSql before this drops the cached link condition.
        int[] masterBaseRow = Arrays.stream(masterRow)
                .map(row -> myMasterModel.getBaseRow(row))
                .toArray();
        myMaster.setBaseRowIndizes(masterBaseRow);
    }

    /**
     * Sets the master rows from the selection of the master panel's table.
     */
    @Override
    public final void setMasterRows() {
        // Returns silently when there is no master model, no master panel, or no table, leaving
        // the selection unchanged.
        if (myMasterModel == null) {
            return;
        }
        ViewPanel masterPanel = myMasterModel.getViewPanel();
        if (masterPanel == null || masterPanel.getJTable() == null) {
            return;
        }
        setMasterRows(JTables.selectedModelRowsOf(masterPanel.getJTable()));
    }

    /**
     * Removes a row from the rowMap.
     *
     * @param rowIndex index of the row to remove
     */
    protected final void delete(int rowIndex) {
        // Out-of-range view rows are ignored without notice.
        if (rowIndex < 0 || rowIndex >= myRowCount) {
            return;
        }
        int row = myRowMap[rowIndex];
        // For access-controlled views, rows that are not new must pass the Dbi delete check; on
        // refusal the error is logged, a warning dialog is shown, and the row stays.
        if (accessControlled && !isNew(rowIndex)) {
            try {
                myDbi.checkDelete(this, row);
            } catch (DbiException exc) {
                Loggers.logIgnoredThrowable(LOGGER, exc);
                JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Löschen.", "Unerlaubter Zugriff",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        }
        // A slot at or above the insert base holds a row inserted since load, so the insert count
        // goes down; the delete count rises in every case.
        if (myRowMap[rowIndex] >= myInsertBase) {
            myIns--;
        }
        myDel++;
        adjustDelete(rowIndex);
        // With deleted rows shown the row stays in the view, so no deleted event is fired.
        if (!this.showDeletedRows) {
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    private void adjustDelete(int rowIndex) {
        int vmRow = myRowMap[rowIndex];
        // The slot's modified flags are cleared so a deleted row no longer counts as a pending
        // change.
        Arrays.fill(myModified[vmRow], false);

        if (!myInvalid[vmRow]) {
            myDeleted[vmRow] = true;
        }

        // When hidden, the entries after the row shift left by one: map [3, 0, 5, 1] with view row
        // 1 deleted becomes [3, 5, 1], and the row count drops to 3.
        if (!this.showDeletedRows) {
            myRowCount--;
            for (int i = rowIndex; i < myRowCount; i++) {
                myRowMap[i] = myRowMap[i + 1];
            }
        }
        updateSwitch();
    }

    /**
     * Restores the original order of rows of the model.
     */
    @Override
    public final void revertSort() {
        int row = 0;
        // Rebuilds the map in slot order, skipping deleted and invalid slots, until myRowCount
        // rows are placed. For example, slots 0 to 4 with slot 1 deleted and a count of 4 give [0,
        // 2, 3, 4]. It expects at least that many live slots.
        for (int count = 0; row < myRowCount; count++) {
            if (!myInvalid[count] && !myDeleted[count]) {
                myRowMap[row++] = count;
            }
        }
        updateSwitch();
    }

    @Override
    public final boolean linkSort() {
        if (myLinkDesc != null) {
            if (myMaster != null) {
                // Only link types 2 and 9 sort here, and only when all index arrays and the view
                // are present and there are sort columns; in every case the result is false.
                if (myLinkDesc.linkType == 2 || myLinkDesc.linkType == 9) {
                    if (myDetailIndex != null && myMasterIndex != null && myViewDesc != null && mySortDetailIndex != null && mySortDetailIndex.length != 0) {
                        ViewModel master = myMaster.getMasterBaseModel();
                        int[] selected = myMaster.getBaseRowIndizes();
                        sort(mySortDetailIndex, true, master, myMasterIndex, selected);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Recursive shuttle sort merging <code>low</code> and <code>high</code> from <code>from</code> to <code>to</code>.
     *
     * @param from       input
     * @param to         output
     * @param low        start
     * @param high       end
     * @param columnIndex sort index
     * @param ascending  sort direction
     */
    protected final void shuttleSort(int[] from, int[] to, int low, int high, int columnIndex, boolean ascending) {
        // Merge sort that alternates between two arrays: each half is sorted from to into from,
        // then merged from from into to. Both arrays must start with the same entries, which
        // sortComplex ensures by cloning.
        int length = high - low;
        if (length < 2) {
            return;
        }

        int middle = (low + high) >>> 1;
        shuttleSort(to, from, low, middle, columnIndex, ascending);
        shuttleSort(to, from, middle, high, columnIndex, ascending);

        // When four or more entries have halves already in order (the last of the left half is not
        // after the first of the right half), they are copied over without merging.
        if (length >= 4) {
            if (compare(from[middle - 1], from[middle], columnIndex, ascending) <= 0) {
                System.arraycopy(from, low, to, low, length);
                return;
            }
        }

        for (int p = low, q = middle, i = low; i < high; i++) {
            // On ties the left entry wins, which keeps the sort stable: equal rows keep their
            // previous order.
            if (q >= high || p < middle && compare(from[p], from[q], columnIndex, ascending) <= 0) {
                to[i] = from[p++];
            } else {
                to[i] = from[q++];
            }
        }
    }

    /**
     * Compares the content of the sort column of rows with number <code>i</code> and <code>k</code>.
     *
     * @param i          index to the first row
     * @param k          index to the second row
     * @param columnIndex sort index
     * @param ascending  sort direction
     * @return a negative value if row <code>i</code> is before row <code>k</code>, <code>0</code> if they have the same value
     * and a positive value otherwise
     */
    protected int compare(int i, int k, int columnIndex, boolean ascending) {
        // i and k are slots, because the arrays being sorted hold row map entries, and myValue is
        // read directly with them.
        AbstractColumnDesc columnDesc = getColumnDesc(columnIndex);
        Object object1 = columnDesc.getValueForSort(i, myValue[i][columnIndex]);
        Object object2 = columnDesc.getValueForSort(k, myValue[k][columnIndex]);

        // Descending order uses the reversed comparator, which also moves nulls to the opposite
        // end from the one setNullFirst chose for ascending order.
        Comparator<Object> comparator = ascending ? myComparator : myComparator.reversed();
        return comparator.compare(object1, object2);
    }

    @Override
    public final void setDbi(Dbi dbi) {
        myDbi = dbi;
    }

    @Override
    public final void setViewDesc(ViewDesc viewDesc) {
        myViewDesc = viewDesc;
    }

    /**
     * Initializes the master and detail index arrays with the passed link column descriptions.
     *
     * @param linkColumnDescs array of link column descriptions
     */
    protected final void initializeMasterDetailIndiciesWith(LinkColumnDesc[] linkColumnDescs) {
        // Pair i maps the master column found in the satellite to the detail column found in this
        // model.
        myMasterIndex = new int[linkColumnDescs.length];
        myDetailIndex = new int[linkColumnDescs.length];
        for (int i = 0; i < linkColumnDescs.length; i++) {
            int mIndex = myMaster.findColumn(linkColumnDescs[i].masterColumn);
            int dIndex = findColumn(linkColumnDescs[i].detailColumn);
            // A missing column is reported through Global.err, but -1 is still stored in the index
            // arrays.
            if (mIndex == -1) {
                Global.err(getViewContext(), "can't find master column '"
                        + myMasterModel.getViewDesc().getViewName() + "." + linkColumnDescs[i].masterColumn + "'");
            }
            if (dIndex == -1) {
                Global.err(getViewContext(), "can't find detail column '" + getName() + "."
                        + linkColumnDescs[i].detailColumn + "'");
            }
            myMasterIndex[i] = mIndex;
            myDetailIndex[i] = dIndex;
        }
    }

    @Override
    public final int[] getMasterIndex() {
        return myMasterIndex;
    }

    @Override
    public final int[] getDetailIndex() {
        return myDetailIndex;
    }

    @Override
    public final LinkDesc getLinkDesc() {
        return myLinkDesc;
    }

    protected final void setLinkDesc(LinkDesc linkDesc) {
        myLinkDesc = linkDesc;
    }

    @Override
    public final ViewModel getBaseModel() {
        return this;
    }

    /**
     * Converts the row index valid for the rowMap to a value valid for the base model.
     *
     * @param rowIndex row index of the view
     * @return base model row index
     */
    @Override
    public final int getBaseRow(int rowIndex) {
        // This model is its own base model, so view and base row numbers are the same here.
        return rowIndex;
    }

    /**
     * Returns the primary keys of the row with is represented by the passed row index.
     *
     * @param rowIndex index of the row in the rowMap
     * @return array with all primary keys of the passed row
     */
    @Override
    public final Object[] getDbiKey(int rowIndex) {
        // rowIndex is used directly as a slot in myValue, without the row map. With no keys
        // defined, every column is returned as the key.
        IntStream streamToUse = (keyIndices.length == 0) ? IntStream.range(0, myColumnCount) : Arrays.stream(keyIndices);
        return streamToUse.mapToObj(index -> myValue[rowIndex][index]).toArray();
    }

    @Override
    public final int[] getKeyIndizes() {
        // Callers get a copy and cannot change the stored key columns through it.
        return keyIndices.clone();
    }

    /**
     * Sets the primary key for this view model.
     *
     * @param idKey the primary key colum index
     */
    @Override
    public void setKeys(int[] idKey) {
        // A null argument becomes an empty array, meaning no keys. Otherwise the given array
        // itself is stored, not a copy.
        keyIndices = Objects.requireNonNullElseGet(idKey, () -> new int[0]);
    }

    @Override
    protected AbstractViewModel clone() throws CloneNotSupportedException {
        // Shallow clone that shares every array with the original, apart from a fresh empty
        // link-selector list, so adding link selectors to one model does not affect the other.
        AbstractViewModel clone = (AbstractViewModel) super.clone();
        clone.linkSelectorDescs = new ArrayList<>();
        return clone;
    }

    /**
     * Copies the data from this model into the passed model.
     *
     * @param selected    if this array of row indizes in the <code>rowMap</code> is defined only this rows are
     *                    copied; otherwise all rows are copied.
     * @param cloneDescs  if <code>description</code> should be cloned
     * @param model       other model
     * @return the passed model
     */
    @Override
    public final ViewModel copy(int[] selected, boolean cloneDescs, SimpleViewModel model) {
        // The target shares this model's Dbi, context, initializer and comparator; the view
        // descriptor is cloned, and set to null if cloning is not supported.
        model.myDbi = myDbi;
        model.setViewContext(getViewContext());
        model.rowInitializer = rowInitializer;
        model.myComparator = myComparator;
        ViewDesc viewDesc = getViewDesc();

        try {
            model.myViewDesc = viewDesc.makeClone(getViewContext());
        } catch (CloneNotSupportedException exc) {
            Loggers.logHandledThrowable(LOGGER, exc);
            model.myViewDesc = null;
        }

        model.myColumnCount = myColumnCount;

        // Structured models clone their own column descriptors. Others deep-copy this model's
        // descriptors when there are more of them than the view descriptor lists (as after
        // addColumns), and the view descriptor's otherwise.
        if (this instanceof StructModel) {
            model.myColumnDesc = ColumnDescs.getClones(getAllColumnDescs(), viewDesc);
        } else {
            AbstractColumnDesc[] cds = model.myViewDesc.cd;
            if (this.myColumnDesc != null &&
                    cds != null && this.myColumnDesc.length > cds.length) {
                model.myColumnDesc = ColumnDescs.deepCopy(this.myColumnDesc);
            } else {
                model.myColumnDesc = ColumnDescs.deepCopy((cds == null) ? new AbstractColumnDesc[0] : cds);
            }
        }

        model.myColumnCount = model.myColumnDesc.length;
        // Selectors are shared and link selectors are added one by one; keys, sort settings and
        // link index arrays are passed as the same arrays.
        model.mySelectorDesc = getAllSelectorDescs();
        this.linkSelectorDescs.stream().forEach(model::addLinkSelectorDesc);
        model.setKeys(keyIndices);
        model.mySortIndex = mySortIndex;
        model.myDetailOnly = myDetailOnly;

        model.setLinkDesc(getLinkDesc());
        model.myMasterIndex = myMasterIndex;
        model.myDetailIndex = myDetailIndex;
        model.mySortDetailIndex = mySortDetailIndex;
        model.myParent = myParent;
        // Listeners stay off while the rows and the satellite are copied; turning them back on
        // sends one change event for the whole copy.
        model.setListenersDisabled(true);
        // A null selection copies every view row from 0 to getRowCount()-1.
        ViewModels.fillModelWithSelection(this, model, selected == null ? IntStream.range(0, getRowCount()).toArray() : selected);
        if (myMaster != null) {
            model.myMaster = myMaster.makeClone(model);
        }
        model.setListenersDisabled(false);
        // Descriptors are re-pointed last, because the deep copies may still refer to this model.
        for (AbstractColumnDesc columnDesc : model.getAllColumnDescs()) {
            columnDesc.setViewModel(model); // make sure the column desc points to the copied model
        }
        return model;
    }

    @Override
    public final void setModified(int row, int column, boolean mod) {
        // Sets a single flag without recomputing myMod and without firing an event.
        myModified[myRowMap[row]][column] = mod;
    }

    @Override
    public final void setParentModel(ViewModel model) {
        myParentModel = model;
    }

    protected final ViewModel getParentModel() {
        return myParentModel;
    }

    @Override
    public final int getValueIndex(int rowIndex) {
        // Returns -1 only for rows at or beyond the map's capacity; rows between myRowCount and
        // the capacity return whatever that entry holds.
        if (rowIndex >= myRowMap.length) {
            return -1;
        }
        return myRowMap[rowIndex];
    }

    @Override
    public final int getInverseRow(int baseRow) {
        return baseRow;
    }

    @Override
    public final int getRowIndex(int valueIndex) {
        // Fast path for when the slot sits at the same view row, as it does before any sort or
        // delete; otherwise a linear search returns the view row, or -1 when the slot is not
        // visible.
        if (valueIndex < myRowCount && getValueIndex(valueIndex) == valueIndex) {
            return valueIndex;
        }
        int rows = getRowCount();
        for (int i = 0; i < rows; i++) {
            if (getValueIndex(i) == valueIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void fireEvent() {
        fireTableChanged(new ViewTableModelEvent(this));
    }

    @Override
    public final void removeRows(int[] selected, boolean fire) {
        // Generate inverse map
        int insertBase = myInsertBase;
        int insertIndex = myInsertIndex;
        // reverseMap goes from slot to view row, with -1 for slots that are not in the visible
        // map.
        int[] reverseMap = new int[myDataSpace];
        for (int i = 0; i < myDataSpace; i++) {
            reverseMap[i] = -1;
            // Each deleted or invalid slot below the old insert base or insert index lowers that
            // counter by one.
            if (i < insertBase && (myDeleted[i] || myInvalid[i])) {
                myInsertBase--;
            }
            if (i < insertIndex && (myDeleted[i] || myInvalid[i])) {
                myInsertIndex--;
            }
        }
        for (int i = 0; i < myRowCount; i++) {
            reverseMap[this.myRowMap[i]] = i;
        }

        // Remove selected rows
        for (int i = 0; i < selected.length; i++) {
            // The selected entries are slots; marking them -1 makes the shrink steps drop them
            // together with every slot that was not mapped.
            reverseMap[selected[i]] = -1;
        }

        // Shrink
        shrinkBoolean(reverseMap, myDeleted);
        shrinkBoolean(reverseMap, myInvalid);
        shrinkObject(reverseMap, myModified);
        shrinkObject(reverseMap, myValue);

        // Each removed slot below the old insert base or insert index lowers that boundary once
        // more, compared against the values taken before this method started.
        for (int element : selected) {
            adjustIndizes(insertBase, insertIndex, element);
        }

        // The map is rebuilt only when deleted rows are hidden; otherwise it keeps its old slot
        // numbers.
        if (!this.showDeletedRows) {
            // Shrink and set rowMap
            shrinkReverseMap(reverseMap);
            myRowCount -= selected.length;
            shrinkRowMap(reverseMap, this.myRowMap);
        }
        if (fire) {
            fireEvent();
        }
    }

    private void shrinkRowMap(int[] reverseMap, int[] rowMap) {
        // The map is cleared to -1, then refilled from the compacted reverse map: map[view] = new
        // slot, stopping at the first -1. For example, a compacted reverse map [1, 0, -1] gives
        // map[1] = 0 and map[0] = 1.
        Arrays.fill(rowMap, -1);
        for (int i = 0; i < reverseMap.length; i++) {
            if (reverseMap[i] == -1) {
                break;
            } else {
                myRowMap[reverseMap[i]] = i;
            }
        }
        int readIndex = 0;
        // After refilling, the non -1 entries are packed to the front in order and the tail is set
        // to -1.
        for (int i = 0; readIndex < rowMap.length; i++) {
            readIndex = getNextEntry(rowMap, i, readIndex);
        }
        updateSwitch();
    }

    private static int getNextEntry(int[] rowMap, int writeIndex, int readIndex) {
        // Copies the next non -1 entry at or after readIndex to writeIndex and returns the
        // position just after it. When none are left, it fills from writeIndex onward with -1 and
        // returns the length, which ends the caller's loop.
        for (int i = readIndex; i < rowMap.length; i++) {
            if (rowMap[i] != -1) {
                rowMap[writeIndex] = rowMap[i];
                return i + 1;
            }
        }
        for (int i = writeIndex; i < rowMap.length; i++) {
            rowMap[i] = -1;
        }
        return rowMap.length;
    }

    private void adjustIndizes(int insertBase, int insertIndex, int deleteIndex) {
        if (deleteIndex < insertBase) {
            myInsertBase--;
        }
        if (deleteIndex < insertIndex) {
            myInsertIndex--;
        }
    }

    /**
     * Adds new column descriptors to the model and fires table structure and data changed events.
     *
     * @param addCds the new column descriptors
     */
    @Override
    public final void addColumns(AbstractColumnDesc[] addCds) {
        // An empty array changes nothing and fires no events.
        if (addCds.length == 0) {
            return;
        }
        for (int k = 0; k < addCds.length; k++) {
            // New descriptors take the view's name and column indexes that continue after the
            // existing ones; this requires a view descriptor.
            addCds[k].viewName = myViewDesc.getViewName();
            addCds[k].columnIndex = myColumnDesc.length + k;
            addCds[k].setViewModel(this);
        }
        AbstractColumnDesc[] oldCds = myColumnDesc;

        myColumnDesc = Stream.of(oldCds, addCds).flatMap(Stream::of).toArray(AbstractColumnDesc[]::new);

        myColumnCount = myColumnDesc.length;
        ViewDesc viewDesc = getViewDesc();
        if (viewDesc != null) {
            viewDesc.cd = myColumnDesc;
        }

        // The slot arrays keep their row count and become wider: old cells are copied, and the new
        // columns start as null and unmodified.
        boolean[][] oldModified = myModified;
        Object[][] oldValue = myValue;
        myModified = new boolean[oldModified.length][myColumnCount];
        myValue = new Object[oldValue.length][myColumnCount];
        for (int i = 0; i < myModified.length; i++) {
            for (int k = 0; k < oldCds.length; k++) {
                myModified[i][k] = oldModified[i][k];
            }
        }
        for (int i = 0; i < myValue.length; i++) {
            for (int k = 0; k < oldCds.length; k++) {
                myValue[i][k] = oldValue[i][k];
            }
        }
        // The data change is fired first and the structure change after it.
        fireEvent();
        fireTableStructureChanged();
    }

    @Override
    public final String getName() {
        if (myViewDesc != null) {
            return myViewDesc.getViewName();
        } else {
            return null;
        }
    }

    /**
     * Copies the value of the corresponding key column into each column of the row that has a key column.
     *
     * @param valueIndex index of row to copy
     */
    @Override
    public final void copyKeyValues(int valueIndex) {
        // valueIndex is a slot. Each column whose descriptor names a key column gets that column's
        // value from the same slot, without modified flags or events.
        for (int k = 0; k < myColumnCount; k++) {
            AbstractColumnDesc columnDesc = getColumnDesc(k);
            int keyIndex = columnDesc.getKeyIndex(getAllColumnDescs());
            if (keyIndex != -1) {
                myValue[valueIndex][k] = myValue[valueIndex][keyIndex];
            }
        }
    }

    @Override
    public final void setSwitchColumn(int column, Color color) {
        // Setting -1 turns banding off; the bands are recomputed at once.
        mySwitchColumn = column;
        myFirstColor = color;
        updateSwitch();
    }

    @Override
    public final int getSwitchColumn() {
        return mySwitchColumn;
    }

    @Override
    public final void setNullFirst(boolean nullFirst) {
        // Changes the shared comparator, which affects both sort orders (see compare).
        myComparator.setNullFirst(nullFirst);
    }

    /**
     * Returns the number of rows of the corresponding base model.
     *
     * @return number of rows of the corresponding base model.
     */
    @Override
    public final int getLinkedBaseRowCount() {
        // getBaseModel returns this model, so this is its own row count.
        return getBaseModel().getRowCount();
    }

    @Override
    public final void removeColumns(int rem) {
        // Drops rem columns from the end; -1 means all of them. A rem larger than the column count
        // makes Arrays.copyOf throw NegativeArraySizeException.
        AbstractColumnDesc[] oldCds = myColumnDesc;
        if (rem == -1) {
            rem = oldCds.length;
        }

        myColumnDesc = Arrays.copyOf(oldCds, oldCds.length - rem);

        myColumnCount = myColumnDesc.length;
        ViewDesc viewDesc = getViewDesc();
        if (viewDesc != null) {
            viewDesc.cd = myColumnDesc;
        }

        boolean[][] oldModified = myModified;
        Object[][] oldValue = myValue;
        // Storage is narrowed to the leading columns. Only a data change is fired here, unlike
        // addColumns, which also fires a structure change.
        myModified = new boolean[oldModified.length][myColumnCount];
        myValue = new Object[oldValue.length][myColumnCount];
        for (int i = 0; i < myModified.length; i++) {
            for (int k = 0; k < myColumnCount; k++) {
                myModified[i][k] = oldModified[i][k];
            }
        }
        for (int i = 0; i < myValue.length; i++) {
            for (int k = 0; k < myColumnCount; k++) {
                myValue[i][k] = oldValue[i][k];
            }
        }
        fireEvent();
    }

    @Override
    public final String getCurrentTitle() {
        String resolvedTitle = ViewDescs.getResolvedTitle(this.context, myViewDesc, getUnresolvedTitle());
        // The modified marker is appended after template resolution, so it never takes part in
        // substitution.
        return (isModified()) ? resolvedTitle + " (geändert)" : resolvedTitle;
    }

    private String getUnresolvedTitle() {
        // The link's detail title is used only when there is a master satellite, a link and a
        // detail title; otherwise the view's own title.
        if ((myMaster != null) && (myLinkDesc != null) && (myLinkDesc.detailTitle != null)) {
            return getLinkDetailTitle();
        } else {
            return myViewDesc.getViewTitle();
        }
    }

    private String getLinkDetailTitle() {
        String masterTitle = myMasterModel.getCurrentTitle();
        int[] selected = myMaster.getBaseRowIndizes();

        ViewModel baseModel = myMasterModel.getBaseModel();
        String detailTitle;
        // '@' placeholders are filled from the master base model: with no selection the template
        // is left as it is, with one selected row from that row, and with several rows with -1
        // passed as the row.
        if (selected == null) {
            detailTitle = myLinkDesc.detailTitle;
        } else if (selected.length != 1) {
            detailTitle = Utilities.buildString(myLinkDesc.detailTitle, '@', baseModel, -1);
        } else {
            detailTitle = Utilities.buildString(myLinkDesc.detailTitle, '@', baseModel, selected[0]);
        }
        // Then '*' takes the master's current title, '$' this view's title, and '~' the link's
        // button label, or an empty string when there is none.
        detailTitle = Utilities.resolveTemplate(detailTitle, '*', masterTitle);
        detailTitle = Utilities.resolveTemplate(detailTitle, '$', myViewDesc.getViewTitle());
        return Utilities.resolveTemplate(detailTitle, '~', Strings.nullToEmpty(myLinkDesc.buttonLabel));
    }

    protected final Lifecycle getState() {
        return state;
    }

    public final void setState(Lifecycle state) {
        this.state = state;
    }

    @Override
    public final void destroy() {
        // The state shows DESTROYING during teardown and DESTROYED only after storage has been
        // reset.
        state = Lifecycle.DESTROYING;

        // Listeners are removed before the satellite is deregistered and the storage is reset.
        removeAllListeners();
        if (myMaster != null) {
            myMaster.deregister();
            myMaster = null;
        }

        // Shrinks storage to zero rows, which still leaves capacity for one slot.
        reset(0, myColumnCount);

        state = Lifecycle.DESTROYED;

        LOGGER.debug("Destroyed view model: {}.", this);
    }

    void reset(int rows, int columns) {
        // Counts and capacities start from rows and are then grown by the allocation rule, so 0
        // rows give a capacity of 1 and 10 rows give 12. The data arrays are fresh, so callers
        // must fill the values.
        myRowCount = rows;
        myInsertIndex = rows;
        myInsertBase = rows;
        myColumnCount = columns;
        myDataSpace = rows;
        allocateDataSpace();
        myIndexSpace = rows;
        allocateIndexSpace();
        // The first rows entries of the map show slots in order.
        for (int i = 0; i < myRowCount; i++) {
            myRowMap[i] = i;
        }
        updateSwitch();
        myMod = false;
        myIns = 0;
        myDel = 0;
    }

    private String makeIdWhere(int rowIndex) {
        // With no keys the term "1=0" matches no row.
        if (this.keyIndices.length == 0) {
            return "1=0";
        }

        // Builds "(col=value and col=value)" from the key columns, using the database column name
        // when set, prefixed with the table synonym when present. Values are read through
        // getValueAt with the view row and formatted by the column's storeValue.
        StringBuilder result = new StringBuilder(128);
        result.append('(');

        for (int i = 0; i < this.keyIndices.length; i++) {
            AbstractColumnDesc columnDesc = getColumnDesc(this.keyIndices[i]);
            String col = (columnDesc.dbColumn == null) ? columnDesc.columnName
                    : columnDesc.dbColumn;
            String column;
            if (columnDesc.tableSyn != null) {
                column = columnDesc.tableSyn + "." + col;
            } else {
                column = col;
            }
            if (i > 0) {
                result.append(" and ");
            }
            result.append(column).append('=');
            Object value = getValueAt(rowIndex, this.keyIndices[i]);
            result.append(columnDesc.storeValue(value));
        }
        result.append(')');
        return result.toString();
    }

    @Override
    public Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception {
        return getColumnDesc(columnIndex).checkValue(value, this, rowIndex);
    }

    //@formatter:off
    @Override
    public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
        // Per-column foreground colours are suppressed while colour bands are on or multiple edit
        // mode is active.
        return (mySwitchColumn != -1 || isMultipleEdit) ?
            Optional.empty() : getColumnDesc(columnIndex).getForegroundColor(rowIndex);
    }
    //@formatter:on

    @Override
    public int getAlignment(int columnIndex) {
        return getColumnDesc(columnIndex).alignment;
    }

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        // Band colours override column colours for rows covered by the band array.
        if ((mySwitchColumn != -1) && rowIndex < mySwitchStatus.length) {
            return mySwitchStatus[rowIndex] ? XcnfRenderer.SWITCH_COLOR : XcnfRenderer.NONE_COLOR;
        } else {
            return getColumnDesc(columnIndex).getTableColor(rowIndex);
        }
    }

    @Override
    public Color getMaskColor(int rowIndex, int columnIndex) {
        // Negative rows always get the neutral colour.
        return (rowIndex < 0) ? XcnfRenderer.NONE_COLOR : getColumnDesc(columnIndex).getMaskColor(rowIndex);
    }

    @Override
    public void adjustSortColumn() {
        // Nothing is renumbered without a sort column or when the model is not editable.
        if (mySortIndex == -1 || !this.isEditEnabled()) {
            return;
        }
        // With several selected master rows, each master's detail rows are renumbered separately;
        // without a master, a detail-only sort column is left alone.
        if (myMaster != null) {
            int[] indizes = myMaster.getBaseRowIndizes();
            if (indizes != null && indizes.length > 1) {
                adjustSortMultiple();
                return;
            }
        } else if (myDetailOnly) {
            return;
        }
        int[] sortValue = new int[myRowCount];
        for (int i = 0; i < myRowCount; i++) {
            Object value = getValue(i, mySortIndex);
            // Null ordering values become 0 first, through setValue, so the row counts as
            // modified; the values must be Integer.
            if (value == null) {
                value = 0;
                setValue(value, i, mySortIndex);
            }
            sortValue[i] = (int) value;
        }
        // The array is replaced by what Utilities.rank leaves in it, and only the cells whose
        // value differs are written back.
        if (myRowCount > 0) {
            Utilities.rank(sortValue);
            for (int i = 0; i < myRowCount; i++) {
                if ((int) getValue(i, mySortIndex) != sortValue[i]) {
                    setValue(sortValue[i], i, mySortIndex);
                }
            }
        }

    }

    private void adjustSortMultiple() {
        int[] indizes = myMaster.getBaseRowIndizes();
        SimpleFilterModel filter = new SimpleFilterModel(this);
        List<Integer> params = new ArrayList<>();
        // The params list holds only i on each pass: i is added, then index 0 is removed after
        // use. For example, the lists are [0], then [1], then [2].
        for (int i = 0; i < indizes.length; i++) {
            params.add(i);
            // Each pass adds a selector on master position i, remaps the filter so it shows that
            // master's rows, renumbers those rows through the filter, and removes the selector
            // again.
            int selIndex = filter.addSelector(-1, 20, params);
            filter.enableSelector(selIndex, null);
            filter.remap(false);
            adjustSortFilter(filter);
            filter.removeSelector(selIndex);

            params.remove(0);
        }
    }

    /**
     * Same renumbering as adjustSortColumn, done through the given model's getValueAt and
     * setValueAt so it works on the filtered rows.
     */
    private void adjustSortFilter(ViewModel model) {
        int rowCount = model.getRowCount();
        int[] sortValue = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            Object value = model.getValueAt(i, mySortIndex);
            if (value == null) {
                value = 0;
                model.setValueAt(value, i, mySortIndex);
            }
            sortValue[i] = (int) value;
        }
        if (myRowCount > 0) {
            Utilities.rank(sortValue);
            for (int i = 0; i < rowCount; i++) {
                if ((int) model.getValueAt(i, mySortIndex) != sortValue[i]) {
                    model.setValueAt(sortValue[i], i, mySortIndex);
                }
            }
        }
    }

    @Override
    public boolean canCtrlSort(int columnIndex) {
        // Ctrl-sorting is never offered by this class.
        return false;
    }

    @Override
    public boolean isNotNull(int rowIndex, int columnIndex) {
        return getColumnDesc(columnIndex).isNotNull(this, rowIndex);
    }

    @Override
    public void clear() {
        // Drops every row, resets the Dbi and fires the cleared event; this requires a Dbi to be
        // set.
        reset(0, this.myColumnCount);
        this.myDbi.reset();
        fireViewModelCleared();

        LOGGER.debug("Cleared view model: {}.", this);
    }

    @Override
    public Dbi getDbi() {
        return myDbi;
    }

    /**
     * Returns the base row index of the master.
     *
     * @return the row index of the master row
     */
    @Override
    public int getMasterBaseRow() {
        // Requires a master satellite.
        return myMaster.getBaseRowIndex();
    }

    @Override
    public ViewModel getMasterModel() {
        // The master is read through the satellite's base model, whereas getM returns the master
        // model as it was stored.
        return (myMaster == null) ? null : myMaster.getMasterBaseModel();
    }

    @Override
    public final ViewModel getM() {
        return myMasterModel;
    }

    @Override
    public ViewSatellite getSatellite() {
        return myMaster;
    }

    @Override
    public ViewPanel getViewPanel() {
        return myParent;
    }

    @Override
    public ViewDesc getViewDesc() {
        return myViewDesc;
    }

    @Override
    public int insertRow(int linkRowIndex) {
        // Public entry point to insert, so link initialisation and sort numbering apply.
        return insert(linkRowIndex);
    }

    /**
     * Executes a query on the current data store. If the first parameter is set to true all registered listeners will be
     * notified. The second parameter is used to insert conditions into the where part of the query. Use the value
     * <code>null</code> if you don't need an additional condition.
     *
     * @param fire          controls if event should be fired
     * @param whereTerm     a boolean term that specifies the query
     * @param whereTermOnly if <code>true</code> only the whereTerm and the conditions of the selectors are used in the query
     * @throws java.sql.SQLException if a problem occurs while executing the query
     */
    @Override
    public void refreshDbi(boolean fire, String whereTerm, boolean whereTermOnly) throws SQLException {
        LOGGER.trace("{}.refreshDbi(fire: {}, whereTerm: {}, whereTermOnly: {})", this, fire, whereTerm, whereTermOnly);
        // Start and end events are fired in pairs when requested; the end event fires even when
        // the query fails, because it sits in the finally block.
        if (fire) {
            fireViewModelRefreshStarted();
        }
        try {
            Dbi dbi = getDbi();
            // Only runs the query; the rows reach the model through loadFromDbi, as refreshByTerm
            // shows.
            dbi.setWhereUsr(buildWhereUsr(whereTerm, whereTermOnly));
            dbi.executeQuery(this);
        } catch (SQLException failure) {
            // The failure is wrapped with the view's name, and the original is kept as the cause.
            throw new SQLException("Can't refresh view: " + getViewDesc().getViewName(), failure);
        } finally {
            if (fire) {
                fireViewModelRefreshEnded();
            }
        }
    }

    /**
     * Clears the model, queries the records matching the passed where term combined with the selector conditions and
     * loads them.
     *
     * @param whereTerm the where clause of the query
     * @throws java.io.IOException if the query fails
     */
    @Override
    public void refreshByTerm(String whereTerm) throws IOException {
        // Order is clear, then query in where-term-only mode, then load with the loaded event; a
        // query failure leaves the model cleared.
        clear();
        try {
            refreshDbi(true, whereTerm, true);
        } catch (SQLException exc) {
            throw new IOException(exc);
        }
        loadFromDbi();
    }

    @Override
    public boolean setListenersDisabled(boolean disabled) {
        // Calls must be paired. For example, disable, disable, enable returns false with listeners
        // still off, and the next enable restores them, sends each one a whole-model event, and
        // returns true.
        if (disabled) {
            if (myTmlCount == 0) {
                myTml = getTableModelListeners();
                for (TableModelListener element : myTml) {
                    removeTableModelListener(element);
                }
            }
            myTmlCount++;
            return false;
        } else {
            myTmlCount--;
            if (myTmlCount > 0) {
                return false;
            }
            TableModelEvent evt = new ViewTableModelEvent(this);
            for (TableModelListener element : myTml) {
                addTableModelListener(element);
                element.tableChanged(evt);
            }
            myTml = null;
            return true;
        }
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        setMasterModel(masterModel, linkDesc);
        // A master row of -1 leaves the satellite's selection as setMasterModel left it.
        if (masterRow != -1) {
            myMaster.setBaseRowIndizes(masterModel.getBaseRow(masterRow));
        }
    }

    @Override
    public void setMasterRow(int masterRow) {
        // Clears the cached link condition, then selects the single master base row.
        myLastLinkSql = null;
        myMaster.setBaseRowIndizes(myMasterModel.getBaseRow(masterRow));
    }

    @Override
    public void setViewPanel(ViewPanel parent) {
        myParent = parent;
    }

    /**
     * Defines the column with the passed name as the sorting column.
     *
     * @param columnName the name of the sorting column
     * @param detailOnly if <code>true</code> the column is just sorted on link operations
     */
    @Override
    public void setSortColumn(String columnName, boolean detailOnly) {
        if (columnName == null) {
            // A null name turns sorting off; an unknown name is reported and leaves no sort
            // column; detailOnly is stored only when the column is found.
            mySortIndex = -1;
        } else {
            mySortIndex = findColumn(columnName);
            if (mySortIndex == -1) {
                Global.err(getViewContext(), "can't find column " + columnName);
            } else {
                myDetailOnly = detailOnly;
            }
        }
    }

    /**
     * Sets the value in the passed row and column without setting the modified flag. Fires a cell update event if the
     * value changed.
     *
     * @param value the new value
     * @param rowIndex the row of the table
     * @param columnIndex the column of the table
     */
    @Override
    public final void silentSetValue(Object value, int rowIndex, int columnIndex) {
        // Like setValue but without modified flags, so listeners see the change while the model
        // stays unmodified.
        Object myVal = myValue[myRowMap[rowIndex]][columnIndex];
        if (!Objects.equals(myVal, value)) {
            myValue[myRowMap[rowIndex]][columnIndex] = value;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Sets the value directly into the internal data structure of the model, without modified flag or events.
     *
     * @param value the value to set
     * @param rowIndex the row index
     * @param columnIndex the column index
     */
    @Override
    public void setVal(Object value, int rowIndex, int columnIndex) {
        // No equality check, no flags and no event; listeners are not told of the change.
        myValue[myRowMap[rowIndex]][columnIndex] = value;
    }

    /**
     * Sorts the rows by the passed column. The <code>ctrl</code> and <code>passThrough</code> arguments are ignored.
     *
     * @param columnIndex index of the column to sort by
     * @param ascending sort direction
     * @param ctrl      is the ctrl key pressed
     * @param passThrough unused
     * @return the result of {@link #sort(int, boolean)}
     */
    @Override
    public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
        // Forwards to sort(int, boolean).
        return sort(columnIndex, ascending);
    }

    private static void shrinkBoolean(int[] reverseMap, boolean[] bArray) {
        // Keeps the entries whose reverse entry is not -1, in order, and sets the tail to false.
        // For example, reverse [0, -1, 1] with flags [a, b, c] gives [a, c, false]. The loop index
        // i always equals readIndex.
        int writeIndex = 0;
        int readIndex = 0;
        for (int i = 0; readIndex < reverseMap.length; i++) {
            if (reverseMap[i] == -1) {
                readIndex++;
            } else {
                bArray[writeIndex++] = bArray[readIndex++];
            }
        }
        for (int j = writeIndex; j < bArray.length; j++) {
            bArray[j] = false;
        }
    }

    private static void shrinkObject(int[] reverseMap, Object[] bObject) {
        int writeIndex = 0;
        int readIndex = 0;
        for (int i = 0; readIndex < reverseMap.length; i++) {
            if (reverseMap[i] == -1) {
                readIndex++;
            } else {
                // Swapping instead of copying moves the dropped row arrays into the tail, so each
                // row array stays owned by exactly one slot.
                Object save = bObject[writeIndex];
                bObject[writeIndex] = bObject[readIndex];
                bObject[readIndex] = save;
                readIndex++;
                writeIndex++;
            }
        }
        // Tail rows are cleared in place so their arrays stay allocated and can be reused by later
        // inserts.
        for (int j = writeIndex; j < bObject.length; j++) {
            if (bObject[j] instanceof Object[]) {
                Arrays.fill((Object[]) bObject[j], null);
            } else if (bObject[j] instanceof boolean[]) {
                Arrays.fill((boolean[]) bObject[j], false);
            }
        }
    }

    private static void shrinkReverseMap(int[] reverseMap) {
        // Packs the non -1 entries to the front in order and fills the rest with -1; for example,
        // [2, -1, 0, 1] becomes [2, 0, 1, -1].
        int readIndex = 0;
        for (int i = 0; readIndex < reverseMap.length; i++) {
            readIndex = getNextEntry(reverseMap, i, readIndex);
        }
    }

    /**
     * Sorts the row map by the passed column using a shuttle sort algorithm.
     *
     * @param columnIndex the column index
     * @param ascending  if the order of search should be ascending
     * @return always <code>false</code>
     * @see #shuttleSort(int[], int[], int, int, int, boolean)
     */
    protected boolean sortComplex(int columnIndex, boolean ascending) {
        // Two identical copies are needed by shuttleSort. Only the first myRowCount entries are
        // sorted, the rest are copied unchanged, and the sorted copy replaces the map.
        int[] mutableFrom = myRowMap.clone();
        int[] mutableTo = myRowMap.clone();
        shuttleSort(mutableFrom, mutableTo, 0, myRowCount, columnIndex, ascending);
        myRowMap = mutableTo;
        return false;
    }

    @Override
    public String checkValueAt(Object value, int rowIndex, int columnIndex) {
        // No value is rejected at this level; null is returned for every value.
        return null;
    }

    /**
     * Switches between multi edit mode or single edit mode. In multi edit mode new rows are not initialized.
     *
     * @param mode if multi edit mode is activated
     */
    @Override
    public void setMultipleEdit(boolean mode) {
        // In multiple edit mode inserted rows are not initialised and foreground colours are
        // suppressed.
        isMultipleEdit = mode;
    }

    protected final boolean isMultipleEditEnabled() {
        return isMultipleEdit;
    }

    final boolean isEditEnabled() {
        return myEditable;
    }

    protected final DefaultComparator getComparator() {
        return myComparator;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return getColumnDesc(columnIndex).getColumnClass();
    }

    protected final Integer getExternalAgent() {
        // The agent must be the same (by Objects.equals) in every selected master row; for
        // example, agents 5 and 5 give 5, while 5 and 7 give NO_AGENT. No selection also gives
        // NO_AGENT, and values are cast to Integer.
        if (myAccessMasterIndex != -1) {
            int[] baseRowIndizes = myAccessMaster.getBaseRowIndizes();
            if (baseRowIndizes.length == 0) {
                return NO_AGENT;
            }
            Integer agent = (Integer) myAccessMaster.getValueAt(baseRowIndizes[0], myAccessMasterIndex);
            for (int i = 1; i < baseRowIndizes.length; i++) {
                Integer next = (Integer) myAccessMaster.getValueAt(baseRowIndizes[i], myAccessMasterIndex);
                if (!Objects.equals(agent, next)) {
                    return NO_AGENT;
                }
            }
            return agent;
        } else {
            return NO_AGENT;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Table edits go through setValue, so they mark the cell modified and fire an update only
        // on a real change.
        setValue(value, rowIndex, columnIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return getColumnDesc(columnIndex).columnName;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The model-wide editable switch and rows beyond the view end are checked before any
        // column rule.
        if (!isEditEnabled()) {
            return false;
        }
        if (rowIndex >= this.getRowCount()) {
            return false;
        }
        boolean result;
        // Column edit codes: 0 never editable, 1 only rows in slots at or above the insert base
        // (inserted since load), 2 always editable, anything else not editable.
        switch (getColumnDesc(columnIndex).getEditable(this, rowIndex)) {
            case 0:
                result = false;
                break;
            case 1:
                result = myRowMap[rowIndex] >= myInsertBase;
                break;
            case 2:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        if (this.myViewDesc == null) {
            return result;
        }

        // Views that ignore access rights, super users, and cells already refused skip the access
        // checks.
        if (this.myViewDesc.hasIgnoreAcRight() || ViewContexts.isSuperUser(getViewContext()) ||
                (!result)) {
            return result;
        }
        // With key type 3 the edit expression decides, using the same codes as above; a
        // non-Integer result or any exception means not editable.
        if (myViewDesc.getKeyType() == 3) {
            try {
                makeDipAccess(DIP_EDIT, rowIndex, -1);
                // The cached node was parsed with the params it is evaluated against, so row and
                // column are overwritten before each evaluation.
                myDipAccess[DIP_EDIT].params.setColumn(-1);
                myDipAccess[DIP_EDIT].params.setRow(rowIndex);
                IDipValue res = myDipAccess[DIP_EDIT].node.evaluate(myDipAccess[DIP_EDIT].params);
                Object resValue = res.getValue();
                if (resValue instanceof Integer) {
                    switch ((Integer) resValue) {
                        case 0:
                            result = false;
                            break;
                        case 1:
                            result = myRowMap[rowIndex] >= myInsertBase;
                            break;
                        case 2:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                } else {
                    result = false;
                }
            } catch (Exception exc) {
                LOGGER.error("Access check failed", exc);
                result = false;
            }
            return result;
        }
        if (myViewDesc.getAgentColumn() != null) {
            // Access control is re-read from the agent column on every check, so its column
            // indexes follow the current columns.
            initAccessControl();
        }
        if (agentControlled) {
            // An agent-controlled view whose agent column was not found refuses every edit.
            if (myAgentIndex == -1) {
                return false;
            }
            Integer agent = (externalAgent) ? getExternalAgent() : (Integer) getValueAt(rowIndex, myAgentIndex);
            // A row without an agent keeps the column's result.
            if (agent == null) {
                return result;
            }
            // A foreign agent blocks the row. The only exception is a row whose owner matches the
            // current key, which may still edit the agent and owner columns when the agent is not
            // external.
            if (agent.intValue() != AgentType.getKey(getViewContext(), myViewDesc.getKeyType())) {
                if (myOwnerIndex != -1 && !externalAgent) {
                    Integer owner = (Integer) getValueAt(rowIndex, myOwnerIndex);
                    if (owner != null && owner.intValue() == AgentType.getKey(getViewContext(), myViewDesc.getKeyType())
                            && (columnIndex == myAgentIndex || columnIndex == myOwnerIndex)) {
                        return result;
                    }
                }
                return false;
            }
            // The agent matches, but the owner column stays editable only when the owner also
            // matches the current key.
            if (columnIndex == myOwnerIndex) {
                Integer owner = (Integer) getValueAt(rowIndex, myOwnerIndex);
                if (owner != null && owner.intValue() == AgentType.getKey(getViewContext(), myViewDesc.getKeyType())) {
                    return result;
                }
                return false;
            }
        }
        return result;
    }

    final void makeDipAccess(int type, int row, int col) throws DipException {
        // The slots are created and filled from the agent column spec on first use; a node, once
        // parsed, is cached in its slot.
        if (myDipAccess == null) {
            myDipAccess = new DipAccess[3];
            parseDipAccess(getViewDesc().getAgentColumn());
        }
        if (myDipAccess[type].node != null) {
            return;
        }
        XcnfDetailParams xdp;
        // Insert access is evaluated against the master model and that master's master, with row
        // and column -1; edit and delete access are evaluated against this model with the given
        // row and column.
        if (type == DIP_INSERT) {
            ViewModel master = getMasterModel();
            xdp = new XcnfDetailParams(master);
            xdp.setModel(master);
            if (master != null) {
                xdp.setMasterModel(master.getMasterModel());
            }
            xdp.setColumn(-1);
            xdp.setRow(-1);
        } else {
            xdp = new XcnfDetailParams(this);
            xdp.setMasterModel(getMasterModel());
            xdp.setColumn(col);
            xdp.setRow(row);
        }
        myDipAccess[type].params = xdp;
        myDipAccess[type].node = DipParser.parseExpr(myDipAccess[type].spec, myDipAccess[type].params);
    }

    // Parses specs of the form {d...}, {e...} and {i...} into the delete, edit and insert access slots.
    private void parseDipAccess(String spec) {
        // Parsing recurses on the text after each closing brace, so "{eX}{iY}" sets the edit spec
        // to "X" and the insert spec to "Y". Text without '{', or with no closing brace, ends
        // parsing.
        int start = spec.indexOf('{');
        if (start == -1) {
            return;
        }
        int type;
        switch (spec.charAt(start + 1)) {
            case 'd':
                type = DIP_DELETE;
                break;
            case 'e':
                type = DIP_EDIT;
                break;
            case 'i':
                type = DIP_INSERT;
                break;
            default:
                type = -1;
        }
        int end = spec.indexOf('}');
        if (end == -1) {
            return;
        }
        // A later block with the same letter replaces the earlier slot.
        myDipAccess[type] = new DipAccess();
        myDipAccess[type].spec = spec.substring(start + 2, end);
        parseDipAccess(spec.substring(end + 1));
    }

    final void initAccessControl() {
        // Tokens are separated by whitespace; an empty or missing spec leaves access control off
        // and uninitialised.
        Iterator<String> splittedAgentColumn = Splitter.on(CharMatcher.whitespace())
                .omitEmptyStrings()
                .split(Strings.nullToEmpty(myViewDesc.getAgentColumn()))
                .iterator();

        if (!splittedAgentColumn.hasNext()) {
            return;
        }

        String part = splittedAgentColumn.next();
        // A spec starting with '{' holds access expressions, which makeDipAccess handles.
        if (part.charAt(0) == '{') {
            return;
        } else if (part.charAt(0) == '$') {
            myOwnerIndex = findColumn(part.substring(1));
            part = splittedAgentColumn.next();
        }

        // A ":" token makes the agent external: the next token names a master column, searched up
        // the master chain, that supplies the agent. For example, "$own : mcol" sets owner "own"
        // and takes the agent from "mcol".
        if (":".equals(part)) {
            this.externalAgent = true;
            if (myMaster != null) {
                initMasterAccessControl(splittedAgentColumn.next());
            }
            myAgentIndex = myAccessMasterIndex;
            agentControlled = true;
            masterControlled = true;
        } else {
            // Otherwise the token is the agent column of this view; an unknown name throws
            // IllegalStateException. An optional further token names a master column for master
            // control.
            myAgentIndex = findColumn(part);
            if (this.myAgentIndex == -1) {
                throw new IllegalStateException(String.format(
                        "Can't find column '%s' in '%s'. Invalid access control: %s",
                        part, this, myViewDesc.getAgentColumn()));
            }

            this.agentControlled = true;
            if (splittedAgentColumn.hasNext()) {
                if (myMaster != null) {
                    initMasterAccessControl(splittedAgentColumn.next());
                    masterControlled = true;
                }
            }
        }

        this.accessControlInitialized = true;
    }

    private void initMasterAccessControl(String column) {
        // Starts at the direct master and climbs master by master through each base model's
        // satellite until a satellite has the column; if the chain ends first, myAccessMaster ends
        // up null and the index stays -1.
        myAccessMaster = myMaster;
        if (myAccessMaster == null) {
            return;
        }
        myAccessMasterIndex = myAccessMaster.findColumn(column);
        while (myAccessMasterIndex == -1) {
            myAccessMaster = myAccessMaster.getMasterBaseModel().getSatellite();
            if (myAccessMaster == null) {
                return;
            }
            myAccessMasterIndex = myAccessMaster.findColumn(column);
        }
    }

    /**
     * One access rule: spec is the text between the braces, node is the expression parsed from it
     * on first use, and params is the evaluation context it was parsed with.
     */
    static final class DipAccess {

        IDipNode node;
        XcnfDetailParams params;
        String spec;
    }
}
