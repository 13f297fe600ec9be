/*
 * Combines several sub-view models, one per TypeDesc, into a single wide table whose rows carry a
 * bitmask type code in a type column. configure parses the parameter string, builds the ITypeTree
 * and then, through buildStructure, the merged columns, the selectors and a joined SQL query.
 * Cells that belong to sub-types a row lacks hold a shared NoValue marker, which mapToBase keeps
 * in step with the type code. On store, changed rows are copied into each sub StoreModel, deletes
 * first in reverse order and then updates and inserts. setWhere, parseParams and setMasterModel
 * must run before configure, and a current-row cursor provides sequential reading.
 */
package xcnf.structuredPackage;

import com.google.common.base.MoreObjects;
import com.google.common.hash.HashCode;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SimpleSequentialDbi;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.updater.UpdaterAdapter;

/**
 * Column 0 is the key that every type description shares; each further description adds its own
 * columns after it, so one row spans all sub-types. Subclasses can override askForTypeCode.
 */
public abstract class StructModel extends SimpleViewModel implements SequentialViewModel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(StructModel.class);

    /**
     * A single placeholder is reused for every hidden cell; because equals accepts any NoValue,
     * identity is never relied upon.
     */
    private static final NoValue NO_VALUE = new NoValue();

    /**
     * Expected form: an ITypeTree class name, a bracketed block for that tree, the type column
     * name, then a type code or variable name, optionally followed by an explicit numeric code.
     */
    @ConfigurableField(editor = EditorString.class, optional = false, jsonField = "parameters", label = "Parameter Definitions", description = "The parameters used to configure this StructModel.")
    @EditorString.EdOptsString(lines = 8)
    private String myParams;
    private String myWhere;
    private ViewModel myMasterModel;
    private int myMasterRow;
    private LinkDesc linkDesc;
    private ITypeTree myTypeTree;
    private TypeDesc[] typeDescs;
    private TypeDesc[] leafDescs;
    private SelectorDesc myTypeSelector;
    private String myTypeColumn;
    /**
     * Stays -1 until configure finds the column; configure also leaves it at -1 when the type code
     * resolves to 0.
     */
    private int myTypeIndex = -1;
    /**
     * Holds the expanded form; getTypeCode returns the reduced form through the tree.
     */
    private int myTypeCode;                         // int representing all selected types
    private int myIndexSize;
    /**
     * Row numbers chosen by prepareTransfer; myModTyp holds the matching action per entry (1
     * insert, 2 update, 3 delete), and myIndexSize holds the count.
     */
    private int[] myIndex;
    private int[] myModTyp;
    /**
     * One-element array reused by updateType so a single row can be handed to a sub StoreModel.
     */
    private final int[] myIndexBuf = new int[1];
    /**
     * Cursor for the SequentialViewModel methods; refresh resets it to 0.
     */
    private int current;
    /** The full where-term from the last refresh, to be used if rewind is called. */
    private String lastWhereTerm;

    /** Constructor for the given ViewResource
     * @param viewContext the viewContext this model gets its services from. */
    protected StructModel(final ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void configure() {
        // parse parameters:
        // 1st parameter is the ITypeTree class
        // [explicit ITypeTree specification]
        // then type-Column name
        // then init-Type-Integer (number or global variable)

        StringTokenizer paramTokenizer = new StringTokenizer(myParams);
        // Only the first token is taken here; the bracketed block is cut out by position below.
        // For "a.Tree [x y] TYPE 5" the class is "a.Tree", the inner text is "x y" and the
        // remaining text is " TYPE 5".
        String className = paramTokenizer.nextToken();
        try {
            myTypeTree = ViewContexts.newInstanceOf(getViewContext(), className, ITypeTree.class);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
            throw new IllegalStateException("can't instantiate class '" + className + "'", failure);
        }
        // The master link and where term must reach the tree before build, so it can use them
        // while building.
        if (myMasterModel != null) {
            myTypeTree.setMasterModel(myMasterModel, myMasterRow, linkDesc);
        }
        if (myWhere != null) {
            myTypeTree.setWhere(myWhere);
        }
        // now cut off that part already parsed above:
        int openPos = myParams.indexOf('[');
        int closePos = myParams.indexOf(']');
        String inner = myParams.substring(openPos + 1, closePos);
        myTypeTree.parseParams(inner);
        myTypeTree.build(getViewContext());

        String remaining = myParams.substring(closePos + 1);
        StringTokenizer remainingTokenizer = new StringTokenizer(remaining);
        // When a third token follows, it alone becomes the code and the second token is not used;
        // with " TYPE 5" the code is 5, and with " TYPE VAR" it comes from variable VAR.
        myTypeColumn = remainingTokenizer.nextToken();
        String typeCode = remainingTokenizer.nextToken();
        if (remainingTokenizer.hasMoreTokens()) {
            myTypeCode = Integer.parseInt(remainingTokenizer.nextToken());
        } else {
            // no more tokens. Check if it's something that can be parsed as integer:
            try {
                // If yes use it as it is already.
                myTypeCode = Integer.parseInt(typeCode);
            } catch (NumberFormatException exc) {
                // No -> Assume that it's the name of a variable to get the type code from (only when there is only one
                // parameter to instantiate the StructModel).
                LOGGER.trace("Type code '" + typeCode + "' can't be parsed as number.'", exc);
                VariableManager varManager = getViewContext().getInstance(VariableManager.class);
                myTypeCode = varManager.getInt(typeCode);
                LOGGER.debug("Got type code '{}' from variable '{}'.", myTypeCode, typeCode);
                // The hook runs only when the code came from a variable and the view is marked
                // select-first.
                if (myViewDesc.isSelectFirst()) {
                    // For StructModels the SELECT STR overrides the SELECT FIRST specification:
                    myTypeCode = this.askForTypeCode(myTypeCode);
                }
            }
        }
        // If the type code still not known, just don't bother:
        if (myTypeCode == 0) {
            return;
        }

        buildStructure(myTypeCode);

        // The selector must exist under this name, because setSelCode writes the code into it
        // without a check.
        myTypeSelector = SelectorDesc.getByName(getAllSelectorDescs(), "TOP_StructureSelect");
        myTypeIndex = findColumn(myTypeColumn);

        setSelCode();
        // The master link is applied only after the columns exist, so master rows can resolve
        // against them.
        if (myMasterModel != null) {
            super.setMasterModel(myMasterModel, linkDesc);
            super.setMasterRows();
        }
    }

    /**
     * Expands the code into descriptions and their leaves, using the root as the only leaf when
     * there are none. It then builds columns and selectors and assembles the SQL. makeColumns must
     * run first because the join below reads column 0.
     */
    protected void buildStructure(final int typeCode) {
        LOGGER.debug("Build structure for type code: {}", typeCode);
        // Expand the type code:
        myTypeCode = myTypeTree.expand(typeCode);
        typeDescs = myTypeTree.getTypeDescs(myTypeCode);
        leafDescs = myTypeTree.getLeafDescs(typeDescs);

        if (leafDescs.length == 0) {
            leafDescs = new TypeDesc[]{typeDescs[0]};
        }

        makeColumns();
        makeSelectors();
        // connect to other views:
        StringBuilder buf = new StringBuilder();
        // Build the select list:
        for (int i = 0; i < typeDescs.length; i++) {
            if (typeDescs[i].viewName != null) {
                if (i == 0) {
                    buf.append(typeDescs[i].getSelect(true));
                } else {
                    buf.append(",\n  ");
                    buf.append(typeDescs[i].getSelect(false));
                }
            }
        }
        for (int i = 0; i < typeDescs.length; i++) {
            if (typeDescs[i].viewName != null) {
                if (i == 0) {
                    buf.append("\nfrom ");
                    buf.append(typeDescs[i].getFrom(true));
                } else {
                    // Sub views may return an empty from term, for example when they share a table
                    // already listed, and are then skipped.
                    String term = typeDescs[i].getFrom(false);
                    if (!term.isEmpty()) {
                        buf.append(",\n  ");
                        buf.append(term);
                    }
                }
            }
        }
        // Column 0 is the shared key, qualified with its table synonym when it has one.
        AbstractColumnDesc columnDesc;
        columnDesc = getColumnDesc(0);
        String columnName = columnDesc.dbColumn;
        String columnId = columnDesc.tableSyn != null ? columnDesc.tableSyn + "." + columnName : columnName;
        boolean first = true;
        // Connect the arguments itself:
        for (int i = 1; i < typeDescs.length; i++) {
            // Each joined sub view is outer-joined to the key with Oracle "(+)" syntax, so rows
            // lacking a sub-record still appear; for example key T.ID and synonym S1 give
            // "T.ID=S1.ID(+)".
            if (typeDescs[i].viewName != null && !typeDescs[i].skipFrom) {
                if (first) {
                    buf.append("\nwhere ");
                    first = false;
                } else {
                    buf.append("\nand ");
                }
                buf.append(columnId).append('=').append(typeDescs[i].tableSyn).append('.').append(columnName)
                        .append("(+)");
            }
        }
        // Each view's own filter, including the root's, is appended, using "where" for the first
        // condition and "and" afterwards.
        for (TypeDesc element : typeDescs) {
            if (element.viewName != null) {
                String whereClause = element.getWhere(false);
                if (!whereClause.isEmpty()) {
                    if (!first) {
                        buf.append("\nand ");
                    } else {
                        buf.append("\nwhere ");
                        first = false;
                    }
                    buf.append(whereClause);
                }
            }
        }
        if (myWhere != null) {
            buf.append("\nand ").append(myWhere);
        }
        myViewDesc.setQuery(buf.toString());
        // The user filter and the no-data "1=0" guard are appended to the finished query.
        if (myViewDesc.getUsrWhere() != null) {
            myViewDesc.setQuery(myViewDesc.getQuery() + " and " + myViewDesc.getUsrWhere());
        }
        if (myViewDesc.isNoData()) {
            myViewDesc.setQuery(myViewDesc.getQuery() + " and 1=0");
        }
        // Prepare struct for current connection:
        Dbi dbi = getDbi();
        dbi.setQuery(new SimpleViewQuery(myViewDesc.getQuery()), true);
    }

    /** ask for type code; this method is called when SELECT FIRST is used with no type code combined; this means SELECT
     * STR is assumed.
     *
     * @param typeCode the type code to start with
     *
     * @return the selected type code */
    protected int askForTypeCode(int typeCode) { // NOSONAR: overridden method will make this a instance method.
        return typeCode;
    }

    /**
     * Reapplies visibility to every row, which refresh and clear need after loading data.
     */
    private void mapToBase() {
        int rows = getRowCount();
        for (int i = 0; i < rows; i++) {
            mapToBase(i);
        }
    }

    /**
     * A null type counts as 0. Each non-root description covers the columns from its columnBase up
     * to the next description's columnBase, or to the column count for the last one. If the row
     * type shares no bit with its leafTypes those cells become NO_VALUE; otherwise any cell still
     * holding NO_VALUE is reloaded. For example, type 0b0101 with leafTypes 0b0010 gives an AND of
     * 0, so the cells are hidden.
     */
    private void mapToBase(final int row) {
        int type = MoreObjects.firstNonNull((Integer) myValue[myRowMap[row]][myTypeIndex], 0);
        for (int i = 1; i < typeDescs.length; i++) {
            if (typeDescs[i].model != null) {
                int start = typeDescs[i].columnBase;
                int end = i < (typeDescs.length - 1) ? typeDescs[i + 1].columnBase : myColumnCount;
                if ((type & typeDescs[i].leafTypes) == 0) {
                    for (int k = start; k < end; k++) {
                        myValue[myRowMap[row]][k] = NO_VALUE;
                    }
                } else {
                    for (int k = start; k < end; k++) {
                        if (myValue[myRowMap[row]][k] instanceof NoValue) {
                            loadValue(null, myRowMap[row], k);
                        }
                    }
                }
            }
        }
    }

    public final String getWhereTerm() {
        return myWhere;
    }

    @Override
    public final void setWhere(final String whereTerm) {
        myWhere = whereTerm;
    }

    int getTypeIndex() {
        return myTypeIndex;
    }

    public int getTypeCode() {
        // Callers get the reduced code, while the model keeps the expanded one internally.
        return myTypeTree.reduce(myTypeCode);
    }

    void setTypeCode(final int code) {
        // The structure is rebuilt only when the expanded code differs, which avoids a new query
        // for equivalent codes.
        int expandedCode = myTypeTree.expand(code);
        if (myTypeCode != expandedCode) {
            buildStructure(expandedCode);
        }
    }

    private void setSelCode() {
        myTypeSelector.setSelectValue(myTypeCode);
    }

    final ITypeTree getTypeTree() {
        return myTypeTree;
    }

    protected final TypeDesc[] getTypeDescs() {
        // Copies of the arrays are returned so callers cannot replace entries; the TypeDesc
        // objects themselves are shared.
        return typeDescs.clone();
    }

    public final TypeDesc[] getLeafDescs() {
        return leafDescs.clone();
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // In multiple-edit mode row 0 collects the edits. The type column can be edited only while
        // no other column is modified, and other columns are locked once the type has been
        // modified.
        if (isMultipleEditEnabled()) {
            if (rowIndex == 0) {
                if (columnIndex == myTypeIndex) {
                    //  typeindex may only be changed if no other column is changed
                    boolean[] modifiedColumns = this.myModified[rowIndex];
                    boolean modified = false;
                    for (int k = 0; k < modifiedColumns.length; k++) {
                        if (k != this.myTypeIndex && modifiedColumns[k]) {
                            //  any other column (not typeindex) is changed
                            modified = true;
                            break;
                        }
                    }
                    if (modified) {
                        // just deny further editing
                        return false;
                    }
                } else if (this.myModified[rowIndex][myTypeIndex]) {
                    // typeindex is changed, just deny further editing
                    return false;
                }
            }
        } else {
            // If the value is a NoValue, setting values shouldn't be allowed:
            if (getValue(rowIndex, columnIndex) instanceof NoValue) {
                return false;
            }
            // Type of a stored row cannot be changed if modifications, insertions or deletions exist
            // (a new row gets its type before its insert is stored):
            if (columnIndex == myTypeIndex && !isNew(rowIndex) && (myMod || myIns > 0 || myDel > 0)) {
                return false;
            }
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * Insertion is refused when any leaf type that shares a bit with the requested type lacks the
     * insert right on its view.
     */
    public boolean canInsert(final int type) {
        for (TypeDesc typeDesc : getLeafDescs()) {
            if ((typeDesc.type & type) != 0 && !typeDesc.vd.hasInsertRight()) {
                return false;
            }
        }
        return super.canInsert(true);
    }

    @Override
    public boolean canDelete(final int rowIndex) {
        // The row type must be a subset of the model's reduced code; for example, 0b011 against
        // 0b111 passes, while 0b1000 is refused. Every leaf overlapping the row type also needs
        // the delete right, and a null type falls back to the base result.
        boolean result = super.canDelete(rowIndex);
        Integer typeObj = ViewModels.getValueAt(this, rowIndex, myTypeIndex, Integer.class);
        if (typeObj == null) {
            return result;
        }
        int mstType = typeObj;
        int modelType = getTypeCode();
        if ((mstType & modelType) == mstType) {
            for (TypeDesc leafDesc : getLeafDescs()) {
                if ((leafDesc.type & mstType) != 0 && !leafDesc.vd.hasDeleteRight()) {
                    return false;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        Object value = getValue(rowIndex, columnIndex);
        // Hidden cells are reported as null, so tables and masks show them as empty.
        return value instanceof NoValue ? null : value;
    }

    @Override
    public void setValueAt(final Object newValue, final int row, final int column) {
        final Object oldValue = super.getValueAt(row, column);
        // Equal values return early, which also keeps a type cell that is set to its own value
        // from starting a structural update.
        if (Objects.equals(oldValue, newValue)) {
            // Nothing changed -> there is no point in useless triggering things. Just leave.
            return;
        }
        // A type change counts only when the aligned codes differ, so null and 0 both act as 1.
        if (column == myTypeIndex && !isMultipleEditEnabled() && isTypeChangedFor((Integer) newValue, row)) {
            if (SwingUtilities.isEventDispatchThread()) {
                // On the event thread the user is asked to confirm, but only when the change would
                // drop sub-types that have views; declining leaves the value unchanged.
                TypeDesc[] delTds = myTypeTree.getDelete(alignTypeCode((Integer) super.getValueAt(row, myTypeIndex)), (Integer) newValue);
                if (delTds.length > 0) {
                    ViewPanel viewPanel = getViewPanel();
                    if (viewPanel != null) {
                        int answer = JOptionPane.showConfirmDialog(viewPanel.getComponent(), "Wollen Sie den Typ wirklich reduzieren?",
                                "Typ-Reduzierung", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (answer != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                }
            }
            // The type change needs a StructuredPanel, because the sub-record changes may have to
            // run inside its commit.
            Object parent = getViewPanel();
            if (!(parent instanceof StructuredPanel)) {
                throw new IllegalStateException("Unexpected view panel type encountered!");
            }
            setValue(newValue, row, myTypeIndex);
            // A new row's type is an ordinary value: its insert at the next store writes the sub-type rows.
            if (SwingUtilities.isEventDispatchThread() && !isNew(row)) {
                ((StructuredPanel) parent).doCommitWithUpdater(new UpdaterAdapter() {
                    @Override
                    public void updateBeforeStore(final ViewModel model) {
                        StructModel.this.updateType((Integer) oldValue, (Integer) newValue, row);
                    }
                });
            } else {
                this.updateType((Integer) oldValue, (Integer) newValue, row);
            }
        } else {
            super.setValueAt(newValue, row, column);
        }
    }

    private boolean isTypeChangedFor(final Integer newType, final int row) {
        Integer oldType = ((Integer) super.getValueAt(row, myTypeIndex));
        return alignTypeCode(oldType) != alignTypeCode(newType);
    }

    /**
     * Maps null and 0 to 1 and keeps any other code: null→1, 0→1, 6→6.
     */
    private static int alignTypeCode(final Integer typeCode) {
        return typeCode != null && typeCode != 0 ? typeCode : 1;
    }

    /**
     * For stored rows, each newly required sub-type with a StoreModel gets a one-row insert keyed
     * by column 0, and is stored and confirmed at once. Dropped sub-types are then deleted in
     * reverse tree order by passing this row with action 3. Afterwards the cells are remapped and
     * the mask pane is refilled.
     */
    private void updateType(final Integer oldTypeValue, final Integer newTypeValue, final int row) {
        if (myRowMap[row] < myInsertBase) {
            // the row is not a newly inserted row, we must consider
            // it typeindex changes. some sub-types may disappear, some may show up.
            // sub records of new sub-types are inserted, those of disappearing sub-types are deleted.
            int oldTypeCode = alignTypeCode(oldTypeValue);
            int newTypeCode = alignTypeCode(newTypeValue);
            Object key = getValue(row, 0);

            for (TypeDesc typeDesc : myTypeTree.getInsert(oldTypeCode, newTypeCode)) {
                StoreModel storeModel = (StoreModel) typeDesc.model;
                if (storeModel != null) {
                    storeModel.open(1);
                    int rowIndex = storeModel.insertRow();
                    storeModel.setValueAt(key, rowIndex, 0);
                    try {
                        storeModel.store(true, false, false);
                        storeModel.confirm();
                    } catch (Exception exc) {
                        throw new IllegalStateException("can't store inserted data to " + storeModel.getViewDesc().getViewName(), exc);
                    }
                }
            }
            TypeDesc[] delTds = myTypeTree.getDelete(oldTypeCode, newTypeCode);
            for (int i = delTds.length - 1; i >= 0; i--) {
                StoreModel storeModel = (StoreModel) delTds[i].model;
                if (storeModel != null) {
                    storeModel.open(delTds[i].columnBase, 1);
                    // myIndex now refers to the one-element buffer holding only this row, until
                    // the next prepareTransfer replaces it.
                    myIndex = myIndexBuf;
                    this.myIndex[0] = myRowMap[row];
                    storeModel.insertRaw(key, this.myValue[myRowMap[row]], this.myModified[myRowMap[row]],
                            3);
                    storeModel.close();
                    try {
                        storeModel.store(false, false, true);
                        storeModel.confirm();
                    } catch (Exception exc) {
                        throw new IllegalStateException(
                                "can't store inserted data to " + storeModel.getViewDesc().getViewName(), exc);
                    }
                }
            }
        }
        mapToBase(row);
        Object parent = getViewPanel();
        if (parent instanceof ViewPanel) {
            ((ViewPanel) parent).fillMaskPane(IMaskPane.FillReason.TBD);
        }
    }

    @Override
    public void insertModel(final ViewModel model) {
        // Method has nothing to do.
    }

    @Override
    public void refresh(final String whereTerm) throws IOException {
        super.refresh(whereTerm);
        // The where term is kept so rewind can repeat the same query; the cursor restarts at the
        // first row.
        lastWhereTerm = whereTerm;
        current = 0;
    }

    @Override
    public void clear() {
        super.clear();
        // After clearing, the rows are remapped so hidden cells are marked again.
        mapToBase();
    }

    @Override
    protected void refreshHook(final int... refreshedRows) {
        mapToBase();
    }

    @Override
    public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
        // The Dbi is told which rows (the first myIndexSize entries of myIndex) were written,
        // before the base confirm and then each sub-model's confirm.
        getDbi().setUpdated(myIndexSize, myIndex);
        super.confirm(onConfirmBeforeFireConsumer);
        Arrays.stream(typeDescs)
                .filter(Objects::nonNull)
                .map(TypeDesc::getModel)
                .filter(Objects::nonNull)
                .forEach(IDataModel::confirm);
    }

    @Override
    public void save(final boolean commit) throws Exception {
        // Storing, confirming and committing follow in this order; the commit happens only when
        // requested.
        store();
        confirm();
        if (commit) {
            commit();
        }
    }

    @Override
    public void store(final boolean ins, final boolean upd, final boolean del) throws Exception {
        try {
            // The rows are first copied into the sub-models. Deletes then run from the last
            // description to the root, and inserts and updates run from the root outward.
            transfer(ins, upd, del);
            int length = typeDescs.length;
            if (del) {
                for (int i = length - 1; i >= 0; i--) {
                    if (typeDescs[i].model != null) {
                        typeDescs[i].model.store(false, false, true);
                    }
                }
            }
            for (int i = 0; i < length; i++) {
                if (typeDescs[i].model != null) {
                    typeDescs[i].model.store(ins, upd, false);
                }
            }
        } catch (Exception failure) {
            // For a DbiException the failing key is mapped back to a view row, which is reinserted
            // so the error points at it. Every sub Dbi is reset before the exception is rethrown.
            if (failure instanceof DbiException) {
                DbiException dbiException = (DbiException) failure;
                int dbiRow = getDbiRowByKey(dbiException.getKey());
                dbiRow = this.reInsertRow(dbiRow);
                dbiException.setRowIndex(dbiRow);
            }
            for (TypeDesc element : typeDescs) {
                if (element.model != null) {
                    element.model.getDbi().reset();
                }
            }
            throw failure;
        }
    }

    private void transfer(final boolean ins, final boolean upd, final boolean del) {
        // A first pass with capacity 10 only counts the rows beyond that capacity. At 10 or more
        // rows it reruns with the exact count, so 25 rows give 25 on the first pass and are all
        // captured on the second.
        int indexPos = prepareTransfer(ins, del, 10); // NOSONAR: magic number
        if (indexPos >= 10) { // NOSONAR: magic number
            indexPos = prepareTransfer(ins, del, indexPos);
        }

        // Each StoreModel is opened at its column base with room for all chosen rows, filled with
        // updates and deletes before inserts, and then closed.
        for (TypeDesc element : typeDescs) {
            if (element.model != null) {
                StoreModel storeModel = (StoreModel) element.model;
                storeModel.open(element.columnBase, indexPos);
            }
        }
        if (upd || del) {
            transfer(false, indexPos);
        }
        if (ins) {
            transfer(true, indexPos);
        }
        for (TypeDesc element : typeDescs) {
            if (element.model != null) {
                StoreModel storeModel = (StoreModel) element.model;
                storeModel.close();
            }
        }
    }

    private void transfer(final boolean insert,
            final int indexPos) {
        for (int i = 0; i < indexPos; i++) {
            // Action 1 marks inserts, so each call handles either inserts only or all other
            // actions. A row goes to every description whose type shares a bit with the row's
            // expanded type; the root receives a null key, and the others receive the value of
            // column 0.
            if (insert == (myModTyp[i] == 1)) {
                int row = myIndex[i];
                int typ = alignTypeCode((Integer) myValue[row][myTypeIndex]);
                typ = myTypeTree.expand(typ);
                for (int k = 0; k < typeDescs.length; k++) {
                    if (typeDescs[k].model != null &&
                            (typ & typeDescs[k].type) != 0) {
                        StoreModel storeModel = (StoreModel) typeDescs[k].model;
                        storeModel.insertRaw(
                                k == 0 ? null : myValue[row][0],
                                myValue[row],
                                myModified[row],
                                myModTyp[i]);
                    }
                }
            }
        }
    }

    /**
     * Scans all rows up to myInsertIndex. Deleted stored rows get 3 when del is set, stored rows
     * with any modified cell get 2 once each, and new undeleted rows get 2 when ins is set. Past
     * maxRows entries are only counted, and deleted new rows are never listed.
     */
    private int prepareTransfer(final boolean ins, final boolean del, final int maxRows) {
        int[] index = new int[maxRows];
        int[] modTyp = new int[maxRows];
        // The action code for new rows is 1, not 2; this corrects the value stated above.
        int indexPos = 0;
        loop:
        for (int i = 0; i < myInsertIndex; i++) {
            if (myDeleted[i]) {
                if (del && i < myInsertBase) {
                    if (indexPos >= maxRows) {
                        indexPos++;
                    } else {
                        index[indexPos] = i;
                        modTyp[indexPos++] = 3;
                    }
                }
            } else if (i < myInsertBase) {
                for (int k = 0; k < myColumnCount; k++) {
                    if (myModified[i][k]) {
                        if (indexPos >= maxRows) {
                            indexPos++;
                            continue loop;
                        }

                        index[indexPos] = i;
                        modTyp[indexPos++] = 2;
                        break;
                    }
                }
            } else if (ins && ! myDeleted[i]) {
                if (indexPos >= maxRows) {
                    indexPos++;
                } else {
                    index[indexPos] = i;
                    modTyp[indexPos++] = 1;
                }
            }
        }
        myIndexSize = indexPos;
        myIndex = index;
        myModTyp = modTyp;
        return indexPos;
    }

    private void makeColumns() {
        // First pass: the root contributes all its columns and each sub-model one fewer, because
        // its column 0 is the shared key. For example, a root with 4 columns and a sub-model with
        // 3 give bases 0 and 4 and a total of 6.
        int columnCount = 0;
        for (int i = 0; i < typeDescs.length; i++) {
            if (typeDescs[i].model != null) {
                typeDescs[i].columnBase = columnCount;
                if (i == 0) {
                    columnCount += typeDescs[i].model.getColumnCount();
                } else {
                    columnCount += typeDescs[i].model.getColumnCount() - 1;
                }
            }
        }
        String viewName = getViewDesc().getViewName();

        myColumnDesc = new AbstractColumnDesc[columnCount];
        myColumnCount = columnCount;
        columnCount = 0;
        // Second pass: clones each source column description, renamed to this view and renumbered
        // to its merged position.
        for (int i = 0; i < typeDescs.length; i++) {
            if (typeDescs[i].model != null) {
                int columns = typeDescs[i].model.getColumnCount();
                int start = i == 0 ? 0 : 1;
                for (int column = start; column < columns; column++) {
                    AbstractColumnDesc columnDesc = typeDescs[i].model.getColumnDesc(
                            column)
                            .makeClone();
                    columnDesc.viewName = viewName;
                    columnDesc.columnIndex = columnCount;
                    myColumnDesc[columnCount++] = columnDesc;
                }
            }
        }
        setColumnDesc(getViewContext(), myColumnDesc);
    }

    /** Sets the column description of this view model.
     * @param ctx the view context.
     * @param columnDescs the Column description of this view model.  */
    @Override
    public void setColumnDesc(final ViewContext ctx, final AbstractColumnDesc[] columnDescs) {
        // We need this special case that ensures that references in the ColumnDescs are not established twice!
        if (columnDescs.length == 1) {
            myColumnDesc = columnDescs;
            columnDescs[0].setViewModel(this);
            return;
        }
        super.setColumnDesc(ctx, columnDescs);
    }

    private void makeSelectors() {
        // Collects every sub-model's selectors into one array and retags each with this view's
        // name.
        int selectorCount = 0;
        for (TypeDesc element : typeDescs) {
            if (element.model != null) {
                selectorCount += element.model.getAllSelectorDescs().length;
            }
        }
        mySelectorDesc = new SelectorDesc[selectorCount];
        String viewName = getViewDesc().getViewName();
        selectorCount = 0;
        for (TypeDesc element : typeDescs) {
            if (element.model != null) {

                SelectorDesc[] myTypeSelectors = element.model.getAllSelectorDescs();
                if (myTypeSelectors != null) {
                    for (SelectorDesc selectorDesc : myTypeSelectors) {
                        selectorDesc.viewName = viewName;
                        mySelectorDesc[selectorCount++] = selectorDesc;
                    }
                }
            }
        }
    }

    // Override for special needs:
    @Override
    protected void allocateDataSpace() {
        // Nothing to allocate for a single-column model without data:
        if (myDataSpace == 0 && myColumnCount == 1) {
            return;
        }
        // Increase storage space to avoid lots of allocations:
        myDataSpace += (int) (myDataSpace * 0.1 + 1);
        myModified = new boolean[myDataSpace][myColumnCount];
        myDeleted = new boolean[myDataSpace];
        myInvalid = new boolean[myDataSpace];
        myValue = new Object[myDataSpace][myColumnCount];
    }

    ////////////////////////////////////////////////////////////////
    // Implementation of SequentialViewModel
    ////////////////////////////////////////////////////////////////
    /** Get a value of the current row.
     *
     * @param columnIndex the index of the column
     *
     * @return the value */
    @Override
    public Object getValueAt(final int columnIndex) {
        // Reads the row under the cursor, with hidden cells returned as null.
        return getValueAt(current, columnIndex);
    }

    /**
     * @return true if there are more rows.
     */
    @Override
    public boolean hasMore() {
        return current < getRowCount();
    }

    /** Sets the current row to the next.
     *
     * @return true, if it has more rows after having set to the next. */
    @Override
    public boolean next(final boolean fire) {
        // The fire flag is not used; the method advances and reports whether the cursor is still
        // within the rows.
        current++;
        return hasMore();
    }

    /**
     * @return the current row.
     */
    @Override
    public int getCurrentRow() {
        return current;
    }

    /** Rewinds to the beginning.
     *
     * @throws IOException if it can't be rewound. */
    @Override
    public void rewind() throws IOException {
        // Rewinding reruns the last refresh, which reloads the data and resets the cursor to 0.
        refresh(lastWhereTerm);
    }

    @Override
    public void close() {
        // Only a sequential Dbi holds a cursor that needs closing here.
        if (getDbi() instanceof SimpleSequentialDbi) {
            ((SimpleSequentialDbi) getDbi()).closeQuietly();
        }
    }

    /**
     * Marks cells of sub-types that a row lacks. All instances are equal, compare as 0, print as
     * empty and share one hash code.
     */
    public static final class NoValue implements Comparable<NoValue> {
        @Override
        public int compareTo(final NoValue noValue) {
            return 0;
        }

        @Override
        public String toString() {
            return "";
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof NoValue;
        }

        @Override
        public int hashCode() {
            return HashCode.fromInt(0).asInt();
        }
    }

    @Override
    public void parseParams(String params) {
        // The raw string is only stored here; configure parses it later.
        this.myParams = params;
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        // These values are only stored; configure passes them to the type tree and to the base
        // model.
        this.myMasterModel = masterModel;
        this.myMasterRow = masterRow;
        this.linkDesc = linkDesc;
    }

    /** Sets the master model.
     * @param masterModel the master model.
     * @param linkDesc the link specification. */
    @Override
    public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
        this.myMasterModel = masterModel;
        this.linkDesc = linkDesc;
    }

    @Deprecated(forRemoval = true)
    protected StructModel() {
        super();
    }
}
