/*
 * Lets the user pick rows in a source view and copies the mapped columns of the picked row into
 * one destination row of a data model. The parameter string is set first. Then setEditingTable or
 * setEnvironment names the destination. setEditing parses the string once into parallel source and
 * destination column index arrays, using ColumnMapper, and setCurrentSelection preselects the
 * source rows whose keys match the destination's current values. OK, Enter or a double click runs
 * doUpdate, which checks and writes the values; with several rows selected, multipleUpdate writes
 * one combined string per column instead. Optional starter and updater value generators run when
 * editing starts and after a write.
 */
package xcnf.core.view.panel.cmd;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.cnfViewPackage.ColumnMapper;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Loggers;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ExtendedTableModel;

@Internal
public final class LovCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(LovCmdPanel.class);

    private final JButton okButton = new XJButton(Labels.okLabel());

    /**
     * Row of the destination row in the base model. It stays -1 until setEditingTable sees a
     * ViewModel, and it is the row that writes through getBaseModel use.
     */
    private int myDstBaseRow = -1;

    /**
     * Set by the $x token. It lets doUpdate go ahead even when the source model has unsaved
     * modifications.
     */
    private boolean modAllowed;
    private String myParams;
    private String[] myDefaults;
    /**
     * myDstIndex and mySrcIndex are parallel, one entry per mapping, and -1 marks a side with no
     * column. myDefaults is read with the same index.
     */
    private int[] myDstIndex;
    private int[] mySrcIndex;
    /**
     * myKeyMap[i] is the destination column compared with source key column myKeyIndex[i]. Both
     * are built once by makeKeyMap, and -1 means the key is not compared.
     */
    private int[] myKeyMap;
    private int[] myKeyIndex;
    private boolean cancelled;
    /**
     * Derived from setNotNull and read only by init, where true adds a button that clears the
     * selection.
     */
    private boolean nullable;
    private String myUpdaterSpec;
    /**
     * Built lazily in doUpdate from myUpdaterSpec and cached until setUpdater is given a different
     * spec.
     */
    private ValueGenerator myUpdater;
    private ValueGenerator myStarter;

    /**
     * Passed to ColumnMapper.map, so it only matters if setSelectFlag is called before the first
     * setEditing.
     */
    private boolean mySelectFlag;
    private String mySelectParams;

