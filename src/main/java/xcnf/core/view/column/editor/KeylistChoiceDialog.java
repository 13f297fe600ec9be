package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.table.ViewTable;

/**
 * Modal multi-selection dialog over a keylist. While visible it is registered as an editor
 * listener, so a finished checkbox edit or Enter in the table can press its OK button.
 */
public final class KeylistChoiceDialog extends JDialog implements EditorListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Panel for the multi selection table.
     */
    private ViewPanel myViewPanel;

    /**
     * Model for the multi selection table.
     */
    private KeylistChoiceModel myChoiceModel;

    /**
     * Whether distinct string or keys are displayed.
     */
    private final boolean myDistinct;

    /**
     * Index of the distinct selector for filtering distinct strings.
     */
    private int myDistinctIndex;

    /**
     * Ok button (needed for Enter key causing the button to be clicked).
     */
    private XJButton okButton;

    /**
     * The field which is surrounded by the selection table.
     */
    private Component myField;

    /**
     * Whether editing was cancelled.
     */
    private boolean cancelled;

    /**
     * Constructor setting the parent frame.
     */
    public KeylistChoiceDialog(Frame parent, boolean distinct)
    {
        // The dialog is modal, so super.setVisible(true) returns only after the dialog has been
        // hidden again. The editor relies on this when it reads the selection right after showing
        // it.
        super(parent, true);
        myDistinct = distinct;
    }

    /**
     * Initialize the object.
     */
    public void init(final ViewContext ctx, Keylist keylist, ViewPanel vp, JComponent comp)
    {
        // Assigned first because the view modifier below reads the field width when the panel is
        // generated.
        myField = comp;

        // A panel from an earlier dialog is reused together with its model and its current
        // selection. In that case the keylist argument is not read, and the table settings and key
        // listener below are not added again.
        if (vp != null)
        {
            // Reuse the model of the existing multi selection table.
            myChoiceModel = (KeylistChoiceModel) vp.getViewModel().getBaseModel();
        }
        // Multi selection table is not created yet.
        else
        {
            // Create model.
            myChoiceModel = new KeylistChoiceModel(ctx);
            myChoiceModel.setKeylist(keylist);

            // Create filter model.
            final SimpleFilterModel filterModel = new SimpleFilterModel(myChoiceModel);

            // Create view panel.
            ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(ctx);
            vpg.viewModifier((context, desc) ->
            {
                // Determine width.
                final int width = myField.getWidth();

                // Specify settings for filter model.
                desc.setModelType(SimpleFilterModel.class.getName());
                desc.setSelPanelType(SimpleFilterPanel.class.getName());
                desc.setSelPanelParams("SEL 2 SYMBOL 1");
                desc.setViewTable(true);
                desc.setViewable(true);

                // Specify settings for view panel.
                ViewDescs.enableActionsForView(desc, StdFunc.ActionType.CONFIG_TABLE);
                desc.setViewName("");
                // The two widths add up to the field width, so a field 300 wide gives 34 and 266.
                desc.setColumnLayout("SEL 0 34 SYMBOL 2 " + (width - 34));
                desc.setYBottom(0);
            });

            // Initialize filter model by view description.
            filterModel.setViewDesc(myChoiceModel.getViewDesc());
            vpg.setViewModel(filterModel);

            // Generate view panel.
            vp = vpg.generateViewPanel();
            vp.ignoreLayout();
            vp.setModifiedLabelEnabled(false);
            vp.init();

            // A single click on checkbox should cause the table to stop editing.
            final ViewTable table = vp.getCnfTable();
            ((JTable) table).setTableHeader(null);
            // One click edits the checkbox directly instead of first selecting the cell.
            table.setEditingClickCount(1);
            table.setSurrendersFocusOnKeystroke(false);
            ((JTable) table).addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent evt)
                {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        // Consumed so the table does not also move its selection. The stop is then
                        // reported to the editor listeners, and this dialog is one of them while
                        // it is visible.
                        evt.consume();
                        EditorControl.notifyListeners(true);
                    }
                }
            });
        }

        // Adjust height, but not larger than (half) screen size.
        final JTable table = vp.getJTable();
        int height = table.getRowHeight();
        // Row height times row count plus 6, so 20 rows of 16 give 326. The result is capped at
        // half the screen height, which is 540 on a 1080 high screen.
        height = (height * myChoiceModel.getRowCount()) + 6;
        final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height / 2;
        if (height > screenHeight)
        {
            height = screenHeight;
        }
        vp.setDesiredSize(myField.getWidth(), height);

        // Set dialog description.
        setTitle("Mehrfach-Auswahl");

        // Add objects to dialog.
        myViewPanel = vp;
        final Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add((JPanel) myViewPanel, BorderLayout.CENTER);
        // Creating CmdPanel sets okButton, which setVisible and editingStopped depend on.
        container.add(new CmdPanel(), BorderLayout.SOUTH);
        pack();
    } // KeylistChoiceDialog.init()

    /**
     * Filter the table to rows with distinct symbols.
     */
    void selectDistinct()
    {
        final FilterModel filterModel = (FilterModel) myViewPanel.getViewModel();
        final int index = KeylistChoiceModel.VALUE;
        final AbstractSelector sel = new DistinctSelector(filterModel.getBaseModel(), index);
        // The returned index is kept so deselectDistinct removes exactly this selector. Each
        // select needs a matching deselect, or selectors accumulate on the reused panel.
        myDistinctIndex = filterModel.addSelector(index, sel, null);
        filterModel.enableSelector(myDistinctIndex, null);
        filterModel.evaluate(-1, -1);
    } // KeylistChoiceDialog.selectDistinct()

    /**
     * Remove the distinct symbol filter.
     */
    void deselectDistinct()
    {
        final FilterModel filterModel = (FilterModel) myViewPanel.getViewModel();
        filterModel.removeSelector(myDistinctIndex);
        filterModel.evaluate(-1, -1);
    } // KeylistChoiceDialog.deselectDistinct()

    /**
     * Initialize model by value of table's cell.
     */
    void loadFromValue(Object value)
    {
        // Null is loaded as an empty string in non-distinct mode, which leaves every row
        // unselected.
        if (value == null)
        {
            myChoiceModel.loadFromString("", false);
        }
        else
        {
            myChoiceModel.loadFromString(value.toString(), myDistinct);
        }
    } // KeylistChoiceDialog.loadFromValue()

    /**
     * Gather selection data to return to table.
     */
    Object storeToValue()
    {
        return myChoiceModel.storeToString();
    } // KeylistChoiceDialog.storeToValue()

    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            // Center dialog to anchor item.
            Utilities.centerDialogToReference(this, myField);

            // Show dialog.
            XCursor.setDefaultCursor();
            // Push and pop must pair: every show pushes this dialog and every hide pops the top
            // listener.
            EditorControl.pushListener(this);
            // Closing the window counts as cancellation; only OK clears this flag.
            cancelled = true;

            // Move the focus to the ok button once the modal dialog is shown.
            SwingUtilities.invokeLater(() -> okButton.requestFocus());
            super.setVisible(true);
        }
        else
        {
            // Hide dialog.
            EditorControl.popListener();
            super.setVisible(false);
        }
    } // KeylistChoiceDialog.setVisible()

    @Override
    public void editingStopped(boolean valueChanged)
    {
        // Null until init has built the command panel.
        if (okButton != null)
        {
            // Move the focus to the ok button.
            okButton.requestFocus();

            // Only a changed value presses OK and closes the dialog as accepted; otherwise focus
            // just moves to OK.
            if (valueChanged)
            {
                // Notify cell editor of change.
                okButton.doClick();
            }
        }
    } // KeylistChoiceDialog.editingStopped()

    /**
     * Is editing cancelled?
     */
    boolean isCancelled()
    {
        return cancelled;
    } // KeylistChoiceDialog.isCancelled()

    /**
     * Access to view panel.
     */
    ViewPanel getViewPanel()
    {
        return myViewPanel;
    } // KeylistChoiceDialog.getViewPanel()

    /**
     * Command panel.
     */
    private class CmdPanel extends JPanel implements ActionListener
    {
        private static final long serialVersionUID = 1L;

        public CmdPanel()
        {
            init();
        } // KeylistChoiceDialog.CmdPanel.CmdPanel()

        /**
         * Create user interface.
         */
        public final void init()
        {
            okButton = new XJButton(Labels.okLabel());
            okButton.addActionListener(this);
            final XJButton cancelButton = new XJButton(Labels.cancelLabel());
            cancelButton.addActionListener(this);

            JDialogs.addOkCancelOption(this, okButton, cancelButton);
        } // KeylistChoiceDialog.CmdPanel.init()

        /**
         * Callback respective ok and cancel button clicks.
         * @param evt
         *            the action event
         */
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            // Any source other than OK, i.e. the cancel button, counts as cancellation.
            cancelled = evt.getSource() != okButton;
            final JDialog dialog = Utilities.getParentJDialog(this);
            // Goes through the overridden setVisible(false), which pops the editor listener.
            dialog.setVisible(false);
        } // KeylistChoiceDialog.CmdPanel.actionPerformed()
    } // KeylistChoiceDialog.CmdPanel
}
