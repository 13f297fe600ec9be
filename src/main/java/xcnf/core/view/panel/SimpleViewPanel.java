package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import jiconfont.IconCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Configuration;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.annotation.Internal;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeUpdater;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.AbstractOkCancelCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.xselectPackage.SelectDialog;
import xcnf.xselectPackage.SelectDialogPanel;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener,
        ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Empty means the dialog was cancelled. With no row selected the default profile number is
         * returned. Otherwise PROFILE_NR is read from the selected row, with the row index
         * converted for the model.
         */
        @Override
        public Optional<Integer> getResult() {
            if (cancelled) {
                return Optional.empty();
            }
            if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
                return Optional.of(Configuration.DEFAULT_LAYOUT_PROFILE_NR);
            }
            return Optional.of(ViewModels.getValueAt(getViewPanel().getViewModel(),
                    JTables.selectedModelRowOf(getViewPanel().getJTable()), "PROFILE_NR", Integer.class));
        }
    }

    /**
     * A row index of -1 means no row of that kind has been recorded.
     */
    protected static final class ValueDesc {
        int invalidRow = -1;
        int warningRow = -1;
        int errorCount;
        int warningCount;
    }

    private final transient Map<String, Object> contextObjectMap = new HashMap<>();

    private JPanel mainPanel;

    private JPanel innerMainPanel;

    private transient ViewPanelEvent viewPanelEvent;

    /**
     * -1 means no row has been visited yet.
     */
    private int previousRow = -1;

    private boolean abortedChange;

    private String parentId;

    private ViewTable cnfDataTable;

    protected GridColumnModel myColumnModel;

    protected ViewModel mySelectModel;

    protected LinkDesc[] myLinkDesc;

    protected int myDefaultLink = -1;

    private ViewDesc myViewDesc;

    protected ActionHandler actionHandler;

    private TabbedViewPanel verticalTabbedPane;

    protected JPanel contextPanel;

    protected JScrollPane scrollPane;

    protected JPanel tablePane;

    protected boolean modified;

    private final JLabel modifiedLabel = new JLabel();

    private boolean modifiedLabelEnabled = true;

    protected int rowCount;

    protected JLabel rowCountLabel;

    private XTabbedPane horizontalTabbedPane;

    protected JSplitPane splitPane;

    private JButton[] detailButtons = new JButton[0];

    protected AbstractCmdPanel myCmdPanel;

    protected FilterPanel myFilterPanel;

    private JPanel detailPanel;

    protected CnfTableDialog myCnfTableDialog;

    protected CnfView myCnfView;

    private CnfView myCnfViewSelect;

    private CnfView myCnfSelect;

    protected CnfMaskDialog myCnfMaskDialog;

    protected CnfMaskDialog myCnfSelectDialog;

    private SelectDialogPanel selectDialogPanel;

    private SelectDialog selectDialog;

    private CnfView myCnfViewSort;

    private ViewModel mySortModel;

    protected Object[][] saveStore;

    @Override
    public final void addViewPanelListener(final ViewPanelListener listener) {
        listenerList.add(ViewPanelListener.class, listener);
    }

    @Override
    public final void removeViewPanelListener(final ViewPanelListener listener) {
        listenerList.remove(ViewPanelListener.class, listener);
    }

    private void fireViewPanelBuild() {
        Object[] listeners = listenerList.getListenerList();

        // EventListenerList stores (class, listener) pairs in one array, so the loop steps by two
        // from the end and the most recently added listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ViewPanelListener.class) {
                // One event object is created lazily and reused for every listener and every later
                // build.
                if (viewPanelEvent == null) {
                    viewPanelEvent = new ViewPanelEvent(this);
                }

                ((ViewPanelListener) listeners[i + 1]).viewPanelBuild(viewPanelEvent);
            }
        }
    }

    @EditorBoolean.EdOptsBool
    @ConfigurableField(editor = EditorBoolean.class, optional = true,
            jsonField = "safelyRestoreSelectionOnCommit",
            label = "Beim Speichern Zeilenmarkierung beibehalten: ",
            description = "Nach dem Speichern Zeilenmarkierung wiederherstellen oder "
                    + "wenn möglich erste Zeile auch wenn die Auswahl intern vorübergehend aufgehoben wird.")
    private boolean safelyRestoreSelectionOnCommit;

    @ConfigurableField(editor = EditorDouble.class, optional = true, label = "Resize Weight")
    @EditorDouble.EdOptsDouble(dflt = 1.0)
    private double resizeWeight = 1.0;

    @Override
    public final void ignoreLayout() {
    }

    @Override
    public final void setModifiedLabelEnabled(boolean enabled) {
        modifiedLabelEnabled = enabled;
    }

    /**
     * Inside a tabbed pane the requested size is ignored and a 10x10 preferred size is set, so the
     * surrounding container decides the size.
     */
    @Override
    public final void setDesiredSize(int xWidth, int yTop) {
        Dimension preferredScrollPaneSize =  inTabbed ? new Dimension(10, 10) : new Dimension(xWidth, yTop);
        scrollPane.setPreferredSize(preferredScrollPaneSize);
    }

    @Override
    public final void setDesiredMaskSize(int xWidth, int yBottom) {
        XTabbedPane xtp = getXTabbedPane();
        JComponent comp = xtp.getComp();
        comp.setPreferredSize(new Dimension(xWidth, yBottom));
    }

    @Override
    public void parseParams(String params) {
        parseParams4Parents(params);
    }

    /**
     * Returns whatever text is left after this class's own parameters, for subclasses to parse;
     * parseParams here discards it.
     */
    protected final String parseParams4Parents(String params) {
        String res = parseResizeWeight(params);

        return res;
    }

    /**
     * An empty result leaves params untouched. Otherwise res[0] is the weight and res[1] is
     * returned as the rest for further parsing.
     */
    private String parseResizeWeight(String params) {
        String[] res = Utilities.extractParam(params, 0, 'r');

        if (res.length == 0) {
            return params;
        }

        try {
            // A decimal comma is accepted: "0,5" becomes 0.5.
            resizeWeight = Double.parseDouble(res[0].replace(',', '.'));
        } catch (NumberFormatException exc) {
            // An unparsable weight falls back to 1.0, but its text still counts as consumed.
            Loggers.logMaskedThrowable(logger, exc);
            resizeWeight = 1.0;
        }

        return res[1];
    }

    static final Updater NOP_UPDATER = new @Internal UpdaterAdapter() {
        };

    private static final String FULL_VALIDATION_TITLE = "Gesamt-Validierung";

    private static final String ROW_VALIDATION_TITLE = "Zeilen-Validierung";

    private static final String VALIDATION_INFO = "Fehler: %-5s Warnungen: %s";

    @Override
    public final ISelectDialogPanel getSelectDialogPanel(boolean linked, boolean editable, ISelectDialogPanel parent) {
        makeSelectDialog(linked, editable, parent);
        return selectDialogPanel;
    }

    /**
     * The panel is created only once; editable, parent and columns take effect on the first call
     * only. A context of -1 means none was set, so nothing is passed on.
     */
    @Override
    public final ISelectDialogPanel getSelectPanel(boolean editable, ISelectDialogPanel parent, String columns) {
        if (myCnfSelect == null) {
            makeCnfSelects();
        }

        if (selectDialogPanel == null) {
            selectDialogPanel = new SelectDialogPanel(this, myCnfViewSelect, myCnfSelect, false, editable, parent,
                    columns);

            if (myContext != -1) {
                selectDialogPanel.setContext(myContext, true);
            }
        }

        return selectDialogPanel;
    }

    /**
     * Throws IllegalStateException when no SELECT action is registered for this view.
     */
    @Override
    public boolean showSelectDialog() {
        if (!menuActions.containsKey(StdFunc.ActionType.SELECT)) {
            throw new IllegalStateException("Opening select-dialog on a view without action "
                    + StdFunc.ActionType.SELECT + " is not allowed");
        }

        return doSelect();
    }

    @Override
    public final void setContext(long context) {
        myContext = context;
    }

    /**
     * Global.ignoreCase is shared state, so this selection sets the case mode for all later
     * searches, not only for this view. The panels are saved before select runs.
     */
    @Override
    public final void silentSelection() {
        makeSelectDialog(false, true, null);
        selectDialogPanel.savePanels();
        Global.ignoreCase = !selectDialogPanel.isCaseSensitive();
        selectDialogPanel.select();
    }

    /**
     * Captured before makeSelectDialog, so saved criteria are loaded only when a dialog already
     * existed before this call.
     */
    @Override
    public final void loadCriteria() {
        boolean mustLoad = (selectDialog != null);

        makeSelectDialog(false, true, null);

        if (mustLoad) {
            selectDialogPanel.load();
        }
    }

    private JInternalFrame parentFrame;

    @Override
    public void setParentFrame(JInternalFrame frame) {
        parentFrame = frame;
    }

    @Override
    public JInternalFrame getParentFrame() {
        return parentFrame;
    }

    private JDialog parentDialog;

    @Override
    public void setParentDialog(JDialog dialog) {
        parentDialog = dialog;
    }

    @Override
    public final JDialog getParentDialog() {
        return parentDialog;
    }

    /**
     * When both a frame and a dialog are set, both are moved to the position from the view
     * description.
     */
    @Override
    public final void setPosition() {
        if (parentFrame != null) {
            parentFrame.setLocation(myViewDesc.getXPos(), myViewDesc.getYPos());
        }

        if (parentDialog != null) {
            parentDialog.setLocation(myViewDesc.getXPos(), myViewDesc.getYPos());
        }
    }

    @Override
    public final void setViewDesc(ViewDesc viewDesc) {
        myViewDesc = viewDesc;
    }

    @Override
    public final ViewDesc getViewDesc() {
        return myViewDesc;
    }

    @Override
    public final String getViewName() {
        return myViewDesc.getViewName();
    }

    private ViewModel myViewModel;

    /**
     * Also sets the model's back-reference to this panel; the model must not be null.
     */
    @Override
    public final void setViewModel(ViewModel viewModel) {
        myViewModel = viewModel;
        myViewModel.setViewPanel(this);
    }

    @Override
    public final ViewModel getViewModel() {
        return myViewModel;
    }

    @Override
    public final ViewContext getViewContext() {
        return myViewModel.getViewContext();
    }

    /**
     * Only stores the panel. addCmdPanel also wires, initializes, starts and places it.
     */
    @Override
    public final void setCmdPanel(AbstractCmdPanel cmdPanel) {
        myCmdPanel = cmdPanel;
    }

    /**
     * The view panel is set before init, and start runs before the panel is added at the south
     * edge.
     */
    void addCmdPanel(AbstractCmdPanel cmdPanel) {
        myCmdPanel = cmdPanel;
        myCmdPanel.setViewPanel(this);
        myCmdPanel.init();
        myCmdPanel.start();
        addToPane(myCmdPanel, BorderLayout.SOUTH);
    }

    @Override
    public final AbstractCmdPanel getCmdPanel() {
        return myCmdPanel;
    }

    @Override
    public final void setFilterPanel(FilterPanel filterPanel) {
        myFilterPanel = filterPanel;
    }

    @Override
    public final FilterPanel getFilterPanel() {
        return myFilterPanel;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    private boolean cascadeCopy;

    private boolean cascadeDelete;

    private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers
            .memoize(this::makeOptionalCopyDesc);

    /**
     * -1 means no context has been set.
     */
    private long myContext = -1;

    @Override
    public JTable getJTable() {
        return getCnfTable().getComponent();
    }

    @Override
    public final ViewTable getCnfTable() {
        return cnfDataTable;
    }

    @Override
    public void select() {
        select(null);
    }

    /**
     * Refresh runs while selectFirst still holds its old value, and selectFirst is cleared only
     * afterwards. A closed frame is rebuilt before it is shown again.
     */
    private void select(String whereTerm) {
        refresh(true, true, whereTerm);
        myViewDesc.setSelectFirst(false);
        if (parentFrame != null) {
            if (parentFrame.isClosed()) {
                build(false);
            }
            parentFrame.setVisible(true);
        }
        enableRefereshButton();
    }

    private static final String CHANGE_ACTION_KEY = "Change";

    private static final String SHOW_ACTION_KEY = "Show";

    private static final String COMPARE_ACTION_KEY = "Compare";

    private static final String DELETE_ACTION_MAP_KEY = "delete";

    private static final String SAVE_ACTION_MAP_KEY = "save";

    private static final String INSERT_ACTION_MAP_KEY = "insert";

    private static final String REFRESH_ACTION_MAP_KEY = "refresh";

    private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);

    protected final Map<StdFunc.ActionType, JButton> menuButtons = new EnumMap<>(StdFunc.ActionType.class);

    private Action refreshAction;

    private Action closeAction;

    private Action cancelAction;

    protected JPanel buttonPanel;

    private boolean inner;

    /**
     * Not every action type has a label: CONFIG_SELECT has a label but no icon, and XLSX_EXPORT
     * and HELP have icons only. Lookups for missing types return null.
     */
    private static final Map<StdFunc.ActionType, String> BUTTON_LABELS = new EnumMap<>(StdFunc.ActionType.class);

    static {
        BUTTON_LABELS.put(StdFunc.ActionType.CONFIG_TABLE, Labels.configTableLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.CONFIG_FILTER, Labels.configFilterLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.CONFIG_MASK, Labels.configMaskLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.CONFIG_SELECT, Labels.configSelectLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.SORT, Labels.orderByLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.SELECT, Labels.searchLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.EXPORT, Labels.exportLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.IMPORT, Labels.importLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.COPY, Labels.copyLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.PASTE, Labels.pasteLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.INSERT, Labels.insertLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.INSERT_COPY, Labels.insertCopyLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.DELETE, Labels.deleteLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.SAVE, Labels.saveLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.SAVE_LAYOUT, Labels.saveLayoutLabel());
        BUTTON_LABELS.put(StdFunc.ActionType.REFRESH, Labels.refreshLabel());
    }

    private static final Map<StdFunc.ActionType, IconCode> BUTTON_ICONS = new EnumMap<>(StdFunc.ActionType.class);

    static {
        BUTTON_ICONS.put(StdFunc.ActionType.CONFIG_TABLE, Labels.ICON_CONFIG_TABLE);
        BUTTON_ICONS.put(StdFunc.ActionType.CONFIG_FILTER, Labels.ICON_CONFIG_FILTER);
        BUTTON_ICONS.put(StdFunc.ActionType.CONFIG_MASK, Labels.ICON_CONFIG_MASK);
        BUTTON_ICONS.put(StdFunc.ActionType.SORT, Labels.ICON_ORDER_BY);
        BUTTON_ICONS.put(StdFunc.ActionType.SELECT, Labels.ICON_SEARCH);
        BUTTON_ICONS.put(StdFunc.ActionType.EXPORT, Labels.ICON_EXPORT);
        BUTTON_ICONS.put(StdFunc.ActionType.IMPORT, Labels.ICON_IMPORT);
        BUTTON_ICONS.put(StdFunc.ActionType.COPY, Labels.ICON_COPY);
        BUTTON_ICONS.put(StdFunc.ActionType.PASTE, Labels.ICON_PASTE);
        BUTTON_ICONS.put(StdFunc.ActionType.INSERT, Labels.ICON_INSERT);
        BUTTON_ICONS.put(StdFunc.ActionType.INSERT_COPY, Labels.ICON_INSERT_COPY);
        BUTTON_ICONS.put(StdFunc.ActionType.DELETE, Labels.ICON_DELETE);
        BUTTON_ICONS.put(StdFunc.ActionType.SAVE, Labels.getSaveIcon());
        BUTTON_ICONS.put(StdFunc.ActionType.SAVE_LAYOUT, Labels.ICON_SAVE_LAYOUT);
        BUTTON_ICONS.put(StdFunc.ActionType.REFRESH, Labels.ICON_REFRESH);
        BUTTON_ICONS.put(StdFunc.ActionType.XLSX_EXPORT, Labels.ICON_XLSX_EXPORT);
        BUTTON_ICONS.put(StdFunc.ActionType.HELP, Labels.ICON_HELP);
    }

    private JPopupMenu contextMenu;

    private Point point;

    private CnfTableDialog myCnfSortDialog;

    // indicate that view is within a tabbed panel
    private boolean inTabbed;

    private boolean rebuildSelectPane;

    private boolean[] saveNew;

    protected boolean firstStart = true;

    private DeepCopyDelete deepCopyDelete;

    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();

    private Creator creator;

    protected boolean ignoreCheckForSaveDetail;

    protected boolean isValueChanging;

    private boolean insertCommit;

    private boolean preventDefaultLink;

    private ViewPanel masterPanel;

    private MouseAdapter masterListener;

    private int editable;

    private JLabel contextMenuTitel;

    /**
     * Memoized suppliers evaluate on the first get, so myViewDesc and myViewModel must already be
     * set by then.
     */
    private final Supplier<Optional<ViewPanelHeader>> headerSupplier =
            Suppliers.memoize(this::buildOptionalViewHeader);

    protected final Supplier<CopyParams> copyParamsSupplier =
            Suppliers.memoize(() -> new CopyParams(this, myViewDesc, myViewModel));

    /**
     * Built once, on the first get, from the view description at that time; later changes to the
     * description are not picked up. If the supplier throws, nothing is memoized and the next get
     * tries again. Only an editable view with an updater string gets a real updater; every other
     * view gets NOP_UPDATER.
     */
    private final Supplier<Updater> updaterSupplier = Suppliers.memoize(() -> {
        if ((myViewDesc.getUpdater() != null) && myViewDesc.isEditable()) {
            try {
                // A configured updater type takes precedence; the class-name lookup below is used
                // only when it yields nothing.
                Optional<Updater> optionalConfiguredUpdater =
                        AbstractConfigType.initFrom(new ConfigTypeUpdater(), getViewContext(), myViewDesc.getUpdater());
                if (optionalConfiguredUpdater.isPresent()) {
                    return optionalConfiguredUpdater.get();
                }
                // The first whitespace-separated token is the class name, e.g. "a.b.MyUpdater x y"
                // gives "a.b.MyUpdater". A string of only whitespace makes next() throw
                // NoSuchElementException.
                String className = Splitter
                        .on(CharMatcher.whitespace())
                        .omitEmptyStrings()
                        .split(myViewDesc.getUpdater())
                        .iterator()
                        .next();
                Updater updater = ViewContexts.newInstanceOf(getViewContext(), className, Updater.class);

                // The whole string, class name included, is passed on as parameters.
                updater.parseParams(myViewDesc.getUpdater());

                return updater;
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                throw new IllegalArgumentException("can't create updater: " + myViewDesc.getUpdater(), exc);
            }
        }

        return NOP_UPDATER;
    });

    /**
     * One discriminator per link name, built on first request and kept for the panel's lifetime;
     * the cache has no size limit. A failing load is not cached, and the cache hands its exception
     * to the caller in wrapped form.
     */
    private final LoadingCache<String, LinkForwardingDiscriminator> linkNameToLinkForwardingDiscriminatorCache =
            CacheBuilder.newBuilder().build(new CacheLoader<String, LinkForwardingDiscriminator>() {
                @Override
                public LinkForwardingDiscriminator load(String linkName) {
                    LinkDesc linkDesc = LinkDesc.getByName(getLinkDescs(), linkName);

                    // only forwarding-discriminator links (type 11) are cached here
                    Preconditions.checkArgument(linkDesc.linkType == 11);

                    return new LinkForwardingDiscriminator(SimpleViewPanel.this, linkDesc);
                }
            });

    /**
     * An existing object with the same name is replaced.
     */
    @Override
    public final void registerContextObject(String objectName, Object object) {
        contextObjectMap.put(objectName, object);
    }

    @Override
    public final Object deregisterContextObject(String objectName) {
        return contextObjectMap.remove(objectName);
    }

    /**
     * Returns null when the name is unknown, and throws ClassCastException when the stored object
     * is not of the requested type.
     */
    @Override
    public final <T> T getContextObject(String name, Class<T> type) {
        return type.cast(contextObjectMap.get(name));
    }

    public final LoadingCache<String, LinkForwardingDiscriminator> getLinkNameToLinkForwardingDiscriminatorCache() {
        return linkNameToLinkForwardingDiscriminatorCache;
    }

    protected final TabbedViewPanel getVerticalTabbedPane() {
        return verticalTabbedPane;
    }

    private final void setVerticalTabbedPane(TabbedViewPanel verticalTabbedPane) {
        this.verticalTabbedPane = verticalTabbedPane;
    }

    protected final XTabbedPane getHorizontalTabbedPane() {
        return horizontalTabbedPane;
    }

    /**
     * Returns its argument so the call can be used inline.
     */
    private final XTabbedPane setHorizontalTabbedPane(XTabbedPane horizontalTabbedPane) {
        this.horizontalTabbedPane = horizontalTabbedPane;
        return horizontalTabbedPane;
    }
}