//============================================================================
// set
//============================================================================

    public LovCmdPanel() {
        super(new BorderLayout());
    }

    public final void setOkButtonActionEnabled(boolean state) {
        okButton.getAction().setEnabled(state);
    }

    @Override
    public final void parseParams(Object parameter) {
        myParams = (String)parameter;
    }

    /**
     * Reads tokens until the one that starts the column mapping. A token not starting with '$' is
     * returned, except "[" or "[s", which open a group skipped up to the closing "]". $x sets
     * modAllowed, $m and $n are logged and skipped, $r and $e are skipped, and $a is returned. Any
     * other letter throws IllegalArgumentException. Example: "$x [ p q ] A ..." sets modAllowed,
     * skips the group and returns "A". If tokens run out, nextToken throws NoSuchElementException.
     */
    private String parse(StringTokenizer tk) {
        for(;;) {
            String s = tk.nextToken();
            if(s.charAt(0) != '$') {
                if("[".equals(s) || "[s".equals(s))
                    while(!"]".equals(s))
                        s = tk.nextToken();
                else
                    return s;
            }
            else
                switch(s.charAt(1)) {

                    case 'x':
                        modAllowed = true;
                        break;

                    case 'm':
                    case 'n':
                        logger.warn("Unsed parameter token {}", s.charAt(1));
                        break;

                    case 'r':
                    case 'e':
                        break;

                    case 'a':
                        return s;

                    default:
                        throw new IllegalArgumentException("can't parse " + myParams);
                }
        }
    }

    /**
     * Sets only the destination. Unlike setEditingTable, it neither updates myDstBaseRow nor
     * parses or preselects.
     */
    public final void setEnvironment(JTable table, IDataModel model, int row) {
        editingTable = table;
        dataModel = model;
        rowIndex = row;
    }

    @Override
    public final void setEditingTable(JTable table, IDataModel model, int row, int column) {
        super.setEditingTable(table, model, row, column);
        if(model instanceof ViewModel) {
            // The view row may differ from its base row, and doUpdate writes to the base model, so
            // the base row is captured here.
            myDstBaseRow = ((ViewModel)model).getBaseRow(row);
        }
        // Parsing and preselection come before the starter, so the starter runs with the mapping
        // already known.
        setEditing();
        if(myStarter == null || !(model instanceof ViewModel)) {
            return;
        }
        try {
            // Runs the starter on the destination cell. Its failures are only logged, so editing
            // still opens.
            myStarter.makeValue((ViewModel)model, row, column, null);
        } catch(Exception e) {
            Loggers.logIgnoredThrowable(logger, e);
        }
    }

    public final void setUpdater(String updater) {
        // Only a changed spec drops the cached generator. Setting the same spec again keeps it.
        if(!Objects.equals(updater, myUpdaterSpec)) {
            myUpdaterSpec = updater;
            myUpdater = null;
        }
    }

    public final void setStarter(String uContext) {
        // Once a starter exists, later calls are ignored. If creation fails, the error is reported
        // through Global.err, the starter stays null, and the next call tries again.
        if(myStarter != null) return;
        try {
            myStarter = ViewContexts.newInstanceOf(getViewContext(), uContext, ValueGeneratorFactory.class)
               .newGenerator(getViewContext(), null);
        } catch(ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            Global.err(getViewContext(),
               "can't make starter: " + uContext, exc);
        }
    }

    /**
     * Without a view panel, the picker is cancelled at once. Otherwise the parameters are parsed
     * only while mySrcIndex is null, so a later change to myParams or mySelectFlag has no effect.
     */
    private void setEditing() {
        if(getViewPanel() == null) {
            doCancel();
            return;
        }
        if(mySrcIndex == null) {
            ExtendedTableModel srcModel = getViewPanel().getViewModel();
            ExtendedTableModel dstModel = dataModel;

            StringTokenizer tk = new StringTokenizer(myParams);

            /* Parse */
            String arrow = parse(tk);

            // The token returned by parse, together with the tokens still unread in tk, describes
            // the source-to-destination column mapping.
            ColumnMapper.ColumnMap colMap = ColumnMapper.map(srcModel, dstModel, tk, arrow, mySelectFlag);

            mySrcIndex = colMap.getSrcIndex();
            myDefaults = colMap.getDefaults();
            myDstIndex = colMap.getDstIndex();
            mySelectParams = colMap.getSelectParams();
        }

        setCurrentSelection();
    }

    /**
     * Picks the source rows that match the destination row's current key values. With no key
     * columns in the source, the view is only started.
     */
    private void setCurrentSelection() {
        ViewModel srcModel = getViewPanel().getViewModel();
        int[] keyIndex = srcModel.getKeyIndizes();
        if(keyIndex == null) {
            getViewPanel().start();
            return;
        }
        if(myKeyMap == null) {
            makeKeyMap(keyIndex);
        }
        IDataModel dstModel = dataModel;

        // A single numeric source key with a string destination column can hold a list such as
        // "(3,7)" written by multipleUpdate, so it is matched element by element.
        if(myKeyMap.length == 1
           && srcModel.getColumnDesc(myKeyIndex[0]) instanceof ColumnDescDecimal
           && dstModel.getEditDesc(myKeyMap[0]) instanceof ColumnDescString) {

            setMultipleSelection(srcModel, myKeyIndex[0], dstModel, myKeyMap[0]);
            return;
        }

        int nr = srcModel.getRowCount();
        next_row:
        for(int i = 0; i < nr; ++i) {
            for(int j = 0; j < myKeyIndex.length; ++j) {
                // Keys with no destination column are not compared. If none are mapped, the first
                // source row counts as found.
                if(myKeyMap[j] == -1) {
                    continue;
                }
                if(rowIndex == -1) {
                    logger.warn("myRow should not be -1");
                    continue;
                }
                Object dstValue = dstModel.getValueAt(rowIndex, myKeyMap[j]);

                // A destination value starting with "(" is a list written by multipleUpdate, and
                // it switches to multi-row selection on the first key.
                if(dstValue instanceof String && ((String)dstValue).startsWith("(")) {
                    setMultipleSelection(srcModel, myKeyIndex[0], dstModel, myKeyMap[0]);
                    return;
                }
                Object srcValue = srcModel.getValueAt(i, myKeyIndex[j]);
                if(!Objects.equals(dstValue, srcValue)) {
                    continue next_row;
                }
            }
            /* Found */
            Object srcViewPerhaps = srcModel.getViewPanel();
            if (srcViewPerhaps instanceof ViewPanel) {
                JTable table = ((ViewPanel) srcViewPerhaps).getJTable();
                if(table != null) {
                    // Only the first matching source row is selected, and the loop ends there.
                    JTables.selectModelRowOf(table, i, true);
                }
            }
            return;
        }
        // Reached only when no source row matched.
        getViewPanel().start();
    }

    private void setMultipleSelection(
        ViewModel srcModel,
        int keySrcIndex,
        IDataModel dstModel,
        int keyDstIndex) {

        // Reads the destination value as a String, so the caller must know the destination column
        // holds strings. Each source row is matched by comparing its key's toString with every
        // listed value.
        String x = (String)dstModel.getValueAt(rowIndex, keyDstIndex);
        String[] srcValue = getMasterValues(x);
        Object srcViewPerhaps = srcModel.getViewPanel();
        // The source view panel is cast to ViewPanel unconditionally here, so the instanceof check
        // inside the loop is always true once this line has passed.
        JTable table = ((ViewPanel)srcViewPerhaps).getJTable();
        table.clearSelection();

        int latestRow = -1;
        int nr = srcModel.getRowCount();

        for (int row=0; row<nr; ++row) {
            String srcStr = srcModel.getValueAt(row, keySrcIndex).toString();
            for(String str : srcValue) {
                if(!Objects.equals(str, srcStr)) {
                    continue;
                }
                if(srcViewPerhaps instanceof ViewPanel) {
                    table.addRowSelectionInterval(row, row);
                }
                // The first matching row is the one scrolled into view. If there is no match, the
                // view is started instead.
                if(latestRow == -1) {
                    latestRow = row;
                }
                break;
            }
        }
        if(latestRow != -1) {
            Rectangle cellrect = table.getCellRect(latestRow, 0, true);
            table.scrollRectToVisible(cellrect);
        } else {
            getViewPanel().start();
        }
    }

    /**
     * Turns a list value into its elements. Parentheses and commas become spaces, and the text is
     * split on whitespace with empty pieces dropped. Example: "(3,4, 7)" becomes "3 4  7" and then
     * ["3","4","7"]. A null value gives an empty array.
     */
    private static String[] getMasterValues(String x) {
        if (x == null) {
            return new String[0];
        }
        x = x.replace('(', ' ').replace(')', ' ').replace(',', ' ').trim();
        return Splitter.on(CharMatcher.whitespace())
            .omitEmptyStrings()
            .splitToList(x)
            .toArray(String[]::new);
    }

    /**
     * For each source key column, finds the mapping that uses it and takes that mapping's
     * destination column. If every key is mapped, those pairs are used.
     */
    private void makeKeyMap(int[] keyIndex) {
        myKeyIndex = keyIndex;
        myKeyMap = new int[keyIndex.length];
        Arrays.fill(myKeyMap, -1);

        for(int i = 0; i < keyIndex.length; ++i) {
            for(int j = 0; j < mySrcIndex.length; ++j) {
                if(mySrcIndex[j] == keyIndex[i]) {
                    myKeyMap[i] = myDstIndex[j];
                    break;
                }
            }
        }
        if(!IntStream.of(myKeyMap).anyMatch(v -> v == -1)) return;

        // some key fields were not mapped
        List<Integer> ks = new ArrayList<>();
        List<Integer> ds = new ArrayList<>();
        for(int i = 0; i < myDstIndex.length; ++i) {
            if(myDstIndex[i] == -1 || mySrcIndex[i] == -1) continue;
            ks.add(mySrcIndex[i]);
            ds.add(myDstIndex[i]);
        }
        myKeyIndex = ks.stream().mapToInt(i -> i).toArray();
        myKeyMap = ds.stream().mapToInt(i -> i).toArray();
    }

