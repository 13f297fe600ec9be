package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.datatransfer.ViewTransferHandler;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.SimpleViewTable;
import xcnf.core.view.table.ViewTable;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener,
        ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    private JPanel mainPanel;
    private JInternalFrame parentFrame;
    private ViewPanel masterPanel;
    private MouseAdapter masterListener;
    private ViewModel myViewModel;
    private ViewTable cnfDataTable;
    protected GridColumnModel myColumnModel;
    protected LinkDesc[] myLinkDesc;
    private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
    protected JScrollPane scrollPane;
    protected JPanel tablePane;
    private final JLabel modifiedLabel = new JLabel();
    private boolean modifiedLabelEnabled = true;
    protected int rowCount;
    protected JLabel rowCountLabel;
    private JButton[] detailButtons = new JButton[0];
    protected AbstractCmdPanel myCmdPanel;
    protected FilterPanel myFilterPanel;
    private ViewModel mySortModel;
    private Action refreshAction;
    private JPopupMenu contextMenu;
    private boolean inner;
    protected Object[][] saveStore;
    private boolean[] saveNew;

    @Override
    public final void selectCount() {
        ViewModel model = getViewModel();
        ViewQuery query = model.getSelectQuery(null, false);
        SqlSplitter splitter = new SqlSplitter();
        // The count query keeps the FROM and WHERE parts of the current select and passes its
        // bindings in the same order.
        splitter.parseSql(query.getSQL());
        splitter.getSelect(true);
        String fromStmt = splitter.getFrom(false);
        String whereStmt = splitter.getWhere(false);
        StringBuilder bld = new StringBuilder("select count(*) from ").append(fromStmt);
        // An empty or missing WHERE part counts every row of the FROM part.
        if (whereStmt != null && !whereStmt.isEmpty()) {
            bld.append("\nwhere ").append(whereStmt);
        }
        try {
            Integer count = SqlExecutor.selectSingleValue(getViewContext(),
                    bld.toString(), Integer.class, query.getBindings().toArray(Object[]::new));
            JOptionPane.showMessageDialog(getComponent(), count + " Datens\u00e4tze", "Selektionsergebnis",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException ex) {
            Global.err(getViewContext(), "can't select", ex);
            return;
        }
    }

    @Override
    public final void intersectSelect() {
        select(makeSelfWhereClause(true));
        myViewModel.confirm();
        fillMaskPane(IMaskPane.FillReason.TBD);
    }

    @Override
    public final void addSelect() {
        myViewModel.setListenersDisabled(true);
        int[] oldRows = new int[myViewModel.getRowCount()];
        for (int i = 0; i < oldRows.length; i++) {
            oldRows[i] = i;
        }
        ViewModel oldModel = myViewModel.copy(oldRows, false, true);
        try {
            myViewModel.clear();
            myViewModel.refreshDbi(false, null, false);
            myViewModel.loadFromDbi(false);
            if (myViewModel instanceof FilterModel) {
                ((FilterModel) myViewModel).remap(false);
            }
        } catch (Exception ex) {
            myViewModel.clear();
            Loggers.logHandledThrowable(logger, ex);
            // ignore error
        }
        int[] cols = new int[oldModel.getColumnCount()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = i;
        }
        int[] newRows = new int[myViewModel.getRowCount()];
        for (int i = 0; i < newRows.length; i++) {
            newRows[i] = i;
        }
        ViewModel newModel = myViewModel.copy(newRows, false, true);
        RowInitializer init = myViewModel.getRowInitializer();
        // The row initializer is taken out while pasting and put back afterwards.
        myViewModel.setRowInitializer(null);
        myViewModel.clear();
        myViewModel.paste(oldModel, null, cols, cols, false, false);
        myViewModel.paste(newModel, null, cols, cols, false, false);
        myViewModel.setRowInitializer(init);
        myViewModel.confirm();
        myViewModel.setListenersDisabled(false);
        // Selects the first appended row: with 5 old rows and 3 new ones the model holds 8 rows
        // and row 5 is selected.
        setRowSelection(oldModel.getRowCount());
        saveSelection();
    }

    @Override
    public final void diffSelect() {
        ViewModel baseModel = myViewModel.getBaseModel();
        // Does nothing unless the base model has rows and is backed by a database model; the cast
        // below relies on this check.
        if (baseModel.getRowCount() == 0 || !(baseModel instanceof IViewModelDbi)) {
            return;
        }
        try {
            // compute the current keyvalues in the database matching the selection
            ViewModel scratchModel = baseModel.copy(null, false, true);
            // The scratch copy is reloaded from the database, so its keys show which of the
            // selected rows still exist there.
            scratchModel.refresh(null);
            final int[] keyCols = baseModel.getKeyIndizes();
            Set<String> diffTargetSet = IntStream.range(0, scratchModel.getRowCount())
                    .mapToObj(r -> ViewPanelHelper.getKeyString(scratchModel, r, keyCols))
                    .collect(Collectors.toSet());

            // drop every row whose key is also found in the database
            IViewModelDbi dbiModel = (IViewModelDbi) baseModel;
            boolean[] invalid = dbiModel.getInvalid();
            boolean[] deleted = dbiModel.getDeleted();
            final int rowCount = baseModel.getRowCount();
            // Walks backwards because deleteRow shifts every later row up; counting forwards would
            // skip the row after each deletion.
            for (int i = rowCount - 1; i >= 0; i--) {
                String kv = ViewPanelHelper.getKeyString(baseModel, i, keyCols);
                if (diffTargetSet.contains(kv)) {
                    // The value index must be taken before deleteRow, because afterwards row i
                    // names a different row.
                    int vrow = baseModel.getValueIndex(i);
                    baseModel.deleteRow(i);
                    // The removed row's deleted flag is cleared and its invalid flag set, so it is
                    // not recorded as a pending delete.
                    deleted[vrow] = false;
                    invalid[vrow] = true;
                }
            }
            myViewModel.remap(true);
            myViewModel.confirm();
        } catch (IOException ex) {
            Global.err(getViewContext(), "can't diff", ex);
        }
    }

    @Override
    public void sortOnLoad() {
        // The sort model is created on first use.
        if (mySortModel == null) {
            makeCnfViewSort();
        }
        myViewModel.linkSort();
        persistentSort(mySortModel);
        if (cnfDataTable != null) {
            cnfDataTable.resetHeader();
        }
    }

    @Override
    public void refreshSelected() {
        invalidateLinks();
        int[] rows = JTables.selectedModelRowsOf(getJTable());
        // With no selected rows nothing is refreshed, but the links are still invalidated.
        if (rows.length == 0) {
            return;
        }

        // hand over values to refresh row
        ViewModel save = myViewModel;
        ViewModel copy = myViewModel.copy(rows, false, false);

        try {
            // makeSelfWhereClause(false) runs while the copy of the selected rows is the panel's
            // model. The finally block restores the real model even if the refresh fails.
            myViewModel = copy;
            String where = makeSelfWhereClause(false);
            copy.refreshByTerm(where);
        } catch (IOException ex) {
            Global.err(getViewContext(), "cant't refresh " + copy.getViewDesc().getViewName(), ex);
        } finally {
            // hand back values to refresh row
            myViewModel = save;
        }

        // set them silently
        ViewPanelHelper.silentUpdateModel(myViewModel, rows, copy);
        myViewModel.fireEvent();
    }

    @Override
    public final void restrictRefresh() {
        ViewDesc viewDesc = getViewDesc();
        if (viewDesc.getQuery() == null) {
            return;
        }
        Dbi dbi = getViewModel().getDbi();
        if (dbi == null) {
            return;
        }
        String whereExpr = makeSelfWhereClause(true);
        // With no clause, "1=0" makes the restricted query return no rows instead of all of them.
        if (whereExpr == null) {
            whereExpr = "1=0";
        }

        // Capacity uses the longer separator: "\nWHERE " is 7 characters against 5 for "\nAND ".
        StringBuilder bld = new StringBuilder(viewDesc.getQuery().length()
                + Math.max("\nAND ".length(), "\nWHERE ".length()) + whereExpr.length());
        // Uses AND when the view query already has a WHERE, so the restriction is combined with
        // it.
        bld.append(viewDesc.getQuery()).append(viewDesc.isContainsWhere() ? "\nAND " : "\nWHERE ").append(whereExpr);
        dbi.setQuery(new SimpleViewQuery(bld.toString()), true);
    }

    @Override
    public final void save(boolean ixUpdate) throws Exception {
        // If editing cannot be stopped, it returns without saving and without an exception.
        if (!stopEditing()) {
            return;
        }
        try {
            myViewModel.save(ixUpdate);
        } catch (DbiException exc) {
            // The error is handled here and then rethrown, so callers still see the failed save.
            handleDbiException(exc);
            throw exc;
        }
    }

    @Deprecated
    public final void saveWithUpdater(boolean ixUpdate) throws Exception {
        beforeStore();
        save(ixUpdate);
        afterStore();
    }

    /**
     * select the row that caused the error
     */
    private int selectLineOnErr(DbiException exc) {
        // Stores the failing key as the only saved selection so restoreSelection selects that row.
        // If it is not found, the current base row selection is returned.
        saveStore = new Object[][] { { exc.getKey() } };
        saveNew = new boolean[] { exc.isNew() };
        clearSelection();
        restoreSelection();
        if (getJTable().getSelectionModel().isSelectionEmpty()) {
            return getBaseRowSelection();
        } else {
            return myViewModel.getBaseRow(JTables.selectedModelRowOf(getJTable()));
        }
    }

    protected final void discardClose() {
        // Only clears the modified flag; nothing is saved.
        setModified(false);
    }

    // detail panel

    @Override
    public final ViewPanel makeDetailPanel(String linkName) {
        for (LinkDesc element : myLinkDesc) {
            if (element.linkName.equals(linkName)) {
                return makeDetailPanel(element, false);
            }
        }
        return null;
    }

    /**
     * Creates a detail panel for the given link.
     *
     * @param linkDesc the link
     * @param inTabbed whether or not the panel should go into the tabbed view (if
     * there is one) or should get a frame on its own instead, see {@link ViewPanel#setInTabbed(boolean)}
     */
    @Override
    public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {
        int linkType = linkDesc.linkType;
        // link forwarding
        if (linkType == 11) {
            LinkForwardingDiscriminator discriminator = linkNameToLinkForwardingDiscriminatorCache
                    .getUnchecked(linkDesc.linkName);
            String redirectedLinkName = discriminator.selectedRedirectLinkName();
            LinkDesc redirectedLinkDesc = LinkDesc.getByName(getLinkDescs(), redirectedLinkName);
            return makeDetailPanel(redirectedLinkDesc, inTabbed);
        }
        // Type 1 links get no master panel and load their own data. All other types are filled
        // through the link.
        boolean isLinked = linkType != 1;
        boolean grandchildLinking = linkType == 3;

        ViewPanelGenerator<?> gfactory = ViewPanelGenerator.generator(getViewContext());
        if (linkDesc.linkType != 1) {
            gfactory.noData(true); // handled by link
        }
        gfactory.viewName(ViewContexts.expandProperty(getViewContext(), linkDesc.detailView));

        // Grandchild links hang off this panel's master. A name starting with "$" moves up one
        // more level, or stays on the master if it has none.
        ViewPanel linkMasterPanel = grandchildLinking ? getMaster() : this;
        if (grandchildLinking
                && linkMasterPanel != null
                && linkDesc.linkName.startsWith("$")) {
            linkMasterPanel = Objects.requireNonNullElse(linkMasterPanel.getMaster(), linkMasterPanel);
        }
        if (isLinked) {
            gfactory.setMasterPanel(linkMasterPanel, linkDesc);
        }
        // Modifiers are only applied when there is a master panel to build them from.
        if (linkDesc.viewModifier != null && linkMasterPanel != null) {
            gfactory.viewModifier(linkMasterPanel.getLinkModifier(myViewModel,
                    linkDesc.viewModifier));
        }
        if (linkDesc.columnModifier != null && linkMasterPanel != null) {
            gfactory.columnModifier(linkMasterPanel.getLinkCdModifier(myViewModel,
                    linkDesc.columnModifier));
        }

        ViewPanel viewPanel = gfactory.generateViewPanel();
        // Only linked panels inside a ViewFrame get a parent id, made of the frame id, a dot and
        // the link name.
        if (parentFrame instanceof ViewFrame && linkType != 1) {
            viewPanel.setParentId(((ViewFrame) parentFrame).getId() + "." + linkDesc.linkName);
        }
        viewPanel.setInTabbed(inTabbed);
        if (linkDesc.sortList != null) {
            setSortList(viewPanel.getViewModel(), linkDesc.sortList);
        }
        return viewPanel;
    }

    protected void modifyViewPanel(ViewPanel viewPanel) {
        // nothing for ViewPanel
    }

    @Override
    public final ViewPanel openDetail(String linkName,
            boolean pushDown) {
        for (int i = 0; i < myLinkDesc.length; i++) {
            if (myLinkDesc[i].linkName.equals(linkName)) {
                return openDetail(i, pushDown);
            }
        }
        return null;
    }

    @Override
    public final ViewPanel openDetail(int idx, boolean pushDown) {
        return openDetail(idx, pushDown, null);
    }

    protected final ViewPanel openDetail(int idx, boolean pushDown, String actionCommand) {
        // The default cursor is restored in finally even when opening the detail throws.
        Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
        try {
            LinkDesc linkDesc = myLinkDesc[idx];
            return detailButtonAction(linkDesc, pushDown, actionCommand);
        } finally {
            Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    @Override
    public final ViewPanel openDefaultDetail(boolean pushDown) {
        return doOpen(pushDown);
    }

    // Accessors

    @Override
    public final void setLinkDescs(LinkDesc[] linkDescs) {
        myLinkDesc = linkDescs;
    }

    protected void initLinkDescs() {
        if (myLinkDesc == null) {
            myLinkDesc = getViewDesc().getLinkDescs(getViewContext());
        }
    }

    @Override
    public final LinkDesc[] getLinkDescs() {
        initLinkDescs();
        return myLinkDesc;
    }

    @Override
    public final JButton[] getDetailButtons() {
        // A copy is returned, so callers cannot replace entries in the panel's own array.
        return detailButtons.clone();
    }

    @Override
    public final LinkDesc getLinkDesc(String linkName) {
        // Unlike getLinkDescs this does not load link descriptors first. linkName must not be
        // null.
        for (LinkDesc linkDesc : myLinkDesc) {
            if (linkName.equals(linkDesc.linkName)) {
                return linkDesc;
            }
        }
        return null;
    }

    @Override
    public final void setMaster(ViewPanel masterPanel) {
        this.masterPanel = masterPanel;
        // A null master clears the link and attaches no listener.
        if (this.masterPanel == null) {
            return;
        }
        Component thisComp = this;
        // A listener still attached means unlink was not called for the previous master. It is
        // logged and removed before the new one is added.
        if (masterListener != null) {
            logger.error("Potential memory leak encountered for view {}, i.e. missing invocation of sibling method 'unlink'.", getViewDesc().getViewName());
            this.masterPanel.getJTable().removeMouseListener(masterListener);
        }
        this.masterListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                if (!thisComp.isEnabled()) {
                    return;
                }
                // Alt plus a click on the master table with a selection sets that master row and
                // refreshes this detail. Disabled panels ignore the click.
                if (evt.isAltDown() && !masterPanel.getJTable().getSelectionModel().isSelectionEmpty()) {
                    try {
                        Utilities.setCursor(Cursor.WAIT_CURSOR, thisComp, true);
                        int row = masterPanel.getViewModel().getBaseRow(JTables.selectedModelRowOf(masterPanel.getJTable()));
                        myViewModel.setMasterRow(row);
                        refreshDetail();
                    } finally {
                        Utilities.setCursor(Cursor.DEFAULT_CURSOR, thisComp, false);
                    }
                } else {
                    return;
                }
            }
        };
        this.masterPanel.getJTable().addMouseListener(masterListener);
    }

    private void refreshDetail() {
        doRefresh(true);
        // parentFrame may not be assigned yet
        if (parentFrame == null) {
            return;
        }
        try {
            parentFrame.setSelected(true);
        } catch (PropertyVetoException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
            // ignore
        }
    }

    @Override
    public final ViewPanel getMaster() {
        return masterPanel;
    }

    @Override
    public void init() {
        build(true);
        Action del = getAction(StdFunc.ActionType.DELETE);
        if (null != del) {
            // Delete keeps whatever accelerator its action declares. Save is fixed to Ctrl+S and
            // written back to the action so its accelerator shows that key.
            Object delKey = del.getValue(Action.ACCELERATOR_KEY);
            if (delKey instanceof KeyStroke) {
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) delKey, "delete");
                getActionMap().put("delete", del);
            }
        }
        Action save = getAction(StdFunc.ActionType.SAVE);
        if (null != save) {
            KeyStroke saveKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false);
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(saveKey, "save");
            save.putValue(Action.ACCELERATOR_KEY, saveKey);
            getActionMap().put("save", save);
        }
        Action insert = getAction(StdFunc.ActionType.INSERT);
        if (null != insert) {
            KeyStroke insertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(insertKey, "insert");
            getActionMap().put("insert", insert);
        }
        // Inner panels get no refresh keys, so Ctrl+R and F5 reach the enclosing panel.
        if (null != refreshAction && !inner) {
            KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK, false);
            KeyStroke refreshKey2 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(refreshKey, "refresh");
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(refreshKey2, "refresh");
            getActionMap().put("refresh", refreshAction);
        }

        /*
         * make drag & drop works even if focus is not on the table but on the scroll pane
         */
        JTable table = getJTable();
        TransferHandler th = newViewTransferHandler();
        table.setTransferHandler(th);
        table.setDragEnabled(true);
        table.setDropMode(DropMode.ON);
        setTransferHandler(th);
        /*
            reinstall the table's paste binding
         */
        KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
        // The table's Ctrl+V handler is also bound in the focused window, so paste works when
        // focus is elsewhere in the window.
        int cond = table.getConditionForKeyStroke(pasteKey);
        if (cond != UNDEFINED_CONDITION) {
            // copy the keybinding to WHEN_IN_FOCUSED_WINDOW
            Object pasteHandler = table.getInputMap(cond).get(pasteKey);
            if (null != pasteHandler) {
                table.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(pasteKey, pasteHandler);
            }
        }
    }

    protected TransferHandler newViewTransferHandler() {
        return new ViewTransferHandler();
    }

    @Override
    public final ActionHandler getActionHandler() {
        return actionHandler;
    }

    protected void build(boolean initReferencedViewLinks) {

        logger.trace("About to build view panel: {}", this);

        setLayout(new XBorderLayout());
        setFocusCycleRoot(true);
        if (myViewDesc.hasLayoutRight()) {
            myViewDesc.internalSaveLayout();
        }

        ColumnDescs.loadLayout(myViewModel.getAllColumnDescs(), myViewDesc, getViewModel());

        buildActionsAndButtons();

        buildColumnModel();
        cnfDataTable = createDefaultViewTable();
        cnfDataTable.setViewPanel(this);

        boolean keepSuperfluousAssignmentsDeprecatedForRemoval = true;
        // take over the model the table actually uses
        myViewModel = cnfDataTable.getModel();
        myViewModel.setViewPanel(this);
        layoutDataTable();
        myViewModel.addTableModelListener(this);
        myViewModel.addViewModelListener(this);
        KeyAdapter myKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (myCmdPanel != null) {
                    int c = event.getKeyCode();
                    // Enter is consumed only when the command panel reacts to it. Every other key,
                    // and Enter otherwise, may copy the cell unless the setting disables that.
                    if (c == KeyEvent.VK_ENTER) {
                        if (myCmdPanel.reactsOnEnter()) {
                            event.consume();
                            myCmdPanel.processEnter();
                            return;
                        }
                    }
                }
                if (!XCNFSettings.getInstance().isDisableCopyCellShortcut()) {
                    copyCell(event);
                }
            }
        };
        getJTable().addKeyListener(myKeyListener);

        makeScrollPane();
        setInitialSize();

        JPanel myStatusPane = new JPanel(new BorderLayout());

        myStatusPane.add(rowCountLabel, BorderLayout.WEST);
        updateFrameTitle();

        if (modifiedLabelEnabled) {
            myStatusPane.add(modifiedLabel, BorderLayout.EAST);
        }

        tablePane = new JPanel(new BorderLayout());

        // The filter panel is linked and initialised only when referenced view links are built.
        if (myFilterPanel != null && initReferencedViewLinks) {
            myFilterPanel.setViewPanel(this);
            myFilterPanel.init();
        }

        addScrollPane();
        tablePane.add(myStatusPane, BorderLayout.SOUTH);

        buildMainPanel();

        buildDetailPanel();

        // contextMenu
        contextMenu = buildContextMenu();
        buildAndAddTabbedPane();

        addCmdPanel(initReferencedViewLinks);
        setupCopyPaste();
        addMouseAdapterToDataTable();

        add(getVerticalTabbedPane() != null ? getVerticalTabbedPane() : mainPanel, BorderLayout.CENTER);
        addHeader();
        finalInit();

        if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.VIEW_ONLY_TABLE)) {
            cnfDataTable.setViewOnly(true);
        }

        // service master rows
        ViewModel viewModel = getViewModel();
        ViewModel masterViewModel = viewModel.getM();
        // Master rows are set unless the master model is a sequential adapter.
        if (!(masterViewModel instanceof SequentialViewModelAdapter)) {
            viewModel.setMasterRows();
        }
        // The row count is taken from the table after the build, and the action handler's state is
        // set from it.
        rowCount = getJTable().getRowCount();
        updateRowCountLabel();
        actionHandler.setFilled(rowCount);
        fireViewPanelBuild();
    }

    final GridColumnModel getColumnModel() {
        return myColumnModel;
    }

    ViewTable createDefaultViewTable() {
        return new SimpleViewTable(getViewModel(), getColumnModel());
    }

    protected void setInitialSize() {
        // A 10x10 size keeps the scroll pane from pushing its own size onto the layout, which then
        // sets the real size.
        scrollPane.setMinimumSize(new Dimension(10, 10));
        scrollPane.setPreferredSize(new Dimension(10, 10));
    }

}
