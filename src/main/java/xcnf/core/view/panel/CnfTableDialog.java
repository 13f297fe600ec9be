package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.SingleValueModel;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.table.ViewTable;

/**
 * The CnfTableDialog class represents the dialog for configuration and filtering
 * the model of a CnfTablePanel.
 */
public final class CnfTableDialog extends JDialog implements TableModelListener, ListSelectionListener, EditorListener {

    /**
     * Mandatory serial id version to ensure interoperability between different versions.
     */
    private static final long serialVersionUID = 1L;

    // the dialog type
    /**
     * type constant for the dialog for configuration of the table properties
     */
    public static final int TABLE = 1;
    /**
     * type constant for the dialog for configuration the sort properties
     */
    public static final int SORT = 3;
    /**
     * type constant for the dialog for configuration of the filter properties
     */
    public static final int FILTER = 4;
    /**
     * the dialog type, one of TABLE, SORT or FILTER
     */
    private final int type;
    /**
     * the view description that is configured
     */
    private final ViewDesc viewDesc;
    /**
     * the column descriptors according to the view
     */
    private final AbstractColumnDesc[] columnDescs;
    /**
     * flag that enables the extended options (scrollbar and button size)
     */
    private final boolean extended;
    /**
     * the view-panel for the model view
     */
    private ViewPanel viewPanel;
    /**
     * the model for the list of columns
     */
    private ViewModel gridModel;
    /**
     * the ok-button
     */
    private JButton okButton;
    /**
     * the set-button
     */
    private JButton setButton;
    /**
     * the reset-button
     */
    private JButton resetButton;
    /**
     * the scrollable selection box
     */
    private JCheckBox scrollableBox;
    /**
     * the mask-item for the buttons
     */
    private IMaskItem buttonsMaskItem;
    /**
     * the main panel
     */
    private JPanel mainPanel;
    /**
     * flag that indicates if the gridModel is extended, i.e. SECTION and LABEL are visible
     */
    private boolean gridExtended;
    /**
     * the master view context;
     */
    private final ViewContext context;
    /**
     * show button for changing button size
     */
    private final boolean showChangeButtonSize;
    /**
     * an action that is carried out after user pressed the OK button
     */
    private final OKAction additionalOkAction;

    /**
     * Creates a configuration dialog for a CnfTablePanel.
     */
    CnfTableDialog(final int type, final OKAction additionalOkAction,
                   final ViewDesc viewDesc, final AbstractColumnDesc[] columnDescs,
                   final CnfView cnfView, final boolean extended, final boolean scrollbarFlagVisible ) {
        // The dialog is modal and owned by the main frame, so showing it blocks the caller until
        // it is hidden again.
        super(Global.getMainFrame(), true);

        // Only TABLE, SORT and FILTER set a title; any other type leaves the dialog untitled and
        // okAction stores no layout for it.
        switch (type) {
            case TABLE: {
                setTitle(Labels.configTableTitle());
                break;
            }
            case SORT: {
                setTitle(Labels.orderByTitle());
                break;
            }
            case FILTER: {
                setTitle(Labels.configFilterTitle());
                break;
            }

            default:
                break;
        }

        this.type = type;
        this.viewDesc = viewDesc;
        this.columnDescs = columnDescs;
        this.extended = extended;
        this.context = cnfView.getViewContext();
        this.additionalOkAction = additionalOkAction;

        // The button-size field is offered only in extended mode and only when the view has no
        // CMD_LEFT property.
        showChangeButtonSize = extended && ! viewDesc.hasProperty(ViewProperties.ViewPropertyKey.CMD_LEFT);

        init(cnfView, scrollbarFlagVisible);
        // Pack after init: the preferred size set by setGridSize in init decides the first dialog
        // size.
        pack();
    }