//============================================================================
// init
//============================================================================

    @Override
    public final void init() {
        JPanel selPanel = new JPanel();

        if(nullable) {
            JButton reset = new XJButton("Auswahl löschen");
            // Clearing the selection before doOK makes doUpdate take its no-selection path, which
            // writes null or the parsed defaults into every mapped column.
            reset.addActionListener(e -> {
                getViewPanel().getJTable().clearSelection();
                doOK();
            });
            selPanel.add(reset);
        }

        final JButton cancel = new XJButton(Labels.cancelLabel());
        cancel.addActionListener(e -> doCancel());
        okButton.addActionListener(e -> doOK());

        // The button order follows the platform convention reported by JDialogs.
        if(JDialogs.isOptionYesLast()) {
            selPanel.add(cancel);
            selPanel.add(okButton);
        } else {
            selPanel.add(okButton);
            selPanel.add(cancel);
        }

        add(new JPanel(), BorderLayout.WEST);
        add(selPanel, BorderLayout.EAST);
    }

    public final void setNotNull(boolean state) {
        // This must be called before init, because init reads nullable only once when it builds
        // the buttons.
        nullable = !state;
    }

//============================================================================
//  update, cancel, enter
//============================================================================

    public final boolean doUpdate(boolean saveCurrent) {
        // Returns true when nothing was written and the picker should stay open; onOk then does
        // not close it. A false result means the write happened, or that the editor check
        // cancelled, which also sets cancelled.
        ViewPanel srcViewPerhaps = getViewPanel();
        if(saveCurrent && srcViewPerhaps.checkForSaveOnClose()) {
            return true;
        }
        ViewModel srcModel = srcViewPerhaps.getViewModel();
        // Unsaved edits in the source view block the pick unless $x was given.
        if(srcModel.isModified() && !modAllowed) {
            return true;
        }
        JTable table = srcViewPerhaps.getJTable();
        if(table.getSelectedRowCount() > 1) {
            return multipleUpdate(JTables.selectedModelRowsOf(table), srcModel);
        }

        boolean noSelection = false;
        int srcRow = JTables.selectedModelRowOf(table);
        // With no selection, source row 0 is used only as a placeholder, because noSelection
        // forces every value to null before the defaults apply.
        if(srcRow == -1) {
            noSelection = true;
            srcRow = 0;
        }
        int nColumn = mySrcIndex.length;
        cancelled = false;
        IDataModel dstModel = dataModel;
        int dstRow = rowIndex;

        if(dstRow != -1 && srcRow != -1) {
            // Listeners stay disabled across all writes so the destination sees one event at the
            // end. Every early return below enables them again.
            if(dstModel instanceof ViewModel) {
                ((ViewModel)dstModel).setListenersDisabled(true);
            }
            Object[] values = new Object[nColumn];
            // First pass: collects every value and checks it against the destination editor, so a
            // rejected value aborts before any column is written.
            for(int i = 0; i < nColumn; ++i) {
                Object value = noSelection || mySrcIndex[i] == -1 ? null
                   : srcModel.getValueAt(srcRow, mySrcIndex[i]);

                // Defaults fill only null values and are parsed by the source column description,
                // or by the destination one for "$null".
                if(value == null && myDefaults[i] != null) {
                    value = (mySrcIndex[i] == -1 ? (AbstractColumnDesc)dstModel.getEditDesc(myDstIndex[i])
                       : srcModel.getColumnDesc(mySrcIndex[i])).loadValue(myDefaults[i]);
                }

                // Values for a non-ViewModel destination, and values for columns missing on either
                // side, are taken as they are without an editor check.
                if(!(dstModel instanceof ViewModel)
                   || mySrcIndex[i] == -1 || myDstIndex[i] == -1) {

                    values[i] = value;
                    continue;
                }
                values[i] = Editors.checkValue(value, dstModel, dstRow, myDstIndex[i],
                    getViewPanel().getComponent());

                switch(Editors.resultType(values[i])) {
                    case ERR_CANCEL:
                        cancelled = true;
                        ((ViewModel)dstModel).setListenersDisabled(false);
                        return false;
                    case ERR_OK:
                        ((ViewModel)dstModel).setListenersDisabled(false);
                        return true;
                    default:
                        break;
                }
            }
            for(int i = 0; i < nColumn; ++i) {
                Object value = values[i];
                if(myDstIndex[i] == -1) {
                    continue;
                }

                if(!(dstModel instanceof ViewModel)) {
                    // For a plain IDataModel, non-null values for string columns are stored as
                    // their toString text.
                    if(value == null
                       || !(dstModel.getEditDesc(myDstIndex[i]) instanceof ColumnDescString)) {

                        dstModel.setValueAt(value, rowIndex, myDstIndex[i]);
                    } else {
                        dstModel.setValueAt(value.toString(), rowIndex, myDstIndex[i]);
                    }
                    continue;
                }
                ViewModel baseModel = ((ViewModel)dstModel).getBaseModel();

                AbstractColumnDesc viewCol = baseModel.getColumnDesc(myDstIndex[i]);

                // A String value for a key-list column is converted with loadInitialValue before
                // it is stored.
                if(viewCol instanceof ColumnDescKeylist && value instanceof String) {
                    value = viewCol.loadInitialValue(value);
                }
                baseModel.setValueAt(value, myDstBaseRow, myDstIndex[i]);
            }
            if(dstModel instanceof ViewModel) {
                ViewModel m = ((ViewModel)dstModel);
                // The destination table's selection is saved before the event fires and restored
                // after it, so the fired event does not lose which rows were selected.
                boolean restoreSelection = false;

                ViewPanel p = m.getViewPanel();
                if(p != null) {
                    if(p.getJTable().getSelectedRowCount() > 0) {
                        restoreSelection = true;
                    }
                    if(restoreSelection) {
                        p.saveSelection();
                    }
                }
                // An event fires only when re-enabling listeners returns true.
                if(m.setListenersDisabled(false)) {
                    m.fireEvent();
                }
                p = m.getViewPanel();

                if(p != null) {
                    if(restoreSelection) {
                        p.restoreSelection();
                    }
                    p.refreshLov(myDstIndex, true);
                }
                if(myUpdaterSpec != null)
                    try {
                        if(myUpdater == null) {
                            ValueGeneratorFactory vgf = ViewContexts.newInstanceOf(
                                getViewContext(),
                                myUpdaterSpec,
                                ValueGeneratorFactory.class);

                            myUpdater = vgf.newGenerator(getViewContext(), null);
                        }

                        if(myUpdater != null) {
                            // The updater runs on the base row, with the first mapped destination
                            // column. Its failures are logged and ignored, so the write still
                            // counts as done.
                            myUpdater.makeValue(
                               ((ViewModel)dstModel).getBaseModel(),
                               myDstBaseRow, myDstIndex[0], null);
                        }
                    } catch(Exception e) {
                        Loggers.logIgnoredThrowable(logger, e);
                    }
            }
        }
        return false;
    }

    /**
     * Writes one string per mapped destination column built from all selected source rows, without
     * the editor checks. Numeric source columns give "(4,9)", the form that getMasterValues reads
     * back. Other columns are joined with " or ", values containing a space are wrapped in single
     * quotes, and null becomes "<null>". Example: "A" and "B C" give "A or 'B C'". It always
     * returns false, so the picker closes.
     */
    private boolean multipleUpdate(int[] rows, ViewModel srcModel) {
        int nColumn = mySrcIndex.length;
        cancelled = false;
        IDataModel dstModel = dataModel;
        int dstRow = rowIndex;

        if(dstRow != -1) {
            if(dstModel instanceof ViewModel) {
                ViewModel m = (ViewModel)dstModel;
                m.setListenersDisabled(true);
                if(m.getViewPanel() != null) {
                    m.getViewPanel().saveSelection();
                }
            }
            final StringBuilder sb = new StringBuilder();

            for(int i = 0; i < nColumn; ++i) {
                sb.setLength(0);
                if(myDstIndex[i] == -1) {
                    continue;
                }

                // A destination column with no source column receives an empty string.
                if(mySrcIndex[i] != -1) {
                    boolean isNumeric = srcModel.getColumnDesc(mySrcIndex[i])
                       instanceof ColumnDescDecimal;

                    for(int row : rows) {
                        if(isNumeric) {
                            sb.append(sb.length() == 0 ? '(' : ',');
                        } else if(sb.length() > 0) {
                            sb.append(" or ");
                        }
                        String x = Objects.toString(
                           srcModel.getValueAt(row, mySrcIndex[i]), "<null>");

                        boolean useQuote = x.indexOf(' ') != -1;
                        if(useQuote) {
                            sb.append('\'').append(x).append('\'');
                        } else {
                            sb.append(x);
                        }
                    }
                    if(isNumeric) {
                        sb.append(')');
                    }
                }
                if(!(dstModel instanceof ViewModel)) {
                    dstModel.setValueAt(sb.toString(), rowIndex, myDstIndex[i]);
                } else {
                    ((ViewModel)dstModel).getBaseModel()
                       .setValueAt(sb.toString(), myDstBaseRow, myDstIndex[i]);
                }
            }
        }
        if(dstModel instanceof ViewModel) {
            ViewModel m = (ViewModel)dstModel;
            // Listeners are enabled again and the selection is restored even when dstRow is -1,
            // without firing an event.
            m.setListenersDisabled(false);
            if(m.getViewPanel() != null) {
                m.getViewPanel().restoreSelection();
            }
        }
        return false;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean doCancel() {
        // onCancel runs only when any active cell edit stops successfully.
        return EditorControl.stopEditing() && onCancel();
    }

    private boolean onCancel() {
        // For an editable view, answering CANCEL to the save prompt keeps the picker open and
        // leaves cancelled unchanged.
        if(getViewPanel().getViewDesc().isEditable()) {
            Viewlet.SaveType res = getViewPanel().checkForSave(true);
            if(res == Viewlet.SaveType.CANCEL) {
                return false;
            }
        }
        cancelled = true;
        Functions.closeParent(this.getParent());
        return true;
    }

    public final boolean doOK() {
        return EditorControl.stopEditing() && onOk();
    }

    private boolean onOk() {
        // Whether the selection was empty is captured before the save prompt. If saving clears a
        // selection that existed, the view is restarted and the picker stays open.
        boolean noSelection = getViewPanel().getJTable().getSelectionModel().isSelectionEmpty();
        if(getViewPanel().getViewDesc().isEditable()) {
            Viewlet.SaveType res = getViewPanel().checkForSave(true);
            if(!noSelection) {
                if(getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
                    getViewPanel().start();
                    return false;
                }
            }
            if(res == Viewlet.SaveType.CANCEL) {
                return false;
            }
        }
        if(doUpdate(false)) {
            return false;
        }
        Functions.closeParent(this.getParent());
        return true;
    }

    @Override
    public final void doubleClick() {
        doOK();
    }

    @Override
    public final boolean reactsOnEnter() {
        return true;
    }

    @Override
    public final void processEnter() {
        doOK();
    }

//============================================================================
//  Getter
//============================================================================

    public final int[] getDstIndex(IDataModel model) {
        // Parses lazily with the given model if the mapping is not built yet, and returns a copy
        // so callers cannot change the internal mapping.
        if(myDstIndex == null) {
            dataModel = model;
            setEditing();
        }
        return myDstIndex.clone();
    }

    public final void setSelectFlag() {
        mySelectFlag = true;
    }

    public final String getSelectParams() {
        return mySelectParams;
    }
}
