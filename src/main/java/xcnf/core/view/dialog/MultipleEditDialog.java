/*
 * Implements a document-modal dialog that edits several selected rows of a view's table at once.
 * It copies the first selected row into a one-row model and blanks each column whose values differ
 * across the selection. It then appends three Boolean rows (update flag, same-value flag, modified
 * flag) that the mask items, the listeners and the update read. One tab shows the list of all
 * columns and one tab is added per configured mask. Tab changes and model events reload the items
 * of the visible tab. On OK, a column is written to every selected row of the view model, with its
 * LOV or keylist dependent columns, if its update flag is set and its value was edited or
 * differed; unless a filtered column changed, the selection is then restored.
 */
package xcnf.core.view.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.GridbagPane;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.form.pane.CnfMask;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.xselectPackage.XFocusPolicy;

/**
 * Listens to its own edit model, to tab changes and, while visible, to cell editor stops. The
 * fields below are filled by buildTabbedPane during construction and are read by the listeners and
 * doOK.
 */
public final class MultipleEditDialog extends JDialog implements TableModelListener, ChangeListener, EditorListener {

    private static final long serialVersionUID = 1L;

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    private final ViewPanel viewPanel;
    private final CnfView cnfView;
    /**
     * One-row copy of the view model plus three flag rows. Row 0 holds the displayed values, row 1
     * the update flags, row 2 marks columns whose value was equal in all selected rows, and row 3
     * marks columns edited in this dialog.
     */
    private ViewModel multipleEditModel;
    private final JButton okButton = new XJButton(Labels.okLabel());
    private final JButton cancelButton = new XJButton(Labels.cancelLabel());
    private JTabbedPane tabbedPane;
    /**
     * One array of mask items per tab slot: slot 0 is the table pane, then one slot per mask that
     * was built; refresh indexes it by the selected tab.
     */
    private IMaskItem[][] maskItems;
    /**
     * Set while tableChanged runs refresh, so that model events fired during that refresh are
     * dropped instead of being handled again.
     */
    private boolean lock;   // drittes flackern beheben
    /**
     * Re-entry depth of refresh; a nested call made while items reload returns at once.
     */
    private int level;      // drittes flackern beheben

    /**
     * The owner is the main frame. The viewPanel's table must have at least one selected row,
     * because buildTabbedPane reads the first one.
     */
    public MultipleEditDialog(ViewPanel viewPanel, CnfView cnfView, String title, Dimension dim) {
        super(Global.getMainFrame(), Dialog.ModalityType.DOCUMENT_MODAL);
        this.viewPanel = viewPanel;
        this.cnfView = cnfView;
        // All components, including the edit model, are built here before pack measures them with
        // the preferred size taken from dim.
        init(title, dim);
        pack();
    }