    /**
     * Initializes the dialog.
     *
     * @param cnfView the CnfView
     */
    private void init(final CnfView cnfView, final boolean scrollbarFlagVisible) {
        setButton = new XJButton(true);
        setButton.setText(Labels.setLabel());
        setButton.addActionListener(event -> setAction());
        resetButton = new XJButton(true);
        resetButton.setText(Labels.resetLabel());
        resetButton.addActionListener(event -> resetAction());

        okButton = new XJButton(14);
        okButton.setText(Labels.okLabel());
        okButton.addActionListener(event -> okAction());

        final JPanel buttonPanel = new JPanel();
        if (extended) {
            scrollableBox = new JCheckBox();
            // After the checkbox is toggled, focus goes back to OK so that Enter confirms the
            // dialog.
            scrollableBox.addActionListener(event -> okButton.requestFocusInWindow());
            scrollableBox.setSelected(viewDesc.isScrollable());
            // The checkbox is created and set from the view whenever extended is true, even if it
            // is not shown; isScrollable reads it, so that method requires an extended dialog.
            if (scrollbarFlagVisible) {
                buttonPanel.add(new JLabel("Laufleiste"));
                buttonPanel.add(scrollableBox);
            }
            // buttonsMaskItem exists only on this path; setButtons and getButtons treat a null
            // item as "no buttons field".
            if (showChangeButtonSize) {
                buttonPanel.add(new JLabel("Buttons"));
                buildButtons(buttonPanel);
            }
        }
        buttonPanel.add(setButton);
        buttonPanel.add(resetButton);

        final JPanel okPanel = new JPanel();
        okPanel.add(okButton);

        final JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(buttonPanel, BorderLayout.CENTER);
        bottomPanel.add(okPanel, BorderLayout.EAST);

        mainPanel = new JPanel(new BorderLayout());
        // get the grid model and panel
        gridModel = cnfView.getGridModel();
        viewPanel = cnfView.getGridPanel();
        // table model listener for set/reset buttons
        gridModel.addTableModelListener(this);
        // Calls the listener once, with a null event that it does not read, so that the set/reset
        // buttons start from the model's current expanded state.
        tableChanged(null);
        // list selection listener for set/reset buttons
        viewPanel.getJTable().getSelectionModel().addListSelectionListener(this);
        viewPanel.start();
        // Sets the set/reset buttons from the selection that exists after the panel has started.
        handleValueChange();

        // A single click starts editing; typing does not move focus into the editor, so the
        // table's key listener below still receives Enter.
        viewPanel.getCnfTable().setEditingClickCount(1);
        viewPanel.getCnfTable().setSurrendersFocusOnKeystroke(false);
        viewPanel.getJTable().addKeyListener(new KeyAdapter() {
            // ALT-SHIFT-Enter toggles the extended grid
            @Override
            public void keyPressed(final KeyEvent keyEvent) {
                // Only Enter is handled; every other key keeps the table's default behaviour.
                if (keyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
                    return;
                }

                if (keyEvent.isAltDown() && keyEvent.isShiftDown()) {
                    extendGridModel();
                } else {
                    // Plain Enter is consumed so the table does not also move its selection. It is
                    // then reported to the editor listeners with the enter flag set; while the
                    // dialog is shown, this dialog is the pushed listener (see setVisible).
                    keyEvent.consume();
                    EditorControl.notifyListeners(true);
                }
            }
        });

        // The cast requires that the grid panel supplied by the CnfView is a JPanel.
        mainPanel.add((JPanel) viewPanel, BorderLayout.CENTER);
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        // The preferred size must be set before the constructor's pack.
        setGridSize();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Extend/reduces the column model of the grid
     * Column contents:
     * 0. POS
     * 1. Attribut (presentation column: "AttDisplay")
     * 2. SECTION
     * 3. LABEL
     * Note: content might be different for other views
     */
    private void extendGridModel(final boolean extended) {
        // Stores the new state first: the filter string, the widths and setGridSize below all read
        // gridExtended.
        gridExtended = extended;

        // first refresh the filter panel
        final SimpleFilterPanel filterPanel = (SimpleFilterPanel) viewPanel.getFilterPanel();
        // A grid panel may have no filter panel; in that case only the columns are changed.
        if (filterPanel != null) {
            SimpleFilterPanel.clearStatus(filterPanel.getAllFilter());
            // The reduced string matches the selPanelParams of the grid view description in
            // CnfView.
            final String params = gridExtended ? "P 2 Attribut 1 COLUMN 1" : "P 2 Attribut 1";
            filterPanel.rebuild(params);
        }

        final AbstractColumnDesc[] cds = gridModel.getAllColumnDescs();

        AbstractColumnDesc columnDesc;

        // show/hide SECTION
        columnDesc = gridModel.getColumnDesc( 2 );
        columnDesc.setColumnPresent( extended );

        // ATTRIBUT
        int displayColWidth = gridExtended ? 270 : 360;
        columnDesc = gridModel.getColumnDesc( 1 );
        columnDesc.setColumnWidth( displayColWidth );

        // POS
        int presentColWidth = gridExtended ? 20 + 17 : 40;
        columnDesc = gridModel.getColumnDesc( 0 );
        columnDesc.setColumnWidth( presentColWidth );

        // adjust columns
        for( int k = 3; k < cds.length; ++k ) {
            cds[ k ].setColumnPosition( cds[ k ].columnPosition + (gridExtended ? 1 : -1) );
        }

        // increase if LABEL
        final int colWidth = gridExtended ? 60 : 40;

        // Spalte 8
        if (cds.length > 8) {
            columnDesc = gridModel.getColumnDesc( 8 );
            columnDesc.setColumnWidth( colWidth );
        }
        // Spalte 9
        if (cds.length > 9) {
            columnDesc = gridModel.getColumnDesc( 9 );
            columnDesc.setColumnWidth( colWidth );
        }

        final ViewTable table = viewPanel.getCnfTable();
        // The table is reconfigured and laid out so that the changed column descriptors take
        // effect before the dialog is packed to its new size.
        table.configure();
        table.layoutDataTable();

        setGridSize();
        pack();
        repaint();
    }

    /**
     * Extend/reduce the column model of the grid (toggle)
     * Column contents:
     * 0. POS
     * 1. Attribut (presentation column: "AttDisplay")
     * 2. SECTION
     * 3. LABEL
     * Note: content might be different for other views
     */
    private void extendGridModel() {
        extendGridModel(! gridExtended);
    }

    /**
     * Set size of grid according to column width.
     */
    private void setGridSize() {
        // The extended grid gets 600x600, the reduced one 400x500; pack uses this preferred size.
        final Dimension prefSize = gridExtended ? new Dimension(600, 600) : new Dimension(400, 500);

        mainPanel.setPreferredSize(prefSize);
    }

    /**
     * Builds a single-value keylist field for the BUTTONS mask and adds it to the given panel.
     */
    private void buildButtons(final JPanel panel) {
        final AbstractColumnDesc columnDesc = new ColumnDescKeylist("BUTTONS");
        columnDesc.columnLabel = "Buttons";
        columnDesc.dataType = ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
        columnDesc.typeParams = "SLI_ButtonsType";
        columnDesc.editorType = KeylistEditor.class.getName();
        columnDesc.editorParams = "SLI_ButtonsType";
        // parseParams must run after the type and editor parameters are assigned.
        columnDesc.parseParams();

        final SingleValueModel model = new SingleValueModel(context);
        model.setColumnDesc(columnDesc);

        final IMaskField maskField = new KeylistField();
        maskField.setMultipleEdit(true);

        buttonsMaskItem = new LabelMaskItem(maskField);
        // The model holds a single row; the value is always read and written at row 0, column 0.
        buttonsMaskItem.setModel(model, 0);
        buttonsMaskItem.loadValue(0);

        final JComponent field = buttonsMaskItem.getField();
        final Dimension dim = field.getPreferredSize();
        // Only the width is fixed (60); the field's preferred height is kept.
        dim.width = 60;
        field.setPreferredSize(dim);
        panel.add(field);
    }

    /**
     * Shows or hides the dialog.
     *
     * @param visible the visible flag
     */
    @Override
    public void setVisible(final boolean visible) {
        // super.setVisible(true) blocks on a modal dialog, so all setup for showing, including
        // pushing the listener, must happen before it.
        if (visible) {
            // expand the grid view
            ((SimpleViewPanel) viewPanel).doExpand();
            // Reloads the buttons field from the view description each time the dialog is shown,
            // so the value starts from the view's current buttons.
            setButtons();
            XCursor.setDefaultCursor();
            // register for notifications
            EditorControl.pushListener(this);
        } else {
            // unregister
            EditorControl.popListener();
        }

        // focus the grid table
        viewPanel.getJTable().requestFocus();

        super.setVisible(visible);
    }

    /**
     * The the table changed call back.
     *
     * @param event the table change event
     */
    @Override
    public void tableChanged(final TableModelEvent event) {
        // Set/reset stay disabled while the grid is reduced; when it is expanded, the selection
        // decides.
        final boolean isExpanded = gridModel.isExpanded();
        setButton.setEnabled(isExpanded);
        resetButton.setEnabled(isExpanded);

        if (isExpanded) {
            handleValueChange();
        }
    }

    /**
     * The value changed call back.
     *
     * @param event the change event
     */
    @Override
    public void valueChanged(final ListSelectionEvent event) {
        // Ignores intermediate events during a drag, so the buttons are updated once per selection
        // change.
        if (event.getValueIsAdjusting()) {
            return;
        }
        handleValueChange();
    }

    /**
     * Handles any neccessary action on change.
     */
    private void handleValueChange() {
        final boolean hasSelection = gridModel.isExpanded() && viewPanel.getJTable().getSelectedRowCount() > 0;
        setButton.setEnabled(hasSelection);
        resetButton.setEnabled(hasSelection);
    }

    /**
     * The action for the set button.
     * Sets the P-values of all selected rows to true
     */
    /*package*/ void setAction() {
        setPValueForSelection(Boolean.TRUE);
    }

    /**
     * Sets the p-value of all selected rows
     */
    private void setPValueForSelection(final Boolean value) {
        final JTable table = viewPanel.getJTable();
        final ListSelectionModel selectionModel = table.getSelectionModel();

        // Does nothing when no row is selected.
        if (!selectionModel.isSelectionEmpty()) {

            viewPanel.saveSelection();

            final int pIndex = gridModel.findColumn("P");

            // Model row indices are used because setValueAt is called on the model, not on the
            // view table.
            final int[] selectedRows = JTables.selectedModelRowsOf(table);

            for (final int selectedRow : selectedRows) {
                gridModel.setValueAt(value, selectedRow, pIndex);
            }

            // The selection is cleared and then the selection saved before the writes is restored.
            table.clearSelection();

            viewPanel.restoreSelection();
            okButton.requestFocus();
        }
    }

    /**
     * The action for the reset button.
     * Sets the P-values of all selected rows to false
     */
    /*package*/ void resetAction() {
        setPValueForSelection(Boolean.FALSE);
    }

    /**
     * The Action for the ok-Button.
     */
    /*package*/ void okAction() {
        // keep column layout
        if (viewDesc.hasLayoutRight()) {
            // The layout is written back only when the view grants the layout right; each type
            // stores only its own layout.
            switch (type) {
                case TABLE: {
                    viewDesc.setColumnLayout(ColumnDescs.getColumnLayout(columnDescs, gridModel));
                    break;
                }
                case SORT: {
                    viewDesc.setSortLayout(ColumnDescs.getSortLayout(columnDescs));
                    break;
                }
                case FILTER: {
                    viewDesc.setFilterLayout(ColumnDescs.getFilterLayout(columnDescs));
                    break;
                }

                default:
                    break;
            }
        }

        // The additional action runs after the layout is stored and before the dialog is hidden.
        if (additionalOkAction != null) {
            additionalOkAction.doOKAction();
        }

        // Hiding the dialog pops the editor listener and returns control to the code that showed
        // the modal dialog.
        setVisible(false);
    }

    /**
     * @return scrollable
     */
    public boolean isScrollable() {
        return scrollableBox.isSelected();
    }

    /**
     * Set the buttons form the BUTTONS field of the given view.
     *
     */
    private void setButtons() {
        if (buttonsMaskItem == null) {
            return;
        }
        buttonsMaskItem.getDataModel().setValueAt(viewDesc.getButtons(), 0, 0);
        buttonsMaskItem.loadValue(0);
    }

    /**
     * @return int the ButtonMask
     */
    public int getButtons() {
        // Returns 0 when there is no buttons field or it holds no value.
        final Integer value = buttonsMaskItem == null ? null : (Integer) buttonsMaskItem.getDataModel().getValueAt(0, 0);
        return value != null ? value : 0;
    }

    @Override
    public void editingStopped(final boolean enter) {
        // Focus moves to OK whenever editing ends; only an edit ended with Enter also clicks it,
        // which runs okAction and closes the dialog.
        okButton.requestFocus();
        if (enter) {
            okButton.doClick();
        }
    }


    /**
     * Hook that okAction runs after storing the layout and before hiding the dialog.
     */
    public interface OKAction {
        void doOKAction();
    }
}
