package xcnf.panePackage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModels;
import xcnf.xselectPackage.SelectPanelAdapter;

/**
 * Link pane that shows a select panel for the view named in the selected master row.<br>
 * usage in the control file: &lt;xcnf:FORM ID="LinkSelectPane"&gt;
 * <pre>
 * PARAMS, e.g.:
 * myViewName  myBdoNr  myBdoUsr  myColumns  myLinkName [max] [: SQL-Expression]
 * </pre>
 * <ul>
 * <li>myViewName: the name of the column in the master containing the name of the view to open</li>
 * <li>myBdoNr: the name of the column in the master containing the reference value (BDO_NR) for the view_name</li>
 * <li>myBdoUsr: the name of the column in the master that restricts to a specific user</li>
 * <li>myColumns: the name of the column in the master that stores the column configuration of the table</li>
 * <li>myLinkName: the name of the Link</li>
 * <li>[max]: optional maximum value</li>
 * <li>[: SQL-Expression]: optional filter expression</li>
 * </ul>
 */
public class LinkSelectPane extends LinkPane {

    private static final long serialVersionUID = 1L;

    private String myViewName;
    private boolean myEditable;
    private String myViewNameColumn;
    private String myBdoNrColumn;
    private String myBdoUsrColumn;
    private String myColumnsColumn;
    /**
     * One placeholder panel, reused by every clear().
     */
    private final JPanel myEmptyPanel = new JPanel();

    /**
     * The column configuration the current panel was built with, compared on each single-row fill.
     */
    private String myColumns;

    /**
     * The first five tokens are required, and a missing one makes nextToken throw
     * NoSuchElementException. Any further token that is not ":" must parse as an int, or
     * Integer.parseInt throws NumberFormatException. For example, "VN NR USR COLS lnk 5 : X = 1"
     * sets myMax to 5 and hands the rest to parseFilter. "VN NR USR COLS lnk : X = 1" keeps the
     * inherited max.
     */
    @Override
    public void parseParams(final String params, final IDataModel dataModel) {
        myParams = params;
        StringTokenizer tokenizer = new StringTokenizer(params);
        myViewNameColumn = tokenizer.nextToken();
        myBdoNrColumn = tokenizer.nextToken();
        myBdoUsrColumn = tokenizer.nextToken();
        myColumnsColumn = tokenizer.nextToken();

        // old style: linkname max; new style: linkname [max] : filter
        // always defines at least: linkname
        myLinkName = tokenizer.nextToken();
        if (tokenizer.hasMoreTokens()) {
            String max = tokenizer.nextToken();
            if (":".equals(max)) {
                parseFilter(dataModel, tokenizer);
            } else {
                myMax = Integer.parseInt(max);
                if (tokenizer.hasMoreTokens()) {
                    String colon = tokenizer.nextToken();
                    if (":".equals(colon)) {
                        parseFilter(dataModel, tokenizer);
                    }
                    // else silently ignored
                }
            }
        }
    }

    @Override
    protected void modifyViewPanel() {
        SelectPanelAdapter spa = (SelectPanelAdapter) myViewPanel;
        spa.setEdt(myEditable);
        spa.setCmdPanel(null);
    }

    @Override
    protected void setColumns() {
        SelectPanelAdapter spa = (SelectPanelAdapter) myViewPanel;
        if (myColumns != null) {
            spa.setColumns(myColumns);
        }
    }

    /**
     * Only a single selected row yields a real key; zero or several rows give EMPTY_KEY.
     */
    @Override
    protected void getMasterKey(final int... selected) {
        ensureKeyIndexExists();
        this.masterKey = selected.length == 1 ? newMasterKey(selected) : EMPTY_KEY;
    }