    private void init(String title, Dimension dim) {
        //---- set actions
        cancelButton.addActionListener(e -> doCancel());
        okButton.addActionListener(e -> doOK());
        //---- set layout
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buildBottomPanel(), BorderLayout.SOUTH);
        // buildTabbedPane also creates multipleEditModel and registers the model and tab
        // listeners.
        getContentPane().add(buildTabbedPane(dim), BorderLayout.CENTER);
        setTitle(title);
    }

    /**
     * Detaches the listeners registered in buildTabbedPane; doOK calls it only after the update
     * and the selection restore are done.
     */
    private void destroy() {
        tabbedPane.removeChangeListener(this);
        multipleEditModel.removeTableModelListener(this);
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing pushes this dialog onto the EditorControl listener stack so cell editors report
        // back to it, and hiding pops it again. Each show must therefore be paired with a hide,
        // which doCancel and doOK both perform.
        if (visible) {
            okButton.requestFocus();
            // add and push this dialog as cellEditorListener to view single instance of cell editor.
            EditorControl.pushListener(this);
            XCursor.setDefaultCursor();
        } else {
            EditorControl.popListener();
        }
        super.setVisible(visible);
    }

    // cellEditorListener
    @Override
    public void editingStopped(boolean enter) {
        // Called when a cell editor finishes. Focus moves to OK, and when editing ended with Enter
        // the dialog is confirmed as if OK were clicked.
        okButton.requestFocus();
        if (enter) {
            okButton.doClick();
        }
    }

    private JPanel buildBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // OK/Cancel panel
        panel.add(JDialogs.newOkCancelOptionPane(okButton, cancelButton), BorderLayout.EAST);
        return panel;
    }

    private JTabbedPane buildTabbedPane(Dimension dim) {

        //
        // Kopie des Eingabemodels als Anzeigemodel fuer die Mehrfacheingabe anlegen.
        // Kopie damit das Anzeigemodel mit Mehrfacheingabemasken gepaart werden kann.
        // Zeilenindizes des Anzeigemodels sind: 0=Anzeigewerte 1=UpdateFlags 2=SetNull 3=Modified
        //
        ViewModel model = viewPanel.getViewModel();
        //---- Tabellensicht
        JTable table = viewPanel.getJTable();
        // Model row indices of the selection; index 0 is the template, so an empty selection fails
        // here.
        int[] selectedRows = JTables.selectedModelRowsOf(table);
        // Initialisiere ViewModel mit den Daten des ersten Kandidaten.
        int[] first = {selectedRows[0]};
        int columnCount = model.getColumnCount();
        boolean[] modified = new boolean[columnCount];
        boolean allNew = true;
        // Erzeuge ein Modell mit den geforderten Eigenschaften.
        multipleEditModel = model.copy(first, true, true);
        if (logger.isTraceEnabled()) {
            logger.trace(">>> Log initial column editable states. <<<");
            for (int col = 0; col < columnCount; col++) {
                AbstractColumnDesc colDesc = multipleEditModel.getColumnDesc(col);
                logger.trace("{}: {}", colDesc.getColumnName(), EditDesc.Editable.values()[colDesc.editable]);
            }
        }
        // Pruefe alle selektierten Zeilen.
        for (int row : selectedRows) {
            for (int col = 0; col < columnCount; col++) {
                // Row 0 is compared with each selected row, the first included. If values differ,
                // e.g. 'A' in the first and 'B' in the second row, row 0 becomes null and
                // modified[col] true; a Boolean column becomes FALSE instead of null. Once set,
                // modified[col] stays true for the remaining rows.
                Object oldVal = multipleEditModel.getValueAt(0, col);
                Object newVal = model.getValueAt(row, col);
                // allNew ends true only if every selected row is new; the pane builders then also
                // accept ON_INSERT columns as editable.
                if (!model.isNew(row)) {
                    allNew = false;
                }
                // Setze die Werte auf null wenn die Zeilen abweichend sind.
                if (!Objects.equals(oldVal, newVal)) {
                    Boolean value = oldVal instanceof Boolean ? Boolean.FALSE : null;
                    multipleEditModel.setValueAt(value, 0, col);
                    modified[col] = true;
                }
                // Sperre Feld fuer weitere Updates wenn Feld bei einer Zeile gesperrt ist.
                if (!model.isCellEditable(row, col)) {
                    // A single row where the cell is not editable is enough to make the column
                    // view-only for the whole edit.
                    multipleEditModel.getColumnDesc(col).editable = EditDesc.Editable.VIEW_ONLY.ordinal();
                }
            }
        }
        // verhindere die Updatebarkeit fuer alle Felder die nicht mass-editierbar sind.
        // Felder die nur beim Einfuegen editierbar sind werden voll editierbar.
        for (int col = 0; col < columnCount; col++) {
            AbstractColumnDesc columnDesc = multipleEditModel.getColumnDesc(col);
            if (!columnDesc.isMeditable()) {
                columnDesc.editable = EditDesc.Editable.VIEW_ONLY.ordinal();
            } else if (columnDesc.editable == EditDesc.Editable.ON_INSERT.ordinal()) {
                // After this loop no column desc holds ON_INSERT any more, so the pane builders
                // treat such columns as editable whether or not allNew is set.
                columnDesc.editable = EditDesc.Editable.EDITABLE.ordinal();
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace(">>> Log revised column editable states. <<<");
            for (int col = 0; col < columnCount; col++) {
                AbstractColumnDesc columnDesc = multipleEditModel.getColumnDesc(col);
                logger.trace("{}: {}", columnDesc.getColumnName(), EditDesc.Editable.values()[columnDesc.editable]);
            }
        }
        //---- Initialisiere UpdateFlags
        multipleEditModel.setMultipleEdit(true);    // entschaerft die Editierbarkeit aller aktivierbaren Felder.
        // The three appended rows must follow row 0 in this order, because tableChanged, refresh
        // and doUpdate address them by the fixed indices 1, 2 and 3.
        multipleEditModel.insertRow();              // UpdateFlags
        multipleEditModel.insertRow();              // SetNull
        multipleEditModel.insertRow();              // Modified
        // Every flag starts FALSE, so the later unboxing in doUpdate never meets null; the pane
        // builders then overwrite row 2 for each column they show.
        for (int col = 0; col < columnCount; col++) {
            multipleEditModel.setValueAt(Boolean.FALSE, 1, col);
            multipleEditModel.setValueAt(Boolean.FALSE, 2, col);
            multipleEditModel.setValueAt(Boolean.FALSE, 3, col);
        }
        //
        tabbedPane = new JTabbedPane();
        ViewModel tabModel = null;
        int size = 0;
        int columnsIndex = -1;
        int nameIndex = -1;
        int paneTypeIndex = -1;
        int paneParamsIndex = -1;
        int maskPaneIndex = -1;
        // Without a tabbed view description, size stays 0 and only the table pane is built.
        if (viewPanel.getViewDesc().isTabbedPane()) {
            tabModel = cnfView.getTabModel();
            size = tabModel.getRowCount();
            columnsIndex = tabModel.findColumn("PANE_COLUMNS");
            // nameIndex and maskPaneIndex both read MASK_PANE, so the tab title and the name
            // passed to makeOtherPane are the same value.
            nameIndex = tabModel.findColumn("MASK_PANE");
            paneTypeIndex = tabModel.findColumn("PANE_TYPE");
            paneParamsIndex = tabModel.findColumn("PANE_PARAMS");
            maskPaneIndex = tabModel.findColumn("MASK_PANE");
        }
        // Slot 0 is the table view and slot 1+i is mask i. refresh() maps the selected tab index
        // to the index into maskItems, so the two must stay aligned.
        JComponent[] pane = new JComponent[1 + size];
        maskItems = new IMaskItem[1 + size][];
        //---- Tabellensicht an Position 0
        pane[0] = makeTablePane(cnfView, modified, allNew);
        ViewDesc viewDesc = viewPanel.getViewDesc();
        // Leaving the table tab out shifts all tab indices down by one; refresh adds the one back.
        if (!viewDesc.hasProperty(ViewProperties.ViewPropertyKey.OMIT_MULTIPLE_EDIT_TABLE))
            tabbedPane.add("Tabelle", pane[0]);
        //---- Formularsichten ab Index 1
        int count = 0;
        for (int i = 0; i < size; i++) {
            // PANE_COLUMNS gives the number of grid columns for a plain mask; a value of 0 or less
            // selects a pane built from PANE_TYPE and PANE_PARAMS instead.
            int maskColumns = (Integer) tabModel.getValueAt(i, columnsIndex);
            if (maskColumns <= 0) {
                String paneType = (String) tabModel.getValueAt(i, paneTypeIndex);
                String paneParams = (String) tabModel.getValueAt(i, paneParamsIndex);
                String maskPane = (String) tabModel.getValueAt(i, maskPaneIndex);
                pane[1 + i] = makeOtherPane(paneType, paneParams, maskPane, i, modified, allNew);
            } else {
                pane[1 + i] = makeMaskPane(i, maskColumns, modified, allNew);
            }
            // A null pane gets no tab, so later tabs move up and no longer match slot 1+i; the
            // compaction below realigns maskItems.
            if (pane[1 + i] != null) {
                String maskName = (String) tabModel.getValueAt(i, nameIndex);
                maskName = StringUtils.defaultIfBlank(maskName, "Maske");
                tabbedPane.add(maskName, pane[1 + i]);
                count++;
            }
        }
        // Kompaktiere 'maskItems' wenn einige Formularsichten null sind (z.B. Probleme beim Laden).
        if (count < size) {
            IMaskItem[][] oldMaskItem = maskItems;
            maskItems = new IMaskItem[1 + count][];
            maskItems[0] = oldMaskItem[0];
            count = 0;
            for (int i = 0; i < size; i++) {
                if (pane[1 + i] != null) {
                    maskItems[1 + count] = oldMaskItem[1 + i];
                    count++;
                }
            }
        }

        // A click on the tab strip ends the current cell edit and tells editor listeners not to
        // reselect the edited cell, so no editor stays open on the pane being left.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // remove focus
                EditorControl.stopEditing();
                // no reselect of current edit cell
                EditorControl.notifyListeners(false);
            }
        };
        tabbedPane.addMouseListener(mouseAdapter);

        // erstes Flackern beheben
        multipleEditModel.resetModified();
        // Wieder einhaengen nachdem alle Updates durchgefuehrt worden sind und BEVOR
        // der Datensatz gespeichert wird.
        multipleEditModel.addTableModelListener(this);
        // Zuruecklesen der updateflags beim Wechsel des Reiters.
        tabbedPane.addChangeListener(this);
        //
        tabbedPane.setPreferredSize(dim);
        // The setup writes above happen before this dialog listens to the model, so they never
        // reach tableChanged; resetModified clears the modified state they left behind.
        return tabbedPane;
    }

    /**
     * Builds the one-column pane listing every column of the grid model. Each entry is a
     * ToggleMaskItem bound to its column of multipleEditModel, and all items are stored in
     * maskItems[0].
     */
    private JComponent makeTablePane(CnfView cnfView, boolean[] modified, boolean allNew) {
        ViewModel gridModel = cnfView.getGridModel();
        int itemCount = gridModel.getRowCount();
        maskItems[0] = new IMaskItem[itemCount];
        GridbagPane itemPane = new GridbagPane();
        itemPane.setColumns(1);
        for (int i = 0; i < itemCount; i++) {
            // Grid model rows describe columns: getBaseRow maps grid row i to the column index in
            // multipleEditModel that the item edits.
            int baseRow = gridModel.getBaseRow(i);
            AbstractColumnDesc columnDesc = multipleEditModel.getColumnDesc(baseRow);
            boolean editable;
            if (allNew) {
                // Im AllNew Modus koennen auch die Felder genutzt werden die nur beim Einfuegen editierbar sind.
                editable = columnDesc.editable == EditDesc.Editable.EDITABLE.ordinal()
                        || columnDesc.editable == EditDesc.Editable.ON_INSERT.ordinal();
            } else {
                // Ansonsten nur die vollen EDITABLE Felder.
                editable = columnDesc.editable == EditDesc.Editable.EDITABLE.ordinal();
            }
            if (logger.isTraceEnabled()) {
                logger.trace("{}: {}", columnDesc.getColumnName(), EditDesc.Editable.values()[columnDesc.editable]);
            }
            IMaskField maskField = columnDesc.createDataField();
            maskField.setMultipleEdit(true);
            logger.trace("Created data field: {}", maskField);
            // Feldspalte und Buttonspalte (Update,SetNull)
            ToggleMaskItem maskItem = new ToggleMaskItem(maskField, editable);
            logger.trace("Created mask item: {}", maskItem);
            maskItem.setModel(multipleEditModel, baseRow);
            logger.trace("Updated mask item: {}", maskItem);
            maskItem.loadValue(0);
            // setMode receives true for columns whose values were equal across the selection and
            // false for those that differed; columns neither editable nor differing keep their
            // initial mode.
            if (editable || modified[baseRow]) {
                maskItem.setMode(!modified[baseRow], false, null);
            }
            // Waehle die Spalten wo alle Felder den gleichen Wert haben aktiv aus.
            multipleEditModel.setValueAt(!modified[baseRow], 2, baseRow);
            if (!editable)
                maskItem.setToggleEnabled(false);
            // Setze Feldlabel fuer den UpdateButton (Dateispalte)
            if (maskItem.getLabel() instanceof JToggleButton) {
                JToggleButton toggleButton = (JToggleButton) maskItem.getLabel();
                toggleButton.setText(columnDesc.columnLabel);
            }
            logger.trace("Add item: {}", maskItem);
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
            maskItems[0][i] = maskItem;
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
        return makeScrollPane(itemPane);
    }

    /**
     * Wraps a pane for a tab. The content becomes its own focus cycle root with XFocusPolicy, so
     * Tab traversal stays inside the pane, and only vertical scrolling is offered.
     */
    private static JScrollPane makeScrollPane(Component component) {
        if (component instanceof Container container) {
            container.setFocusCycleRoot(true);
            container.setFocusTraversalPolicy(new XFocusPolicy());
        }
        final JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Releasing the mouse on the scroll pane itself ends cell editing and moves focus to the
        // scroll pane, so no field keeps focus.
        scrollPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // remove focus
                EditorControl.stopEditing();
                // scroll pane get focus
                scrollPane.requestFocus();
            }
        });
        return scrollPane;
    }

    /**
     * Builds the pane for mask maskIndex from its mask model, laid out in displayColumns grid
     * columns, and stores its items in slot 1+maskIndex of maskItems.
     */
    private JComponent makeMaskPane(int maskIndex, int displayColumns, boolean[] modified, boolean allNew) {
        ViewModel columnModel = cnfView.getMaskModel(maskIndex);
        int itemCount = columnModel.getRowCount();
        maskItems[1 + maskIndex] = new IMaskItem[itemCount];
        // The column count is capped at the item count, e.g. 4 requested columns for 3 items gives
        // 3.
        if (displayColumns > itemCount) {
            displayColumns = itemCount;
        }
        GridbagPane itemPane = new GridbagPane();
        itemPane.setColumns(displayColumns);
        for (int i = 0; i < itemCount; i++) {
            int baseRow = columnModel.getBaseRow(i);
            IMaskItem maskItem;
            // baseRow != -1 erlaubt, dass eine Maske nicht alle Felder aktualisiert.
            if (baseRow != -1) {
                AbstractColumnDesc columnDesc = multipleEditModel.getColumnDesc(baseRow);
                boolean editable;
                if (allNew) {
                    // Im AllNew Modus koennen auch die Felder genutzt werden die nur beim Einfuegen editierbar sind.
                    editable = columnDesc.editable == EditDesc.Editable.EDITABLE.ordinal()
                            || columnDesc.editable == EditDesc.Editable.ON_INSERT.ordinal();
                } else {
                    // Ansonsten nur die vollen EDITABLE Felder.
                    editable = columnDesc.editable == EditDesc.Editable.EDITABLE.ordinal();
                }
                //
                IMaskField dataField = columnDesc.createDataField();
                dataField.setMultipleEdit(true);
                if (logger.isTraceEnabled()) {
                    logger.trace("{}: {}", columnDesc.getColumnName(), EditDesc.Editable.values()[columnDesc.editable]);
                }
                maskItem = new ToggleMaskItem(dataField, editable);      // Feldspalte und Buttonspalte (Boolean,SetNull)
                maskItem.setModel(multipleEditModel, baseRow);
                maskItem.loadValue(0);
                if (editable || modified[baseRow]) {
                    maskItem.setMode(!modified[baseRow], false, null);
                }
                // Waehle die Spalten wo alle Felder den gleichen Wert haben aktiv aus.
                multipleEditModel.setValueAt(!modified[baseRow], 2, baseRow);
                if (!editable) {
                    ((ToggleMaskItem) maskItem).setToggleEnabled(false);
                }
            } else {
                // The placeholder keeps the grid position of a row that has no base column while
                // editing nothing.
                maskItem = new EmptyMaskItem();
            }
            itemPane.addItem(maskItem.getLabel(), maskItem.getField(), maskItem.getLines());
            maskItems[1 + maskIndex][i] = maskItem;
        }
        itemPane.conclude();
        itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
        return makeScrollPane(itemPane);
    }

    /**
     * Builds a tab from PANE_TYPE. A CnfMaskPane type, after legacy name mapping, is built as a
     * CnfMask in MEDIT mode. Any other type is instantiated through the view context and must be
     * an IDataPanel that supplies a mass-edit panel. Returns null when no pane can be made, which
     * makes buildTabbedPane skip the tab.
     */
    private JComponent makeOtherPane(String paneType, String paneParams, String label, int maskIndex,
            boolean[] modified, boolean allNew) {
        if (CnfMaskPane.class.getName().equals(ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(paneType))) {
            final JPanel otherPanel = new JPanel();
            final CnfMask cnfMask = new CnfMask(null, otherPanel, label);
            cnfMask.parseParams(paneParams);
            // The mask's items go into this mask's slot so that refresh can reload them.
            maskItems[1 + maskIndex] = cnfMask.build(IDataPanel.Mode.MEDIT, multipleEditModel, null, allNew, modified);
            return makeScrollPane(otherPanel);
        }
        try {
            // A type that cannot be loaded or instantiated is logged in the catch below and yields
            // null.
            final IMaskPane maskPane = ViewContexts.newInstanceOf(viewPanel.getViewContext(), paneType, IMaskPane.class);
            if (!(maskPane instanceof IDataPanel dataPanel)) {
                return null;
            }
            final JPanel otherPanel = dataPanel.getMEditPanel(paneParams, multipleEditModel, null, allNew, modified);
            if (otherPanel == null) {
                return null;
            }
            // The items are read from the data panel only after getMEditPanel has returned a
            // panel.
            maskItems[1 + maskIndex] = dataPanel.getMaskItem();
            return makeScrollPane(otherPanel);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            Loggers.logIgnoredThrowable(logger, ignored);
            return null;
        }
    }

    //---- implements TableModelListener
    @Override
    public void tableChanged(TableModelEvent e) {
        // Events fired while refresh runs from this method are ignored, so they neither set
        // modified flags nor start another refresh.
        if (lock)
            return;
        // An event starting at row 0 means a value was edited. Each column flagged in row 0 of the
        // model's modified array gets TRUE in row 3, and its flag is cleared; editing column 4,
        // for example, sets row 3 column 4 to TRUE. The row 3 write fires an event starting at row
        // 3, which neither branch handles.
        if (e.getFirstRow() == 0) {
            //
            // Mindestens eine Komponente hat ihren Feldinhalt veraendert.
            // Setze das Modified-Flag (Zeile 3) fuer jede veraenderte Spalte.
            // Benutze die modified-Flags dazu.
            //
            int columns = multipleEditModel.getColumnCount();
            // The cast requires multipleEditModel to implement IViewModelDbi; modified[0] holds
            // the flags of the value row.
            boolean[][] modified = ((IViewModelDbi) multipleEditModel).getModified();
            for (int k = 0; k < columns; k++) {
                if (modified[0][k]) {
                    modified[0][k] = false;
                    multipleEditModel.setValueAt(Boolean.TRUE, 3, k);
                }
            }
            lock = true;//  drittes flackern beheben
            refresh();
            lock = false;//  drittes flackern beheben
        }
        // Only changes to row 1, the update flags, go on to the refresh below.
        if (e.getFirstRow() != 1)
            return;
        //
        // ZeilenIndexe:
        // 0 = Anzeigewerte
        // 1 = UpdateFlags
        //
        int column = e.getColumn();
        // Column -1 is TableModelEvent.ALL_COLUMNS, a change not tied to one column, which is not
        // handled here.
        if (column == -1)
            return;
        lock = true;//  drittes flackern beheben
        refresh();
        lock = false;//  drittes flackern beheben
    }

    //---- implements ChangeListener
    @Override
    public void stateChanged(ChangeEvent e) {
        // Switching tabs reloads the newly selected tab's items from the model, so edits made on
        // another tab become visible.
        refresh();
    }

    /**
     * Reloads the value from row 0 and the mode of every item on the selected tab.
     */
    private void refresh() {
        if (level > 0)
            return;
        level++;
        int current = tabbedPane.getSelectedIndex();
        // No tab is selected, for example when no tab was added.
        if (current == -1)
            return;
        // Without the table tab, tab 0 is the first mask in slot 1.
        if (viewPanel.getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.OMIT_MULTIPLE_EDIT_TABLE))
            current++;
        //
        IMaskItem[] maskItem = maskItems[current];
        // Example: with the table tab omitted, tab 0 maps to slot 1, which is the first mask that
        // was built.
        for (IMaskItem element : maskItem) {
            element.loadValue(0);
            element.reloadMode();
        }
        level--;
    }

    /**
     * Closing is refused while the current cell edit cannot be stopped; otherwise the dialog is
     * hidden without writing anything.
     */
    private void doCancel() {
        if (!EditorControl.stopEditing())
            return;
        setVisible(false);
    }

    /**
     * Confirms the dialog: ends cell editing, hides the dialog, writes the edit into the view
     * model and restores the table selection.
     */
    void doOK() {
        // stop editing before update the values
        if (!EditorControl.stopEditing()) {
            // current editing prohibits closing!
            return;
        }
        // Hiding first pops the editor listener and ends the modal phase before the view model is
        // updated.
        setVisible(false);
        //
        // Sicherung der Selektion und Markierung vor dem Update.
        // Durch das Update koennte sich die Selektion veraendern.
        // Die Selektion kann nach dem Update auf einen zufaellig passenden Satz zeigen.
        //
        JTable table = viewPanel.getJTable();
        // Model indices stay valid while the update moves rows in the view; restoreSelection maps
        // them back to view rows.
        int[] selection = JTables.selectedModelRowsOf(table);
        // do the update
        List<AbstractColumnDesc> cdl = doUpdate();
        //----
        // check for need to refresh view
        if (viewPanel.getViewModel() instanceof FilterModel && viewPanel.getFilterPanel() != null) {
            FilterPanel filterPanel = viewPanel.getFilterPanel();
            List<AbstractFilter> savedFilterStatus = filterPanel.saveStatus();
            // check if a filtered attribute changed
            if (filterAttChanged(savedFilterStatus, cdl)) {
                return;
            }
        }
        //
        // Wichtig: Zurueckholen der ausgewaehlten Zeile
        restoreSelection(table, selection);
        //
        destroy();
    }

    /**
     * Matches by column name and returns true as soon as any filter's column equals any changed
     * column.
     */
    private static boolean filterAttChanged(List<AbstractFilter> filters, List<AbstractColumnDesc> colDescs) {
        for (AbstractFilter filter : filters) {
            for (AbstractColumnDesc colDesc : colDescs) {
                if (filter.getColumnDesc().columnName.equals(colDesc.columnName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects the given model rows again within one adjusting phase, so selection listeners see
     * one final change instead of one change per row. Rows are mapped by toExistingViewRowsOf, and
     * view indices at or beyond the row count are filtered out.
     */
    private static void restoreSelection(JTable table, final int[] rowsToSelect) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        table.clearSelection();
        int rowCount = table.getRowCount();
        IntStream.of(JTables.toExistingViewRowsOf(table, rowsToSelect))
                .filter(row -> row < rowCount)
                .forEach(row -> selectionModel.addSelectionInterval(row, row));
        selectionModel.setValueIsAdjusting(false);
    }

    /**
     * Update the 'selected rows' in main view.
     *
     * @return list of changed columns
     */
    private List<AbstractColumnDesc> doUpdate() {
        // The result is also empty when nothing in the edit model changed; then the view model is
        // not touched.
        List<AbstractColumnDesc> columnDescs = new ArrayList<>();
        // if multiple edit view not modified then leave
        if (!multipleEditModel.isModified()) {
            return columnDescs;
        }
        //
        // Aktualisiere alle Spalten mit dem MassenEditierungsflag.
        //
        ViewModel model = viewPanel.getViewModel();
        // Listeners stay disabled and multiple edit mode stays on for the whole write; the finally
        // block switches both back even when a write throws.
        model.setListenersDisabled(true);
        model.setMultipleEdit(true);
        try {
            //
            // Aktualisierung aller Zeilen an genau den Indexpositionen ausfuehren,
            // die beim Eintritt in den Modalmodus ausgewaehlt waren.
            //
            JTable table = viewPanel.getJTable();
            // These are the same rows doOK saved just before, since nothing between the two reads
            // changes the selection.
            int[] selectedRows = JTables.selectedModelRowsOf(table);
            //
            int columns = multipleEditModel.getColumnCount();
            for (int k = 0; k < columns; k++) {
                //
                // Das UpdateFlag der Spalte steht betriebsbedingt in der
                // zweiten Zeile des Anzeigemodels.
                //
                boolean enabled = (Boolean) multipleEditModel.getValueAt(1, k);
                if (enabled) {
                    //
                    // Die dritte Zeile markiert Spalten, deren Werte in allen
                    // selektierten Zeilen gleich waren.
                    //
                    boolean different = !(Boolean) multipleEditModel.getValueAt(2, k);
                    //
                    // Das Modified-Flag der Spalte steht betriebsbedingt in der
                    // vierten Zeile des Anzeigemodels.
                    //
                    boolean modified = (Boolean) multipleEditModel.getValueAt(3, k);
                    // Der neue Wert der Spalte steht in der
                    // ersten Zeile des Anzeigemodels.
                    if (different || modified) {
                        Object newValue = multipleEditModel.getValueAt(0, k);
                        for (int row : selectedRows) {
                            // Each write also copies dependent columns. The column desc is added
                            // once per written row, so the list can hold the same column several
                            // times.
                            model.setValueAt(newValue, row, k);
                            setDependentValues(model, row, k);
                            columnDescs.add(model.getColumnDesc(k));
                        }
                    }
                }
            }
        } finally {
            // Schalte die Unterdrueckung der Editierbarkeit wieder ab.
            model.setMultipleEdit(false);
            model.setListenersDisabled(false);
        }
        return columnDescs;
    }

    /**
     * For LOV and keylist columns, copies the edit model's row 0 values of the dependent columns
     * into the target row; the edited column itself is skipped because doUpdate already wrote it.
     * For an LOV the indices come from its command panel against the edit model, and for a keylist
     * from the keylist editor against the view model.
     */
    private void setDependentValues(ViewModel model, int row, int column) {
        AbstractColumnDesc columnDescFromEditModel = multipleEditModel.getColumnDesc(column);
        Editor<?> editor = columnDescFromEditModel.getEditor();
        if (!(editor instanceof LovEditor) && !(editor instanceof KeylistEditor)) {
            return;
        }
        int[] dstIndex = null;
        if (editor instanceof LovEditor) {
            LovCmdPanel cmdPanel = ((LovEditor) editor).getLovCmdPanel();
            dstIndex = cmdPanel.getDstIndex(multipleEditModel);
        } else if (editor instanceof KeylistEditor) {
            dstIndex = ((KeylistEditor) editor).getDependentIndex(model);
        }
        // A null index array means there are no dependent columns and nothing is copied.
        if (dstIndex != null) {
            for (int idx : dstIndex) {
                if (idx != column) {
                    Object newValue = multipleEditModel.getValueAt(0, idx);
                    model.setValueAt(newValue, row, idx);
                }
            }
        }
    }

}
