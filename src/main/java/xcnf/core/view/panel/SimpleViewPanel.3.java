package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.EmptyCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.menu.ActionProvider;
import xcnf.panePackage.HeaderLinkPane;

/**
 * A view panel built from a ViewDesc: a table in a scroll pane, optionally split with a tabbed
 * detail pane, plus a header, a filter, buttons and a command panel.
 */
public class SimpleViewPanel extends JPanel
        implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final Map<StdFunc.ActionType, String> BUTTON_LABELS = new EnumMap<>(StdFunc.ActionType.class);

    /**
     * Resize weight of the split pane between the table and the detail pane.
     * Default is 1.0.
     */
    @ConfigurableField(
            editor = EditorDouble.class,
            optional = true,
            label = "Resize Weight")
    @EditorDouble.EdOptsDouble(
            dflt = 1.0)
    private double resizeWeight = 1.0;
    /** The main panel of the view panel. */
    private JPanel mainPanel;
    /**
     * The inner main panel of the view panel. Exists only when there is a
     * filterPanel.
     */
    private JPanel innerMainPanel;
    private ViewPanel masterPanel;
    private ViewModel myViewModel;
    protected GridColumnModel myColumnModel;
    protected ViewModel mySelectModel;
    /**
     * When this is set to something > -1, this is the column model-index that is
     * used for a default detail action.
     */
    protected int myDefaultLink = -1;
    private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
    /**
     * The table, in a scroll pane, of all rows that are in a model. This table does
     * not have to fit in a single table-view.
     */
    protected JScrollPane scrollPane;
    /** The panel that holds the scrollpane of the table. */
    protected JPanel tablePane;
    protected JLabel rowCountLabel;
    /**
     * If the view panel is equipped to show both the table and a detail cnf view,
     * it is placed in a split pane.
     */
    protected JSplitPane splitPane;
    /** The command panel. */
    protected AbstractCmdPanel myCmdPanel;
    protected FilterPanel myFilterPanel;
    /** This ViewPane's CNFView. */
    protected CnfView myCnfView;
    protected final Map<StdFunc.ActionType, JButton> menuButtons = new EnumMap<>(StdFunc.ActionType.class);
    /** The panel that holds the buttons and the command panel. */
    protected JPanel buttonPanel;
    /** The context menu. */
    private JPopupMenu contextMenu;
    /** Whether this panel is an inner panel of an outer panel. */
    private boolean inner;
    /**
     * If true, this is a detail panel that is activated by means of a tabbed view
     * panel.
     */
    private boolean inTabbed;
    /**
     * If set true, the default action is not run as is normally the case when a row
     * is doubleclicked.
     */
    private boolean preventDefaultLink;
    /** The ViewPanelHeader, if any. */
    private final Supplier<Optional<ViewPanelHeader>> headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);

    /**
     * Keeps the delete action, the selection state and the mask pane in step with the selected
     * tab.
     */
    private final class TabbedPaneListener implements ChangeListener {
        private boolean changing;

        @Override
        public void stateChanged(ChangeEvent e) {
            // The flag drops nested calls, since the work below can change the tab model again and
            // re-enter this listener. A negative selected index means no tab is selected, so there
            // is nothing to fill.
            if (changing || getHorizontalTabbedPane().getTabbedPane().getSelectedIndex() < 0) {
                return;
            }
            changing = true;
            try {
                int rowCount = getJTable().getSelectedRowCount();
                boolean deleteOn = rowCount > 0;
                setDeleteEnabled(deleteOn);
                notifySetSelected(deleteOn);
                // If the running edit cannot be stopped, the listeners are not notified and the
                // mask pane keeps its old content; the finally block still clears the flag.
                if (!EditorControl.stopEditing()) {
                    return;
                }
                EditorControl.notifyListeners(false);
                fillMaskPane(IMaskPane.FillReason.TAB_CHANGED);
            } finally {
                changing = false;
            }
        }
    }

    private final class TabbedPaneMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            mouseClickedOnTabbedPane(e);
        }
    }

    /**
     * The column model must exist and be initialised before the CnfView and the load-time sort use
     * it.
     */
    private void buildColumnModel() {
        AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
        this.makeColumnModel(cds);
        this.myColumnModel.init();
        this.myCnfView = makeColumnCnfView();
        this.rowCountLabel = new JLabel();
        sortOnLoad();
        this.specialInit();
    }

    private void buildActionsAndButtons() {
        this.makeActions(this.myViewDesc);
        // A buttons value of 2 builds no button bar; 1 shows icon-only buttons, any other value
        // shows labelled ones.
        if (this.myViewDesc.isStdButtons() && this.myViewDesc.getButtons() != 2) {
            this.buildButtons();
            if (this.myViewDesc.getButtons() == 1) {
                this.setButtonsReduced();
            } else {
                this.setButtonsExpanded();
            }
        }
    }

    private void buildMainPanel() {
        this.mainPanel = new JPanel(new XBorderLayout());
        this.setVerticalTabbedPane(null);
        // It is reset to null first, so only detail type 3 ends up with a vertical tabbed pane.
        if (this.myViewDesc.getDetailType() == 3) {
            this.setVerticalTabbedPane(makeTabbedViewPanel(this.mainPanel));
        }
        if (this.buttonPanel != null && this.myViewDesc.isStdButtons()) {
            this.addToPane(this.buttonPanel, BorderLayout.WEST);
        }
    }

    protected void buildAndAddTabbedPane() {
        // A null result from setHorizontalTabbedPane means no tabbed pane could be built; the
        // plain table layout is used then.
        if (this.myViewDesc.isTabbedPane()
                && this.setHorizontalTabbedPane(buildTabbedPane()) != null) {
            addTabbedPaneListener();
            JComponent comp = this.getHorizontalTabbedPane().getComp();
            if (this.myViewDesc.isViewTable()) {
                // Put the GridTable as primary.
                if (this.myViewDesc.isHorizontalSplit()) {
                    // Side by side panes: the top and bottom sizes become widths and XWidth
                    // becomes the height.
                    comp.setPreferredSize(new Dimension(this.myViewDesc.getYBottom(), this.myViewDesc.getXWidth()));
                    if (this.scrollPane != null) {
                        this.scrollPane.setPreferredSize(new Dimension(this.myViewDesc.getYTop(), this.myViewDesc.getXWidth()));
                    }
                    makeSplitPane(JSplitPane.HORIZONTAL_SPLIT);
                } else {
                    comp.setPreferredSize(new Dimension(this.myViewDesc.getXWidth(), this.myViewDesc.getYBottom()));
                    if (this.scrollPane != null) {
                        this.scrollPane.setPreferredSize(new Dimension(this.myViewDesc.getXWidth(), this.myViewDesc.getYTop()));
                    }
                    makeSplitPane(JSplitPane.VERTICAL_SPLIT);
                }
                int heightTotal = this.myViewDesc.getYBottom() + this.myViewDesc.getYTop();
                // The split weight is the top share of the total height, e.g. YTop 300 and YBottom
                // 100 give 0.75. A total of 0 gives 0 instead of dividing by zero. This replaces
                // any configured resizeWeight.
                this.resizeWeight = (heightTotal == 0) ? 0.0 : (double) this.myViewDesc.getYTop() / heightTotal;
                // Clamp to 0..1 because JSplitPane.setResizeWeight throws IllegalArgumentException
                // outside that range, which negative sizes could produce.
                this.resizeWeight = (this.resizeWeight < 0) ? 0 : ((this.resizeWeight > 1) ? 1 : this.resizeWeight);
                this.splitPane.setTopComponent(this.tablePane);
                this.splitPane.setBottomComponent(comp);
                this.splitPane.setResizeWeight(this.resizeWeight);
                fillMainPanel(this.splitPane);
            } else {
                // Put the TabbedPane as primary.
                this.mainPanel.add(comp, BorderLayout.CENTER);
                // Inner panels that also show a view table start with no row selected.
                if (!this.inner || !this.myViewDesc.isViewTable()) {
                    JTables.selectFirstRowOf(getJTable());
                }
            }
        } else {
            Dimension size;
            // Inside a tabbed panel the parent decides the size, so only a token preferred size is
            // set.
            if (this.inTabbed) {
                // In a tabbed pane, use a minimal size.
                size = new Dimension(10, 10);
            } else if (this.myViewDesc.isHorizontalSplit()) {
                size = new Dimension(this.myViewDesc.getYTop(), this.myViewDesc.getXWidth());
            } else {
                size = new Dimension(this.myViewDesc.getXWidth(), this.myViewDesc.getYTop());
            }
            this.scrollPane.setPreferredSize(size);
            fillMainPanel(this.tablePane);
        }
        // Registered in every branch, so selection changes always reach this panel.
        getJTable().getSelectionModel().addListSelectionListener(this);
    }

    private void setupCopyPaste() {
        setupClusteredChange();
        setupShowName();
        setupCompare();
    }

    private void addMouseAdapterToDataTable() {
        MouseAdapter myMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // All mouse handling is ignored while the panel is disabled.
                if (SimpleViewPanel.this.isEnabled()) {
                    mouseClickedOnTable(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are passed on because platforms differ in which of them
                // is the popup trigger.
                if (SimpleViewPanel.this.isEnabled()) {
                    triggerContextMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (SimpleViewPanel.this.isEnabled()) {
                    triggerContextMenu(e);
                }
            }
        };
        getJTable().addMouseListener(myMouseListener);
        MouseAdapter scrollerListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SimpleViewPanel.this.isEnabled()) {
                    triggerContextMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (SimpleViewPanel.this.isEnabled()) {
                    triggerContextMenu(e);
                }
            }
        };
        // Clicks on empty space below the rows reach the scroll pane, not the table, so it needs
        // its own context-menu listener.
        this.scrollPane.addMouseListener(scrollerListener);

        // Delete starts enabled only when rows exist, and not for inner panels with a view table;
        // this matches the first-row selection rule.
        boolean deleteEnabled = getJTable().getRowCount() > 0 && (!this.inner || !this.myViewDesc.isViewTable());
        setDeleteEnabled(deleteEnabled);
        notifySetSelected(deleteEnabled);
    }

    private void addCmdPanel(boolean firstTime) {
        boolean isCmdLeft = getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.CMD_LEFT);
        // With CMD_LEFT the left column always gets a command panel, an empty one if none was set.
        if (isCmdLeft && this.myCmdPanel == null) {
            this.myCmdPanel = new EmptyCmdPanel();
        }
        if (this.myCmdPanel == null) {
            return;
        }
        // Init and start run only once; later calls, e.g. from rebuildButtons, only place the
        // panel again.
        if (firstTime) {
            this.myCmdPanel.setViewPanel(this);
            this.myCmdPanel.init();
            this.myCmdPanel.start();
        }
        if (isCmdLeft) {
            // The button panel is wrapped: old buttons on top, command panel below, and the field
            // now points to the wrapper.
            JPanel currentButtonPanel = this.buttonPanel;
            this.buttonPanel = new JPanel(new BorderLayout());
            if (currentButtonPanel != null) this.buttonPanel.add(currentButtonPanel, BorderLayout.NORTH);
            AbstractCmdPanel.rebuildCmdPanel(this.myCmdPanel);
            this.buttonPanel.add(this.myCmdPanel, BorderLayout.SOUTH);
            addToPane(this.buttonPanel, BorderLayout.WEST);
        } else {
            addToPane(this.myCmdPanel, BorderLayout.SOUTH);
        }
    }

    /**
     * With a vertical tabbed pane, this panel's own area belongs to that pane, so components go
     * into mainPanel instead.
     */
    private void addToPane(Component componentToAdd, String layoutConstraints) {
        if (getVerticalTabbedPane() == null) {
            add(componentToAdd, layoutConstraints);
        } else {
            this.mainPanel.add(componentToAdd, layoutConstraints);
        }
    }

    private void fillMainPanel(Component comp) {
        // With a filter panel, the content and the filter are stacked in innerMainPanel, the
        // filter on top.
        if (this.myFilterPanel != null) {
            this.innerMainPanel = new JPanel(new BorderLayout());
            this.innerMainPanel.add(comp, BorderLayout.CENTER);
            this.innerMainPanel.add(this.myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
            this.mainPanel.add(this.innerMainPanel, BorderLayout.CENTER);
        } else {
            this.mainPanel.add(comp, BorderLayout.CENTER);
        }
    }

    private void makeSplitPane(int type) {
        this.splitPane = new JSplitPane(type);
        this.splitPane.setDividerSize(10);
        this.splitPane.setOneTouchExpandable(true);
    }

    protected void addScrollPane() {
        this.tablePane.add(this.scrollPane, BorderLayout.CENTER);
    }

    @Override
    public void setTableVisible(boolean hasViewTable, boolean visible) {
        // Nothing changes when the requested state equals the current one or when the view always
        // shows its table.
        if (hasViewTable == visible || getViewDesc().isViewTable()) {
            return;
        }
        final JComponent comp = getHorizontalTabbedPane() != null ? getHorizontalTabbedPane().getComp() : null;
        if (visible) {
            if (comp != null) {
                this.mainPanel.remove(comp);
            }
            // A new split pane is made on every show; the stored resizeWeight keeps the divider
            // share.
            makeSplitPane(this.myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
            this.splitPane.setTopComponent(this.tablePane);
            if (comp != null) {
                this.splitPane.setBottomComponent(comp);
            }
            this.splitPane.setResizeWeight(this.resizeWeight);
            this.mainPanel.add(this.splitPane, BorderLayout.CENTER);
        } else {
            if (this.splitPane != null) {
                this.mainPanel.remove(this.splitPane);
            }
            if (comp != null) {
                this.mainPanel.add(comp, BorderLayout.CENTER);
            }
            // Same first-row rule as in buildAndAddTabbedPane.
            if (!this.inner || !this.myViewDesc.isViewTable()) {
                JTables.selectFirstRowOf(getJTable());
            }
        }
    }

    private void addHeader() {
        // The supplier is memoized, so the header is built and initialised once, and its selection
        // listeners are registered only once. myViewDesc and masterPanel must be set before the
        // first get.
        Optional<ViewPanelHeader> optionalHeader = headerSupplier.get();
        if (optionalHeader.isPresent()) {
            insertHeader(optionalHeader.get());
        }
    }

    private void insertHeader(ViewPanelHeader header) {
        (getVerticalTabbedPane() == null ? this : this.mainPanel).add(header.getViewPanelHeaderComponent(), BorderLayout.NORTH);
    }

    private Optional<ViewPanelHeader> buildOptionalViewHeader() {
        Optional<ViewPanelHeader> optionalViewHeader = newOptionalViewHeader();
        if (optionalViewHeader.isPresent()) {
            optionalViewHeader.get().init(this);
        }
        return optionalViewHeader;
    }

    protected Optional<ViewPanelHeader> newOptionalViewHeader() {
        // A header needs both a header spec and a master panel; otherwise the optional stays
        // empty.
        if (this.myViewDesc.getHeaderSpec() == null || (this.masterPanel == null)) {
            return Optional.empty();
        }
        String params = this.myViewDesc.getHeaderSpec();
        final ViewPanelHeader viewHeader;
        // A spec starting with "[l" is a linked header; its parameters run from index 2 to the
        // first ']', e.g. "[lx,y]" gives "x,y". The spec must contain a ']' or substring throws.
        if (params.startsWith("[l")) {
            int end = params.indexOf(']');
            String linkParameters = params.substring(2, end);
            viewHeader = newLinkedHeader(linkParameters);
        } else {
            viewHeader = newMaskHeader();
        }
        return Optional.of(viewHeader);
    }

    private ViewPanelHeader newLinkedHeader(String linkParameters) {
        final HeaderLinkPane header = new HeaderLinkPane();
        header.parseParams(linkParameters, getViewModel());
        header.build("", 0, this);
        header.getMaskPane().setBorder(new EmptyBorder(4, 0, 4, 0));
        return new ViewPanelHeader() {

            @Override
            public void init(ViewPanel viewPanelContext) {
                // The linked header follows this panel's own selection; adjusting events are
                // skipped so it refills once per finished selection change.
                viewPanelContext.getJTable().getSelectionModel().addListSelectionListener(e -> {
                    if (!e.getValueIsAdjusting()) {
                        update();
                    }
                });
                // Fill once now so the header shows the current selection before any event
                // arrives.
                update();
            }

            private void update() {
                header.fill(JTables.selectedModelRowsOf(SimpleViewPanel.this.getJTable()), IMaskPane.FillReason.SELECTION_CHANGED);
            }

            @Override
            public void destroy() {
                header.close();
            }

            @Override
            public JComponent getViewPanelHeaderComponent() {
                return header.getMaskPane();
            }
        };
    }

    private ViewPanelHeader newMaskHeader() {
        final CnfMaskPane header = new CnfMaskPane(0);
        header.getMaskPane().setBorder(new EmptyBorder(4, 0, 8, 0));
        header.parseParams(this.myViewDesc.getHeaderSpec(), null);
        // Built against the master panel, matching the master-driven fill in update().
        header.build("", 0, masterPanel);
        return new ViewPanelHeader() {

            @Override
            public void init(ViewPanel viewPanelContext) {
                // Now add a selectionlistener to the Master.
                viewPanelContext.getMaster().getJTable().getSelectionModel().addListSelectionListener(e -> {
                    if (!e.getValueIsAdjusting()) {
                        update();
                    }
                });
                update();
            }

            private void update() {
                header.fill(JTables.selectedModelRowsOf(SimpleViewPanel.this.getMaster().getJTable()), IMaskPane.FillReason.SELECTION_CHANGED);
            }

            @Override
            public void destroy() {
                header.close();
            }

            @Override
            public JComponent getViewPanelHeaderComponent() {
                return header.getMaskPane();
            }
        };
    }

    /**
     * <p>
     * Creates a Button Panel with the given {@link ButtonBarEntry} entries.
     * </p>
     *
     * @param panelButtons
     *         The {@link ButtonBarEntry} that describe the buttons to add.
     *
     * @return The button panel or an empty {@link Optional} if no components were added.
     */
    protected final Optional<JPanel> createButtonsPanel(ButtonBarEntry[] panelButtons) {
        ActionProvider actionProvider = new ViewPanelActionProvider(this);
        ButtonRegistry butonRegistry = new SimpleViewPanelButtonRegistry(this);
        JPanel buttonPanelToFill = null;
        // The panel is created lazily on the first entry that yields a component, so an all-empty
        // entry list gives an empty Optional.
        for (ButtonBarEntry entry : panelButtons) {
            Optional<Component> componentToAdd = entry.createButtonBarEntryComponent(actionProvider, butonRegistry);
            if (!componentToAdd.isEmpty()) {
                buttonPanelToFill = ViewPanelHelper.makeFlowLayoutPanelIfNull(buttonPanelToFill);
                buttonPanelToFill.add(componentToAdd.get());
            }
        }
        return Optional.ofNullable(buttonPanelToFill);
    }

    @Deprecated(forRemoval = false, since = "11.1")
    protected void buildButtons() {
        // Inner panels skip the bar unless the settings allow it; buttonPanel then keeps its
        // previous value.
        if (this.inner && !XCNFSettings.getInstance().showButtonsOnInnerTables()) {
            return;
        }
        // Cleared because the button registry refills this map while the entries are built.
        this.menuButtons.clear();

        JPanel outer = ViewPanelHelper.makeBorderLayoutPanel();
        createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(XCNFSettings.ButtonPanelArea.UPPER))
                .ifPresent(upperPanel -> outer.add(upperPanel, BorderLayout.NORTH));
        JPanel middle = ViewPanelHelper.makeBorderLayoutPanel();
        createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(XCNFSettings.ButtonPanelArea.MIDDLE))
                .ifPresent(midddlePanel -> middle.add(midddlePanel, BorderLayout.SOUTH));
        outer.add(middle, BorderLayout.CENTER);
        createButtonsPanel(XCNFSettings.getInstance().getButtonBarEntriesFor(XCNFSettings.ButtonPanelArea.LOWER))
                .ifPresent(lowerPanel -> outer.add(lowerPanel, BorderLayout.SOUTH));

        this.buttonPanel = outer;
    }

    private void setButtonsExpanded() {
        setButtonsText(true);
        // Writing the mode back to the view descriptor lets rebuildButtons detect that no change
        // is needed.
        this.myViewDesc.setButtons(0);
    }

    private void updateSelectButton() {
        JButton selectButton = this.menuButtons.get(StdFunc.ActionType.SELECT);
        if (selectButton != null) {
            // A null foreground makes the button inherit its parent's colour again, so red marks
            // only an active selection.
            selectButton.setForeground(anySelectOn() ? Color.RED : null);
        }
    }

    private void enableRefereshButton() {
        JButton refreshButton = this.menuButtons.get(StdFunc.ActionType.REFRESH);
        if (refreshButton != null) {
            refreshButton.setEnabled(true);
        }
    }

    private void setButtonsText(boolean showText) {
        for (StdFunc.ActionType actionType : StdFunc.ActionType.values()) {
            JButton button = this.menuButtons.get(actionType);
            if (button != null) {
                Color foreground = button.getForeground();
                // The icon is sized to the button font and drawn in its current colour.
                int size = button.getFont().getSize();
                getIcon(actionType, size, foreground).ifPresent(button::setIcon);
                // A missing label gives empty text, as in reduced mode.
                button.setText(showText ? getButtonLabel(actionType) : "");
            }
        }
    }

    private static String getButtonLabel(StdFunc.ActionType actionType) {
        return BUTTON_LABELS.getOrDefault(actionType, "");
    }

    private void setButtonsReduced() {
        setButtonsText(false);
        this.myViewDesc.setButtons(1);
    }

    private void addTabbedPaneListener() {
        getHorizontalTabbedPane().getComp().addMouseListener(new TabbedPaneMouseListener());
        // The horizontal tabbed pane may have no inner tabbed pane; the change listener is then
        // skipped.
        Optional.ofNullable(getHorizontalTabbedPane().getTabbedPane()).ifPresent(tabbedPane ->
                tabbedPane.getModel().addChangeListener(new TabbedPaneListener()));
    }

    /**
     * Handles a mouse click on the tabbed pane. Does nothing by default.
     *
     * @param e The event that triggered this method.
     */
    protected void mouseClickedOnTabbedPane(MouseEvent e) {
    }

    /**
     * Creates and returns a new TabbedViewPanel.
     *
     * @param mainPanel
     *         The main panel to subscribe to.
     *
     * @return The new TabbedViewPanel.
     */
    protected TabbedViewPanel makeTabbedViewPanel(JPanel mainPanel) {
        return TabbedViewPanel.makeTabbedPanel(this, mainPanel);
    }

    private void setDeleteEnabled(boolean enabled) {
        setActionsEnabled(enabled, StdFunc.ActionType.DELETE);
    }

    /**
     * Performs a specialInit, if available.
     */
    protected void specialInit() {
    }

    protected void finalInit() {
        extendContextMenu(this.contextMenu).pack();
    }

    private void makeColumnModel(AbstractColumnDesc[] cds) {
        this.myColumnModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.COLUMN);
    }

    protected void makeScrollPane() {
        this.actionHandler.setScrollable(this.myViewDesc.isScrollable());
        initializeScrollPane();
    }

    private void initializeScrollPane() {
        this.scrollPane = new JScrollPane(getJTable());
        if (this.myViewDesc.isScrollable()) {
            this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            // 0 is JTable.AUTO_RESIZE_OFF, so columns keep their widths and the horizontal
            // scrollbar handles overflow; 2 is AUTO_RESIZE_SUBSEQUENT_COLUMNS, which fits the
            // columns into the visible width.
            getJTable().setAutoResizeMode(0);
        } else {
            getJTable().setAutoResizeMode(2);
        }
    }

    protected void rebuildScrollPane(boolean scrollable) {
        // Rebuilding is a no-op when the scroll mode is unchanged.
        if (this.myViewDesc.isScrollable() == scrollable) {
            return;
        }
        this.myViewDesc.setScrollable(scrollable);
        this.actionHandler.setScrollable(scrollable);
        // The old scroll pane is dropped with its listeners, so the context-menu listener is added
        // again below.
        this.tablePane.remove(this.scrollPane);
        initializeScrollPane();
        this.tablePane.add(this.scrollPane, BorderLayout.CENTER);
        this.tablePane.revalidate();
        this.tablePane.repaint();
        // Now add the mouse-listener to the scrollpane.
        MouseAdapter scrollerListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SimpleViewPanel.this.isEnabled()) {
                    triggerContextMenu(e);
                }
            }
        };
        this.scrollPane.addMouseListener(scrollerListener);
    }

    private void rebuildButtons(int buttons) {
        if (this.myViewDesc.getButtons() == buttons) {
            return;
        }

        // Mode 2 removes the button bar from wherever addToPane placed it.
        if (buttons == 2) {
            if (this.buttonPanel != null) {
                if (getVerticalTabbedPane() == null) {
                    remove(this.buttonPanel);
                } else {
                    this.mainPanel.remove(this.buttonPanel);
                }
            }
        } else {
            // Coming from mode 2 no button bar exists yet, so it is built and placed first.
            if (this.myViewDesc.getButtons() == 2) {
                buildButtons();
                if (this.buttonPanel != null && this.myViewDesc.isStdButtons()) {
                    addToPane(this.buttonPanel, BorderLayout.WEST);
                }
            }
            if (buttons == 0) {
                setButtonsExpanded();
            } else {
                setButtonsReduced();
            }
            // The command panel is wrapped in with the buttons again after they are rebuilt.
            if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.CMD_LEFT)) {
                addCmdPanel(false);
            }
            if (this.buttonPanel != null) {
                this.buttonPanel.revalidate();
            }
        }
        // Set last so the descriptor holds the requested mode in every branch, including 2.
        this.myViewDesc.setButtons(buttons);
    }

    protected CnfView makeColumnCnfView() {
        return new CnfView(getViewName(), this.myViewModel, this.myColumnModel, 1, false);
    }

    protected CnfView makeCnfSelectCnf() {
        return new CnfView(getViewName(), this.myViewModel, this.mySelectModel, 2, true);
    }

    private CnfView makeCnfViewSelect() {
        return new CnfView(getViewName(), this.myViewModel, this.myColumnModel, 1, true);
    }

    private void mouseClickedOnTable(MouseEvent e) {
        if (e.getClickCount() == 2) {
            // On a double click the default detail opens only when a default link column is set
            // and not suppressed; the command panel gets the double click in either case.
            if (this.myDefaultLink != -1) {
                if (!this.preventDefaultLink) {
                    openDefaultDetail(false);
                }
            }
            if (this.myCmdPanel != null) {
                this.myCmdPanel.doubleClick();
            }
        }
    }

}
