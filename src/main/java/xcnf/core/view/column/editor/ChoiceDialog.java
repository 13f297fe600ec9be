/*
 * Modal Swing dialog in which the user ticks entries of a keylist-backed table and confirms or
 * cancels the choice. The call order matters: setFixed and setParams must come before init,
 * because init reads them while building the ChoiceBaseModel, the ChoiceModel and the ChoiceTable
 * and then lays out the GUI. setFilter and setNotEmpty need the model, so they must come after
 * init. setValue and getValue convert the editor value to and from the model in one of three
 * forms: a key set (key based), a string (ordered) or a number. setVisible(true) blocks until
 * okAction or cancelAction hides the dialog, and isCancelled then reports which one ran.
 */
package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.event.TableModelEvent;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

public class ChoiceDialog extends JDialog implements javax.swing.event.TableModelListener
{
    private static final long serialVersionUID = 1L;

    private final ViewContext context;
    private String myParams;
    protected ChoiceModel myChoiceModel;
    protected ChoiceTable myChoiceTable;

    final JButton okButton = new XJButton();
    private final JButton cancelButton = new XJButton();
    private JButton upButton, downButton, expandReduceButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane scrollPane;

    private javax.swing.JPanel tablePane;

    /**
     * Starts true, so closing the window by any route other than OK counts as a cancel.
     */
    private boolean cancelled = true;
    private final Component myField;
    protected final int myWidth;

    private boolean myOrdered;
    private boolean keyBased;

    /**
     * Model column whose boolean values decide whether OK is enabled; set by setNotEmpty.
     */
    private int myNotEmptyIndex;
    protected String myChoiceModelType;
    private boolean fixed;
    private ChoiceEditorFilter myFilter;
    private int myFilterIndex;
    /**
     * When true, the dialog has no Cancel button and ignores the window close button.
     */
    private final boolean uncancelable;

    public ChoiceDialog(ViewContext ctx, Frame parent, Component field,
                        int width, boolean ordered)
    {
        this(ctx, parent, field, width, ordered, false);
    }

    public ChoiceDialog(ViewContext ctx, Frame parent, Component field,
                        int width, boolean ordered,
                        boolean uncancelable)
    {
        // The dialog is modal, so showing it blocks the caller until it is hidden.
        super(parent, true);
        context = ctx;
        myField = field;
        myWidth = width;
        myOrdered = ordered;
        this.uncancelable = uncancelable;
    }

    public ViewContext getViewContext()
    {
        return context;
    }

    void setParams(String params)
    {
        myParams = params;
    }

    /**
     * Requires init to have run, because it uses myChoiceModel. The filter is given the edited row
     * and the base model, registered as a selector, enabled, and then the model is re-evaluated so
     * the visible rows shrink at once.
     */
    void setFilter(ChoiceEditorFilter filter, int row)
    {
        myFilter = filter;
        if (myFilter != null) {
            myFilter.setRow(row);
            myFilter.setModel(myChoiceModel.getBaseModel());
            final int column = ChoiceEditorFilter.CHOICE_EDITOR_FILTER_COLUMN_INDEX;
            myFilterIndex = myChoiceModel.addSelector(column, filter, null);
            myChoiceModel.enableSelector(myFilterIndex, null);
            myChoiceModel.evaluate(-1, -1);
        }
    }

    void removeFilter()
    {
        // Does nothing when no filter was set, so it can follow setFilter(null, row) without harm.
        if (myFilter != null) {
            myChoiceModel.removeSelector(myFilterIndex);
            myChoiceModel.evaluate(-1, -1);
            myFilter = null;
        }
    }

    public void init(String keylistName, String sortColumn, String validColumn,
                     String leafColumn, String[] infoColumn, int[] infoWidth,
                     String choiceModelType)
    {
        myChoiceModelType = choiceModelType;
        init(keylistName, sortColumn, validColumn, leafColumn,
             infoColumn, infoWidth);
    }

