package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.cnfViewPackage.SqlErrDialog;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.swing.JTables;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.Validator;
import xcnf.core.view.validator.ValidatorException;

/**
 * A simple viewpanel: a combination of data table and optional cmd panel.
 */
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    /**
     * The no-op updater.
     */
    static final Updater NOP_UPDATER;

    /**
     * -1 in invalidRow or warningRow means none found. Otherwise they hold the first error or
     * warning row as base-model indices.
     */
    protected static final class ValueDesc {
        int invalidRow = -1;
        int warningRow = -1;
        int errorCount;
        int warningCount;
    }

    private ViewModel myViewModel;

    private ViewTable cnfDataTable;
    protected ActionHandler actionHandler;
    protected AbstractCmdPanel myCmdPanel;
    protected Object[][] saveStore;
    private boolean [] saveNew;
    private DeepCopyDelete deepCopyDelete;

    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();
    protected boolean ignoreCheckForSaveDetail;


    /**
     * Restore a selection of rows denoted with adapted row-indices.
     *
     * @param modelRowIndices the array of row indices from the view model.
     */
    private void restoreSelection(final int[] modelRowIndices) {
        // Model indices are converted to view indices. Rows filtered out of the view map to -1 and
        // are dropped.
        final ListSelectionModel selectionModel = getJTable().getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        try {
            Arrays.stream(modelRowIndices)
                    .map(modelRowIndex -> getJTable().convertRowIndexToView(modelRowIndex))
                    .filter(viewRowIndex -> viewRowIndex != -1)
                    .forEach(viewRowIndex -> selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex));
        } finally {
            // Adjusting mode is reset in finally so listeners are not left waiting for the end of
            // the change if a conversion throws.
            selectionModel.setValueIsAdjusting(false);
        }
    }

    /**
     * Zeilen vor dem Speichern aktualisieren
     */
    private final void beforeStore() throws UpdaterException {
        beforeStore(NOP_UPDATER);
    }

    /**
     * Führe vor dem Speichern einen zusätzlichen Update-Job vor beforeStore aus.
     *
     * @param additionalUpdater ein zusätzlicher Updater (optional).
     */
    private void beforeStore(final Updater additionalUpdater) throws UpdaterException {
        // The generic table updater runs before the optional frame-specific one.
        updaterSupplier.get().updateBeforeStore(myViewModel);    // generic table specific
        additionalUpdater.updateBeforeStore(myViewModel);    // optional (frame specific)
    }

    @Override
    public final void deepValidation() throws ValidatorException {
        // Row validation runs first and throws on the first failure, so the tabbed panes are only
        // deep-validated once this table passes.
        validate(false);

        if (getVerticalTabbedPane() != null || getHorizontalTabbedPane() != null) {
            // Selects every row before the tabbed panes validate. The user's selection is not
            // restored afterwards.
            getJTable().selectAll();
            if (getHorizontalTabbedPane() != null) {
                getHorizontalTabbedPane().deepValidation();
            }
            if (getVerticalTabbedPane() != null) {
                getVerticalTabbedPane().deepValidation();
            }
        }
    }

    @Override
    public final void validate(final boolean expandValidationToDetails) throws ValidatorException {
        if (!SwingUtilities.isEventDispatchThread()) {
            logger.warn("It appears that validator execution does not run in AWT-Event-Thread.");
        }

        final ValueDesc valueDesc = new ValueDesc();
        // Unmodified panels skip all three checks. The order matters: checkErrors throws on any
        // row error, so full validation and warnings only run on error-free data.
        if (isModified()) {
            checkErrors(valueDesc,null);
            checkFull(valueDesc);
            checkWarnings(valueDesc,false);
        }

        if (expandValidationToDetails) {
            if (getHorizontalTabbedPane() != null) {
                getHorizontalTabbedPane().validateDetails();
            }
            if (getVerticalTabbedPane() != null) {
                getVerticalTabbedPane().validateDetails();
            }
        }
    }

    private void checkErrors(final ValueDesc valueDesc, final int[] selected) throws ValidatorException {
        final Validator validator = getViewModel().getValidator();
        if (validator == null) {
            return;
        }
        final ViewModel model = getViewModel().getBaseModel();
        final int reportColumn = validator.getReportColumn(model);
        final boolean reports = reportColumn != -1;    // wenn spezielle column angegeben, dann kombinierte Fehlermeldung

        // Overwrites the caller's array in place, turning view-model indices into base-model
        // indices. The rest of the loop treats them as base rows.
        if (selected != null) {
            final ViewModel viewModel = getViewModel();
            for (int i = 0; i < selected.length; i++) {
                selected[i] = viewModel.getBaseRow(selected[i]);
            }
        }

        // Validierung der einzelnen Zeilen
        int row;
        int result;

        final int columns = model.getColumnCount();
        final int rows = selected != null ? selected.length : model.getRowCount();

        for (int i = 0; i < rows; i++) {
            row = selected != null ? selected[i] : i;

            // wenn keine Auswahl getestet wird, dann nur geänderte Zeilen testen!
            if (selected == null && !model.isNew(row)) {
                boolean mod = false;
                for (int k = 0; k < columns; k++) {
                    if (model.isModified(row, k)) {
                        mod = true;
                        break;
                    }
                }

                if (!mod) {
                    continue;
                }
            }

            // A result of 1 counts as an error and 2 as a warning. Only the first row of each kind
            // is remembered for focusing.
            result = validator.validate(model, row);
            if (result == 1) {
                valueDesc.errorCount++;
                if (valueDesc.invalidRow == -1) {
                    valueDesc.invalidRow = row;
                }
            } else if (result == 2) {
                valueDesc.warningCount++;
                if (valueDesc.warningRow == -1) {
                    valueDesc.warningRow = row;
                }
            }

            // Without a report column, validation stops at the first error row. With one, all rows
            // are counted for the combined message.
            if (!reports && valueDesc.errorCount > 0) {
                break;
            }
        }

        // handleErrors always throws, so any row error ends validation here.
        if (valueDesc.errorCount > 0) {
            showPanel();
            handleErrors(validator, valueDesc.invalidRow, valueDesc.errorCount, valueDesc.warningCount);
        }
    }

    protected static StringBuilder buildErrorMessage(final String origMsg, final int invalidRow) {
        return ViewPanelHelper.buildErrorMessage(origMsg, invalidRow);
    }

    protected void handleErrors(final Validator validator, final int invalidRow, final int errorCount, final int warningCount) throws ValidatorException {
        final ViewModel model = getViewModel().getBaseModel();
        final int reportColumn = validator.getReportColumn(model);
        showPanel();
        final boolean reports = reportColumn != -1;    // wenn spezielle column angegeben, dann kombinierte Fehlermeldung
        // Maps the base-model row back to this panel's view-model row, which is what setRowFocus
        // and the exception expect.
        final int inverseInvalidRow = getViewModel().getInverseRow(invalidRow);
        // When reportColumn is -1, setRowFocus rejects the column and no row gets focused.
        setRowFocus(inverseInvalidRow, reportColumn);
        final String message;
        if (reports) {
            // %-5s left-aligns the count in five characters, e.g. 3 errors and 1 warning give
            // "Fehler: 3     Warnungen: 1".
            message = String.format("Fehler: %-5s Warnungen: %s", errorCount, warningCount);
        } else {
            message = buildErrorMessage(validator.getMessage(), invalidRow).toString();
        }
        JOptionPane.showMessageDialog(getComponent(), message, "Zeilen-Validierung", JOptionPane.ERROR_MESSAGE);
        // Always throws, whether or not a report column is set.
        throw new ValidatorException(this, inverseInvalidRow, reportColumn);
    }

    /**
     * Validates the model as a whole. Result 1 shows the message and throws; result 2 asks for
     * confirmation and throws unless OK is chosen.
     */
    private void checkFull(final ValueDesc valueDesc) throws ValidatorException {
        // full validation
        final ViewModel model = getViewModel().getBaseModel();
        final Validator validator = model.getValidator();
        if (validator == null || !validator.fullValidation()) {
            return;
        }
        final int reportColumn = validator.getReportColumn(model);
        int result;
        // Focuses the first warning row found by checkErrors before the whole-model check shows
        // its dialog.
        if (valueDesc.warningRow != -1) {
            // set warningrow selection
            int inverseWarningRow = getViewModel().getInverseRow(valueDesc.warningRow);
            setRowFocus(inverseWarningRow, reportColumn);
        }
        result = validator.validate(model);
        if (result == 1) {
            final String originalMessage = validator.getMessage();
            final String trailingHtmlMessage = ViewPanelHelper.trailingHtmlMsg(originalMessage);
            // trailingHtmlMsg returning a different string marks the message as HTML. Its trailing
            // part is then wrapped in a fresh "<html>" prefix.
            final boolean isHtmlMessage = !Objects.equals(originalMessage, trailingHtmlMessage);

            final StringBuilder message = new StringBuilder();
            if (isHtmlMessage) {
                message.append("<html>");
            }
            if (valueDesc.warningCount > 0) {
                // The error count is printed as 0 because any row error would already have thrown
                // in checkErrors.
                message.append(String.format("Fehler: %-5s Warnungen: %s", 0, valueDesc.warningCount)).append('\n');
            }
            message.append("Gesamt: ");
            message.append(isHtmlMessage ? trailingHtmlMessage : originalMessage);

            final String[] rows = message.toString().split("\n");
            // HTML messages and messages of at most 25 lines go into a plain dialog. Longer plain
            // text gets a read-only scroll area showing 25 rows.
            if (isHtmlMessage || rows.length <= 25) {
                JOptionPane.showMessageDialog(getComponent(),
                        message,
                        "Gesamt-Validierung",
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // display long messages in a modal textarea.
                final JTextArea textArea = new JTextArea(message.toString());
                textArea.setRows(25);
                textArea.setEditable(false);
                JOptionPane.showMessageDialog(getComponent(),
                        new JScrollPane(textArea),
                        "Gesamt-Validierung",
                        JOptionPane.ERROR_MESSAGE);
            }
            throw new ValidatorException();
        } else if (result == 2) {
            final int res = JOptionPane.showConfirmDialog(getComponent(),
                    validator.getMessage(),
                    "Gesamt-Validierung",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // only continue if ok is selected.
            if (res != JOptionPane.OK_OPTION) {
                throw new ValidatorException();
            }
        }
    }

    private void checkWarnings(final ValueDesc valueDesc, final boolean show) throws ValidatorException {
        final ViewModel model = getViewModel().getBaseModel();
        final Validator validator = model.getValidator();
        if (validator == null) {
            return;
        }
        // Warnings need confirmation, so cancelling throws from handleWarnings. The summary dialog
        // only appears when show is set and there are no warnings.
        if (valueDesc.warningCount > 0) {
            showPanel();
            handleWarnings(validator,valueDesc.warningRow, valueDesc.errorCount, valueDesc.warningCount);
        } else if (show) {
            final String message = String.format("Fehler: %-5s Warnungen: %s", valueDesc.errorCount, valueDesc.warningCount);
            JOptionPane.showMessageDialog(getComponent(), message, "Zeilen-Validierung", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    protected static StringBuilder buildWarningMessage(final String validatorMessage, final int wRow) {
        return ViewPanelHelper.buildWarningMessage(validatorMessage, wRow);
    }


    protected void handleWarnings(final Validator validator, final int warningRow, final int errorCount, final int warningCount) throws ValidatorException {
        final ViewModel model = getViewModel().getBaseModel();
        final int reportColumn = validator.getReportColumn(model);
        final boolean reports = reportColumn != -1;    // wenn spezielle column angegeben, dann kombinierte Fehlermeldung
        int wRow = getViewModel().getInverseRow(warningRow);
        // set warningrow selection
        setRowFocus(wRow, reportColumn);
        final String message;
        if (reports) {
            message = "Fehler: " + errorCount + "    Warnungen: " + warningCount;
        } else {
            message = buildWarningMessage(validator.getMessage(), wRow).toString();
        }
        int res = JOptionPane.showConfirmDialog(getComponent(), message, "Zeilen-Validierung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        // only continue if ok is selected.
        if (res != JOptionPane.OK_OPTION) {
            throw new ValidatorException();
        }
    }

    /**
     * Row and column are view-model indices. Anything out of range, including the -1 "no report
     * column" value, makes this a no-op.
     */
    private void setRowFocus(int row, int column) {
        final ViewModel model = getViewModel();
        if (row < 0 || row >= model.getRowCount()
                || column < 0 || column >= model.getColumnCount()) {
            return;
        }

        JTables.selectModelRowOf(getJTable(), row, true);
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().showColumn(getViewModel().getColumnDesc(column).columnName);
        }
    }

    /**
     * Zeilen nach dem Speichern aktualisieren
     */
    private void afterStore() throws UpdaterException {
        afterStore(NOP_UPDATER);
    }

    /**
     * Beim Speichern zusätzlichen Updater starten,
     * dieser wird nach dem Updater aus dem Modus ausgeführt.
     *
     * @param additionalUpdater ein zusätzlicher Updater (optional)
     */
    private void afterStore(final Updater additionalUpdater) throws UpdaterException {
        // The generic updater always runs before the additional one, mirroring beforeStore.
        updaterSupplier.get().updateAfterStore(myViewModel);    // generic table specific
        additionalUpdater.updateAfterStore(myViewModel);        // optional (frame specific)
    }

    /**
     * @param srcRow ignored.
     * @param dstRow ignored.
     */
    protected void afterStore(int srcRow, int dstRow) throws UpdaterException {
        afterStore();
    }

    @Override
    public void afterCommit() {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().afterCommit();
        }
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().afterCommit();
        }
        try {
            // Runs after both tabbed panes. A failing updater is rethrown unchecked because this
            // method declares no checked exception.
            updaterSupplier.get().updateAfterCommit(myViewModel);
        } catch (final UpdaterException failure) {
            throw new IllegalStateException(failure);
        }
        // call the cmdPanel for cmdLine processing.
        if (myCmdPanel != null) {
            // Runs last, after the updater has processed the committed model.
            myCmdPanel.afterCommit();
        }
    }

    /**
     * Detail panes are stored before this panel's own model. With detailsOnly, only the details
     * are stored.
     */
    protected void doStore(final boolean detailsOnly) throws Exception {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().doStore();
        }
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().store();
        }
        if (!detailsOnly) {
            store();
        }
    }

    @Override
    public void doConfirm() {
        confirm();
        updateButtonAndActionStatus();
    }

    @Override
    public final Updater getUpdater() {
        return updaterSupplier.get();
    }

    @Override
    public void store() throws Exception {
        myViewModel.store();
    }

    protected final void handleDbiException(final DbiException exc) {
        logger.debug("handle Dbi exception: ", exc);

        // Called for every error type so the failing row is selected before any dialog appears.
        int baseRow = selectLineOnErr(exc);
        // show error dialog if necessary. If the operation was cancelled, just ignore the error...
        switch (exc.getType()) {
            // For these types the SQL error dialog replaces the generic error report. The
            // selection is saved and the method returns without calling Global.err.
            case 3:
            case 4:
            case 5:
            case 6: {
                SqlErrDialog.showSqlError(this, myViewModel.getBaseModel(), baseRow, exc);
                saveSelection();
                return;
            }
            // Clears the selection, then falls through to the generic showErr handling.
            case 13: {
                clearSelection();
                break;
            }
            default:
                break;
        }

        if (exc.showErr()) {
            Global.err(getViewContext(), exc);
        }
    }

    @Override
    public void confirm() {
        // The detail panes confirm inside the model's confirm callback, so they finish before this
        // panel's saved and modified flags are reset.
        myViewModel.confirm(m -> {
            if (getHorizontalTabbedPane() != null) {
                getHorizontalTabbedPane().doConfirm();
            }

            if (getVerticalTabbedPane() != null) {
                getVerticalTabbedPane().confirm();
            }
        });

        setModified(false);
        if (actionHandler != null) {
            actionHandler.setSaved(true);
        }
        // Tells the detail pane that its master is saved and that its selection changed, so it can
        // react to the new master state.
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(true);
            getVerticalTabbedPane().setSelectionChanged(true,true);
        }
        invalidateLinks();
    }

    @Override
    public final void commit() throws Exception {
        myViewModel.commit();
    }

    /**
     * Gibt es in der base view - tabpane geänderte detail daten?
     */
    private Viewlet.SaveType checkHorizontalTabbedPaneForSave(final boolean reload) {
        if (getHorizontalTabbedPane() != null && !ignoreCheckForSaveDetail) {
            return getHorizontalTabbedPane().check(reload);
        } else {
            return Viewlet.SaveType.NONE;
        }
    }

    /**
     * Gibt es in der Detail-View geänderte daten
     */
    private Viewlet.SaveType checkVerticalTabbedPaneForSave(final boolean reload) {
        // check vertical part
        if (getVerticalTabbedPane() != null && !ignoreCheckForSaveDetail) {
            return getVerticalTabbedPane().checkForSave(reload);
        } else {
            return Viewlet.SaveType.NONE;
        }
    }

    @Override
    public final boolean checkNotNullRecursive() {
        // Short-circuits: this panel first, then the vertical pane, then the horizontal pane.
        if (checkNotNull() || (getVerticalTabbedPane() != null && getVerticalTabbedPane().checkNotNull())) {
            return true;
        } else {
            return getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkNotNull();
        }
    }

    /**
     * Bisherige Auswahl aufheben und neu vormerken
     */
    @Override
    public final int[] saveSelection() {
        // Nested panels save their own selection first. The current vertical panel is skipped when
        // it is this panel, to avoid recursion.
        if (getVerticalTabbedPane() != null && getVerticalTabbedPane().getCurrentViewPanel() != this) {
            getVerticalTabbedPane().getCurrentViewPanel().saveSelection();
        }
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().saveSelection();
        }
        // Without a table, saveStore and saveNew keep any earlier values.
        if (cnfDataTable == null) {
            return new int[0];
        }
        final int[] selectedRows = JTables.selectedModelRowsOf(getJTable());
        int[] keyIndex = myViewModel.getKeyIndizes();
        // With no key columns defined, every column's value acts as the row key.
        if (keyIndex == null || keyIndex.length == 0) {
            keyIndex = IntStream.range(0, myViewModel.getColumnCount()).toArray();
        }
        // saveStore[i][k] holds the value of key column keyIndex[k] for the i-th selected model
        // row. It is indexed by position in keyIndex, not by column number.
        saveStore = new Object[selectedRows.length][keyIndex.length];
        saveNew = new boolean[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            for (int k = 0; k < keyIndex.length; k++) {
                saveStore[i][k] = myViewModel.getValueAt(selectedRows[i], keyIndex[k]);
            }
            saveNew[i] = myViewModel.isNew(selectedRows[i]);
        }

        return selectedRows;
    }

    private void resaveSelection() {
        if (saveStore == null) {
            return;
        }
        int[] keyIndex = myViewModel.getKeyIndizes();
        if (keyIndex == null) {
            keyIndex = new int[0];
        }
        int[] selected = JTables.selectedModelRowsOf(getJTable());
        AbstractColumnDesc cd;
        AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
        int idIndex;
        boolean found;

        // Ausgewählte Zeilen merken
        for (int k = 0; k < cds.length; k++) {
            cd = cds[k];

            // ID-Spalte?
            if (cd.isHiddenKey()) {
                idIndex = cd.getKeyIndex(cds);

                found = false;
                for (int element : keyIndex) {
                    if (idIndex == element) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    for (int i = 0; i < selected.length; i++) {
                        saveStore[i][idIndex] = myViewModel.getValueAt(selected[i], k);
                    }
                }
            }
        }
    }

    @Override
    public final void selectFirstRow() {
        if (!(cnfDataTable == null || myViewModel.getRowCount() == 0)) {
            ListSelectionModel selModel = getJTable().getSelectionModel();
            selModel.clearSelection();
            selModel.addSelectionInterval(0, 0);
            getJTable().scrollRectToVisible(getJTable().getCellRect(0, 0, true));
        }
    }

    @Override
    public final void clearSelection() {
        if (getCnfTable() != null) {
            getCnfTable().getComponent().clearSelection();
        }
    }

    private void resetSaveNew() {
        if (saveNew != null) {
            Arrays.fill(saveNew, false);
        }
    }

    /**
     * Vorgemerkte Auswahl wiederherstellen
     */
    @Override
    public final void restoreSelection(boolean force) {
        // With nothing saved, restoring falls back to selecting the first row.
        if (saveStore == null || saveStore.length == 0) {
            selectFirstRow();
            return;
        }

        ListSelectionModel selModel = getJTable().getSelectionModel();

        int[] keyIndex = myViewModel.getKeyIndizes();
        if (keyIndex == null || keyIndex.length == 0) {
            keyIndex = IntStream.range(0, myViewModel.getColumnCount()).toArray();
        }

        fastRestoreSelection(keyIndex, selModel);

        if (selModel.isSelectionEmpty()) {
            selectFirstRow();
        }

        // The saved selection is used once. A second restore without a new save selects the first
        // row.
        saveStore = null;
        saveNew = null;

        if (force) {
            // Only with force are nested panels restored. The current vertical panel is skipped
            // when it is this panel.
            if (getVerticalTabbedPane() != null && getVerticalTabbedPane().getCurrentViewPanel() != this) {
                getVerticalTabbedPane().getCurrentViewPanel().restoreSelection();
            }
            if (getHorizontalTabbedPane() != null) {
                getHorizontalTabbedPane().restoreSelection();
            }
        }

        // Scroll an den Anfang der Selektion
        int startPos = selModel.getMinSelectionIndex();
        if (startPos > -1) {
            // scrollRectToVisible on column 0 would also scroll left, so the horizontal position
            // is saved and put back.
            JScrollBar hsb = getScrollPane().getHorizontalScrollBar();
            int scrollVal = hsb != null ? hsb.getValue() : 0;
            getJTable().scrollRectToVisible(getJTable().getCellRect(startPos, 0, true));
            if (hsb != null) {
                hsb.setValue(scrollVal);
            }
        }
    }

    private void fastRestoreSelection(final int[] keyIndex, final ListSelectionModel selectionModel) {
        // Rows are matched by a string key built from the saved values. Every current row with a
        // matching key is selected, duplicates included. The saved new-row flags are not compared
        // here.
        final Set<String> restoreRowKeys = Arrays.stream(saveStore)
                .map(ViewPanelHelper::getKey)
                .collect(Collectors.toSet());

        // Adjusting mode batches the changes so listeners see one selection event. Rows hidden
        // from the view convert to -1 and are skipped.
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();

        IntStream.range(0,myViewModel.getRowCount())
                .filter(row -> restoreRowKeys.contains(ViewPanelHelper.getKey(myViewModel, row, keyIndex)))
                .map(modelRowIndex -> getJTable().convertRowIndexToView(modelRowIndex))
                .filter(viewRowIndex -> viewRowIndex != -1)
                .forEach(viewRowIndex -> selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex));
        selectionModel.setValueIsAdjusting(false);
    }

    @Override
    public final void restoreSelection() {
        restoreSelection(true);
    }

    /**
     * Selects the base model row matching the first saved selection and returns its index, or -1 if none matches.
     */
    private int getBaseRowSelection() {
        if (saveStore != null && saveStore.length > 0 && saveStore[0] != null) {
            final ViewModel baseModel = myViewModel.getBaseModel();

            int[] keyIndex = baseModel.getKeyIndizes();
            // With no key columns the inner loop never runs, so the first base row matches
            // whenever the model has rows.
            if (keyIndex == null) {
                keyIndex = new int[0];
            }
            int rows = baseModel.getRowCount();
            boolean rowNew;
            int row = 0;
            boolean breaked;
            for (int i = 0; i < rows; i++) {
                rowNew = baseModel.isNew(i);
                breaked = false;
                for (int k = 0; k < keyIndex.length; k++) {
                    Object val = baseModel.getValueAt(i, keyIndex[k]);
                    if (!Objects.equals(val, saveStore[row][k]) || rowNew != saveNew[row]) {
                        breaked = true;
                        break;
                    }
                }
                if (!breaked) {
                    JTables.selectModelRowOf(getJTable(), i);
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Sql select aufräumen und erneut ausführen und dann die folgenden this.Aktionen ausführen -
     * Configuration durchführen - Tabellengeometrie einstellen
     */
    protected void refresh(final boolean configure,
                           final boolean layout,
                           final String whereTerm) {
        if (logger.isTraceEnabled()) {
            logger.trace("{}.refresh(configure: {}, layout: {}, whereTerm: {})", this, configure, layout, whereTerm);
        }
        try {
            // Linked-panel state is dropped before reloading because it refers to rows of the old
            // result.
            deepCopyDelete = null;
            additionalLinkedPanels.clear();
            myViewModel.refresh(whereTerm);
            if (configure && cnfDataTable != null) {
                cnfDataTable.configure();
            }
            if (layout && cnfDataTable != null) {
                layoutDataTable();
            }
            updateButtonAndActionStatus();
        } catch (final IOException exc) {
            // IOException from refresh or configure is rethrown unchecked, keeping its message.
            throw new UndeclaredThrowableException(exc, exc.getMessage());
        }
    }

    private String makeSelfWhereClause(final boolean base) {
        final ViewModel model = base ? myViewModel.getBaseModel() : myViewModel;
        final int rows = model.getRowCount();
        // An empty model yields null, not an empty condition.
        if (rows == 0) {
            return null;
        }

        // Capacity estimate only. For example, 2500 rows and 2 key columns give (2500 + 3) * 2 *
        // AVG_SET_VALUE_SIZE.
        final int sizeEstimation = ((rows + (int) Math.ceil(rows / 1000.0)) * model.getKeyIndizes().length) * SqlTools.AVG_SET_VALUE_SIZE;
        final StringBuilder selfWhereClause = new StringBuilder(sizeEstimation).append('(');

        final String expression = SqlTools.toSqlSet(ViewModels.keyColumnNames(model));
        // The IN-condition over the key tuples is wrapped in parentheses so it can be combined
        // with other terms.
        return SqlTools.appendInCondition(selfWhereClause, expression, ViewModels.keyTuples(model, SqlTools::toSqlSet))
                .append(')')
                .toString();
    }

}
