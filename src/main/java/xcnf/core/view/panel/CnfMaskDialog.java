/*
 * Lets the user arrange a view's columns into tabbed masks. Each row of the view's tab model
 * appears as one tab holding its mask panel, next to a list of available columns. Include and
 * exclude move the selected columns between that list and the selected tab by writing the pane
 * name (column 3) and the position (column 4), then refreshing both models. New, Remove, Edit,
 * Left and Right change the tabs and keep the tab model rows in the same order as the tabs. Copy
 * reads tab and column settings of other views and replays them through the same include and
 * exclude steps; OK stores everything and hides the modal dialog.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.OkDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.updater.TabUpdater;
import xcnf.core.view.updater.Updater;

public final class CnfMaskDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private final CnfView cnfView;
    /**
     * Read once from the view at construction and written into the FILTER_VALUE column of every
     * tab that doNew creates.
     */
    private final int filterValue;

    private final XJButton includeButton = new XJButton();
    private final XJButton excludeButton = new XJButton();
    private final XJButton okButton = new XJButton(Labels.okLabel());
    private final XJButton newButton = new XJButton("New");
    private final XJButton removeButton = new XJButton("Remove");
    private final XJButton editButton = new XJButton("Edit");
    private final XJButton leftButton = new XJButton("Left");
    private final XJButton rightButton = new XJButton("Right");
    private final XJButton copyButton = new XJButton("Copy");
    private JTabbedPane tabbedPane;
    private ViewModel tabModel;
    /**
     * Column indices into tabModel, looked up by name once in init and reused by doNew and
     * setEdit.
     */
    private int tmViewNameIndex;
    private int tmMaskPaneIndex;
    private int tmPaneColumnsIndex;
    private int tmFilterValueIndex;

    private final ViewPanel viewPanel;
    /**
     * Created on the first OK and reused on later ones.
     */
    private Updater tabUpdater;
    /**
     * Created on the first copy with the view panel's context and reused afterwards.
     */
    private XSrcData srcData;

    CnfMaskDialog(final Window owner, final ViewPanel viewPanel, final CnfView cnfView) {
        // DEFAULT_MODALITY_TYPE makes the dialog modal, so showing it blocks the caller until doOK
        // hides it.
        super(owner, Dialog.DEFAULT_MODALITY_TYPE);
        this.viewPanel = viewPanel;
        this.cnfView = cnfView;
        this.filterValue = cnfView.getTabFilter();
        init();
    }

    @Override
    public void setVisible(final boolean visible) {
        // The cursor is reset only when showing, before the blocking call, so the dialog does not
        // open with whatever cursor the caller had set.
        if (visible) XCursor.setDefaultCursor();
        super.setVisible(visible);
    }

    private void init() {

        includeButton.setIcon(XCNFSettings.getInstance().getLeftIcon());
        // Include and exclude can throw IOException, which a listener cannot pass on, so each
        // handler reports the error through Global.err with the tab model's context.
        includeButton.addActionListener(event -> {
            try {
                doInclude();
            } catch (IOException exc) {
                Global.err(tabModel.getViewContext(), exc);
            }
        });

        excludeButton.setIcon(XCNFSettings.getInstance().getRightIcon());
        excludeButton.addActionListener(event -> {
            try {
                doExclude();
            } catch (IOException exc) {
                Global.err(tabModel.getViewContext(), exc);
            }
        });

        okButton.addActionListener(event -> doOK());
        newButton.setEnabled(true);
        newButton.addActionListener(event -> doNew());
        removeButton.addActionListener(event -> {
            try {
                doRemove();
            } catch (IOException exc) {
                Global.err(tabModel.getViewContext(), "Remove failed with an error", exc);
            }
        });
        editButton.addActionListener(event -> doEdit());
        leftButton.addActionListener(event -> doLeft());
        rightButton.addActionListener(event -> doRight());
        copyButton.addActionListener(event -> {
            try {
                doCopy(event);
            } catch (IOException exc) {
                Global.err(tabModel.getViewContext(), "Copy failed with an error", exc);
            }
        });
        copyButton.setToolTipText(copyButton.getText());

        // These lookups must run before buildSplitPane, because fillMyTabbedPane reads tabModel
        // and tmMaskPaneIndex while the tabs are built.
        tabModel = cnfView.getTabModel();
        tmViewNameIndex = tabModel.findColumn("VIEW_NAME");
        tmMaskPaneIndex = tabModel.findColumn("MASK_PANE");
        tmPaneColumnsIndex = tabModel.findColumn("PANE_COLUMNS");
        tmFilterValueIndex = tabModel.findColumn("FILTER_VALUE");

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buildBottomPanel(), BorderLayout.SOUTH);
        getContentPane().add(buildSplitPane(), BorderLayout.CENTER);

        setSize(new Dimension(600, 200));
        setTitle("Config Mask Dialog");
        // pack runs last, once every panel is added, so the window takes the preferred sizes of
        // its components.
        pack();
    }

    private JPanel buildBottomPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel rightPanel = new JPanel();
        rightPanel.add(okButton);
        panel.add(rightPanel, BorderLayout.EAST);
        return panel;
    }

    /**
     * Builds the right side of the split. The include and exclude buttons sit on its west edge,
     * between the tabs and the available list, and the fillers only pad the edges.
     */
    private JPanel buildAvailablePane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setMinimumSize(new Dimension(50, 50));
        panel.setPreferredSize(new Dimension(120, 100));
        JPanel filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 40));
        filler.setPreferredSize(new Dimension(16, 40));
        panel.add(filler, BorderLayout.NORTH);
        filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 37));
        filler.setPreferredSize(new Dimension(16, 37));
        panel.add(filler, BorderLayout.SOUTH);
        // The include button carries the left icon because it moves entries toward the tabs on the
        // left; the exclude button carries the right icon and moves them back.
        JPanel buttonPanel = new JPanel(new VerticalFlowLayout(1));
        buttonPanel.add(includeButton);
        buttonPanel.add(excludeButton);
        panel.add(buttonPanel, BorderLayout.WEST);
        filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 16));
        filler.setPreferredSize(new Dimension(16, 16));
        panel.add(filler, BorderLayout.EAST);
        panel.add((JPanel) cnfView.getAvailablePanel(), BorderLayout.CENTER);
        return panel;
    }

    private JPanel buildTabPane() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setMinimumSize(new Dimension(50, 50));
        panel.setPreferredSize(new Dimension(500, 100));
        JPanel filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 16));
        filler.setPreferredSize(new Dimension(16, 16));
        panel.add(filler, BorderLayout.NORTH);
        filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 16));
        filler.setPreferredSize(new Dimension(16, 16));
        panel.add(filler, BorderLayout.WEST);
        filler = new JPanel();
        filler.setMinimumSize(new Dimension(16, 16));
        filler.setPreferredSize(new Dimension(16, 16));
        panel.add(filler, BorderLayout.EAST);
        panel.add(buildTabbedPane(), BorderLayout.CENTER);
        panel.add(buildTabPaneButtons(), BorderLayout.SOUTH);
        return panel;
    }

    private JPanel buildTabbedPane() {
        JPanel panel = new JPanel(new BorderLayout());
        tabbedPane = new JTabbedPane();
        fillMyTabbedPane();
        panel.add(tabbedPane, BorderLayout.CENTER);
        return panel;
    }

    private JPanel buildTabPaneButtons() {
        JPanel panel = new JPanel();
        panel.add(newButton, null);
        panel.add(removeButton, null);
        panel.add(editButton, null);
        panel.add(leftButton, null);
        panel.add(rightButton, null);
        // Copy is offered only with a view panel, because doCopy and getSrc take their context and
        // parent component from it.
        if (viewPanel != null) panel.add(copyButton, null);
        return panel;
    }

    /**
     * Adds one tab per tab model row, in row order, so tab index i and model row i always refer to
     * the same mask. Every later method relies on this.
     */
    private void fillMyTabbedPane() {
        int rowCount = tabModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            String tabName = (String) tabModel.getValueAt(i, tmMaskPaneIndex);
            tabbedPane.addTab(tabName, (JPanel) cnfView.getMaskPanel(i));
        }
    }

    private JSplitPane buildSplitPane() {
        JSplitPane splitPane = new JSplitPane();
        splitPane.setPreferredSize(new Dimension(850, 350));
        // The "left" and "right" constraints are the JSplitPane.LEFT and RIGHT values: tabs on the
        // left, available columns on the right.
        splitPane.add(buildTabPane(), "left");
        splitPane.add(buildAvailablePane(), "right");
        return splitPane;
    }

    /**
     * Moves the selected available entries into the selected tab, just after the highest selected
     * mask row, or at the front if no mask row is selected.
     */
    private void doInclude() throws IOException {
        ViewPanel availablePanel = cnfView.getAvailablePanel();
        if (availablePanel.getJTable().getSelectionModel().isSelectionEmpty()) return;
        int index = tabbedPane.getSelectedIndex();
        if (index == -1) return;
        int[] selectedRows = JTables.selectedModelRowsOf(availablePanel.getJTable());
        String maskPane = tabbedPane.getTitleAt(index);
        ViewModel availableModel = cnfView.getAvailableModel();
        ExtendedFilterModel maskModel = cnfView.getMaskModel(index);
        ViewPanel maskPanel = cnfView.getMaskPanel(index);
        int[] selection = JTables.selectedModelRowsOf(maskPanel.getJTable());
        // For example, mask rows 2 and 5 selected give insertPos 5, so two included entries take
        // positions 6 and 7.
        int insertPos = -1;
        for (int element : selection)
            if (element > insertPos) insertPos = element;
        for (int row : selectedRows) {
            String name = (String) availableModel.getValueAt(row, 1);
            // Each entry first shifts every mask position at or after its slot up by one, so the
            // new position never collides with an existing one.
            renumber(maskModel, insertPos + 1);
            // The "<empty>" entry gets a new mask row of its own and stays available, so it can be
            // included any number of times. A real column is instead marked with this pane and
            // position in the available model.
            if ("<empty>".equals(name)) {
                int newRow = maskModel.insertRow();
                insertPos++;
                maskModel.setValueAt(insertPos, newRow, 4);
            } else {
                availableModel.setValueAt(maskPane, row, 3);
                insertPos++;
                availableModel.setValueAt(insertPos, row, 4);
            }
        }
        // Refreshing the available model, sorting it by column 1 and remapping the mask model let
        // both tables reflect the changed pane and position values.
        availableModel.refresh(null);
        availableModel.sort(1, true);
        maskModel.mapToBase();
        // Selecting the last inserted position means the next include appends after it. copy
        // depends on this to add entries in order.
        JTables.selectModelRowOf(maskPanel.getJTable(), insertPos);
    }

    /**
     * Shifts every position at or after insertPos by one. With positions 0,1,2,3 and insertPos 2,
     * the result is 0,1,3,4. Column 4 must hold an Integer in every row.
     */
    private static void renumber(ViewModel viewModel, int insertPos) {
        int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            Integer sort = (Integer) viewModel.getValueAt(i, 4);
            if (sort.intValue() >= insertPos) viewModel.setValueAt(sort.intValue() + 1, i, 4);
        }
    }

    /**
     * Returns the selected entries of the selected tab to the available list, then selects them
     * there by label.
     */
    private void doExclude() throws IOException {
        int index = tabbedPane.getSelectedIndex();
        if (index == -1) return;
        ViewPanel maskPanel = cnfView.getMaskPanel(index);
        if (maskPanel.getJTable().getSelectionModel().isSelectionEmpty()) return;
        int[] selectedRows = JTables.selectedModelRowsOf(maskPanel.getJTable());
        String[] columnLabel = new String[selectedRows.length];
        ExtendedFilterModel maskModel = cnfView.getMaskModel(index);
        ViewModel availableModel = cnfView.getAvailableModel();
        // The loop runs from the last selected row to the first. With ascending indices, this
        // deletes higher rows first, so the lower indices still to be read stay valid.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            int row = selectedRows[i];
            columnLabel[i] = (String) maskModel.getValueAt(row, 1);
            // Clearing the pane in column 3 before deleting the row lets the refreshed available
            // model list the column again.
            maskModel.setValueAt((Object) null, row, 3);
            maskModel.deleteRow(row);
        }
        maskModel.mapToBase();
        availableModel.refresh(null);
        availableModel.sort(1, true);
        // Labels are found again by value after the sort, because the rows' old available indices
        // no longer apply.
        for (int i = selectedRows.length - 1; i >= 0; i--) {
            int row = ViewModels.findRowByStringValue(availableModel, 1, columnLabel[i]);
            cnfView.getAvailablePanel().setRowSelection(row);
        }
        JTables.selectLastRowOf(cnfView.getMaskPanel(index).getJTable());
    }

    private void doOK() {
        try {
            // Store, updater, confirm and commit run in this order inside one try, so a failure
            // skips the steps after it. The column model is still saved in its own try.
            tabModel.store();
            if (tabUpdater == null) tabUpdater = new TabUpdater();
            tabUpdater.updateAfterStore(tabModel);
            tabModel.confirm();
            tabModel.commit();
        } catch (Exception exc) {
            Global.err(tabModel.getViewContext(), "can't save tab model", exc);
        }
        try {
            cnfView.getColumnModel().save(true);
        } catch (Exception exc) {
            Global.err(tabModel.getViewContext(), "can't save column model", exc);
        }
        // Hiding the dialog ends the modal setVisible(true) call of whoever opened it.
        setVisible(false);
    }

    private void doNew() {
        // The new tab is added and selected at the index of the new row. Tabs and rows stay in
        // step only while insertRow appends at the end.
        int row = tabModel.insertRow();
        String maskPane = "<new>";
        tabModel.setValueAt(cnfView.getViewName(), row, tmViewNameIndex);
        tabModel.setValueAt(maskPane, row, tmMaskPaneIndex);
        tabModel.setValueAt(1, row, tmPaneColumnsIndex);
        tabModel.setValueAt(filterValue, row, tmFilterValueIndex);
        tabbedPane.addTab(maskPane, (JPanel) cnfView.getMaskPanel(row));
        tabbedPane.setSelectedIndex(row);
    }

    private void doRemove() throws IOException {
        int current = tabbedPane.getSelectedIndex();
        if (current == -1) return;
        String maskPane = tabbedPane.getTitleAt(current);
        String dText = "Tab " + maskPane + " wirklich löschen?";
        // A result of 3 from the confirmation leaves the tab untouched.
        if (OkDialog.open(this, "Tab Löschen", dText) == 3) return;
        tabbedPane.removeTabAt(current);
        ViewModel maskModel = cnfView.getMaskModel(current);
        int columns = maskModel.getRowCount();
        // Clearing the pane of every column in the removed mask makes those columns show up again
        // in the refreshed available list.
        for (int i = 0; i < columns; i++)
            maskModel.setValueAt((Object) null, i, 3);
        // The tab model row is deleted at the same index as the tab, which keeps rows and tabs
        // aligned.
        tabModel.deleteRow(current);
        ViewModel availableModel = cnfView.getAvailableModel();
        availableModel.refresh(null);
        availableModel.sort(1, true);
    }

    private void doEdit() {
        int current = tabbedPane.getSelectedIndex();
        if (current == -1) return;
        EditTabDialog editTabDialog = new EditTabDialog(this, cnfView.getTabPanel());
        editTabDialog.setSelection(current);
        editTabDialog.setColumnModel(cnfView.getMaskModel(current));
        if (viewPanel != null) editTabDialog.setSrcModel(viewPanel.getViewModel());
        editTabDialog.setVisible(true);
        editTabDialog.dispose();
        // setEdit runs after the edit dialog is shown and disposed, to pick up any MASK_PANE
        // change made in it.
        setEdit(current);
    }

    /**
     * Renames a tab when the tab model's MASK_PANE differs from its title. It also writes the new
     * name into column 3 of every mask row, so these columns stay tied to the renamed pane.
     */
    private void setEdit(int current) {
        String maskPane = (String) tabModel.getValueAt(current, tmMaskPaneIndex);
        if (!maskPane.equals(tabbedPane.getTitleAt(current))) {
            tabbedPane.setTitleAt(current, maskPane);
            ViewModel maskModel = cnfView.getMaskModel(current);
            int rows = maskModel.getRowCount();
            for (int i = 0; i < rows; i++)
                maskModel.setValueAt(maskPane, i, 3);
            cnfView.updateMaskModel(current, maskPane);
        }
    }

    /**
     * Swaps the selected tab with its predecessor. With tabs A,B,C and C selected (index 2),
     * removing B gives A,C and inserting B at 2 gives A,C,B. Index 1 is then selected, and
     * upElement moves the model row in the same way.
     */
    private void doLeft() {
        int index = tabbedPane.getSelectedIndex();
        if (index > 0) {
            Component pred = tabbedPane.getComponentAt(index - 1);
            String predTitle = tabbedPane.getTitleAt(index - 1);
            tabbedPane.removeTabAt(index - 1);
            tabbedPane.insertTab(predTitle, null, pred, "", index);
            tabbedPane.setSelectedIndex(index - 1);
            tabModel.upElement(index);
        }
    }

    /**
     * Swaps the selected tab with its successor. With A,B,C and A selected, removing B gives A,C
     * and inserting B at 0 gives B,A,C. Index 1 is then selected, and downElement moves the model
     * row to match.
     */
    private void doRight() {
        int index = tabbedPane.getSelectedIndex();
        int tabCount = tabbedPane.getTabCount();
        if (index + 1 < tabCount) {
            Component succ = tabbedPane.getComponentAt(index + 1);
            String succTitle = tabbedPane.getTitleAt(index + 1);
            tabbedPane.removeTabAt(index + 1);
            tabbedPane.insertTab(succTitle, null, succ, "", index);
            tabbedPane.setSelectedIndex(index + 1);
            tabModel.downElement(index);
        }
    }

    private void doCopy(ActionEvent event) throws IOException {
        // Shift-click asks for a single source and copies it into the current tab. A plain click
        // creates a new tab for each chosen source before copying into it.
        boolean shiftDown = (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
        String[][] result = getSrc(shiftDown);
        for (String[] element : result) {
            if (!shiftDown) doNew();
            int current = tabbedPane.getSelectedIndex();
            String srcViewName = element[0];
            String srcTabName = element[1];
            // The target is the selected tab's index, because copy calls doExclude and doInclude,
            // which always work on the selected tab.
            copy(viewPanel.getViewContext(), srcViewName, srcTabName, current);
        }
    }

    /** Doubles single quotes so the value can be used inside an SQL string literal. */
    private static String sqlQuote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Copies one source tab into tab row pos. First it takes the XCNF_TAB values with FILTER_VALUE
     * 1, skipping key, position and model columns, then rebuilds the mask from the source's
     * XCNF_COLUMN rows.
     */
    private void copy(final ViewContext context, final String srcViewName, final String srcMaskPane, final int pos)
            throws IOException {
        // copy tab data
        String whereTerm = "T.VIEW_NAME='" + sqlQuote(srcViewName) + "' and T.MASK_PANE='" + sqlQuote(srcMaskPane)
                + "' and T.FILTER_VALUE=1";
        ViewModel src = XSrcData.getViewModel(context, "XCNF_TAB", whereTerm);
        int columns = src.getColumnCount();
        for (int column = 0; column < columns; column++)
            if (!ViewModels.isColumnIndexAnyOf(src, column, "VIEW_NAME", "MASK_KEY", "PANE_POSITION",
                    "MASK_MODEL", "MASK_VIEWPANEL")) {
                // Only the first matching source row is read. Its values go into the same column
                // index of tabModel, so both models must share column order.
                Object value = src.getValueAt(0, column);
                tabModel.setValueAt(value, pos, column);
            }
        // Renames the tab from the copied MASK_PANE before the column rows are looked up.
        setEdit(pos);
        // copy column data
        whereTerm = "VIEW_NAME='" + sqlQuote(srcViewName) + "' and MASK_PANE='" + sqlQuote(srcMaskPane) + "'";
        src = XSrcData.getViewModel(context, "XCNF_COLUMN", whereTerm);
        int columnNameIndex = src.findColumn("COLUMN_NAME");
        int maskPositionIndex = src.findColumn("MASK_POSITION");
        // Sorting by MASK_POSITION ascending lets the entries be appended in their final order.
        src.sort(maskPositionIndex, true);
        ViewPanel availablePanel = cnfView.getAvailablePanel();
        JTable table = availablePanel.getJTable();
        ViewModel availableModel = availablePanel.getViewModel();
        int cnIndex = availableModel.findColumn("Att");
        JTable maskTable = cnfView.getMaskPanel(pos).getJTable();
        // empty the target mask before filling it
        for (int exRows = maskTable.getRowCount(); exRows > 0; exRows = maskTable.getRowCount()) {
            for (int viewRowIndex = exRows - 1; viewRowIndex >= 0; viewRowIndex--) {
                maskTable.setRowSelectionInterval(viewRowIndex, viewRowIndex);
                doExclude();
            }
        }
        int emptyRow = -1;
        int lastPos = -1;
        int rows = src.getRowCount();
        // lastPos advances for every source row, including rows without a position. Those rows are
        // skipped.
        for (int i = 0; i < rows; i++) {
            lastPos++;
            String columnName = (String) src.getValueAt(i, columnNameIndex);
            Integer cPos = (Integer) src.getValueAt(i, maskPositionIndex);
            if (cPos != null) {
                // fill gaps in the mask positions with empty entries
                while (cPos.intValue() > lastPos) {
                    // The "<empty>" row is looked up once and reused for all later padding.
                    if (emptyRow == -1) emptyRow = findRow(availableModel, cnIndex, "<empty>");
                    JTables.selectModelRowOf(table, emptyRow);
                    doInclude();
                    lastPos++;
                }
                int row = findRow(availableModel, cnIndex, columnName);
                // A source column with no match in the available list is skipped.
                if (row != -1) {
                    JTables.selectModelRowOf(table, row);
                    doInclude();
                }
            }
        }
    }

    /** Finds the row whose value, or the text in its last parentheses, equals the given value. */
    private static int findRow(ViewModel viewModel, int column, String value) {
        int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String dbValue = (String) viewModel.getValueAt(i, column);
            int startPos = -1;
            // Codes 40 and 41 are '(' and ')'. The loop keeps the index of the last '(', so "Name
            // (COL_A)" is compared as "COL_A", while text without '(' is compared whole.
            for (int pos = dbValue.indexOf(40); pos != -1; pos = dbValue.indexOf(40, startPos + 1))
                startPos = pos;
            if (startPos != -1) {
                int endPos = dbValue.indexOf(41, startPos);
                dbValue = dbValue.substring(startPos + 1, endPos);
            }
            if (dbValue.equals(value)) return i;
        }
        return -1;
    }

    /**
     * Opens the source chooser for XCNF_VIEW_TAB rows, in single-selection mode when requested,
     * and returns a VIEW_NAME and MASK_PANE pair for each chosen row.
     */
    private String[][] getSrc(boolean singleSelect) {
        if (srcData == null) srcData = new XSrcData("XCNF_VIEW_TAB", viewPanel.getViewContext());
        int[] selected = srcData.getSelected(singleSelect, null, viewPanel.getComponent());
        // An empty array, rather than null, lets doCopy loop zero times when nothing is chosen.
        if (selected == null || selected.length == 0) return new String[0][0];
        ViewModel model = srcData.getViewModel();
        return IntStream.of(selected).mapToObj(row -> new String[] {
                ViewModels.getValueAt(model, row, "VIEW_NAME", String.class),
                ViewModels.getValueAt(model, row, "MASK_PANE", String.class) }).toArray(String[][]::new);
    }
}
