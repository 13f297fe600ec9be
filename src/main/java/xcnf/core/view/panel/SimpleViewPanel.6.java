package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.UserErrorException;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.ValidatorException;
import xcnf.exportPackage.ExportDialog;
import xcnf.importPackage.DiffPanel;

/**
 * A View with one ViewTable and zero or more links to other Views.
 */
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener,
        ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    /**
     * Updater doing nothing, used with {@link #doCommit(Updater)}.
     */
    static final Updater NOP_UPDATER;

    /**
     * Thrown if a commit is canceled or fails.
     */
    public static final class CommitCanceledException extends RuntimeException {
        /**
         * Unchecked, so callers of doCommit are not forced to catch it. Every failed or canceled
         * commit ends in this type.
         */
        private static final long serialVersionUID = 1L;

        private CommitCanceledException(String message) {
            super(message);
        }

        private CommitCanceledException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Is set true if there was a problem, that aborted the edits.
     */
    private boolean abortedChange;
    /**
     * Parent if this View is within a JInternalFrame, e.g. a Window.
     */
    private JInternalFrame parentFrame;
    /**
     * Parent if this View is within a JDialog.
     */
    private JDialog parentDialog;
    /**
     * Data model for the dataTable.
     */
    private ViewModel myViewModel;
    /**
     * The dataTable.
     */
    private ViewTable cnfDataTable;
    /**
     * The ColumnModel.
     */
    protected GridColumnModel myColumnModel;
    /**
     * The LinkDescriptions.
     */
    protected LinkDesc[] myLinkDesc;
    /**
     * Avoid additional searches in myLinkDesc.
     */
    private boolean cascadeCopy, cascadeDelete;
    /**
     * The ViewDesc from the database.
     */
    private ViewDesc myViewDesc;
    /**
     * The CnfView for select. Keep it current for reference.
     */
    private CnfView myCnfViewSelect;
    /**
     * Buttons for the menu actions by action type.
     */
    protected final Map<StdFunc.ActionType, JButton> menuButtons = new EnumMap<>(StdFunc.ActionType.class);
    /**
     * DeepCopyDelete for cascadeCopy and cascadeDelete. Is set in
     * {@link #doInsertCopyNew(int)} and {@link #doDeleteNewCascadeVariant(boolean)} and
     * used in {@link #doOnCommit(Updater)}.
     */
    private DeepCopyDelete deepCopyDelete;
    /**
     * Further panels stored together with this panel on commit.
     */
    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();
    /**
     * Optional creator used for inserts.
     */
    private Creator creator;
    /**
     * Is set within {@link #doValidateBeforeCommit()} and {@link #doOnCommit(Updater)}
     * while the save routines are called directly.
     */
    protected boolean ignoreCheckForSaveDetail;
    /**
     * Lazily created copy parameters.
     */
    protected final Supplier<CopyParams> copyParamsSupplier = Suppliers.memoize(() -> new CopyParams(this, myViewDesc,
            myViewModel));

    protected CnfView getCnfViewSelect() {
        return myCnfViewSelect;
    }

    protected void doExport() {
        try {
            // The dialog is built in a background worker. If that fails, the error is reported and
            // nothing is shown.
            ExportDialog dialog = SwingWorkers.doInBackground(aVoid -> new ExportDialog(this, myViewModel,
                    getViewContext()));
            Utilities.centerDialogToReference(dialog, getComponent());
            dialog.setVisible(true);
            dialog.dispose();
        } catch (ExecutionException e) {
            Global.err(getViewContext(), e);
        }
    }

    private void doExcel(boolean ctrl, String title) throws IOException, UserErrorException, SQLException {
        XCNFSettings settings = XCNFSettings.getInstance();
        // Ctrl or the xls setting opens the export dialog. Otherwise the export runs directly with
        // the default export profile.
        if (ctrl || settings.isXlsExp()) {
            ExportDialog.excel(this, title);
        } else {
            // Is the standard profile defined?
            ViewContext ctx = getViewContext();
            // Throws NumberFormatException if the stored layout profile is not numeric.
            int layoutProfile = Integer.parseInt(ViewContexts.getLayoutProfileFor(ctx));
            // fall back to layout 0 if no export profile is stored for the user's layout profile
            int layoutProfileExc = SqlExecutor.selectSingleValue(
                    ctx.getDataSource(),
                    "select count(*) from xcnf_parameter where profile_nr=? and view_name=? and context='exp' and name=?",
                    Integer.class, layoutProfile, getViewName(), settings.getDefaultExportProfil());
            // E.g. layout profile 3 with a count of 0 is exported with profile 0. Any count above
            // 0 keeps 3.
            if (layoutProfileExc == 0) {
                layoutProfile = 0;
            }
            ExportDialog.directExcel(ctx, this, settings.getDefaultExportProfil(), layoutProfile);
        }
    }

    /*===================================================================*
     * CLASS ViewPanel: IMPORT
     *===================================================================*/
    @Override
    public Importer doImport(boolean keyImp) {
        // Ctrl+Import needs its own window, because the window content is replaced by a DiffPanel
        // that compares an import with this view.
        if (keyImp) {
            if (parentFrame == null) {
                throw new IllegalStateException("Strg+Import ist nicht möglich. Bitte die View in einem eigenen Fenster öffnen.");
            }
            XCursor.setDefaultCursor();
            DiffPanel diffPanel = DiffPanel.newDiffPanel(this);
            // Replace JTable of source view by DiffPanel
            parentFrame.getContentPane().removeAll();
            parentFrame.getContentPane().add(diffPanel.getComponent(), BorderLayout.CENTER);
            // Pack the View to optimize size
            parentFrame.pack();
            // Prepare Import to show in DiffPanel
            Importer imp = diffPanel.getImport().doImport(false);
            // Get Patterns
            diffPanel.setMatchKey(imp.getMatchKey(myViewModel));
            // Set original view column indizes based on import column count
            int[] importIndex = Utilities.mergeIndizes(imp.getImportIndex(), myViewModel.getColumnCount());
            // Set insert indizes (original view column indizes)
            diffPanel.setInsertIndex(importIndex);
            diffPanel.compare();
            // Confirm the models of the import and the master after comparing them.
            diffPanel.getImport().getViewModel().confirm();
            diffPanel.getMaster().getViewModel().confirm();
            return imp;
        }

        try {
            // Import element is provided by configuration/supplier
            String importerConfiguration = myViewDesc.getImportAction();
            // A configured importer takes precedence. Otherwise the configuration is read as a
            // class name followed by optional parameters.
            Optional<Importer> configuredImporter =
                    ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(), this, importerConfiguration);

            String params = null;
            final Importer importer;
            if (configuredImporter.isPresent()) {
                importer = configuredImporter.get();
            } else {
                // Split class name and optional parameters
                String className;
                // Split at the first space: "a.b.Imp  x y" gives class "a.b.Imp" and params "x y".
                // Without a space, params stays null, as it does for a configured importer.
                int pos = importerConfiguration.indexOf(' ');
                // Parameter exists?
                if (pos != -1) {
                    className = importerConfiguration.substring(0, pos);
                    params = importerConfiguration.substring(pos).trim();
                } else {
                    className = importerConfiguration;
                }
                importer = ViewContexts.newInstanceOf(getViewContext(), className, Importer.class);
            }
            importer.doImport(this, params);
            return importer;
        } catch (IOException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            // Checked failures of loading or running the importer surface as
            // IllegalArgumentException.
            throw new IllegalArgumentException(exc);
        }
    }

    /*===================================================================*
     * CLASS ViewPanel: MOVE UP AND DOWN
     *===================================================================*/
    /**
     * Move element, that passes the function up/down
     * <p>
     */
    protected final void moveElement(ActionEvent aevt, Consumer<Void> moveElementFunction) {
        // Repeats the single-row move, then scrolls the selected row into view and notifies editor
        // listeners once for the whole move.
        int toMove = rowsToMoveFor(aevt);
        int moveElement = 0;
        while (moveElement < toMove) {
            moveElementFunction.accept(null);
            moveElement++;
        }
        int viewRowIndex = getJTable().getSelectedRow();
        if (viewRowIndex != -1) {
            getJTable().scrollRectToVisible(getJTable().getCellRect(viewRowIndex, 0, true));
        }
        EditorControl.notifyListeners(false);
    }

    /**
     * Move selected element(s) up
     * <p>
     */
    protected void doUp(ActionEvent aevt) {
        moveElement(aevt, unused -> cnfDataTable.upElement());
    }

    /**
     * Move selected elements down
     * <p>
     */
    protected void doDown(ActionEvent aevt) {
        moveElement(aevt, unused -> cnfDataTable.downElement());
    }

    /**
     * Return number of rows to move given moving function
     * <p>
     *
     * @param aevt caused this movement. Ctrl modifier modifies number of rows
     */
    protected static int rowsToMoveFor(ActionEvent aevt) {
        // Ctrl moves 10 rows, otherwise 1.
        return (aevt.getModifiers() & ActionEvent.CTRL_MASK) == 0 ? 1 : 10;
    }

    /*===================================================================*
     * CLASS ViewPanel: EXPAND AND REDUCE
     *===================================================================*/
    private void expand(boolean expand) {
        // The expanded flag is set before configure and layout, so both work with the new mode.
        // The EXPAND_REDUCE button must be registered in menuButtons, otherwise setting its icon
        // throws NullPointerException.
        cnfDataTable.setExpanded(expand);
        cnfDataTable.configure(myColumnModel);
        layoutDataTable();
        /* Set icon on reduce button */
        XCNFSettings settings = XCNFSettings.getInstance();
        Icon icon = expand ? settings.getLeftIcon() : settings.getRightIcon();
        menuButtons.get(StdFunc.ActionType.EXPAND_REDUCE).setIcon(icon);
        getJTable().requestFocus();
    }

    @Override
    public void doExpand() {
        expand(true);
    }

    @Override
    public void doReduce() {
        expand(false);
    }

    /*===================================================================*
     * CLASS ViewPanel: INSERT AND COPY AND DELETE
     *===================================================================*/
    /**
     * Create an object with the current Creator, if set.
     * <p>
     */
    protected void creatorInsert(boolean controlDown) {
        // && binds tighter than ||: a plain insert happens when there is no creator, or when Ctrl
        // is held and the creator may be ignored.
        if (creator == null ||
                controlDown && creator.mayIgnore()) {
            doInsert();
            return;
        }
        creator.create(this);
        // If the Creator wants a Save, than do it now!
        if (creator.mustCommit()) {
            // May throw the unchecked CommitCanceledException.
            doCommit();
        }
    }

    /**
     * Insert at the selected row or at the end of table.
     * <p>
     *
     */
    @Override
    public int doInsert() {
        // Returns the model row of the inserted row, or -1.
        final int selectedRow;
        if (isInsertForMasterSelection()) {
            selectedRow = doInsertForMasterSelection();
        } else {
            selectedRow = doSingleRowInsert();
        }
        return selectedRow;
    }

    private boolean isInsertForMasterSelection() {
        return getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER);
    }

    private int doInsertForMasterSelection() {
        if (stopEditing()) {
            List<Integer> rowList = cnfDataTable.getModel().insertRowsForMasterSelection();
            if (!rowList.isEmpty()) {
                // Several rows may be inserted. The last one is selected and returned. An empty
                // list, or editing that cannot be stopped, gives -1.
                int row = rowList.get(rowList.size() - 1);
                JTables.selectModelRowOf(getJTable(), row, true);
                JTables.selectFirstColumnOf(getJTable());
                return row;
            }
        }
        return -1;
    }

    private int doSingleRowInsert() {
        if (stopEditing()) {
            int row = getViewModel().insertRow();
            JTables.selectModelRowOf(getJTable(), row, true);
            JTables.selectFirstColumnOf(getJTable());
            return row;
        }
        return -1;
    }

    @Override
    public final void setRowSelection(int row) {
        JTables.selectViewRowOf(getJTable(), row, true);
    }

    protected DeepCopyDelete getDeepCopyDelete() {
        // Builds a new instance on every call. The panel keeps a single one in deepCopyDelete
        // until the next commit.
        return new DeepCopyDelete(getViewContext(), this, 0, myViewModel, getLinkDescs());
    }

    /**
     * Copy command. Copies the selected row into a new row.
     * <p>
     * @return -1 or modelRowIndex of copy
     */
    protected int doInsertCopy() {
        // Nothing is copied unless editing stops and a row is selected. Without the new cascade
        // handling, the copy row is created on this thread, and the cascade and commit then run in
        // a background transaction. With it, the copy goes through the shared DeepCopyDelete,
        // whose storeCopy is called by the next doOnCommit.
        if (!stopEditing()) {
            return -1;
        }
        final int selectedRow = JTables.selectedModelRowOf(getJTable());
        if (selectedRow == -1) {
            return -1;
        }
        try {
            final int dstRow;
            if (!myViewDesc.isNewCascade()) {
                // The CopyParams is built on first use and then reused, so it keeps the view
                // description and model that were current at that moment.
                dstRow = copyParamsSupplier.get().insertCopy(selectedRow);
                if (dstRow == -1) {
                   return -1;
                }
            } else {
                // Not used in this branch. The -1 only satisfies the final assignment.
                dstRow = -1;
            }
            // select new row
            final int row;
            if (myViewDesc.isNewCascade()) {
                row = doInsertCopyNew(selectedRow);
            } else {
                row = SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Void, Integer>(getViewContext()) {
                    @Override
                    public Integer applyInTransaction(Void input) throws Exception {
                        return doInsertCopyOld(selectedRow, dstRow);
                    }
                }).intValue();
            }
            // row is a model index, hence the conversion to a view index before scrolling.
            getJTable().scrollRectToVisible(getJTable().getCellRect(getJTable().convertRowIndexToView(row), 0, true));
            return row;
        } catch (Exception e) {
            // On error reload the model
            try {
                // On any failure the model is reloaded. A failed reload is only logged, and the
                // original error is still reported.
                myViewModel.refresh(null);
            } catch (IOException ex) {
                Loggers.logIgnoredThrowable(logger, ex);
            }
            Global.err(getViewContext(), "Duplizieren fehlgeschlagen", e);
            return -1;
        }
    }

    /**
     * Insert copy. Copies the given source row to the given destination row
     * and commits the changes.
     * <p>
     */
    private int doInsertCopyOld(int srcRow, int dstRow) throws Exception {
        // Runs inside a transaction: store the panel, copy the related data when cascadeCopy is
        // set, then commit and confirm. If copying the related data is aborted, the new row is
        // removed from the model and -1 is returned before the commit.
        beforeStore();
        doStore(false);
        if (cascadeCopy) {
            RelationHandler handler = new RelationHandler();
            handler.setEnvironment(this, srcRow, dstRow, myLinkDesc);
            if (handler.insertCopy()) {
                // Copying the related data was aborted, so delete the new row
                myViewModel.deleteRow(dstRow);
                return -1;
            }
            // Save relation information as "Insert copy"
            handler.save(false);
        }
        afterStore(srcRow, dstRow);
        // Save it in the Database
        commit();
        afterCommit();
        doConfirm();
        // select new row
        JTables.selectViewRowOf(getJTable(), dstRow, true);
        return dstRow;
    }

    private int doInsertCopyNew(int srcRow) throws Exception {
        // Created lazily and shared with deletes. It collects pending copies and deletes until
        // doOnCommit stores them and drops it.
        if (deepCopyDelete == null) {
            deepCopyDelete = getDeepCopyDelete();
        }
        int dstRow = deepCopyDelete.copySingle(srcRow);
        JTables.selectViewRowOf(getJTable(), dstRow, true);
        return dstRow;
    }

    /**
     * When confirmed, delete selected elements.<br>
     * Related data is deleted too, depending on the cascade settings.
     * <p>
     */
    protected int doDelete(boolean verify) {
        // Returns -1 when editing cannot be stopped or nothing is selected, so both variants can
        // rely on a non-empty selection. Model listeners are off during the delete and are
        // switched back on in finally, even if the delete throws.
        if (stopEditing()
                && !getJTable().getSelectionModel().isSelectionEmpty()) {
            final ViewModel model = getViewModel();
            if (model != null) {
                model.setListenersDisabled(true);
            }
            try {
                return myViewDesc.isNewCascade() ? doDeleteNewCascadeVariant(verify) : doDeleteOldCascadeVariant(verify);
            } finally {
                if (model != null) {
                    model.setListenersDisabled(false);
                }
            }
        }
        return -1;
    }

    private int doDeleteNewCascadeVariant(boolean doConfirm) {
        if (doConfirm) {
            String dText = getDelWarning(getJTable().getSelectedRowCount());
            int answer = JOptionPane.showConfirmDialog(getComponent(), dText, "Löschen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return -1;
            }
        }
        stopEditing();

        final int[] selectedRows = JTables.selectedModelRowsOf(getJTable());
        // Converted before the rows are deleted. Afterwards the previous view row is selected, or
        // the first row when the deleted block started at the top.
        int firstSelectedViewRowIndex = getJTable().convertRowIndexToView(selectedRows[0]);

        if (deepCopyDelete == null) {
            deepCopyDelete = getDeepCopyDelete();
        }
        try {
            // Runs in a transaction on the calling thread, not in a background worker.
            ViewContexts.applyInTransaction(getViewContext(), dataSource -> deepCopyDelete.delete(myViewModel, selectedRows));
        } catch (Exception e) {
            Global.err(getViewContext(), "can't delete selected rows", e);
            return -1;
        }
        if (firstSelectedViewRowIndex > 0) {
            JTables.selectViewRowOf(getJTable(), firstSelectedViewRowIndex - 1, false);
        } else {
            if (!JTables.selectFirstRowOf(getJTable())) {
                getJTable().clearSelection();
            }
        }
        return 0;
    }

    @Deprecated(since = "11.0", forRemoval = true)
    private int doDeleteOldCascadeVariant(boolean doConfirm) {
        // Saved so it can be put back if the user cancels the dialog.
        saveSelection();
        if (doConfirm) {
            // Show message dialog with the predefined "confirm delete" label
            // and give boolean value for return
            Object[] options = {Labels.deleteLabel(), Labels.cancelLabel()};
            String dTitle = Labels.deleteLabel();
            // Build delete warning text, that takes one or more selected elements into account
            String dText = getDelWarning(getJTable().getSelectedRowCount());
            // Show Warning message about deleting current dataset and catch answer
            int answer = JOptionPane.showOptionDialog(getComponent(),
                    dText,
                    dTitle,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]);
            // Cancel or dialog closed
            if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                restoreSelection();
                return -1;
            }
        }
        // Finish editing
        stopEditing();

        final int[] selectedRows = JTables.selectedModelRowsOf(getJTable());
        int firstSelectedViewRowIndex = getJTable().convertRowIndexToView(selectedRows[0]);

        /* Call additional Delete command CASCADE */
        if (cascadeDelete && !allNew(selectedRows)) {
            try {
                SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
                    @Override
                    public Void applyInTransaction(Void input) throws InterruptedException, Exception {
                        int[] saveSel = saveCommitSel();
                        RelationHandler relationHandler = new RelationHandler();
                        for (int selectedRow : selectedRows) {
                            relationHandler.setEnvironment(
                                    SimpleViewPanel.this,
                                    selectedRow,
                                    -1,
                                    myLinkDesc);
                            relationHandler.delete(hasRefresh());
                            try {
                                // Save handler content
                                relationHandler.save(false);
                            } catch (Exception e) {
                                throw new Exception("can't save related models", e);
                            }
                        }
                        getViewModel().deleteRows(selectedRows);
                        getJTable().clearSelection();
                        // Store Panels: Master and Details
                        doOnCommit(NOP_UPDATER);
                        doOnCommitSucceeded(saveSel);
                        return null;
                    }
                });
            } catch (ExecutionException exc) {
                Optional<DbiException> causedByDbiException = Throwables.getCausalCause(exc, DbiException.class);
                // A database error is handled separately and ends the delete with -1.
                if (causedByDbiException.isPresent()) {
                    handleDbiException(causedByDbiException.get());
                    return -1;
                }
                Global.err(getViewContext(), "can't save changes", exc.getCause());
            }
        } else {
            getViewModel().deleteRows(selectedRows);
        }
        // select previous row
        if (getJTable().getSelectionModel().isSelectionEmpty()) {
            if (!JTables.selectViewRowOf(getJTable(), firstSelectedViewRowIndex - 1, false)) {
                JTables.selectFirstRowOf(getJTable());
            }
        }
        // return 0 as "no error"
        return 0;
    }

    /**
     * Builds the warning text shown before deleting the selected elements.
     * @param length number of elements, about which a warning is to be given
     */
    private String getDelWarning(int length) {
        // Inside a tabbed pane with a current link, the text states that rows of the parent view
        // are deleted, not rows of the linked one. That wording is skipped when the current panel
        // is not a view table and has at most one row.
        final XTabbedPane xtp = getXTabbedPane();
        if (xtp != null) {
            String objekt = length == 1 ? "<html>Soll wirklich das ausgewählte Objekt<br>" :
                "<html>Sollen wirklich die " + length + " ausgewählten Objekte<br>";
            String title = getTitle();
            String res = xtp.currentLink();
            ViewPanel panel = xtp.getCurrentPanel();
            boolean skip = panel != null && !panel.getViewDesc().isViewTable();
            if (panel != null && panel.getViewModel().getRowCount() > 1) {
                skip = false;
            }
            if (res != null && !skip) {
                // An empty link name gives plain "Ansicht".
                String ansicht = res.isEmpty() ? "Ansicht" : "Ansicht (" + res + ")";
                return objekt + "in der übergeordneten Ansicht <b>\"" + title +
                    "\"</b>gelöscht werden<br>und nicht in der untergeordneten " + ansicht + " ?</html>";
            }
        }
        String dText = (length == 1 ? "Ausgewähltes Objekt" : Integer.toString(length) + " ausgewählte Objekte") + " in " + getTitle() + Labels.deleteViewLabel();
        return dText;
    }

    /**
     * Frame title first, then dialog title, then the title from the view description.
     */
    private String getTitle() {
        if (parentFrame != null) {
            return parentFrame.getTitle();
        }
        if (parentDialog != null) {
            return parentDialog.getTitle();
        }
        return ViewDescs.getViewTitle(getViewContext(), myViewDesc);
    }

    /**
     * Return true, if all selected rows are new.
     * <p>
     *
     * @param selected indicated selected rows
     */
    private boolean allNew(int[] selected) {
        // An empty selection counts as all new.
        for (int element : selected) {
            if (!myViewModel.isNew(element)) {
                return false;
            }
        }
        return true;
    }

    /*===================================================================*
     * CLASS ViewPanel: COMMIT, REFRESH, DO_CONFIRM
     *===================================================================*/
    /**
     * Passed to the relation handler on cascading deletes; false by default.
     * <p>
     */
    protected boolean hasRefresh() {
        // Subclasses may override this. The value is passed to RelationHandler.delete for each
        // row.
        return false;
    }

    @Override
    public final void doCommit() throws CommitCanceledException {
        doCommit(NOP_UPDATER);
    }

    /**
     * Editing is stopped and the not-null check runs on the calling thread, the selection is
     * taken, validation runs, and only then does the store run in a cancellable background
     * transaction. Every failure ends in CommitCanceledException, so doOnCommitSucceeded runs only
     * after a successful store.
     */
    protected final void doCommit(Updater additionalUpdater) {
        if (!stopEditingAndRequestFocus()) {
            throw new CommitCanceledException("#stopEditingAndRequestFocus() failed");
        }

        // A true result means the check failed.
        if (checkNotNullRecursive()) {
            throw new CommitCanceledException("not null check failed");
        }

        // Taken before validation and storing, and passed on only when the store succeeds.
        final int[] save = saveCommitSel();

        try {
            doValidateBeforeCommit();
        } catch (ValidatorException validationProblem) {
            throw new CommitCanceledException(validationProblem);
        }

        try {
            // A null updater throws NullPointerException here. It is not one of the caught types,
            // so it does not become a CommitCanceledException.
            SwingWorkers.doInBackgroundCancellable(
                    newDoCommitTransactionalFunction(Objects.requireNonNull(additionalUpdater)),
                    ViewPanels.findWindow(this),
                    ViewPanels.getViewTitle(this));
            logger.debug("Successfully commited changes on: {}", this);
        } catch (CancellationException canceled) {
            throw new CommitCanceledException(canceled);
        } catch (ExecutionException e) {
            Optional<UpdaterException> causedByUpdaterException = Throwables.getCausalCause(e, UpdaterException.class);
            if (causedByUpdaterException.isPresent()) {
                UpdaterException updaterException = causedByUpdaterException.get();
                // An UpdaterException not flagged as an error is shown as an information message,
                // but it still cancels the commit.
                if (!updaterException.isHandleAsError()) {
                    JOptionPane.showMessageDialog(
                            getComponent(),
                            updaterException.getMessage(),
                            "Speichern",
                            JOptionPane.INFORMATION_MESSAGE);
                    throw new CommitCanceledException(e);
                }
            }
            // Database errors get their own handling, and any other cause is reported generically.
            // Both cancel the commit.
            Optional<DbiException> causedByDbiException = Throwables.getCausalCause(e, DbiException.class);
            if (causedByDbiException.isPresent()) {
                handleDbiException(causedByDbiException.get());
                throw new CommitCanceledException(e);
            }
            Global.err(getViewContext(), "can't save", e.getCause());
            throw new CommitCanceledException(e);
        }

        // restore selection
        doOnCommitSucceeded(save);
    }

    private void doValidateBeforeCommit() throws ValidatorException {
        // Saved and restored rather than reset to false, so validation started while a store is
        // running keeps the outer setting.
        boolean savedIgnoreCheckForSaveDetail = ignoreCheckForSaveDetail;
        try {
            logger.debug("About to execute validation on: {}", this);
            ignoreCheckForSaveDetail = true;
            validate(true);
            logger.debug("Successfully completed validation on: {}", this);
        } finally {
            ignoreCheckForSaveDetail = savedIgnoreCheckForSaveDetail;
        }
    }

    /**
     * Creates the transactional function that stores this panel.
     * <p>
     *
     * @param importer additional updater used on storing
     */
    protected final FunctionThatThrows<Void, Void, Exception> newDoCommitTransactionalFunction(final Updater importer) {
        return new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
            @Override
            public Void applyInTransaction(Void input) throws Exception {
                doOnCommit(importer);
                return null;
            }
        };
    }

    /**
     * Stores in the caller's transaction without stopping editing, the not-null check or
     * validation.
     */
    @Override
    public final void storePanel() throws IOException {
        doOnCommit(NOP_UPDATER);
    }

    /**
     * Stores this panel inside the caller's transaction in a fixed order: pending cascade deletes
     * before this panel's own rows, then the linked panels, then pending cascade copies, then
     * afterStore. Moving a step changes what the later steps find already stored.
     */
    private void doOnCommit(Updater importer) throws IOException {
        final boolean save = ignoreCheckForSaveDetail;
        try {
            ignoreCheckForSaveDetail = true;
            beforeStore(importer);
            if (deepCopyDelete != null) {
                deepCopyDelete.storeDelete();
            }
            doStore(false);
            for (ViewPanel panel : additionalLinkedPanels) {
                panel.storePanel();
            }
            if (deepCopyDelete != null) {
                deepCopyDelete.storeCopy();
            }
            afterStore(importer);
        } catch (Exception e) {
            // Any failure marks the change as aborted and surfaces as IOException, so the
            // enclosing transaction sees the store as failed.
            abortedChange = true;
            throw new IOException(e);
        } finally {
            // Runs on success and failure alike. The linked panels and the pending cascade
            // copy/delete apply to one commit only. The flag returns to its value from before the
            // call, so a nested call never clears the setting of an outer caller.
            additionalLinkedPanels.clear();
            ignoreCheckForSaveDetail = save;
            deepCopyDelete = null;
        }
    }

    /**
     * Do after commit succeeded: Indicate changes and restore selection.
     * <p>
     */
    protected final void doOnCommitSucceeded(int[] save) {
        // Indicate data has been stored
        doConfirm();
        // Reset save new indicator
        resetSaveNew();
        // Runs after doConfirm and resetSaveNew.
        restoreCommitSel(save);
        afterCommit();
    }

    /**
     * Saves the current selection if it is to be restored after the commit.<br>
     * <p>
     * @return saved selection
     */
    protected int[] saveCommitSel() {
        // With restoring switched off this returns an empty array, and restoreCommitSel then does
        // nothing.
        return safelyRestoreSelectionOnCommit ? JTables.selectedModelRowsOf(getJTable()) : new int[0];
    }

    /**
     * Restores the saved selection if it is to be restored after the commit.<br>
     * <p>
     * @param savedModelRowIndices saved selection
     */
    protected void restoreCommitSel(int[] savedModelRowIndices) {
        if (!safelyRestoreSelectionOnCommit) {
            return;
        }
        // restore selection
        restoreSelection(savedModelRowIndices);
        // Select the first row if no selection remains
        if (getJTable().getSelectedRowCount() == 0) {
            JTables.selectFirstRowOf(getJTable());
        }
    }

}