    /**
     * Builds the base model first, because setFixed and the info columns must be applied before
     * setKeylistModel loads the keylist; startInfo is only read after that load.
     */
    private void init(String keylistName, String sortColumn, String validColumn,
                      String leafColumn, String[] infoColumn, int[] infoWidth)
    {
        final ChoiceBaseModel baseModel = new ChoiceBaseModel(context);
        if (fixed) {
            baseModel.setFixed();
        }
        if (infoColumn != null) {
            baseModel.setInfoColumns(infoColumn);
        }
        baseModel.setKeylistModel(keylistName, sortColumn, validColumn,
                                  leafColumn);
        final int startInfo = baseModel.getStartInfo();
        myChoiceModel = makeChoiceModel();
        myChoiceModel.setBaseModel(baseModel);
        myChoiceTable = new ChoiceTable(myChoiceModel, myWidth, startInfo,
                                        infoWidth);
        myChoiceTable.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent event)
            {
                // Space toggles the boolean in model column 0 for every selected row, working on
                // model indices so that sorting the view does not change which rows flip; Enter
                // acts like OK.
                if (event.getKeyChar() == ' ') {
                    if (myChoiceTable.getSelectionModel().isSelectionEmpty()) {
                        return;
                    }
                    final ViewModel choiceModel = myChoiceTable.getModel();
                    final int[] selected = JTables.selectedModelRowsOf(myChoiceTable);
                    for (int row : selected) {
                        final Boolean selction = (Boolean) choiceModel
                                .getValueAt(row, 0);
                        choiceModel.setValueAt(!selction, row, 0);
                    }
                } else if (event.getKeyChar() == '\n') {
                    okButton.doClick();
                }
            }
        });

        // The table starts expanded, which is why the ordered-mode up and down buttons are created
        // disabled.
        myChoiceTable.setExpanded(true);

        makeGUI();

    }

    public void setNotEmpty(String columnName)
    {
        // If the column is not found, no listener is added and OK stays enabled whatever is
        // ticked.
        myNotEmptyIndex = myChoiceModel.findColumn(columnName);
        if (myNotEmptyIndex != -1) {
            myChoiceModel.addTableModelListener(this);
            // Runs the check once right away, so OK reflects the current data before any change
            // event arrives.
            tableChanged(null);
        }
    }

    /**
     * The expand/reduce button switches between the two table views; up and down reordering is
     * only enabled in the reduced view (see reduceAction).
     */
    protected void makeGUI()
    {
        mainPanel = new javax.swing.JPanel(new BorderLayout());
        cancelButton.setText(Labels.cancelLabel());
        cancelButton
                .addActionListener(event -> cancelAction());

        okButton.setText(Labels.okLabel());
        okButton.addActionListener(event -> okAction());

        if (myOrdered) {
            upButton = new XJButton(XCNFSettings.getInstance().getUpIcon());
            upButton.setEnabled(false);
            upButton.addActionListener(event -> upAction());
            downButton = new XJButton(XCNFSettings.getInstance().getDownIcon());
            downButton.setEnabled(false);
            downButton.addActionListener(event -> downAction());
            expandReduceButton = new XJButton(XCNFSettings.getInstance().getLeftIcon());
            expandReduceButton.setEnabled(true);
            expandReduceButton.addActionListener(event -> {
                if (myChoiceTable.isExpanded()) {
                    reduceAction(false);
                } else {
                    expandAction();
                }
            });
        }

//--------------------------- set layout managers for panel -----------------
        final javax.swing.JPanel cmdPanel = new javax.swing.JPanel(new FlowLayout());

        cmdPanel.add(okButton);
        if (!uncancelable) {
            cmdPanel.add(cancelButton);
        } else {
            // Without a Cancel button the close box would be the only way out, so it is disabled
            // too and OK is the only exit.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }

        final javax.swing.JPanel bottomPanel = new javax.swing.JPanel(new BorderLayout());
        bottomPanel.add(cmdPanel, BorderLayout.EAST);

        final javax.swing.JPanel udPanel = new javax.swing.JPanel(new VerticalFlowLayout());
        final javax.swing.JPanel erPanel = new javax.swing.JPanel(new VerticalFlowLayout());
        if (myOrdered) {
            udPanel.add(upButton);
            udPanel.add(downButton);
            erPanel.add(expandReduceButton);
        }
        final javax.swing.JPanel controlPanel = new javax.swing.JPanel(new BorderLayout());
        if (myOrdered) {
            controlPanel.add(udPanel, BorderLayout.NORTH);
        }
        // erPanel is added even when it is empty in the unordered mode.
        controlPanel.add(erPanel, BorderLayout.SOUTH);

        mainPanel.add(controlPanel, BorderLayout.WEST);
        mainPanel.add(cmdPanel, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());

        buildMainPanel();
    }

    private void buildMainPanel()
    {
        // Rebuilds the scroll pane around the table each time, because expanding or reducing
        // changes the table size; the old pane is removed first so that only one scroll pane sits
        // in the centre.
        if (scrollPane != null) mainPanel.remove(scrollPane);
        tablePane = new javax.swing.JPanel(new BorderLayout());
        tablePane.add(myChoiceTable, BorderLayout.CENTER);
        scrollPane = new javax.swing.JScrollPane(tablePane);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        getContentPane().remove(mainPanel);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Without a model type, a plain ChoiceModel is used; otherwise the named class is created
     * through the view context, and any reflective failure becomes an IllegalStateException. The
     * params are applied only if setParams ran before init.
     */
    protected ChoiceModel makeChoiceModel()
    {
        ChoiceModel result = null;
        try {
            result = myChoiceModelType == null ? new ChoiceModel() :
                     ViewContexts.newInstanceOf(getViewContext(), myChoiceModelType, ChoiceModel.class);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
            throw new IllegalStateException(failure);
        }

        if (myParams != null) result.setParams(myParams);

        return result;
    }

    public void tableChanged(TableModelEvent evt)
    {
        // OK is enabled only when at least one row holds true in the not-empty column; with three
        // rows all false, or with no rows, it is disabled. The event argument is unused, so null
        // is accepted.
        boolean enabled = false;

        int rows = myChoiceModel.getRowCount();
        for (int i = 0; i < rows; i++)
            if ((Boolean) myChoiceModel.getValueAt(i, myNotEmptyIndex)) {
                enabled = true;
                break;
            }

        okButton.setEnabled(enabled);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value)
    {
        // The key-based form wins over the ordered form; in the plain form a value that is not a
        // Number leaves the model unchanged.
        if (keyBased) {
            myChoiceModel.loadFromSet((Set<String>) value);
        } else if (myOrdered) {
            myChoiceModel.loadFromString((String) value);
        } else if (value instanceof Number) {
            myChoiceModel.load((Number) value);
        }
    }

    public Object getValue()
    {
        if (keyBased) {
            return myChoiceModel.storeToSet();
        }
        // Mirrors setValue: a key set, then an ordered string, otherwise a single value from the
        // model.
        return myOrdered ? myChoiceModel.storeToString() : myChoiceModel.storeToValue();
    }

    @Override
    public void setVisible(boolean visible)
    {
        if (visible) {
            // Reset on every showing, so only okAction can make isCancelled return false.
            cancelled = true;
            // Ordered dialogs are packed before centring and unordered ones after it.
            if (myOrdered) {
                pack();
            }
            Utilities.centerDialogToReference(ChoiceDialog.this, myField);
            if (!myOrdered) {
                pack();
            }
            XCursor.setDefaultCursor();

            if (myOrdered) {
                myChoiceTable.requestFocus();
            }
        } else {
            // Hiding collapses the table without rebuilding the panel, since the dialog is
            // closing.
            reduceAction(true);
        }

        super.setVisible(visible);
    }

    @Override
    public void pack()
    {
        super.pack();

        // Limits the scroll pane to 500 pixels of height. For example, a measured height of 700
        // leads to a preferred size of the current width plus 16 by 500 and a second pack; 500 or
        // less is left as it is.
        int height = scrollPane.getHeight();
        if (height > 500) {
            scrollPane.setPreferredSize(
                    new Dimension(scrollPane.getWidth() + 16, 500));
            super.pack();
        }
    }

    void okAction()
    {
        cancelled = false;
        setVisible(false);
    }

    void cancelAction()
    {
        cancelled = true;
        setVisible(false);
    }

    void upAction()
    {
        myChoiceTable.upElement();
    }

    void downAction()
    {
        myChoiceTable.downElement();
    }

    /**
     * Expanding disables up and down, so rows can only be reordered in the reduced view.
     */
    void expandAction()
    {
        myChoiceTable.setExpanded(true);
        if (myOrdered) {
            expandReduceButton.setIcon(XCNFSettings.getInstance().getLeftIcon());
            upButton.setEnabled(false);
            downButton.setEnabled(false);
        }
        buildMainPanel();
        Utilities.centerDialogToReference(ChoiceDialog.this, myField);
    }

    private void reduceAction(boolean closing)
    {
        myChoiceTable.setExpanded(false);
        if (myOrdered) {
            expandReduceButton.setIcon(XCNFSettings.getInstance().getRightIcon());
            upButton.setEnabled(true);
            downButton.setEnabled(true);
        }
        // A normal toggle rebuilds and re-centres the dialog, while a toggle caused by closing
        // skips both.
        if (!closing) {
            buildMainPanel();
            Utilities.centerDialogToReference(ChoiceDialog.this, myField);
        }
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Must be called before init: it turns off the ordered mode, which init, makeGUI and setValue
     * read, and makes init mark the base model as fixed.
     */
    void setFixed()
    {
        myOrdered = false;
        fixed = true;
    }

    public void setKeyBased(boolean keyBased)
    {
        this.keyBased = keyBased;
    }
}