    /**
     * Restoring the cursor and notifying the command panel sit in finally, so both happen even if
     * filling throws.
     */
    @Override
    public void fill(final int[] rows, final IMaskPane.FillReason fillReason) {
        try {
            Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
            switch (rows.length) {
                case 0:
                    clear();
                    getMasterKey(rows);
                    checkMustTransferM(rows);
                    break;
                case 1:
                    fillSingleRow(rows[0], fillReason);
                    break;
                // A multi-row selection shows the empty panel, just like an empty one.
                default:
                    clear();
                    getMasterKey(rows);
                    checkMustTransferM(rows);
                    break;
            }
        } finally {
            Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
            notifyCmdPanel(rows);
        }
    }

    private void fillSingleRow(final int row, final IMaskPane.FillReason fillReason) {
        final String viewName = ViewModels.getValueAt(getMasterModel(), row, myViewNameColumn, String.class);
        if (viewName == null) {
            // Recursing with CLEAR takes the zero-row branch, which clears the pane and resets the
            // key.
            fill(CLEAR, IMaskPane.FillReason.CLEAR_PANE);
            return;
        }
        // column config from master
        final String columns = loadColumnsConfiguration(row);
        // changed columns only cause a rebuild while the master is unmodified
        final boolean mod = getMasterModel().isModified();
        // edit permission for backups
        Integer usrNr = ViewModels.getValueAtQuietly(getMasterModel(), row, myBdoUsrColumn, Integer.class);
        // Rows without a user are editable. Rows with a user are editable only for the current
        // user of the master's view context.
        boolean editable = usrNr == null;
        if (usrNr != null && usrNr == ViewContexts.getUserIdFor(getMasterModel().getViewContext())) {
            editable = true;
        }
        // rebuild if layout changes
        if (!Objects.equals(viewName, myViewName) || (!Objects.equals(columns, myColumns) && !mod) || editable != myEditable) {
            // master-changes? -> build it
            myViewName = viewName;
            myEditable = editable;
            linkDesc.viewModifier = "modelParams :" + myViewName + " cmdPanelParams reduced";
            // The old panel is dropped before reBuild. Line 159 then requires the rebuilt one to
            // be a SelectPanelAdapter.
            myViewPanel = null;

            myColumns = loadColumnsConfiguration(row);
            reBuild(row);
        }
        // fill the main table, and if the viewpanel has changed make it visible
        if (fillReason == IMaskPane.FillReason.SELECTION_CHANGED || !compareKeys(row)) {
            getMasterKey(row);
            myViewModel.setMasterRows();
            final Long bdoNr = ViewModels.getValueAt(getMasterModel(), row, myBdoNrColumn, Long.class);
            // A row without a reference value clears the pane instead of starting the panel.
            if (bdoNr == null) {
                fill(CLEAR, IMaskPane.FillReason.CLEAR_PANE);
                return;
            }
            if (!(myViewPanel instanceof SelectPanelAdapter)) {
                throw new IllegalStateException();
            }
            ((SelectPanelAdapter) myViewPanel).setNewContext(bdoNr);
            myViewPanel.start();
        }
        checkMustTransfer(row);
    }

    protected String loadColumnsConfiguration(int row) {
        return ViewModels.getValueAtQuietly(getMasterModel(), row, myColumnsColumn, String.class);
    }

    /**
     * Resetting myViewName makes the next single-row fill rebuild the panel whatever the row
     * holds.
     */
    @Override
    public void clear() {
        removeAll();
        add(myEmptyPanel, BorderLayout.CENTER);
        myViewName = null;
    }

    /**
     * These empty overrides replace the inherited commit and layout saving, so this pane commits
     * and saves nothing itself.
     */
    @Override
    public void commit() {
    }

    @Override
    public void afterCommit() {
    }

    @Override
    public void doCommit() {
    }

    @Override
    public void doSaveLayout() {
    }

    /**
     * An empty selection always sets mustTransfer; otherwise the inherited rule decides.
     */
    @Override
    protected void checkMustTransferM(final int[] rows) {
        if (rows.length == 0) {
            mustTransfer = true;
        } else {
            super.checkMustTransferM(rows);
        }
    }

    /**
     * Row -1 means no row, and it is disabled without consulting the superclass.
     */
    @Override
    public boolean enableStatus(final int row) {
        return row != -1 && super.enableStatus(row);
    }

}
