package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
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
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import jiconfont.IconCode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractMenuEntryFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.UserErrorException;
import xcnf.cnfViewPackage.LinkModifier;
import xcnf.cnfViewPackage.SqlErrDialog;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Configuration;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.annotation.Internal;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.configurable.ConfigTypeUpdater;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.util.TableModelEvents;
import xcnf.core.util.Throwables;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.datatransfer.ViewTransferHandler;
import xcnf.core.view.dialog.MultipleEditDialog;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.CustomLinkDialogController;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.AbstractOkCancelCmdPanel;
import xcnf.core.view.panel.cmd.EmptyCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.menu.ActionProvider;
import xcnf.core.view.panel.menu.ConfigurableContextMenuBuilder;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.SimpleViewTable;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.updater.DefaultCmpViewUpdater;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.Validator;
import xcnf.core.view.validator.ValidatorException;
import xcnf.exportPackage.CrossTable;
import xcnf.exportPackage.ExportDialog;
import xcnf.importPackage.CmpView;
import xcnf.importPackage.DiffPanel;
import xcnf.panePackage.HeaderLinkPane;
import xcnf.structuredPackage.StructuredPanel;
import xcnf.xselectPackage.CriteriaModel;
import xcnf.xselectPackage.SelectDialog;
import xcnf.xselectPackage.SelectDialogPanel;

import xf.xt.ConfigureMask;

/**
 * The panel listens to its own model (table and view-model events) and to its own selection model,
 * so most state changes reach it through tableChanged, viewModelCleared, viewModelLoaded and
 * valueChanged. Through the configurable interface it exposes the two annotated fields below to a
 * configuration editor, with a ViewContext as context.
 */
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener,
        ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    /**
     * Command panel put into the layout-profile dialog by the load-layout action; once that modal
     * dialog closes, the action reads getResult to learn which profile to load.
     */
    public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Gives an empty result when the dialog was cancelled. With no row selected it falls back
         * to Configuration.DEFAULT_LAYOUT_PROFILE_NR; otherwise it reads the PROFILE_NR column of
         * the selected model row as an Integer, so the dialog's table must contain that column.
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
     * Mutable tally passed through checkErrors, checkFull and checkWarnings during one validation
     * run; the row fields hold base-model indices and use -1 for none found yet.
     */
    protected static final class ValueDesc {
        /**
         * First base row the validator judged INVALID; later invalid rows only raise errorCount.
         */
        int invalidRow = -1;
        /**
         * First base row the validator judged IGNORABLE; checkFull focuses it before the full
         * validation, and handleWarnings reports it.
         */
        int warningRow = -1;
        /**
         * Counts are kept apart so the combined message can show both, for example "Fehler: 2
         * Warnungen: 1".
         */
        int errorCount;
        int warningCount;
    }

    /**
     * Named objects registered by other components; a second registration under the same name
     * replaces the first, and lookups cast to the type the caller asks for.
     */
    private final transient Map<String, Object> contextObjectMap = new HashMap<>();

    /**
     * Holds the table pane or the split pane; when a vertical tabbed panel exists, buttons,
     * command panel and header go into this panel instead of directly into the view panel (see
     * addToPane and insertHeader).
     */
    private JPanel mainPanel;

    /**
     * Created only when a filter panel exists: it wraps the table or split component and puts the
     * filter component on top, and configFilter swaps a copied filter panel into it.
     */
    private JPanel innerMainPanel;

    /**
     * Created on the first build notification and reused for every later one.
     */
    private transient ViewPanelEvent viewPanelEvent;

    /**
     * Model row selected after the last completed selection change when exactly one row was
     * selected, else -1; valueChanged jumps back to it when a save prompt is cancelled.
     */
    private int previousRow = -1;

    /**
     * Set while valueChanged reselects a row after a refused or cancelled save, so the selection
     * event caused by that reselection skips the save checks; doOnCommit also sets it when storing
     * fails.
     */
    private boolean abortedChange;

    /**
     * Identifier used to find and reuse detail frames; detail ids are built from it, a dot and the
     * link name (see buildDetailParentId).
     */
    private String parentId;

    /**
     * Table wrapper created in build; it is null before the first build, which is why several
     * methods test it before touching the JTable.
     */
    private ViewTable cnfDataTable;

    /**
     * Grid model of type COLUMN describing the table columns; it is handed to the table and to the
     * table and mask configuration views.
     */
    protected GridColumnModel myColumnModel;

    /**
     * CriteriaModel over the view's selector descriptions, created on demand by makeCnfSelects.
     */
    protected ViewModel mySelectModel;

    /**
     * Link descriptions of the view, loaded on demand by initLinkDescs unless set from outside;
     * link buttons carry their index into this array as action command.
     */
    protected LinkDesc[] myLinkDesc;

    /**
     * Index into myLinkDesc of the link opened by a double click or the open action; -1 while no
     * link is marked as default.
     */
    protected int myDefaultLink = -1;

    private ViewDesc myViewDesc;

    /**
     * Created in makeActions; this panel reports the saved, selected, multi-selected and row-count
     * state to it, and actions are registered on it together with flag masks such as SAVED,
     * MSELECTED, 16, 80, 512 and 2048.
     */
    protected ActionHandler actionHandler;

    /**
     * Exists only when the view's detail type is 3; it is built around mainPanel and then takes
     * the CENTER slot in place of mainPanel.
     */
    private TabbedViewPanel verticalTabbedPane;

    /**
     * Created only for detail type 2, below the link buttons in the east panel.
     */
    protected JPanel contextPanel;

    protected JScrollPane scrollPane;

    protected JPanel tablePane;

    /**
     * Mirror of the model's modified state, kept in step by updateModifiedState; every change
     * fires a "modified" property change.
     */
    protected boolean modified;

    /**
     * Shows the modified label in the status line while the model has unsaved changes; it is only
     * added when modifiedLabelEnabled was true at build time.
     */
    private final JLabel modifiedLabel = new JLabel();

    private boolean modifiedLabelEnabled = true;

    /**
     * Row count seen at the last table event; comparing it with the model's current count detects
     * added or removed rows in tableChanged.
     */
    protected int rowCount;

    protected JLabel rowCountLabel;

    /**
     * The mask tabs below or beside the table; stays null when the view is not tabbed or when
     * building the tabs produced no component.
     */
    private XTabbedPane horizontalTabbedPane;

    /**
     * Exists only while the table and the mask tabs are shown together; built by makeSplitPane.
     */
    protected JSplitPane splitPane;

    /**
     * One slot per link description; slots for link type 4 stay null because no button is created
     * for them.
     */
    private JButton[] detailButtons = new JButton[0];

    /**
     * Optional command panel, placed below the table or, with the CMD_LEFT property, under the
     * button bar; close sets it to null.
     */
    protected AbstractCmdPanel myCmdPanel;

    protected FilterPanel myFilterPanel;

    /**
     * Created only for detail type 2; holds the link buttons in the east panel.
     */
    private JPanel detailPanel;

    /**
     * Configuration dialogs are created on first use and kept; closeForInit disposes the table,
     * mask and select dialogs and resets them to null.
     */
    protected CnfTableDialog myCnfTableDialog;

    protected CnfView myCnfView;

    /**
     * Column-based view used by the select dialog panel; rebuilt after a table reconfiguration
     * once it exists.
     */
    private CnfView myCnfViewSelect;

    /**
     * Criteria view over mySelectModel, used by the select dialog and the select configuration
     * dialog.
     */
    private CnfView myCnfSelect;

    protected CnfMaskDialog myCnfMaskDialog;

    protected CnfMaskDialog myCnfSelectDialog;

    /**
     * Reused across select dialogs; makeSelectDialog rebuilds it when rebuildSelectPane was set by
     * configureTable.
     */
    private SelectDialogPanel selectDialogPanel;

    /**
     * Non-null only while a select dialog exists; doSelect disposes it and sets it to null after
     * showing it, and loadCriteria treats non-null as "criteria already loaded once".
     */
    private SelectDialog selectDialog;

    private CnfView myCnfViewSort;

    /**
     * Grid model of the sort view; persistentSort reads the chosen sort columns from it.
     */
    private ViewModel mySortModel;

    /**
     * Key values remembered by saveSelection: one row per selected row and one column per key
     * column, or per column when the model has no keys. restoreSelection matches rows against it
     * and then sets it to null.
     */
    protected Object[][] saveStore;

    /**
     * Listeners live in JComponent's shared listenerList under ViewPanelListener.class, so
     * removeAllListeners in close removes them too.
     */
    @Override
    public final void addViewPanelListener(final ViewPanelListener listener) {
        listenerList.add(ViewPanelListener.class, listener);
    }

    @Override
    public final void removeViewPanelListener(final ViewPanelListener listener) {
        listenerList.remove(ViewPanelListener.class, listener);
    }

    /**
     * The listener list is a flat array of class and listener pairs, hence the step of 2; walking
     * backwards notifies the most recently added listener first.
     */
    private void fireViewPanelBuild() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ViewPanelListener.class) {
                if (viewPanelEvent == null) {
                    viewPanelEvent = new ViewPanelEvent(this);
                }

                ((ViewPanelListener) listeners[i + 1]).viewPanelBuild(viewPanelEvent);
            }
        }
    }

    /**
     * When true, saveCommitSel records the selected model rows before a commit and
     * restoreCommitSel reselects them afterwards, or the first row if none is left; when false
     * both do nothing and the commit leaves the selection as the reload left it.
     */
    @EditorBoolean.EdOptsBool
    @ConfigurableField(editor = EditorBoolean.class, optional = true,
            jsonField = "safelyRestoreSelectionOnCommit",
            label = "Beim Speichern Zeilenmarkierung beibehalten: ",
            description = "Nach dem Speichern Zeilenmarkierung wiederherstellen oder "
                    + "wenn möglich erste Zeile auch wenn die Auswahl intern vorübergehend aufgehoben wird.")
    private boolean safelyRestoreSelectionOnCommit;

    /**
     * Share of extra space given to the table side of the split pane. The 'r' parameter sets it,
     * but buildAndAddTabbedPane recomputes it from the stored top and bottom sizes whenever it
     * builds a split pane with the table shown.
     */
    @ConfigurableField(editor = EditorDouble.class, optional = true, label = "Resize Weight")
    @EditorDouble.EdOptsDouble(dflt = 1.0)
    private double resizeWeight = 1.0;

    @Override
    public final void ignoreLayout() {
    }

    /**
     * Only read in build, so it must be called before init to keep the modified indicator out of
     * the status line.
     */
    @Override
    public final void setModifiedLabelEnabled(boolean enabled) {
        modifiedLabelEnabled = enabled;
    }

    /**
     * Inside a tabbed container the requested size is replaced by 10 by 10, so the surrounding tab
     * decides the size.
     */
    @Override
    public final void setDesiredSize(int xWidth, int yTop) {
        Dimension preferredScrollPaneSize =  inTabbed ? new Dimension(10, 10) : new Dimension(xWidth, yTop);
        scrollPane.setPreferredSize(preferredScrollPaneSize);
    }

    /**
     * Sizes the component of the horizontal mask tabs, so it needs those tabs to exist.
     */
    @Override
    public final void setDesiredMaskSize(int xWidth, int yBottom) {
        XTabbedPane xtp = getXTabbedPane();
        JComponent comp = xtp.getComp();
        comp.setPreferredSize(new Dimension(xWidth, yBottom));
    }

    /**
     * Only the resize-weight option is consumed here; subclasses call parseParams4Parents to get
     * the text that is left for their own options.
     */
    @Override
    public void parseParams(String params) {
        parseParams4Parents(params);
    }

    /**
     * Returns the parameter text left after the 'r' option was removed, or the input unchanged
     * when that option is absent.
     */
    protected final String parseParams4Parents(String params) {
        String res = parseResizeWeight(params);

        return res;
    }

    /**
     * Utilities.extractParam gives an empty array when the option is missing, otherwise the option
     * value followed by the remaining text. A decimal comma is accepted, so "0,7" and "0.7" both
     * give 0.7; an unparsable value is logged and the weight falls back to 1.0.
     */
    private String parseResizeWeight(String params) {
        String[] res = Utilities.extractParam(params, 0, 'r');

        if (res.length == 0) {
            return params;
        }

        try {
            resizeWeight = Double.parseDouble(res[0].replace(',', '.'));
        } catch (NumberFormatException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            resizeWeight = 1.0;
        }

        return res[1];
    }

    /**
     * Updater with only the behaviour inherited from UpdaterAdapter; used when a view has no
     * configured updater or is not editable, and passed as the "no additional updater" argument to
     * the store hooks.
     */
    static final Updater NOP_UPDATER = new @Internal UpdaterAdapter() {
        };

    private static final String FULL_VALIDATION_TITLE = "Gesamt-Validierung";

    private static final String ROW_VALIDATION_TITLE = "Zeilen-Validierung";

    private static final String VALIDATION_INFO = "Fehler: %-5s Warnungen: %s";

    /**
     * Creates the select dialog and its panel if needed and returns the shared panel; the linked,
     * editable and parent arguments only take effect when the panel is created for the first time.
     */
    @Override
    public final ISelectDialogPanel getSelectDialogPanel(boolean linked, boolean editable, ISelectDialogPanel parent) {
        makeSelectDialog(linked, editable, parent);
        return selectDialogPanel;
    }

    /**
     * Builds a select panel without a dialog. It is created once, so later calls return the same
     * panel whatever editable, parent and columns they pass; a context set through setContext is
     * applied with reloading enabled.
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
     * Returns doSelect's cancelled flag; a view whose ViewDesc does not offer the SELECT action
     * fails at once with IllegalStateException.
     */
    @Override
    public boolean showSelectDialog() {
        if (!menuActions.containsKey(StdFunc.ActionType.SELECT)) {
            throw new IllegalStateException("Opening select-dialog on a view without action "
                    + StdFunc.ActionType.SELECT + " is not allowed");
        }

        return doSelect();
    }

    /**
     * -1 stands for no context; the value is applied to select panels when they are created.
     */
    @Override
    public final void setContext(long context) {
        myContext = context;
    }

    /**
     * Runs the current criteria without showing the dialog: the panel stores its inputs, copies
     * its case sensitivity into the global ignoreCase flag, and then executes the select.
     */
    @Override
    public final void silentSelection() {
        makeSelectDialog(false, true, null);
        selectDialogPanel.savePanels();
        Global.ignoreCase = !selectDialogPanel.isCaseSensitive();
        selectDialogPanel.select();
    }

    /**
     * Checks for an existing dialog before makeSelectDialog creates one, so criteria are loaded
     * into the panel only when a dialog already existed.
     */
    @Override
    public final void loadCriteria() {
        boolean mustLoad = (selectDialog != null);

        makeSelectDialog(false, true, null);

        if (mustLoad) {
            selectDialogPanel.load();
        }
    }

    /**
     * Internal frame hosting this panel, or null when the panel is embedded or sits in a dialog;
     * used for titles, packing, positioning and rebuilding after the frame was closed.
     */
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
     * Moves both the frame and the dialog, if present, to the position stored in the ViewDesc,
     * which layoutToViewDesc writes when a layout is saved.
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

    /**
     * Requires a ViewDesc to be set; toString also depends on this.
     */
    @Override
    public final String getViewName() {
        return myViewDesc.getViewName();
    }

    /**
     * Build replaces this reference with the model the table actually uses, and refreshSelected
     * swaps it briefly, so a model reference taken before build may differ from the one in use
     * afterwards.
     */
    private ViewModel myViewModel;

    /**
     * Also links the model back to this panel, so the model can reach its panel through
     * getViewPanel.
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
     * Only stores the panel; build later wires, initializes and places it through addCmdPanel.
     */
    @Override
    public final void setCmdPanel(AbstractCmdPanel cmdPanel) {
        myCmdPanel = cmdPanel;
    }

    /**
     * Unlike setCmdPanel, this wires the command panel to the view, initializes and starts it, and
     * adds it below the table at once.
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

    /**
     * True when any link description asks for cascading copies; computed in buildDetailPanel and
     * makes the old insert-copy path copy related rows through RelationHandler.
     */
    private boolean cascadeCopy;

    /**
     * True when any link description asks for cascading deletes; the old delete path then deletes
     * related rows in a background transaction.
     */
    private boolean cascadeDelete;

    /**
     * Paste description parsed once on the first paste; it is empty when the ViewDesc has no paste
     * description, and pasting then does nothing.
     */
    private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers
            .memoize(this::makeOptionalCopyDesc);

    /**
     * Context applied to select panels; -1 means none was set.
     */
    private long myContext = -1;

    /**
     * Valid only after build created the table wrapper.
     */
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
     * Reloads the model with the extra where term and reconfigures and re-lays out the table,
     * clears the select-first flag, rebuilds the panel if its frame was closed, shows the frame
     * again and enables the refresh button.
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

    /**
     * All actions this view offers, keyed by type; filled by makeActions and setupOpen and read by
     * getAction, setActionsEnabled and the button and menu builders.
     */
    private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);

    /**
     * Buttons bound to action types; cleared when the button bar is rebuilt and used to update
     * icons, labels, the colour of the select button and the refresh button's enabled state.
     */
    protected final Map<StdFunc.ActionType, JButton> menuButtons = new EnumMap<>(StdFunc.ActionType.class);

    /**
     * Separate from the REFRESH menu action: init binds it to Ctrl+R and F5 unless the panel is
     * inner; null when the view offers no REFRESH action.
     */
    private Action refreshAction;

    private Action closeAction;

    private Action cancelAction;

    protected JPanel buttonPanel;

    /**
     * Set through setInner for panels embedded in another view. Inner panels get no refresh keys
     * and, depending on a setting, no button bar; for inner view-table panels the first row is not
     * selected automatically and delete starts disabled.
     */
    private boolean inner;

    /**
     * Labels shown when the buttons are expanded; action types without an entry get an empty
     * label.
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

    /**
     * Icon codes per action type; EXPAND_REDUCE has no entry because getIcon picks its icon from
     * the current expanded state.
     */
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

    /**
     * Reused as the target of getLocation, so each layout save copies the window position into the
     * same object.
     */
    private Point point;

    private CnfTableDialog myCnfSortDialog;

    // indicate that view is within a tabbed panel
    private boolean inTabbed;

    /**
     * Set by configureTable so the next makeSelectDialog rebuilds the select panel for the new
     * column setup; cleared once the rebuild has happened.
     */
    private boolean rebuildSelectPane;

    /**
     * Runs in step with saveStore: for each saved row, whether it was a new, not yet stored row;
     * getBaseRowSelection compares it along with the keys.
     */
    private boolean[] saveNew;

    /**
     * True until the first start after construction or after closeForInit; gates the filter
     * panel's start.
     */
    protected boolean firstStart = true;

    /**
     * Helper for the new cascade mode, created on the first copy or delete. While present, storing
     * runs its pending deletes before and its copies after the model store; each store attempt and
     * each refresh drops it.
     */
    private DeepCopyDelete deepCopyDelete;

    /**
     * Panels stored together with this one in doOnCommit, after the tabs and the model; the list
     * is cleared after every store attempt and on every refresh.
     */
    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();

    /**
     * Optional creator for new rows; taken from the ViewDesc in makeActions unless setCreator
     * supplied one first.
     */
    private Creator creator;

    /**
     * Raised during validation and store so the tabbed panes are not asked again whether their
     * details need saving.
     */
    protected boolean ignoreCheckForSaveDetail;

    /**
     * True only while valueChanged is stopping a running editor; tableChanged then does not refill
     * the mask for the events that edit causes.
     */
    protected boolean isValueChanging;

    /**
     * Copied from the creator: when true, inserting is disabled while the model holds unsaved
     * changes.
     */
    private boolean insertCommit;

    /**
     * Once set, a double click no longer opens the default link but still reaches the command
     * panel.
     */
    private boolean preventDefaultLink;

    /**
     * Master whose selection drives this detail panel; also used for grandchild links and for mask
     * headers.
     */
    private ViewPanel masterPanel;

    /**
     * Alt+press listener that setMaster installs on the master's table and unlink removes.
     */
    private MouseAdapter masterListener;

    /**
     * Bit flags: the value 2 is set when the view has a SAVE action, and insert-copy is only
     * enabled while any bit is set.
     */
    private int editable;

    /**
     * Title label at the top of the context menu, refreshed each time the menu opens.
     */
    private JLabel contextMenuTitel;

    /**
     * The header is built at most once, the first time build or close asks for it; later calls get
     * the same instance.
     */
    private final Supplier<Optional<ViewPanelHeader>> headerSupplier =
            Suppliers.memoize(this::buildOptionalViewHeader);

    /**
     * Built on first use, so it keeps the ViewDesc and model present at that moment.
     */
    protected final Supplier<CopyParams> copyParamsSupplier =
            Suppliers.memoize(() -> new CopyParams(this, myViewDesc, myViewModel));

    /**
     * Resolves the updater once. A configured updater type wins; otherwise the first
     * whitespace-separated token is taken as class name and the whole text is passed to
     * parseParams, so "my.pkg.SomeUpdater a=1" creates my.pkg.SomeUpdater and hands it
     * "my.pkg.SomeUpdater a=1". Views without updater or not editable get NOP_UPDATER; a failed
     * instantiation becomes an IllegalArgumentException on the first call.
     */
    private final Supplier<Updater> updaterSupplier = Suppliers.memoize(() -> {
        if ((myViewDesc.getUpdater() != null) && myViewDesc.isEditable()) {
            try {
                Optional<Updater> optionalConfiguredUpdater =
                        AbstractConfigType.initFrom(new ConfigTypeUpdater(), getViewContext(), myViewDesc.getUpdater());
                if (optionalConfiguredUpdater.isPresent()) {
                    return optionalConfiguredUpdater.get();
                }
                String className = Splitter
                        .on(CharMatcher.whitespace())
                        .omitEmptyStrings()
                        .split(myViewDesc.getUpdater())
                        .iterator()
                        .next();
                Updater updater = ViewContexts.newInstanceOf(getViewContext(), className, Updater.class);

                updater.parseParams(myViewDesc.getUpdater());

                return updater;
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                throw new IllegalArgumentException("can't create updater: " + myViewDesc.getUpdater(), exc);
            }
        }

        return NOP_UPDATER;
    });

    /**
     * Creates one LinkForwardingDiscriminator per link name on first request and returns the same
     * one afterwards; asking for a link whose type is not 11 fails the precondition.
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

    @Override
    public final void registerContextObject(String objectName, Object object) {
        contextObjectMap.put(objectName, object);
    }

    @Override
    public final Object deregisterContextObject(String objectName) {
        return contextObjectMap.remove(objectName);
    }

    /**
     * Gives null for unknown names; a stored object of another type makes the cast fail with
     * ClassCastException.
     */
    @Override
    public final <T> T getContextObject(String name, Class<T> type) {
        return type.cast(contextObjectMap.get(name));
    }

    /**
     * Exposes the same cache that makeDetailPanel and buildDetailParentId use, so all of them
     * share one discriminator per link.
     */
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
     * Returns its argument so buildAndAddTabbedPane can assign and test for null in one condition.
     */
    private final XTabbedPane setHorizontalTabbedPane(XTabbedPane horizontalTabbedPane) {
        this.horizontalTabbedPane = horizontalTabbedPane;
        return horizontalTabbedPane;
    }

    /**
     * Reuses the FROM and WHERE parts of the current select, with the same bindings, in a count
     * query; for example a select from t where x=? becomes "select count(*) from t" plus a new
     * line and "where x=?". The count is shown in a dialog, and SQL errors are reported without
     * being rethrown.
     */
    @Override
    public final void selectCount() {
        ViewModel model = getViewModel();
        ViewQuery query = model.getSelectQuery(null, false);
        SqlSplitter splitter = new SqlSplitter();
        splitter.parseSql(query.getSQL());
        splitter.getSelect(true);
        String fromStmt = splitter.getFrom(false);
        String whereStmt = splitter.getWhere(false);
        StringBuilder bld = new StringBuilder("select count(*) from ").append(fromStmt);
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

    /**
     * Uses the keys of all rows in the base model as an extra where term, so the reload can only
     * return rows that were already shown. With an empty base model the term is null and the
     * select runs unrestricted. The result is confirmed as unchanged and the mask is refilled.
     */
    @Override
    public final void intersectSelect() {
        select(makeSelfWhereClause(true));
        myViewModel.confirm();
        fillMaskPane(IMaskPane.FillReason.TBD);
    }

    /**
     * Adds the rows of a fresh select to the rows already shown. Listeners stay disabled
     * throughout; the old rows are copied aside, the model is cleared and reloaded, and the new
     * rows are copied too; a failing reload leaves the new part empty.
     */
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
        // The model is cleared again and both copies are pasted back, old rows first; the row
        // initializer is detached while pasting and put back afterwards.
        ViewModel newModel = myViewModel.copy(newRows, false, true);
        RowInitializer init = myViewModel.getRowInitializer();
        myViewModel.setRowInitializer(null);
        myViewModel.clear();
        // The column mapping is the identity because both copies come from the same model layout.
        myViewModel.paste(oldModel, null, cols, cols, false, false);
        myViewModel.paste(newModel, null, cols, cols, false, false);
        myViewModel.setRowInitializer(init);
        myViewModel.confirm();
        myViewModel.setListenersDisabled(false);
        // Selects the first appended row: with 10 old rows, view row 10.
        setRowSelection(oldModel.getRowCount());
        saveSelection();
    }

    /**
     * Removes from the base model every row whose key the database still returns for the current
     * selection, so only rows the database no longer has remain. Nothing happens for an empty base
     * model or one without database access.
     */
    @Override
    public final void diffSelect() {
        ViewModel baseModel = myViewModel.getBaseModel();
        if (baseModel.getRowCount() == 0 || !(baseModel instanceof IViewModelDbi)) {
            return;
        }
        try {
            // compute the current keyvalues in the database matching the selection
            ViewModel scratchModel = baseModel.copy(null, false, true);
            scratchModel.refresh(null);
            final int[] keyCols = baseModel.getKeyIndizes();
            Set<String> diffTargetSet = IntStream.range(0, scratchModel.getRowCount())
                    .mapToObj(r -> ViewPanelHelper.getKeyString(scratchModel, r, keyCols))
                    .collect(Collectors.toSet());

            // drop every row whose key is also found in the database
            IViewModelDbi dbiModel = (IViewModelDbi) baseModel;
            // The deleted and invalid flag arrays are indexed by value row, so each hit is
            // translated with getValueIndex before its flags are changed.
            boolean[] invalid = dbiModel.getInvalid();
            boolean[] deleted = dbiModel.getDeleted();
            final int rowCount = baseModel.getRowCount();
            // Walks backwards so deleting row i does not shift the rows still to be visited.
            for (int i = rowCount - 1; i >= 0; i--) {
                String kv = ViewPanelHelper.getKeyString(baseModel, i, keyCols);
                if (diffTargetSet.contains(kv)) {
                    int vrow = baseModel.getValueIndex(i);
                    baseModel.deleteRow(i);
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

    /**
     * Creates the sort view on first use, links the sort, applies the configured sort columns and
     * resets the table header to show the sort.
     */
    @Override
    public void sortOnLoad() {
        if (mySortModel == null) {
            makeCnfViewSort();
        }
        myViewModel.linkSort();
        persistentSort(mySortModel);
        if (cnfDataTable != null) {
            cnfDataTable.resetHeader();
        }
    }

    /**
     * Reloads only the selected rows. A copy of them becomes myViewModel for a moment so
     * makeSelfWhereClause builds a key condition for just those rows; the copy is refreshed with
     * it and the original model is put back in finally. The fresh values are then written into the
     * original rows silently and one event is fired. With nothing selected only the links are
     * invalidated.
     */
    @Override
    public void refreshSelected() {
        invalidateLinks();
        int[] rows = JTables.selectedModelRowsOf(getJTable());
        if (rows.length == 0) {
            return;
        }

        // hand over values to refresh row
        ViewModel save = myViewModel;
        ViewModel copy = myViewModel.copy(rows, false, false);

        try {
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

    /**
     * Rewrites the model's query so a later reload returns only the rows now in the base model.
     * For example, with a query "select * from t" without WHERE and one key column ID holding 1
     * and 2, the result is that query, a new line, "WHERE " and the key IN condition. With an
     * empty base model the condition becomes "1=0", which matches nothing.
     */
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
        if (whereExpr == null) {
            whereExpr = "1=0";
        }

        // The capacity uses the longer of the two connectors so one estimate fits both cases.
        StringBuilder bld = new StringBuilder(viewDesc.getQuery().length()
                + Math.max("\nAND ".length(), "\nWHERE ".length()) + whereExpr.length());
        bld.append(viewDesc.getQuery()).append(viewDesc.isContainsWhere() ? "\nAND " : "\nWHERE ").append(whereExpr);
        dbi.setQuery(new SimpleViewQuery(bld.toString()), true);
    }

    /**
     * Returns silently when the running editor cannot be stopped. A DbiException is first shown
     * with its failing row selected and then rethrown.
     */
    @Override
    public final void save(boolean ixUpdate) throws Exception {
        if (!stopEditing()) {
            return;
        }
        try {
            myViewModel.save(ixUpdate);
        } catch (DbiException exc) {
            handleDbiException(exc);
            throw exc;
        }
    }

    /**
     * Runs the configured updater's before-store and after-store steps around save.
     */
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
        // If it is not found, the current base row selection is returned. A row of a linked panel
        // stored with this one is selected in that panel, so this table keeps its selection.
        ViewPanel failingPanel = exc.getViewModel().map(ViewModel::getViewPanel).orElse(this);
        // A failure belonging to a linked panel is handled by that panel, which then takes the
        // own-panel path below.
        if (failingPanel != this && failingPanel instanceof SimpleViewPanel) {
            return ((SimpleViewPanel) failingPanel).selectLineOnErr(exc);
        }
        saveStore = new Object[][] { exc.getKey() };
        saveNew = new boolean[] { exc.isNew() };
        clearSelection();
        restoreSelection();
        // Returns a base-model row index, converted from the selected model row when there is a
        // selection.
        if (getJTable().getSelectionModel().isSelectionEmpty()) {
            return getBaseRowSelection();
        } else {
            return myViewModel.getBaseRow(JTables.selectedModelRowOf(getJTable()));
        }
    }

    /**
     * Clears only the panel's modified flag; checkForSaveData then sees nothing to save, while the
     * model keeps its changes.
     */
    protected final void discardClose() {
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
        boolean isLinked = linkType != 1;
        boolean grandchildLinking = linkType == 3;

        ViewPanelGenerator<?> gfactory = ViewPanelGenerator.generator(getViewContext());
        if (linkDesc.linkType != 1) {
            gfactory.noData(true); // handled by link
        }
        gfactory.viewName(ViewContexts.expandProperty(getViewContext(), linkDesc.detailView));

        ViewPanel linkMasterPanel = grandchildLinking ? getMaster() : this;
        if (grandchildLinking
                && linkMasterPanel != null
                && linkDesc.linkName.startsWith("$")) {
            linkMasterPanel = Objects.requireNonNullElse(linkMasterPanel.getMaster(), linkMasterPanel);
        }
        if (isLinked) {
            gfactory.setMasterPanel(linkMasterPanel, linkDesc);
        }
        if (linkDesc.viewModifier != null && linkMasterPanel != null) {
            gfactory.viewModifier(linkMasterPanel.getLinkModifier(myViewModel,
                    linkDesc.viewModifier));
        }
        if (linkDesc.columnModifier != null && linkMasterPanel != null) {
            gfactory.columnModifier(linkMasterPanel.getLinkCdModifier(myViewModel,
                    linkDesc.columnModifier));
        }

        ViewPanel viewPanel = gfactory.generateViewPanel();
        // Frame-hosted linked panels get the frame id, a dot and the link name as parent id, which
        // detail frames use to find each other.
        if (parentFrame instanceof ViewFrame && linkType != 1) {
            viewPanel.setParentId(((ViewFrame) parentFrame).getId() + "." + linkDesc.linkName);
        }
        viewPanel.setInTabbed(inTabbed);
        if (linkDesc.sortList != null) {
            setSortList(viewPanel.getViewModel(), linkDesc.sortList);
        }
        return viewPanel;
    }

    /**
     * Hook called by detailButtonAction after a new detail panel is initialized and before its
     * frame is created.
     */
    protected void modifyViewPanel(ViewPanel viewPanel) {
        // nothing for ViewPanel
    }

    /**
     * Opens the first link with the given name; returns null when no link matches.
     */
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

    /**
     * The wait cursor is reset in finally, even when opening fails. The action command is passed
     * as extra identifier into the detail frame id.
     */
    protected final ViewPanel openDetail(int idx, boolean pushDown, String actionCommand) {
        Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
        try {
            LinkDesc linkDesc = myLinkDesc[idx];
            return detailButtonAction(linkDesc, pushDown, actionCommand);
        } finally {
            Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    /**
     * Returns null when the editor cannot be stopped or no default link exists.
     */
    @Override
    public final ViewPanel openDefaultDetail(boolean pushDown) {
        return doOpen(pushDown);
    }

    // Accessors

    @Override
    public final void setLinkDescs(LinkDesc[] linkDescs) {
        myLinkDesc = linkDescs;
    }

    /**
     * Loads only once; an array supplied through setLinkDescs is kept.
     */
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

    /**
     * Returns a copy of the array, so callers cannot replace its entries, although the buttons
     * themselves are shared.
     */
    @Override
    public final JButton[] getDetailButtons() {
        return detailButtons.clone();
    }

    /**
     * Does not load the links first, so initLinkDescs or setLinkDescs must have run; returns null
     * when no link has that name.
     */
    @Override
    public final LinkDesc getLinkDesc(String linkName) {
        for (LinkDesc linkDesc : myLinkDesc) {
            if (linkName.equals(linkDesc.linkName)) {
                return linkDesc;
            }
        }
        return null;
    }

    /**
     * Stores the master and, for a non-null master, installs an Alt+press listener on the master's
     * table: with a master row selected, its base index becomes this model's master row and the
     * detail is refreshed and its frame selected.
     */
    @Override
    public final void setMaster(ViewPanel masterPanel) {
        final ViewPanel previousMaster = this.masterPanel;
        this.masterPanel = masterPanel;
        if (this.masterPanel == null) {
            return;
        }
        Component thisComp = this;
        // A listener left from an earlier master is removed from that master and logged before the
        // new one is installed.
        if (masterListener != null) {
            logger.error("Potential memory leak encountered for view {}, i.e. missing invocation of sibling method 'unlink'.", getViewDesc().getViewName());
            if (previousMaster != null) {
                previousMaster.getJTable().removeMouseListener(masterListener);
            }
        }
        this.masterListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // A disabled detail panel ignores clicks on the master.
                if (!thisComp.isEnabled()) {
                    return;
                }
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

    /**
     * doRefresh may first ask whether unsaved changes should be stored; the frame is selected
     * afterwards only when it is already known.
     */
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

    /**
     * Builds the panel, then binds shortcuts under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they
     * fire whenever focus is anywhere inside the panel: delete with the delete action's own
     * accelerator, Ctrl+S for save, Insert for insert, and Ctrl+R and F5 for refresh.
     */
    @Override
    public void init() {
        build(true);
        Action del = getAction(StdFunc.ActionType.DELETE);
        if (null != del) {
            Object delKey = del.getValue(Action.ACCELERATOR_KEY);
            // The delete action is only bound when its accelerator is a KeyStroke.
            if (delKey instanceof KeyStroke) {
                getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put((KeyStroke) delKey, "delete");
                getActionMap().put("delete", del);
            }
        }
        Action save = getAction(StdFunc.ActionType.SAVE);
        if (null != save) {
            KeyStroke saveKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false);
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(saveKey, "save");
            // Ctrl+S is also stored as the save action's accelerator, so menu items built from the
            // action show it.
            save.putValue(Action.ACCELERATOR_KEY, saveKey);
            getActionMap().put("save", save);
        }
        Action insert = getAction(StdFunc.ActionType.INSERT);
        if (null != insert) {
            KeyStroke insertKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(insertKey, "insert");
            getActionMap().put("insert", insert);
        }
        // Inner panels get no refresh keys.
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
        // The table and the panel share one transfer handler, so a drop outside the rows but
        // inside the panel reaches the same handler.
        TransferHandler th = newViewTransferHandler();
        table.setTransferHandler(th);
        table.setDragEnabled(true);
        table.setDropMode(DropMode.ON);
        setTransferHandler(th);
        /*
            reinstall the table's paste binding
         */
        KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
        // Copies the table's Ctrl+V binding into its WHEN_IN_FOCUSED_WINDOW map, so the table's
        // paste handler runs while another component of the window has focus; nothing is copied
        // when the table has no binding for that key.
        int cond = table.getConditionForKeyStroke(pasteKey);
        if (cond != UNDEFINED_CONDITION) {
            // copy the keybinding to WHEN_IN_FOCUSED_WINDOW
            Object pasteHandler = table.getInputMap(cond).get(pasteKey);
            if (null != pasteHandler) {
                table.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(pasteKey, pasteHandler);
            }
        }
    }

    /**
     * Hook for a different transfer handler; init installs its result on both the table and the
     * panel.
     */
    protected TransferHandler newViewTransferHandler() {
        return new ViewTransferHandler();
    }

    @Override
    public final ActionHandler getActionHandler() {
        return actionHandler;
    }

    /**
     * Assembles the whole panel in a fixed order: column layouts, actions and buttons, column
     * model and table, key listener, scroll pane, status line, filter panel, main and detail
     * panels, context menu, tabs, command panel, copy shortcuts, mouse listeners and header, then
     * counts rows and notifies listeners. initReferencedViewLinks is true on the first build; a
     * rebuild after the frame was closed passes false and skips filter and command panel
     * initialization.
     */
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

        // take over the model the table actually uses
        myViewModel = cnfDataTable.getModel();
        myViewModel.setViewPanel(this);
        layoutDataTable();
        // Listeners are attached after the model swap so they observe the model the table uses.
        myViewModel.addTableModelListener(this);
        myViewModel.addViewModelListener(this);
        // Enter goes to the command panel when it wants it; any other key may start a Ctrl+Up or
        // Ctrl+Down cell copy unless a setting disables that shortcut.
        KeyAdapter myKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (myCmdPanel != null) {
                    int c = event.getKeyCode();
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

        // The scroll pane must exist before addScrollPane and before the tab setup sets its
        // preferred size.
        makeScrollPane();
        setInitialSize();

        JPanel myStatusPane = new JPanel(new BorderLayout());

        myStatusPane.add(rowCountLabel, BorderLayout.WEST);
        updateFrameTitle();

        if (modifiedLabelEnabled) {
            myStatusPane.add(modifiedLabel, BorderLayout.EAST);
        }

        tablePane = new JPanel(new BorderLayout());

        // On a rebuild the existing filter panel is reused without init.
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

        // The vertical tabbed panel was built around mainPanel, so it takes the CENTER slot
        // instead of it.
        add(getVerticalTabbedPane() != null ? getVerticalTabbedPane() : mainPanel, BorderLayout.CENTER);
        addHeader();
        finalInit();

        if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.VIEW_ONLY_TABLE)) {
            cnfDataTable.setViewOnly(true);
        }

        // service master rows
        ViewModel viewModel = getViewModel();
        ViewModel masterViewModel = viewModel.getM();
        // Master rows are set except when the master model is a SequentialViewModelAdapter.
        if (!(masterViewModel instanceof SequentialViewModelAdapter)) {
            viewModel.setMasterRows();
        }
        // Sets the baseline that tableChanged compares against to detect row count changes.
        rowCount = getJTable().getRowCount();
        updateRowCountLabel();
        actionHandler.setFilled(rowCount);
        fireViewPanelBuild();
    }

    final GridColumnModel getColumnModel() {
        return myColumnModel;
    }

    /**
     * Hook for a different table wrapper; it must use the current model and column model, and
     * build then adopts its model.
     */
    ViewTable createDefaultViewTable() {
        return new SimpleViewTable(getViewModel(), getColumnModel());
    }

    /**
     * Starts small; buildAndAddTabbedPane later sets the preferred size from the ViewDesc.
     */
    protected void setInitialSize() {
        scrollPane.setMinimumSize(new Dimension(10, 10));
        scrollPane.setPreferredSize(new Dimension(10, 10));
    }

    /**
     * On a tab switch it updates delete state, stops the running editor and refills the mask. The
     * changing flag blocks re-entry when filling the mask itself fires a tab change, and a
     * negative selected index, meaning no tab is selected, is ignored.
     */
    private final class TabbedPaneListener implements ChangeListener {
        private boolean changing;

        @Override
        public void stateChanged(ChangeEvent e) {
            if (changing || getHorizontalTabbedPane().getTabbedPane().getSelectedIndex() < 0) {
                return;
            }
            changing = true;
            try {
                int rowCount = getJTable().getSelectedRowCount();
                boolean deleteOn = rowCount > 0;
                setDeleteEnabled(deleteOn);
                notifySetSelected(deleteOn);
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

    /**
     * Forwards clicks on the tab component to the overridable mouseClickedOnTabbedPane.
     */
    private final class TabbedPaneMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            mouseClickedOnTabbedPane(e);
        }
    }

    /**
     * Order matters: sortOnLoad reads the model's column descriptions, and the row count label is
     * created here because later build steps write to it.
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

    /**
     * Buttons mode 2 means no standard button bar; mode 1 shows icon-only buttons and any other
     * value buttons with text.
     */
    private void buildActionsAndButtons() {
        this.makeActions(this.myViewDesc);
        if (this.myViewDesc.isStdButtons() && this.myViewDesc.getButtons() != 2) {
            this.buildButtons();
            if (this.myViewDesc.getButtons() == 1) {
                this.setButtonsReduced();
            } else {
                this.setButtonsExpanded();
            }
        }
    }

    /**
     * Detail type 3 adds the vertical tabbed panel around mainPanel; the button bar then goes into
     * mainPanel through addToPane.
     */
    private void buildMainPanel() {
        this.mainPanel = new JPanel(new XBorderLayout());
        this.setVerticalTabbedPane(null);
        if (this.myViewDesc.getDetailType() == 3) {
            this.setVerticalTabbedPane(makeTabbedViewPanel(this.mainPanel));
        }
        if (this.buttonPanel != null && this.myViewDesc.isStdButtons()) {
            this.addToPane(this.buttonPanel, BorderLayout.WEST);
        }
    }

    /**
     * With mask tabs and a visible table, a split pane puts the table on top (or on the left for a
     * horizontal split) and the tabs below (or right); without a table the tabs fill the panel
     * alone. Without tabs the scroll pane gets the stored size. In every case this panel becomes a
     * selection listener of the table.
     */
    protected void buildAndAddTabbedPane() {
        if (this.myViewDesc.isTabbedPane()
                && this.setHorizontalTabbedPane(buildTabbedPane()) != null) {
            addTabbedPaneListener();
            JComponent comp = this.getHorizontalTabbedPane().getComp();
            if (this.myViewDesc.isViewTable()) {
                // Put the GridTable as primary.
                if (this.myViewDesc.isHorizontalSplit()) {
                    // A horizontal split swaps the roles of the stored sizes: YBottom becomes the
                    // tab width and XWidth the height.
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
                // Weight is the table's share of the stored total: YTop 300 and YBottom 100 give
                // 0.75, and two zero sizes give 0.0. The result is clamped to the range 0 to 1 and
                // replaces any parsed 'r' value.
                int heightTotal = this.myViewDesc.getYBottom() + this.myViewDesc.getYTop();
                this.resizeWeight = (heightTotal == 0) ? 0.0 : (double) this.myViewDesc.getYTop() / heightTotal;
                this.resizeWeight = (this.resizeWeight < 0) ? 0 : ((this.resizeWeight > 1) ? 1 : this.resizeWeight);
                this.splitPane.setTopComponent(this.tablePane);
                this.splitPane.setBottomComponent(comp);
                this.splitPane.setResizeWeight(this.resizeWeight);
                fillMainPanel(this.splitPane);
            } else {
                // Put the TabbedPane as primary.
                this.mainPanel.add(comp, BorderLayout.CENTER);
                // Inner view-table panels do not select their first row here.
                if (!this.inner || !this.myViewDesc.isViewTable()) {
                    JTables.selectFirstRowOf(getJTable());
                }
            }
        } else {
            Dimension size;
            // Inside a tabbed container the scroll pane only asks for 10 by 10.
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
        // Added last, so the first-row selections made above do not reach valueChanged.
        getJTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Binds Ctrl+M for multiple edit, Ctrl+X for showing the view name and Ctrl+Q for comparing
     * with the copy buffer on the table.
     */
    private void setupCopyPaste() {
        setupClusteredChange();
        setupShowName();
        setupCompare();
    }

    /**
     * Context menus are checked on both press and release because platforms differ in which one is
     * the popup trigger; the scroll pane gets the same handling so clicks below the last row work.
     * Delete starts enabled only with rows present and not for inner view-table panels.
     */
    private void addMouseAdapterToDataTable() {
        MouseAdapter myMouseListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SimpleViewPanel.this.isEnabled()) {
                    mouseClickedOnTable(e);
                }
            }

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
        this.scrollPane.addMouseListener(scrollerListener);

        boolean deleteEnabled = getJTable().getRowCount() > 0 && (!this.inner || !this.myViewDesc.isViewTable());
        setDeleteEnabled(deleteEnabled);
        notifySetSelected(deleteEnabled);
    }

    /**
     * With the CMD_LEFT property an EmptyCmdPanel is used when no command panel exists, and the
     * panel goes under the buttons in a new WEST container; otherwise it goes SOUTH. Only the
     * first call wires, initializes and starts it, while rebuildButtons calls again with false to
     * re-place it.
     */
    private void addCmdPanel(boolean firstTime) {
        boolean isCmdLeft = getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.CMD_LEFT);
        if (isCmdLeft && this.myCmdPanel == null) {
            this.myCmdPanel = new EmptyCmdPanel();
        }
        if (this.myCmdPanel == null) {
            return;
        }
        if (firstTime) {
            this.myCmdPanel.setViewPanel(this);
            this.myCmdPanel.init();
            this.myCmdPanel.start();
        }
        if (isCmdLeft) {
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
     * With a vertical tabbed panel present, this panel's layout is taken by that component, so
     * extra parts go into mainPanel instead.
     */
    private void addToPane(Component componentToAdd, String layoutConstraints) {
        if (getVerticalTabbedPane() == null) {
            add(componentToAdd, layoutConstraints);
        } else {
            this.mainPanel.add(componentToAdd, layoutConstraints);
        }
    }

    /**
     * With a filter panel, the component is wrapped together with the filter component in
     * innerMainPanel so configFilter can swap the filter later.
     */
    private void fillMainPanel(Component comp) {
        if (this.myFilterPanel != null) {
            this.innerMainPanel = new JPanel(new BorderLayout());
            this.innerMainPanel.add(comp, BorderLayout.CENTER);
            this.innerMainPanel.add(this.myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
            this.mainPanel.add(this.innerMainPanel, BorderLayout.CENTER);
        } else {
            this.mainPanel.add(comp, BorderLayout.CENTER);
        }
    }

    /**
     * Creates a fresh split pane with a 10-pixel divider; callers set its components and resize
     * weight.
     */
    private void makeSplitPane(int type) {
        this.splitPane = new JSplitPane(type);
        this.splitPane.setDividerSize(10);
        this.splitPane.setOneTouchExpandable(true);
    }

    protected void addScrollPane() {
        this.tablePane.add(this.scrollPane, BorderLayout.CENTER);
    }

    /**
     * Nothing happens when the state already matches or when the ViewDesc always shows the table.
     * Showing builds a new split pane with the table and the mask tabs; hiding removes the split
     * pane, puts the tabs alone in the centre and selects the first row unless this is an inner
     * view-table panel.
     */
    @Override
    public void setTableVisible(boolean hasViewTable, boolean visible) {
        if (hasViewTable == visible || getViewDesc().isViewTable()) {
            return;
        }
        final JComponent comp = getHorizontalTabbedPane() != null ? getHorizontalTabbedPane().getComp() : null;
        if (visible) {
            if (comp != null) {
                this.mainPanel.remove(comp);
            }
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
            if (!this.inner || !this.myViewDesc.isViewTable()) {
                JTables.selectFirstRowOf(getJTable());
            }
        }
    }

    private void addHeader() {
        Optional<ViewPanelHeader> optionalHeader = headerSupplier.get();
        if (optionalHeader.isPresent()) {
            insertHeader(optionalHeader.get());
        }
    }

    /**
     * The header goes NORTH of this panel, or of mainPanel when a vertical tabbed panel holds this
     * panel's centre.
     */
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

    /**
     * No header without a header spec or without a master. A spec starting with "[l" builds a
     * linked header from the text between "[l" and the first ']', for example "[lA B]" gives "A
     * B"; any other spec builds a mask header over the master.
     */
    protected Optional<ViewPanelHeader> newOptionalViewHeader() {
        if (this.myViewDesc.getHeaderSpec() == null || (this.masterPanel == null)) {
            return Optional.empty();
        }
        String params = this.myViewDesc.getHeaderSpec();
        final ViewPanelHeader viewHeader;
        if (params.startsWith("[l")) {
            int end = params.indexOf(']');
            String linkParameters = params.substring(2, end);
            viewHeader = newLinkedHeader(linkParameters);
        } else {
            viewHeader = newMaskHeader();
        }
        return Optional.of(viewHeader);
    }

    /**
     * The linked header is filled from this panel's own selected rows and refilled after each
     * finished selection change.
     */
    private ViewPanelHeader newLinkedHeader(String linkParameters) {
        final HeaderLinkPane header = new HeaderLinkPane();
        header.parseParams(linkParameters, getViewModel());
        header.build("", 0, this);
        header.getMaskPane().setBorder(new EmptyBorder(4, 0, 4, 0));
        return new ViewPanelHeader() {

            @Override
            public void init(ViewPanel viewPanelContext) {
                viewPanelContext.getJTable().getSelectionModel().addListSelectionListener(e -> {
                    if (!e.getValueIsAdjusting()) {
                        update();
                    }
                });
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

    /**
     * The mask header is built over the master panel and refilled from the master's selected rows;
     * events still adjusting are ignored.
     */
    private ViewPanelHeader newMaskHeader() {
        final CnfMaskPane header = new CnfMaskPane(0);
        header.getMaskPane().setBorder(new EmptyBorder(4, 0, 8, 0));
        header.parseParams(this.myViewDesc.getHeaderSpec(), null);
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
        if (this.inner && !XCNFSettings.getInstance().showButtonsOnInnerTables()) {
            return;
        }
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

    /**
     * Records mode 0 in the ViewDesc after showing labels.
     */
    private void setButtonsExpanded() {
        setButtonsText(true);
        this.myViewDesc.setButtons(0);
    }

    /**
     * The select button turns red while any selection criterion or the row limit is active, and
     * returns to the default colour otherwise.
     */
    private void updateSelectButton() {
        JButton selectButton = this.menuButtons.get(StdFunc.ActionType.SELECT);
        if (selectButton != null) {
            selectButton.setForeground(anySelectOn() ? Color.RED : null);
        }
    }

    private void enableRefereshButton() {
        JButton refreshButton = this.menuButtons.get(StdFunc.ActionType.REFRESH);
        if (refreshButton != null) {
            refreshButton.setEnabled(true);
        }
    }

    /**
     * Icons are sized from each button's font and coloured with its foreground, so they fit the
     * current look.
     */
    private void setButtonsText(boolean showText) {
        for (StdFunc.ActionType actionType : StdFunc.ActionType.values()) {
            JButton button = this.menuButtons.get(actionType);
            if (button != null) {
                Color foreground = button.getForeground();
                int size = button.getFont().getSize();
                getIcon(actionType, size, foreground).ifPresent(button::setIcon);
                button.setText(showText ? getButtonLabel(actionType) : "");
            }
        }
    }

    private static String getButtonLabel(StdFunc.ActionType actionType) {
        return BUTTON_LABELS.getOrDefault(actionType, "");
    }

    /**
     * Records mode 1 in the ViewDesc after hiding the labels.
     */
    private void setButtonsReduced() {
        setButtonsText(false);
        this.myViewDesc.setButtons(1);
    }

    /**
     * The change listener is only added when the tabs have a tabbed pane.
     */
    private void addTabbedPaneListener() {
        getHorizontalTabbedPane().getComp().addMouseListener(new TabbedPaneMouseListener());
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

    /**
     * Adds the view-specific menu entries from the MENU property and packs the menu.
     */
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

    /**
     * Scrollable tables always show the horizontal bar and keep their column widths; otherwise the
     * columns resize to fit the width.
     */
    private void initializeScrollPane() {
        this.scrollPane = new JScrollPane(getJTable());
        if (this.myViewDesc.isScrollable()) {
            this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }
    }

    /**
     * Does nothing when the mode is unchanged. Replacing the scroll pane drops its old
     * context-menu listener, so a new one is attached.
     */
    protected void rebuildScrollPane(boolean scrollable) {
        if (this.myViewDesc.isScrollable() == scrollable) {
            return;
        }
        this.myViewDesc.setScrollable(scrollable);
        this.actionHandler.setScrollable(scrollable);
        this.tablePane.remove(this.scrollPane);
        initializeScrollPane();
        this.tablePane.add(this.scrollPane, BorderLayout.CENTER);
        this.tablePane.revalidate();
        this.tablePane.repaint();
        // Now add the mouse-listener to the scrollpane.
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
        this.scrollPane.addMouseListener(scrollerListener);
    }

    /**
     * Mode 2 removes the bar; leaving mode 2 rebuilds it first; modes 0 and 1 switch between
     * labels and icons only. With CMD_LEFT the command panel is placed again, and the new mode is
     * written to the ViewDesc last.
     */
    private void rebuildButtons(int buttons) {
        if (this.myViewDesc.getButtons() == buttons) {
            return;
        }

        if (buttons == 2) {
            if (this.buttonPanel != null) {
                if (getVerticalTabbedPane() == null) {
                    remove(this.buttonPanel);
                } else {
                    this.mainPanel.remove(this.buttonPanel);
                }
            }
        } else {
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
            if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.CMD_LEFT)) {
                addCmdPanel(false);
            }
            if (this.buttonPanel != null) {
                this.buttonPanel.revalidate();
            }
        }
        this.myViewDesc.setButtons(buttons);
    }

    /**
     * Column configuration view shared by the table and mask dialogs; doConfigMask rebuilds it
     * before each use.
     */
    protected CnfView makeColumnCnfView() {
        return new CnfView(getViewName(), this.myViewModel, this.myColumnModel, 1, false);
    }

    protected CnfView makeCnfSelectCnf() {
        return new CnfView(getViewName(), this.myViewModel, this.mySelectModel, 2, true);
    }

    private CnfView makeCnfViewSelect() {
        return new CnfView(getViewName(), this.myViewModel, this.myColumnModel, 1, true);
    }

    /**
     * A double click opens the default link unless preventDefaultLink was called, and is passed to
     * the command panel either way.
     */
    private void mouseClickedOnTable(MouseEvent e) {
        if (e.getClickCount() == 2) {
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

    @Override
    public final void openContextMenu(MouseEvent event) {
        triggerContextMenu(event);
    }

    /**
     * Handle the event for showing a context (right-click) menu. With the control
     * key down the developer menu is shown instead.
     *
     * @param event The PopupTrigger event.
     *
     */
    private void triggerContextMenu(MouseEvent event) {
        // The standard menu only opens when the running editor stops and the menu holds more than
        // its first entry.
        if (event.isPopupTrigger() && stopEditingAndRequestFocus()) {
            if (event.isControlDown()) {
                JPopupMenu popupMenu = makeDeveloperMenu();
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            } else if (contextMenu != null && contextMenu.getComponentCount() > 1) {
                refreshContextMenuTitle();
                contextMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        }
    }

    /**
     * Pass the selection state to the action handler and the vertical tabbed pane.
     */
    protected void notifySetSelected(boolean selected) {

        // Also tells the action handler whether the selected row is new, since some actions treat
        // new rows differently.
        int row = JTables.selectedModelRowOf(getJTable());
        actionHandler.setSelected(selected, row != -1 && myViewModel.isNew(row));
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSelected(selected);
        }
    }

    /**
     * Start the view on the data set.
     */
    @Override
    public void start() {
        // The filter panel is started only on the first start after construction or after
        // closeForInit.
        if (firstStart) {
            firstStart = false;
            if (myFilterPanel != null) {
                myFilterPanel.start();
            }
        }
        if (cnfDataTable == null) {
            return;
        }

        // Selects the first row if there is one; otherwise the selection is cleared. The mask is
        // filled in both cases except for view-table views with a first row.
        if (JTables.selectFirstRowOf(getJTable())) {
            notifySetSelected(true);
            if (!myViewDesc.isViewTable()) {
                fillMaskPane(IMaskPane.FillReason.SELECTION_CHANGED);
            }
        } else {
            getJTable().clearSelection();
            notifySetSelected(false);
            fillMaskPane(IMaskPane.FillReason.SELECTION_CHANGED);
        }
        if (myCmdPanel != null) {
            myCmdPanel.selectionChanged(JTables.selectedModelRowsOf(getJTable()));
        }
        revalidate();
    }

    /**
     * Close the view: close all built views from detail or tabs, decouple this view
     * from the surrounding master panel, close all listener references.
     */
    @Override
    public void close() {
        if (selectDialog != null) {
            selectDialog.dispose();
        }
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().close();
        }
        if (headerSupplier.get().isPresent()) {
            headerSupplier.get().get().destroy();
        }
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().close();
        }

        unlink();
        ViewSatellite satellite = myViewModel.getSatellite();
        if (satellite != null) {
            satellite.deregister();
        }
        closeForInit();
        removeAllListeners();
        myCmdPanel = null;
        logger.debug("Closed view panel: {}.", this);
    }

    /**
     * Each listener is removed under the class it was registered with; with trace logging on, a
     * non-empty list afterwards is logged as an error.
     */
    @SuppressWarnings("unchecked")
    private void removeAllListeners() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            EventListener listenerToRemove = (EventListener) listeners[i + 1];
            logger.trace("About to remove listener {} on view panel {}.", listenerToRemove, this);
            // remove under the type the listener was registered with
            listenerList.remove((Class<EventListener>) listeners[i], listenerToRemove);
        }
        if (logger.isTraceEnabled()) {
            listeners = listenerList.getListenerList();
            if (listeners.length > 0) {
                logger.error("Non empty listener List encountered on: {}", this);
            }
        }
    }

    /**
     * Deregister all internal listeners and clean internal references, so that the
     * view panel can be recycled.
     *
     * <p>
     * Calls <code>this.removeAll()</code> to remove the components from the panel.
     * </p>
     */
    @Override
    public void closeForInit() {
        logger.trace("About to recyle view panel: {}", this);
        contextMenu = null;
        if (myCnfTableDialog != null) {
            myCnfTableDialog.dispose();
            myCnfTableDialog = null;
        }

        if (myCnfMaskDialog != null) {
            myCnfMaskDialog.dispose();
            myCnfMaskDialog = null;
        }
        if (myCnfSelectDialog != null) {
            myCnfSelectDialog.dispose();
            myCnfSelectDialog = null;
        }
        if (myCmdPanel != null) {
            myCmdPanel.close();
        }

        myViewModel.removeTableModelListener(this);
        myViewModel.removeViewModelListener(this);
        if (cnfDataTable != null) {
            getJTable().getSelectionModel().removeListSelectionListener(this);
        }
        myViewModel.removeAllListeners();

        removeAll(); // remove all components
        firstStart = true;
    }

    /**
     * Removes the Alt+press listener from the master's table.
     */
    private void unlink() {
        if (masterPanel != null) {
            masterPanel.getJTable().removeMouseListener(masterListener);
            masterListener = null;
        }
    }

    private void layoutDataTable() {
        cnfDataTable.layoutDataTable();
    }

    /**
     * Test whether the master panel is a modal component with a non editable view.
     *
     * @return True if the master panel is modal and its view is not editable
     */
    final boolean isModal() {
        ViewPanel master = getMaster();
        if (master == null) {
            return false;
        }
        ViewDesc viewDesc = master.getViewDesc();
        if (viewDesc == null) {
            return false;
        }
        if (master instanceof Component) {
            return Utilities.isModal((Component) master) && !viewDesc.isEditable();
        }
        return false;
    }

    /**
     * Create the detail panel and the link buttons, and register the actions of
     * the links of the view.
     *
     * <p>
     * No call to load/fill the views is made!
     * </p>
     */
    private void buildDetailPanel() {
        // Detail type 1 means no link buttons or link actions at all.
        if (myViewDesc.getDetailType() == 1) {
            return;
        }
        initLinkDescs();
        if (myLinkDesc == null || myLinkDesc.length == 0) {
            return;
        }

        // Detail type 4 creates no buttons; only the first default link is remembered and gets an
        // open action.
        if (myViewDesc.getDetailType() == 4) {
            int links = myLinkDesc.length;
            for (int i = 0; i < links; i++) {
                if (myLinkDesc[i].defaultLink) {
                    myDefaultLink = i;
                    setupOpen();
                    break;
                }
            }
            return;
        }
        // Details of a modal master with a non-editable view get no links.
        if (isModal()) {
            return;
        }

        // Detail type 2 places the link buttons in an east column, with the context panel below
        // them.
        if (myViewDesc.getDetailType() == 2) {
            JPanel eastPanel = new JPanel(new BorderLayout());
            detailPanel = new JPanel(new VerticalFlowLayout());
            contextPanel = new JPanel(new VerticalFlowLayout());
            eastPanel.add(detailPanel, BorderLayout.NORTH);
            eastPanel.add(contextPanel, BorderLayout.SOUTH);
            addToPane(eastPanel, BorderLayout.EAST);
        }
        int links = myLinkDesc.length;
        // Cascade flags are set when at least one link asks for them.
        cascadeCopy = false;
        cascadeDelete = false;
        for (LinkDesc linkDesc : myLinkDesc) {
            if (linkDesc.cascadeCopy) {
                cascadeCopy = true;
            }
            if (linkDesc.cascadeDelete) {
                cascadeDelete = true;
            }
        }
        detailButtons = new JButton[links];
        for (int i = 0; i < links; i++) {
            // Link type 4 gets no button; with detail type 2 a placeholder keeps the column
            // aligned.
            if (myLinkDesc[i].linkType == 4) {
                // a fake button keeps the alignment of the detail panel
                if (myViewDesc.getDetailType() == 2 && myLinkDesc[i].hasButton) {
                    detailPanel.add(ViewPanelHelper.newFakeButton());
                }
            } else {
                detailButtons[i] = newLinkButton(i);
                if (myViewDesc.getDetailType() == 2 && myLinkDesc[i].hasButton) {
                    detailPanel.add(detailButtons[i]);
                }
                // Only links with a button or a context-menu entry register their action.
                if (myLinkDesc[i].hasButton || myLinkDesc[i].contextMenu) {
                    registerLinkAction(myLinkDesc[i], detailButtons[i].getAction());
                }
                // When several links are marked default, the last one wins here.
                if (myLinkDesc[i].defaultLink) {
                    myDefaultLink = i;
                    setupOpen();
                }
            }
        }
    }

    /**
     * With the mark-on-link setting, a right press selects all rows and then clicks the button.
     * The action command is the link index, which LinkButtonAction parses back.
     */
    private final CtrlButton newLinkButton(int linkIndex) {
            CtrlButton button = new CtrlButton(true);
            if (XCNFSettings.getInstance().isMarkOnLink()) {
                CtrlButton thisButton = button; // for use in the anonymous class
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent event) {
                        if (event.getButton() == MouseEvent.BUTTON3) {
                            getJTable().selectAll();
                            thisButton.doClick();
                        }
                    }
                });
            }
            button.setAction(new LinkButtonAction(myLinkDesc[linkIndex].buttonLabel));
            if (myLinkDesc[linkIndex].toolTip != null) {
                button.setToolTipText(myLinkDesc[linkIndex].toolTip);
            }
            button.setActionCommand(Integer.toString(linkIndex));
            return button;
    }

    /**
     * Connect the action of the given link to the controlling view panel and
     * register it at its action handler.
     *
     * @param linkDesc given link block
     * @param action   given action of the link
     */
    void registerLinkAction(LinkDesc linkDesc, Action action) {
        // Link type 0 actions are not connected.
        if (linkDesc.linkType == 0) {
            return;
        }
        logger.debug("About to register link action '{}' of link '{}'.", action, linkDesc);
        // link types 3, 8 and 10 are controlled by the master panel
        ViewPanel controllingViewPanel = (linkDesc.linkType == 3
                || linkDesc.linkType == 8 || linkDesc.linkType == 10) //
                        ? getMaster()
                        : this;
        // the controllingViewPanel may be null if there is no master
        if (controllingViewPanel != null) {
            // Links of type 1, 6 and 0 and enabling links connect but are not added to the action
            // handler; the others are added with flag mask 80.
            linkDesc.connect(controllingViewPanel, action);
            logger.debug("Effectively registered action '{}' of link '{}'.", action, linkDesc);

            if (linkDesc.linkType != 1 && linkDesc.linkType != 6 && linkDesc.linkType != 0
                    && !linkDesc.isEnabling()) {
                controllingViewPanel.getActionHandler().add(action, 80,
                        ActionHandler.Access.UNRESTRICTED, linkDesc.type);
                logger.debug("Added action '{}' of link '{}' to action handling of controlling view panel '{} .",
                        action, linkDesc, controllingViewPanel);
            }
        } // end if != null
    }

    /**
     * The controller class named in the link is instantiated and opened; a missing spec or a
     * failed instantiation is reported, not thrown.
     */
    private void openCustomLinkDialog(LinkDesc linkDesc) {
        if (linkDesc.linkController == null) {
            Global.err(getViewContext(), "Missing LinkController spec of link " + linkDesc.linkName + "!");
            return;
        }
        try {
            CustomLinkDialogController ctrl = ViewContexts.newInstanceOf(getViewContext(), linkDesc.linkController,
                    CustomLinkDialogController.class);
            ctrl.open(this, linkDesc);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            Global.err(getViewContext(),
                    "Error on LinkController spec of link " + linkDesc.linkName + "!", exc);
        }
    }

    /**
     * The detail panel is created once per link and kept on the link description. Type 10 gets a
     * MasterLinkDialog; any other type gets a LinkDialog.
     */
    @Override
    public final void openLinkDialog(LinkDesc linkDesc) {
        if (linkDesc.linkedPanel == null) {
            linkDesc.linkedPanel = makeEmptyDetailPanel(linkDesc);
        }
        JDialog dialog = (linkDesc.linkType == 10) ? new MasterLinkDialog(linkDesc) : new LinkDialog(linkDesc);

        configureLinkedPanelForType(linkDesc, p -> p.setMaster(this), c -> c.setDestination(this));

        ViewDesc detailVDesc = linkDesc.linkedPanel.getViewDesc();
        // For a select-first detail the select dialog opens first, and a cancelled select returns
        // without showing the link dialog; otherwise the detail is loaded straight away.
        if (detailVDesc.isSelectFirst()) {
            if (linkDesc.linkedPanel.showSelectDialog()) {
                return;
            }
        } else {
            configureLinkedPanelForType(linkDesc, p -> {
                try {
                    p.getViewModel().refresh(null);
                } catch (IOException exc) {
                    throw new RuntimeException(exc);
                }
            }, LinkDialogCmdPanel::checkRefresh);
        }
        linkDesc.linkedPanel.start();

        Utilities.centerDialogToReference(dialog, getComponent());
        dialog.setVisible(true);
    }

    /**
     * Types 8 and 10 are configured through their LinkDialogCmdPanel; for other types the function
     * receives the linked panel itself.
     */
    private static void configureLinkedPanelForType(LinkDesc linkDesc, Consumer<ViewPanel> defaultFunction,
            Consumer<LinkDialogCmdPanel> indirectDialogFunction) {
        // link types 8 and 10 are handled through their link dialog command panel
        if (linkDesc.linkType == 8 || linkDesc.linkType == 10) {
            AbstractCmdPanel cmd = linkDesc.linkedPanel.getCmdPanel();
            if (cmd instanceof LinkDialogCmdPanel) {
                indirectDialogFunction.accept((LinkDialogCmdPanel) cmd);
            }
        } else {
            defaultFunction.accept(linkDesc.linkedPanel);
        }
    }

    /**
     * Holding Ctrl while triggering opens the default link in a new frame instead of reusing one.
     */
    private void setupOpen() {
        Action openAction = new AbstractAction(Labels.openLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                boolean controlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                doOpen(controlDown);
            }
        };
        menuActions.put(StdFunc.ActionType.OPEN, openAction);
        actionHandler.add(openAction, 80);
    }

    @Override
    public final void setCreator(Creator creator) {
        this.creator = creator;
    }

    @Override
    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public final String getParentId() {
        return parentId;
    }

    /**
     * Type 7 opens a special frame and returns null. Otherwise, unless Ctrl is down, an existing
     * frame with the same detail id is reused; a new frame gets a new, initialized panel.
     */
    private ViewPanel detailButtonAction(LinkDesc linkDesc, boolean controlDown, String parentId) {
        if (linkDesc.linkType == 7) {
            ViewFrame frame = buildSpecialFrame(linkDesc, controlDown, parentId);
            frame.setVisible(true);
            return null;
        }
        String detailParentId = buildDetailParentId(linkDesc, parentId);
        ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
        generator.viewName(linkDesc.detailView);
        boolean exists = false;
        ViewFrame frame = null;
        if (!controlDown) {
            frame = generator.findViewFrame(detailParentId);
            if (frame != null) {
                exists = true;
            }
        }
        ViewPanel viewPanel;
        if (frame == null) {
            viewPanel = makeDetailPanel(linkDesc, false);
            viewPanel.setParentId(detailParentId);
            viewPanel.init();
            modifyViewPanel(viewPanel);
            generator.setViewPanel(viewPanel);
            frame = generator.findMakeViewFrame(detailParentId, controlDown);
        } else {
            viewPanel = frame.getViewPanel();
        }

        // Master-linked types 2, 3, 9 and 11 set their master rows and reload; a newly built
        // StructuredPanel is not reloaded here. Panels that were not reloaded get their stored
        // sort applied instead.
        boolean sorted = false;
        if (frame != null) {
            switch (linkDesc.linkType) {
            case 2:
            case 3:
            case 9:
            case 11:
                viewPanel.getViewModel().setMasterRows();
                // a newly built structured panel is not refreshed here
                if (!(viewPanel instanceof StructuredPanel) || exists) {
                  viewPanel.doRefresh(true);
                  sorted = true;
                }
                break;
            default:
                break;
            }
            if (!sorted) {
              viewPanel.sortOnLoad();
            }
            JTables.selectFirstRowOf(viewPanel.getJTable());
            frame.setTitle(viewPanel.getViewModel().getCurrentTitle());
            // The frame modifier class named in the link is instantiated for every opening; a
            // failure becomes IllegalStateException.
            if (linkDesc.frameModifier != null) {
                try {
                    ViewFrameModifier frameModifier = ViewContexts.newInstanceOf(getViewContext(), linkDesc.frameModifier,
                            ViewFrameModifier.class);
                    frameModifier.modifyViewFrame(frame);
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
                    throw new IllegalStateException("Can't create frame modifier: " + linkDesc.frameModifier, exc);
                }
            }
            frame.setVisible(true);
        }
        return viewPanel;
    }

    /**
     * Joins the parent id, the optional identifier and the link name with dots: parent "F1", no
     * identifier and link "orders" give "F1.orders", and identifier "x" gives "F1.x.orders". Type
     * 11 uses the redirected link name.
     */
    private String buildDetailParentId(LinkDesc linkDesc, String identifier) {
        StringBuilder detailParentId = new StringBuilder()
                .append(getParentId(linkDesc))
                .append('.');
        if (identifier != null) {
            detailParentId.append(identifier).append('.');
        }
        // link type 11 redirects to the link name selected by its forwarding discriminator
        String linkName = linkDesc.linkType != 11 ? linkDesc.linkName
                : linkNameToLinkForwardingDiscriminatorCache.getUnchecked(linkDesc.linkName).selectedRedirectLinkName();
        return detailParentId.append(linkName).toString();
    }

    /**
     * Frame-hosted panels use the frame id for linked links; type 1 links and panels outside a
     * ViewFrame use the stored parentId.
     */
    private String getParentId(LinkDesc linkDesc) {
        return parentFrame instanceof ViewFrame && linkDesc.linkType != 1 ? ((ViewFrame) parentFrame).getId() : parentId;
    }

    /**
     * Without Ctrl an existing frame is reused; otherwise a frame is generated from this model,
     * its selected row and the link.
     */
    private ViewFrame buildSpecialFrame(LinkDesc linkDesc, boolean controlDown, String identifier) {
        ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
        ViewFrame viewFrame = controlDown ? null : generator.findViewFrame(identifier, linkDesc.frameModifier);
        return viewFrame != null ? viewFrame
                : generator.masterModel( //
                        myViewModel, //
                        JTables.selectedModelRowOf(getJTable()), //
                        linkDesc //
                ).generateViewFrame( //
                        linkDesc.frameModifier, //
                        linkDesc.viewModifier, //
                        identifier //
                );
    }

    /**
     * Expects two whitespace-separated tokens, master column then detail column, for example "ID
     * MASTER_ID"; fewer tokens raise IllegalArgumentException, and extra tokens are ignored. The
     * detail is then sorted ascending by the master order.
     */
    private void setSortList(ViewModel detailModel, String sortList) {
        StringTokenizer tokenizer = new StringTokenizer(sortList);
        String masterColumn;
        String detailColumn;
        try {
            masterColumn = tokenizer.nextToken();
            detailColumn = tokenizer.nextToken();
        } catch (NoSuchElementException exc) {
            throw new IllegalArgumentException("can't parse sort list " + sortList, exc);
        }
        int masterIndex = ViewModels.findColumn(myViewModel, masterColumn);
        int detailIndex = ViewModels.findColumn(detailModel, detailColumn);
        detailModel.setSortModel(detailIndex, myViewModel, masterIndex);
        detailModel.sort(detailIndex, true);
    }

    /**
     * Builds and initializes a detail panel without data; only types 8 and 10 pass this panel's
     * master as link master.
     */
    @Override
    public final ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc) {
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
        if (linkDesc.linkType == 8 || linkDesc.linkType == 10) {
            generator.setMasterPanel(getMaster(), linkDesc);
        }
        if (linkDesc.viewModifier != null) {
            generator.viewModifier(getLinkModifier(myViewModel, linkDesc.viewModifier));
        }
        if (linkDesc.columnModifier != null) {
            generator.columnModifier(getLinkCdModifier(myViewModel, linkDesc.columnModifier));
        }
        generator.viewName(linkDesc.detailView);
        generator.noData(true);
        ViewPanel viewPanel = generator.generateViewPanel();
        viewPanel.init();
        return viewPanel;
    }

    @Override
    public final void setInTabbed(boolean inTabbed) {
        this.inTabbed = inTabbed;
    }

    /**
     * The modifier reads values from this panel's selected row.
     */
    @Override
    public final ViewDescModifier getLinkModifier(ViewModel model, String spec) {
        return new LinkModifier(
                myViewModel, JTables.selectedModelRowOf(getJTable()), model, spec);
    }

    /**
     * Only the spec is used; the model argument plays no part.
     */
    @Override
    public final ColumnDescModifier getLinkCdModifier(ViewModel model, String spec) {
        return new SimpleColumnDescModifier(spec);
    }

    /**
     * Returns null when the tabs produce no component, so callers treat the view as untabbed.
     */
    private XTabbedPane buildTabbedPane() {
        getLinkDescs();
        XTabbedPane tabbedPane = new XTabbedPane();
        JComponent comp = tabbedPane.build(myCnfView, this, myViewModel, getJTable());
        return comp == null ? null : tabbedPane;
    }

    @Override
    public final TabbedViewPanel getTabbedViewPanel() {
        return getVerticalTabbedPane();
    }

    /**
     * Reset the vertical tabbed pane without closing and recreating it.
     */
    @Override
    public final void resetTvp() {
        getJTable().clearSelection();
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().reset();
            getVerticalTabbedPane().setMasterSelected(false);
        }
    }

    @Override
    public final void activateTab(String tabName) {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().activateTab(tabName);
        }
    }

    /**
     * Without mask tabs there is nothing to fill, and the button states are then left unchanged as
     * well.
     */
    @Override
    public void fillMaskPane(IMaskPane.FillReason fillReason) {
        if (getHorizontalTabbedPane() == null) {
            return;
        }
        getHorizontalTabbedPane().fill(fillReason);
        updateButtonAndActionStatus();
    }

    private void notifyCmdPanel(int[] selected) {
        if (myCmdPanel != null) {
            myCmdPanel.selectionChanged(selected);
        }
    }

    /**
     * Signals every abort of doCommit; the constructors are private, so only this class creates
     * it.
     */
    public static final class CommitCanceledException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private CommitCanceledException(final String message) {
            super(message);
        }

        private CommitCanceledException(final Throwable cause) {
            super(cause);
        }

    }

    /**
     * Rebuilds the horizontal tabbed pane and places it below the table pane in the split pane,
     * or removes it if no tabbed pane is built.
     */
    private void updateTabbedPane() {
        final XTabbedPane tabbedPane = buildTabbedPane();

        if (tabbedPane == null) {
            if (getHorizontalTabbedPane() != null) {
                this.splitPane.remove(this.tablePane);
                this.mainPanel.remove(this.splitPane);
                this.mainPanel.add(this.tablePane, BorderLayout.CENTER);
            }
        } else {
            if (getHorizontalTabbedPane() == null) {
                this.mainPanel.remove(this.tablePane);
                if (this.splitPane == null) {
                    makeSplitPane(this.myViewDesc.isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
                    this.splitPane.setResizeWeight(this.resizeWeight);
                }
                this.splitPane.setTopComponent(this.tablePane);
                this.splitPane.setBottomComponent(tabbedPane.getComp());
                this.mainPanel.add(this.splitPane, BorderLayout.CENTER);

            } else {
                setHorizontalTabbedPane(tabbedPane);
                if (this.splitPane != null) {
                    this.splitPane.setBottomComponent(getHorizontalTabbedPane().getComp());
                } else {
                    this.mainPanel.removeAll();
                    this.mainPanel.add(getHorizontalTabbedPane().getComp(), BorderLayout.CENTER);
                }
                addTabbedPaneListener();
            }
        }
        setHorizontalTabbedPane(tabbedPane);
        fillMaskPane(IMaskPane.FillReason.LOAD_PANE);

        if (this.parentFrame != null) {
            this.parentFrame.pack();
        }
        if (this.parentDialog != null) {
            this.parentDialog.pack();
        }
    }

    /**
     * <p>Stops a running cell editor.</p>
     * @return true if editing was stopped
     */
    @Override
    public final boolean stopEditing() {
        return EditorControl.stopEditing();
    }

    /**
     * <p>This method mainly wraps {@link #stopEditing()} and requests focus in window, if {@link #cnfDataTable}
     * is not {@code null}. </p>
     *
     * @return true if editor was stopped successfully
     * @see #stopEditing()
     */
    public final boolean stopEditingAndRequestFocus() {
        // Focus moves back to the table only after a successful stop, so invalid input keeps the
        // editor focused.
        final boolean stopped = stopEditing();
        if (stopped && this.cnfDataTable != null) {
            getJTable().requestFocusInWindow();
        }
        return stopped;
    }

    /**
     * A pending layout change counts as a modification only when the settings ask about layouts.
     */
    @Override
    public final boolean checkForModification() {
        if ((getVerticalTabbedPane() != null && getVerticalTabbedPane().checkForModification())
                || (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().checkForModification())) {
            // at least one child viewlet is modified
            return true;
        }

        if (getViewModel().isModified()) {
            return true;
        }

        return getViewDesc().isInternalLayoutModified() && XCNFSettings.getInstance().isLayoutQuestion();
    }

    /**
     * Asks in order: vertical tabs, mask tabs, own data, then layout (not when reloading); the
     * first CANCEL wins. A failed editor stop also means CANCEL.
     */
    @Override
    public Viewlet.SaveType checkForSave(final boolean reload) {
        if (EditorControl.stopEditing()) {
            if (getVerticalTabbedPane() != null) {
                if (checkVerticalTabbedPaneForSave(reload) == Viewlet.SaveType.CANCEL) {
                    return Viewlet.SaveType.CANCEL;
                }
            }
            if (getHorizontalTabbedPane() != null) {
                if (checkHorizontalTabbedPaneForSave(reload) == Viewlet.SaveType.CANCEL) {
                    return Viewlet.SaveType.CANCEL;
                }
            }
            final Viewlet.SaveType result = checkForSaveData(reload);
            switch (result) {
            case CANCEL:
                return Viewlet.SaveType.CANCEL;
            default:
                if (!reload) {
                    if (checkForSaveLayout() == Viewlet.SaveType.CANCEL) {
                        return Viewlet.SaveType.CANCEL;
                    }
                }
                break;
            }
            return result;
        }
        return Viewlet.SaveType.CANCEL;
    }

    /**
     * Offers three choices: the first commits and turns a CommitCanceledException into CANCEL; the
     * second discards and, when reloading, updates the saved keys and refreshes; closing the
     * dialog gives CANCEL.
     */
    private Viewlet.SaveType checkForSaveData(final boolean reload) {
        if (!isModified()) {
            return Viewlet.SaveType.NONE;
        }

        final String[] options = {
                Messages.i18n("XCNFCORE412"),
                Messages.i18n("XCNFCORE413"),
                Messages.i18n("XCNFCORE414")
        };

        final String question = MessageFormat.format(Messages.i18n("XCNFCORE410"), getTitle());
        final int result = JOptionPane.showOptionDialog(getComponent(), question, Messages.i18n("XCNFCORE411"), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        switch (result) {
        case JOptionPane.YES_OPTION:
            try {
                doCommit();
            } catch (final CommitCanceledException exc) {
                Loggers.logHandledThrowable(logger, exc);
                return Viewlet.SaveType.CANCEL;
            }
            return Viewlet.SaveType.SAVE;

        case JOptionPane.NO_OPTION:
            if (reload) {
                resaveSelection();
                refresh(false, true, null);
            }
            return Viewlet.SaveType.REFRESH;
        }
        return Viewlet.SaveType.CANCEL;
    }

    /**
     * Saving writes the current layout; declining reloads the stored layout profile and saves
     * that, so the unsaved layout changes are dropped.
     */
    protected Viewlet.SaveType checkForSaveLayout() {
        if ((XCNFSettings.getInstance().isLayoutQuestion()) && (getViewDesc().isInternalLayoutModified())) {

            final String question = "Möchten Sie die Layout-Änderungen in " + getTitle() + " sichern?";
            final int result = JOptionPane.showConfirmDialog(getComponent(), question, "Layoutsicherung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            switch (result) {
            case JOptionPane.YES_OPTION:
                doSaveLayout();
                return Viewlet.SaveType.SAVE;

            case JOptionPane.NO_OPTION:
                doLoadLayout(ViewContexts.getLayoutProfileFor(getViewContext()));
                doSaveLayout();
                return Viewlet.SaveType.REFRESH;
            }
            return Viewlet.SaveType.CANCEL;
        }
        return Viewlet.SaveType.NONE;
    }

    /**
     * Returns true to veto closing, which happens when the editor cannot stop or a save prompt was
     * cancelled.
     */
    @Override
    public boolean checkForSaveOnClose() {
        if (!EditorControl.stopEditing()) {
            return true; // cancel - viewlet should NOT be closed
        }

        return checkForSave(false) == Viewlet.SaveType.CANCEL;
    }

    @Override
    public boolean isModified() {
        return this.modified;
    }

    @Override
    public final boolean isModifiedRecursive() {
        if (isModified()) {
            return true;
        }
        final TabbedViewPanel tvp = getTabbedViewPanel();
        if (tvp != null && tvp.isAnyModifiedRecursive()) {
            return true;
        }
        final XTabbedPane xtp = getXTabbedPane();
        return xtp != null && xtp.isAnyModifiedRecursive();
    }

    /**
     * Fires the property change only on a real change.
     */
    protected void setModified(final boolean newValue) {
        final boolean oldValue = this.modified;
        if (newValue != oldValue) {
            this.modified = newValue;
            firePropertyChange("modified", oldValue, newValue);
        }
    }

    /**
     * Key codes 40 and 38 are KeyEvent.VK_DOWN and VK_UP. Ctrl copies the selected cell's value
     * into the next or previous row; with Alt as well it writes the value plus 1, so 7 becomes 8,
     * which needs an Integer cell. Nothing happens at the table edge, without a selected cell, or
     * when the target cell is not editable.
     */
    private void copyCell(final KeyEvent event) {
        final int code = event.getKeyCode();
        if (event.isControlDown() && (code == 40 || code == 38)) {

            // So here 40 is copy down and 38 is copy up
            event.consume();
            if (!stopEditing()) {
                return;
            }
            final int viewRowIndex = getJTable().getSelectedRow();
            if (viewRowIndex == -1) {
                return;
            }

            final int viewColumnIndex = getJTable().getSelectedColumn();
            if (viewColumnIndex == -1) {
                return;
            }

            int nextViewRowIndex;
            if (code == 40) {
                nextViewRowIndex = viewRowIndex + 1;
                if (nextViewRowIndex >= getJTable().getRowCount()) {
                    return;
                }
            } else {
                nextViewRowIndex = viewRowIndex - 1;
                if (nextViewRowIndex <= -1) {
                    return;
                }
            }

            final int nextModelRowIndex = getJTable().convertRowIndexToModel(nextViewRowIndex);
            final int modelColumnIndex = getJTable().convertColumnIndexToModel(viewColumnIndex);

            if (!this.myViewModel.isCellEditable(nextModelRowIndex, modelColumnIndex)) {
                return;
            }

            if (event.isAltDown()) {
                // with alt the integer value is copied to the next row increased by 1
                final int val = (Integer) getJTable().getValueAt(viewRowIndex, viewColumnIndex);
                getJTable().setValueAt(val + 1, nextViewRowIndex, viewColumnIndex);
            } else {
                // copy selection to next row or previous row
                final Object value = getJTable().getValueAt(viewRowIndex, viewColumnIndex);
                getJTable().setValueAt(value, nextViewRowIndex, viewColumnIndex);
            }

            // The target cell becomes the selection, so repeated presses keep filling the column.
            JTables.selectViewRowOf(getJTable(), nextViewRowIndex, viewColumnIndex);
            getJTable().requestFocus();
        }

    }

    /**
     * Configuring the data table of this {@link Viewlet}.
     */
    protected void doConfigTable() {
        // Column widths are saved first so the dialog starts from the current table.
        if (!stopEditing()) {
            return;
        }
        saveColumnLayout();

        if (this.myCnfTableDialog == null) {
            final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
            // On OK the select panel is dropped so it is rebuilt for the new columns, and the
            // table is reconfigured without saving widths again.
            final CnfTableDialog.OKAction configAction = () -> {
                SimpleViewPanel.this.selectDialogPanel = null;
                if (SimpleViewPanel.this.myCnfViewSelect != null) {
                    SimpleViewPanel.this.myCnfViewSelect = SimpleViewPanel.this.makeCnfViewSelect();
                }
                configureTable(false, SimpleViewPanel.this.myCnfTableDialog.isScrollable(), SimpleViewPanel.this.myCnfTableDialog.getButtons());
            };

            this.myCnfTableDialog = new CnfTableDialog(CnfTableDialog.TABLE, configAction, this.myViewDesc, cds, this.myCnfView, true, isScrollbarFlagVisible());
            this.myCnfTableDialog.setTitle(Labels.configTableTitle());
        }
        Utilities.centerDialogToReference(this.myCnfTableDialog, getComponent());
        this.myCnfTableDialog.setVisible(true);
    }

    /**
     * Hook deciding whether the table dialog offers the scroll option.
     */
    protected boolean isScrollbarFlagVisible() {
        return true;
    }

    /**
     * The configuration of the data table of this viewlet has changed, so we need to make
     * a few adjustments.
     *
     * @param doSave - save the current column layout before changing anything
     * @param scrollable - see {@link CnfTableDialog#isScrollable()}
     * @param buttons - see {@link CnfTableDialog#getButtons()}
     */
    @Override
    public final void configureTable(final boolean doSave, final boolean scrollable, final int buttons) {
        if (doSave) {
            saveColumnLayout();
        }
        this.cnfDataTable.configure(this.myColumnModel);
        layoutDataTable();
        rebuildScrollPane(scrollable);
        rebuildButtons(buttons);
        this.rebuildSelectPane = true;
    }

    /**
     * A new mask dialog is built for every call. After a tabbed view's dialog closes, the tabs are
     * rebuilt because tab sizes may have changed, and the previously selected tab is refilled.
     */
    private void doConfigMask() {
        this.myCnfView = makeColumnCnfView();
        this.myCnfMaskDialog = new CnfMaskDialog(getCnfMaskDialogOwner(), this, this.myCnfView);

        if (!stopEditing()) {
            return;
        }

        Utilities.centerDialogToReference(this.myCnfMaskDialog, getComponent());
        this.myCnfMaskDialog.setVisible(true);

        if (this.myViewDesc.isTabbedPane()) {
            // as the dimensions of the tabs could be changed, we first need to rebuild the tabbed pane
            // and then refill the selected tab

            updateTabbedPane();
            if (getHorizontalTabbedPane() == null) {
                return; // no tabbed pane has been built
            }

            final JTabbedPane tabbedPane = getHorizontalTabbedPane().getTabbedPane();
            if (tabbedPane == null) {
                return; // if no tabs has been visible it's time to return
            }
            final int index = tabbedPane.getSelectedIndex();
            if (index != -1 && index < tabbedPane.getTabCount()) {
                tabbedPane.setSelectedIndex(index);
                fillMaskPane(IMaskPane.FillReason.SELECTION_CHANGED);
            }
        }
    }

    /**
     * Prefers the parent dialog, then the component's window, then the main frame.
     */
    private Window getCnfMaskDialogOwner() {
        if (this.parentDialog != null) {
            return this.parentDialog; // in case of popup
        }

        final Window componentOwner = Functions.getWindow(getComponent());
        if (componentOwner != null) {
            return componentOwner;
        }

        // the desperate measure - the main window
        return Global.getMainFrame();
    }

    /**
     * The select configuration dialog is created once and reused.
     */
    private void doConfigSelect() {
        if (!stopEditing()) {
            return;
        }

        if (this.myCnfSelectDialog == null) {
            makeCnfSelectDialog();
        }
        this.myCnfSelectDialog.setVisible(true);
    }

    /**
     * Ctrl reverts to the loaded sort instead of opening the dialog. The selection is saved by key
     * before sorting and restored afterwards, so the same rows stay selected in their new
     * positions.
     */
    private void doOrderBy(final boolean revert) {
        if (!stopEditing()) {
            return;
        }
        saveSelection();
        if (revert) {
            revertSort();
        } else {
            if (this.myCnfSortDialog == null) {
                makeCnfSortDialog();
            }

            Utilities.centerDialogToReference(this.myCnfSortDialog, getComponent());
            this.myCnfSortDialog.setVisible(true);
            this.myCnfSortDialog.dispose();
        }
        restoreSelection();
    }

    /**
     * The sort model reads the current sort state of the view model.
     */
    private void makeCnfViewSort() {
        final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();

        final SortGridColumnModel sortGridModel = new SortGridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
        sortGridModel.setModel(this.myViewModel);
        sortGridModel.init();

        this.myCnfViewSort = makeConfViewSort(sortGridModel);
        this.mySortModel = this.myCnfViewSort.getGridModel();
    }

    /**
     * On OK the chosen sort columns are applied through persistentSort.
     */
    private void makeCnfSortDialog() {
        if (this.myCnfViewSort == null) {
            makeCnfViewSort();
        }

        final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
        final CnfTableDialog.OKAction sortAction = () -> persistentSort(SimpleViewPanel.this.mySortModel);
        this.myCnfSortDialog = new CnfTableDialog(CnfTableDialog.SORT, sortAction, this.myViewDesc, cds, this.myCnfViewSort, false, true);
    }

    /**
     * Revert the sort of the table. The default implementation calls {@link ViewModel#revertSort()}, {@link #sortOnLoad()} and
     * {@link ViewTable#resetHeader()}.
     */
    protected void revertSort() {
        // Reverts the model sort and reapplies the stored sort before resetting the header.
        this.myViewModel.revertSort();
        sortOnLoad();
        this.cnfDataTable.resetHeader();
    }

    /**
     * Creates the the Configuration View (CnfView) for the Order-By-Table Viewlet.
     * @param model the ViewModel with the sort configuration
     * @return the CnfView for the sort dialog
     */
    protected CnfView makeConfViewSort(final ViewModel model) {
        // Hook for a different sort configuration view.
        return new CnfViewSort(this.myViewModel, model, 1, null);
    }

    /**
     * Applies the sort configuration to the table. The default implementation
     * sorts each configured column by using {@link #doPersistentSortColumn(AbstractColumnDesc)},
     * if the sort action is available.
     *
     * @param sortModel the {@link ViewModel} with the sort information
     *  (e.g. from {@link #makeConfViewSort(ViewModel)})
     */
    protected void persistentSort(final ViewModel sortModel) {
        // Rows are applied from last to first, so the column in the first row is sorted last and,
        // with a stable sort, becomes the primary order. Nothing is applied when the view has no
        // SORT action.
        sortModel.setExpanded(false);
        final boolean applyOnlyIfSortHasBeenMadeAvailabe = this.menuActions.containsKey(StdFunc.ActionType.SORT);
        if (applyOnlyIfSortHasBeenMadeAvailabe) {
            for (int i = sortModel.getRowCount() - 1; i >= 0; i--) {
                final int baseIndex = sortModel.getBaseRow(i);
                final AbstractColumnDesc columnDesc = ((GridColumnModel) sortModel.getBaseModel()).getColumnDescOfRow(baseIndex);
                doPersistentSortColumn(columnDesc);
            }
        }
    }

    /**
     * Sorts the {@link #myViewModel} by the column of the given {@link AbstractColumnDesc}.
     */
    protected void doPersistentSortColumn(final AbstractColumnDesc columnDesc) {
        final int columnIndex = this.myViewModel.findColumn(columnDesc.columnName);
        this.myViewModel.sort(columnIndex, !columnDesc.sortDesc, columnDesc.sortCtrl, false);
    }

    /**
     * Without a filter panel, or when the editor cannot stop, nothing opens; the dialog and its
     * grid model are created fresh each time and disposed afterwards.
     */
    private void doConfigFilter() {
        if (this.myFilterPanel == null || !stopEditing()) {
            return;
        }

        final AbstractColumnDesc[] columnDescs = this.myViewModel.getAllColumnDescs();

        final GridColumnModel filterGridModel = new GridColumnModel(getViewContext(), columnDescs, GridColumnModel.Type.FILTER);
        filterGridModel.init();

        final CnfView cnfView = new CnfView(null, this.myViewModel, filterGridModel, 1, false);
        final CnfTableDialog.OKAction filterAction = this::configFilter;
        final CnfTableDialog filterDialog = new CnfTableDialog(CnfTableDialog.FILTER, filterAction, this.myViewDesc, columnDescs, cnfView, false, true);
        Utilities.centerDialogToReference(filterDialog, getComponent());
        filterDialog.setVisible(true);
        filterDialog.dispose();
    }

    /**
     * Keeps the window's current size while the filter components are replaced. Only a
     * SimpleFilterPanel is reloaded and swapped for a copy, and only when innerMainPanel exists. A
     * frame is then packed to the old size and its maximized state restored.
     */
    private void configFilter() {
        if (this.myFilterPanel == null) {
            return;
        }
        Dimension dim = null;
        // keep the current size of the viewlet
        if (this.parentFrame != null) {
            dim = this.parentFrame.getSize();
        } else if (this.parentDialog != null) {
            dim = this.parentDialog.getSize();
        }
        if (this.myFilterPanel instanceof SimpleFilterPanel) {
            final SimpleFilterPanel filterPanel = (SimpleFilterPanel) this.myFilterPanel;
            filterPanel.loadUsr();
            if (this.innerMainPanel != null) {
                this.innerMainPanel.remove(this.myFilterPanel.getFilterPanelComponent());
                this.myFilterPanel = filterPanel.copy();
                this.innerMainPanel.add(this.myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
                this.innerMainPanel.revalidate();
                this.innerMainPanel.repaint();
            }
        }
        // relayout the outer top component with the new filter components
        if (this.parentFrame != null) {
            boolean maximized = false;
            final JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
            if (desktopPane != null) {
                final JInternalFrame selectedFrame = desktopPane.getSelectedFrame();
                if (selectedFrame != null) {
                    maximized = selectedFrame.isMaximum();
                }
            }
            this.parentFrame.setPreferredSize(dim);
            this.parentFrame.pack();
            this.parentFrame.repaint();
            if (desktopPane != null) {
                // restore the previous maximized state
                final JInternalFrame frame = desktopPane.getSelectedFrame();
                if (frame != null && frame.isMaximum() != maximized) {
                    try {
                        frame.setMaximum(maximized);
                    } catch (final PropertyVetoException ignored) {
                        Loggers.logIgnoredThrowable(logger, ignored);
                    }
                }
            }
        } else if (this.parentDialog != null) {
            this.parentDialog.setPreferredSize(dim);
            this.parentDialog.pack();
            this.parentDialog.repaint();
        }
    }

    /**
     * Returns true when nothing was selected: editor not stopped, save prompt cancelled, no
     * dialog, or the dialog was cancelled. The dialog is disposed and dropped after each use, and
     * the button states are refreshed because new criteria may now be active.
     */
    protected boolean doSelect() {
        boolean isCancelled = true;

        if (!stopEditing()) {
            return isCancelled;
        }
        if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
            return true;
        }

        if (this.myCnfSelectDialog == null) {
            makeCnfSelectDialog();
        }

        makeSelectDialog(false, true, null);

        if (this.selectDialog != null) {
            this.selectDialogPanel.reload();
            Utilities.centerDialogToReference(this.selectDialog, Global.getMainFrame());
            this.selectDialog.setVisible(true);
            isCancelled = this.selectDialog.isCancelled();

            this.selectDialog.dispose();
            this.selectDialog = null;
        } else {
            isCancelled = true;
        }

        /*
         * It's possible now, that new global criterias have been set so, the focus 'Selection' may now be 'On' again,
         * we always need to update the menu.
         */

        updateButtonAndActionStatus();
        return isCancelled;
    }

    /**
     * Checks if any {@link EditDesc} in the {@link #myViewModel} and some {@link SelectorDesc}
     * in {@link ViewModel#getAllSelectorDescs()} and {@link ViewModel#getLinkSelectorDescs()}
     * is flagged as {@link EditDesc#isEnabled() enabled}.
     *
     * <p>Also enabled is a {@link ViewDesc} which could be
     * <ul>
     * <li>{@link ViewDesc#getSelectMax()} maximum number of allowed rows and currently number
     * 	of rows exceeds this number {@link ViewDesc#getSelectMax()}</li>
     * </ul></p>
     * @return true if any select criteria are currently set
     */
    protected boolean anySelectOn() {
        boolean result = false;
        final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
        if (isAnyEnabled(cds)) {
            return true;
        }

        final SelectorDesc[] sds = this.myViewModel.getAllSelectorDescs();
        if (sds != null && isAnyEnabled(sds)) {
            return true;
        }

        final List<SelectorDesc> lds = this.myViewModel.getLinkSelectorDescs();
        if (lds != null && isAnyEnabled(lds.stream())) {
            return true;
        }

        final int selectMax = this.myViewDesc.getSelectMax();
        if (selectMax != -1 && this.myViewModel.getBaseModel().getRowCount() >= selectMax) {
            return true;
        }

        return result;
    }

    private static boolean isAnyEnabled(final Stream<? extends EditDesc> editDescs) {
        return editDescs.anyMatch(EditDesc::isEnabled);
    }

    private static boolean isAnyEnabled(final EditDesc[] editDescs) {
        return isAnyEnabled(Arrays.<EditDesc>stream(editDescs));
    }

    @Override
    public final void showSelectOn() {
        updateButtonAndActionStatus();
    }

    /**
     * Returns null when the editor cannot stop or there is no default link.
     */
    protected ViewPanel doOpen(final boolean controlDown) {
        if (!stopEditing()) {
            return null;
        }
        return this.myDefaultLink == -1 ? null : openDetail(this.myDefaultLink, controlDown);
    }

    private void makeCnfSelectDialog() {
        if (this.myCnfSelect == null) {
            makeCnfSelects();
        }

        this.myCnfSelectDialog = new CnfMaskDialog(getCnfMaskDialogOwner(), this, this.myCnfSelect);
    }

    /**
     * Makes the MetaData Models for the dialogs 'Nach' and 'Zeige'
     */
    private void makeCnfSelects() {
        this.mySelectModel = new CriteriaModel(this.myViewModel.getAllSelectorDescs(), getViewContext());
        this.myCnfSelect = makeCnfSelectCnf();
        this.myCnfViewSelect = makeCnfViewSelect();
    }

    /**
     * The panel is created with the given flags only once; after a table reconfiguration it is
     * rebuilt instead. The dialog is owned by the parent dialog when there is one.
     */
    private void makeSelectDialog(final boolean linked, final boolean editable, final ISelectDialogPanel parent) {
        if (this.myCnfSelect == null) {
            makeCnfSelects();
        }

        if (this.selectDialog == null) {
            boolean mustReload = true;
            if (this.selectDialogPanel == null) {
                this.selectDialogPanel = new SelectDialogPanel(this, getCnfViewSelect(), this.myCnfSelect, linked, editable, parent, null);
            } else if (this.rebuildSelectPane) {
                this.selectDialogPanel.rebuild();
                this.rebuildSelectPane = false;
            } else {
                mustReload = false;
            }
            // With a context set, the panel gets it and reloads unless it was reused unchanged.
            if (this.myContext != -1L) {
                this.selectDialogPanel.setContext(this.myContext, mustReload);
            }

            this.selectDialog = (this.parentDialog != null) ? new SelectDialog(this.parentDialog, getViewName(), this.selectDialogPanel) : new SelectDialog(getViewName(), this.selectDialogPanel);
            Utilities.centerDialogToReference(this.selectDialog, this);

        } else if (this.rebuildSelectPane) {
            this.selectDialogPanel.rebuild();
            this.rebuildSelectPane = false;
        }
    }

    /**
     * Hook returning the column view the select dialog uses.
     */
    protected CnfView getCnfViewSelect() {
        return myCnfViewSelect;
    }

    /**
     * The export dialog is constructed off the event thread through SwingWorkers; a construction
     * failure is reported.
     */
    protected void doExport() {
        try {
            ExportDialog dialog = SwingWorkers.doInBackground(aVoid -> new ExportDialog(this, myViewModel,
                    getViewContext()));
            Utilities.centerDialogToReference(dialog, getComponent());
            dialog.setVisible(true);
            dialog.dispose();
        } catch (ExecutionException e) {
            Global.err(getViewContext(), e);
        }
    }

    /**
     * Ctrl or the XLS setting opens the export dialog. Otherwise the default export profile is
     * exported straight away, using the user's layout profile when a stored export parameter
     * exists for it and profile 0 when the count query finds none.
     */
    private void doExcel(boolean ctrl, String title) throws IOException, UserErrorException, SQLException {
        XCNFSettings settings = XCNFSettings.getInstance();
        if (ctrl || settings.isXlsExp()) {
            ExportDialog.excel(this, title);
        } else {
            // Is the standard profile defined?
            ViewContext ctx = getViewContext();
            int layoutProfile = Integer.parseInt(ViewContexts.getLayoutProfileFor(ctx));
            // fall back to layout 0 if no export profile is stored for the user's layout profile
            int layoutProfileExc = SqlExecutor.selectSingleValue(
                    ctx.getDataSource(),
                    "select count(*) from xcnf_parameter where profile_nr=? and view_name=? and context='exp' and name=?",
                    Integer.class, layoutProfile, getViewName(), settings.getDefaultExportProfil());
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
            Optional<Importer> configuredImporter =
                    ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(), this, importerConfiguration);

            String params = null;
            final Importer importer;
            if (configuredImporter.isPresent()) {
                importer = configuredImporter.get();
            } else {
                // Split class name and optional parameters
                String className;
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
        // Runs the move once per row, 1 or 10 times, then scrolls to the selection and notifies
        // editor listeners.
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
        return (aevt.getModifiers() & ActionEvent.CTRL_MASK) == 0 ? 1 : 10;
    }

    /*===================================================================*
     * CLASS ViewPanel: EXPAND AND REDUCE
     *===================================================================*/
    private void expand(boolean expand) {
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
        if (creator == null ||
                controlDown && creator.mayIgnore()) {
            doInsert();
            return;
        }
        creator.create(this);
        // If the Creator wants a Save, than do it now!
        if (creator.mustCommit()) {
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

    /**
     * Selects and returns the last inserted row; -1 when the editor cannot stop or no row was
     * inserted.
     */
    private int doInsertForMasterSelection() {
        if (stopEditing()) {
            List<Integer> rowList = cnfDataTable.getModel().insertRowsForMasterSelection();
            if (!rowList.isEmpty()) {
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

    /**
     * Takes a view row index, not a model row index.
     */
    @Override
    public final void setRowSelection(int row) {
        JTables.selectViewRowOf(getJTable(), row, true);
    }

    /**
     * Returns a new helper each time; callers keep it in deepCopyDelete.
     */
    protected DeepCopyDelete getDeepCopyDelete() {
        return new DeepCopyDelete(getViewContext(), this, 0, myViewModel, getLinkDescs());
    }

    /**
     * Copy command. Copies the selected row into a new row.
     * <p>
     * @return -1 or modelRowIndex of copy
     */
    protected int doInsertCopy() {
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
                dstRow = copyParamsSupplier.get().insertCopy(selectedRow);
                if (dstRow == -1) {
                   return -1;
                }
            } else {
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
            getJTable().scrollRectToVisible(getJTable().getCellRect(getJTable().convertRowIndexToView(row), 0, true));
            return row;
        } catch (Exception e) {
            // On error reload the model
            try {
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

    /**
     * Deletes in one transaction through DeepCopyDelete and then selects the row above the first
     * deleted one, or the first row when the deletion started at the top.
     */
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
        int firstSelectedViewRowIndex = getJTable().convertRowIndexToView(selectedRows[0]);

        if (deepCopyDelete == null) {
            deepCopyDelete = getDeepCopyDelete();
        }
        try {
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
                String ansicht = res.isEmpty() ? "Ansicht" : "Ansicht (" + res + ")";
                return objekt + "in der übergeordneten Ansicht <b>\"" + title +
                    "\"</b>gelöscht werden<br>und nicht in der untergeordneten " + ansicht + " ?</html>";
            }
        }
        return (length == 1 ? "Ausgewähltes Objekt" : Integer.toString(length) + " ausgewählte Objekte") + " in " + getTitle() + Labels.deleteViewLabel();
    }

    /**
     * Prefers the frame title, then the dialog title, then the ViewDesc title.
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
        return false;
    }

    @Override
    public final void doCommit() throws CommitCanceledException {
        doCommit(NOP_UPDATER);
    }

    /**
     * Steps: stop editing, not-null check, save the selection, validate, then store in a
     * cancellable background transaction. Cancellation and every failure become
     * CommitCanceledException. An UpdaterException not handled as error is shown as information, a
     * DbiException selects its failing row, and anything else is reported.
     */
    protected final void doCommit(Updater additionalUpdater) {
        if (!stopEditingAndRequestFocus()) {
            throw new CommitCanceledException("#stopEditingAndRequestFocus() failed");
        }

        if (checkNotNullRecursive()) {
            throw new CommitCanceledException("not null check failed");
        }

        final int[] save = saveCommitSel();

        try {
            doValidateBeforeCommit();
        } catch (ValidatorException validationProblem) {
            throw new CommitCanceledException(validationProblem);
        }

        try {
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
                if (!updaterException.isHandleAsError()) {
                    JOptionPane.showMessageDialog(
                            getComponent(),
                            updaterException.getMessage(),
                            "Speichern",
                            JOptionPane.INFORMATION_MESSAGE);
                    throw new CommitCanceledException(e);
                }
            }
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

    /**
     * Raises ignoreCheckForSaveDetail during validation and restores the previous value
     * afterwards.
     */
    private void doValidateBeforeCommit() throws ValidatorException {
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

    @Override
    public final void storePanel() throws IOException {
        doOnCommit(NOP_UPDATER);
    }

    /**
     * Store order: updater before-store, pending deletes, tabs and model, linked panels, pending
     * copies, updater after-store. Every failure is wrapped in IOException; afterwards the linked
     * panels, the helper and the flag are reset whether or not storing worked.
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
            abortedChange = true;
            throw new IOException(e);
        } finally {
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
        restoreCommitSel(save);
        afterCommit();
    }

    /**
     * Saves the current selection if it is to be restored after the commit.<br>
     * <p>
     * @return saved selection
     */
    protected int[] saveCommitSel() {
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

    /**
     * Restore a selection of rows denoted with adapted row-indices.
     *
     * @param modelRowIndices the array of row indices from the view model.
     */
    private void restoreSelection(final int[] modelRowIndices) {
        final ListSelectionModel selectionModel = getJTable().getSelectionModel();
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        try {
            Arrays.stream(modelRowIndices)
                    .map(modelRowIndex -> getJTable().convertRowIndexToView(modelRowIndex))
                    .filter(viewRowIndex -> viewRowIndex != -1)
                    .forEach(viewRowIndex -> selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex));
        } finally {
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
        updaterSupplier.get().updateBeforeStore(myViewModel);    // generic table specific
        additionalUpdater.updateBeforeStore(myViewModel);    // optional (frame specific)
    }

    /**
     * Validates this panel, then selects all rows before asking the tabs to validate.
     */
    @Override
    public final void deepValidation() throws ValidatorException {
        validate(false);

        if (getVerticalTabbedPane() != null || getHorizontalTabbedPane() != null) {
            getJTable().selectAll();
            if (getHorizontalTabbedPane() != null) {
                getHorizontalTabbedPane().deepValidation();
            }
            if (getVerticalTabbedPane() != null) {
                getVerticalTabbedPane().deepValidation();
            }
        }
    }

    /**
     * Only a modified panel validates its own rows; detail validation follows when asked. Any
     * failure ends with ValidatorException.
     */
    @Override
    public final void validate(final boolean expandValidationToDetails) throws ValidatorException {
        if (!SwingUtilities.isEventDispatchThread()) {
            logger.warn("It appears that validator execution does not run in AWT-Event-Thread.");
        }

        final ValueDesc valueDesc = new ValueDesc();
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

    /**
     * A non-null selected array is converted in place to base rows and only those rows are
     * checked; without a selection only new or changed rows are. Checking stops at the first error
     * unless a report column exists, and any error leads to handleErrors.
     */
    private void checkErrors(final ValueDesc valueDesc, final int[] selected) throws ValidatorException {
        final Validator validator = getViewModel().getValidator();
        if (validator == null) {
            return;
        }
        final ViewModel model = getViewModel().getBaseModel();
        final int reportColumn = validator.getReportColumn(model);
        final boolean reports = reportColumn != -1;    // wenn spezielle column angegeben, dann kombinierte Fehlermeldung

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

            result = validator.validate(model, row);
            if (result == Validator.INVALID) {
                valueDesc.errorCount++;
                if (valueDesc.invalidRow == -1) {
                    valueDesc.invalidRow = row;
                }
            } else if (result == Validator.IGNORABLE) {
                valueDesc.warningCount++;
                if (valueDesc.warningRow == -1) {
                    valueDesc.warningRow = row;
                }
            }

            if (!reports && valueDesc.errorCount > 0) {
                break;
            }
        }

        if (valueDesc.errorCount > 0) {
            showPanel();
            handleErrors(validator, valueDesc.invalidRow, valueDesc.errorCount, valueDesc.warningCount);
        }
    }

    /**
     * Hook wrapping the helper that builds the row error text.
     */
    protected static StringBuilder buildErrorMessage(final String origMsg, final int invalidRow) {
        return ViewPanelHelper.buildErrorMessage(origMsg, invalidRow);
    }

    /**
     * Reveals the panel, focuses the first invalid row, shows either the counts or the validator's
     * message, and always ends with ValidatorException.
     */
    protected void handleErrors(final Validator validator, final int invalidRow, final int errorCount, final int warningCount) throws ValidatorException {
        final ViewModel model = getViewModel().getBaseModel();
        final int reportColumn = validator.getReportColumn(model);
        showPanel();
        final boolean reports = reportColumn != -1;    // wenn spezielle column angegeben, dann kombinierte Fehlermeldung
        final int inverseInvalidRow = getViewModel().getInverseRow(invalidRow);
        setRowFocus(inverseInvalidRow, reportColumn);
        final String message;
        if (reports) {
            message = String.format("Fehler: %-5s Warnungen: %s", errorCount, warningCount);
        } else {
            message = buildErrorMessage(validator.getMessage(), invalidRow).toString();
        }
        JOptionPane.showMessageDialog(getComponent(), message, "Zeilen-Validierung", JOptionPane.ERROR_MESSAGE);
        throw new ValidatorException(this, inverseInvalidRow, reportColumn);
    }

    /**
     * Runs only when the validator supports full validation. INVALID shows the message, in a
     * scrolling text area when it has more than 25 lines of plain text, and throws; IGNORABLE
     * throws unless the user confirms.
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
        if (valueDesc.warningRow != -1) {
            // set warningrow selection
            int inverseWarningRow = getViewModel().getInverseRow(valueDesc.warningRow);
            setRowFocus(inverseWarningRow, reportColumn);
        }
        result = validator.validate(model);
        if (result == Validator.INVALID) {
            final String originalMessage = validator.getMessage();
            final String trailingHtmlMessage = ViewPanelHelper.trailingHtmlMsg(originalMessage);
            final boolean isHtmlMessage = !Objects.equals(originalMessage, trailingHtmlMessage);

            final StringBuilder message = new StringBuilder();
            if (isHtmlMessage) {
                message.append("<html>");
            }
            if (valueDesc.warningCount > 0) {
                message.append(String.format("Fehler: %-5s Warnungen: %s", 0, valueDesc.warningCount)).append('\n');
            }
            message.append("Gesamt: ");
            message.append(isHtmlMessage ? trailingHtmlMessage : originalMessage);

            final String[] rows = message.toString().split("\n");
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
        } else if (result == Validator.IGNORABLE) {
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

    /**
     * With warnings the user must confirm them; with show set and no warnings, a summary is shown.
     */
    private void checkWarnings(final ValueDesc valueDesc, final boolean show) throws ValidatorException {
        final ViewModel model = getViewModel().getBaseModel();
        final Validator validator = model.getValidator();
        if (validator == null) {
            return;
        }
        if (valueDesc.warningCount > 0) {
            showPanel();
            handleWarnings(validator,valueDesc.warningRow, valueDesc.errorCount, valueDesc.warningCount);
        } else if (show) {
            final String message = String.format("Fehler: %-5s Warnungen: %s", valueDesc.errorCount, valueDesc.warningCount);
            JOptionPane.showMessageDialog(getComponent(), message, "Zeilen-Validierung", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Hook wrapping the helper that builds the row warning text.
     */
    protected static StringBuilder buildWarningMessage(final String validatorMessage, final int wRow) {
        return ViewPanelHelper.buildWarningMessage(validatorMessage, wRow);
    }

    /**
     * Throws ValidatorException unless the user confirms.
     */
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
     * Nothing happens for out-of-range indices, including report column -1; the mask tabs then
     * show the column.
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

    /**
     * Tabs first, then the updater, whose failure becomes IllegalStateException, then the command
     * panel.
     */
    @Override
    public void afterCommit() {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().afterCommit();
        }
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().afterCommit();
        }
        try {
            updaterSupplier.get().updateAfterCommit(myViewModel);
        } catch (final UpdaterException failure) {
            throw new IllegalStateException(failure);
        }
        // call the cmdPanel for cmdLine processing.
        if (myCmdPanel != null) {
            myCmdPanel.afterCommit();
        }
    }

    /**
     * detailsOnly skips storing this panel's own model.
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

    /**
     * Database statement errors select the failing row, show the SQL error dialog and save the
     * selection; summary errors clear the selection and fall through to the general report when
     * the exception asks for it.
     */
    protected final void handleDbiException(final DbiException exc) {
        logger.debug("handle Dbi exception: ", exc);

        int baseRow = selectLineOnErr(exc);
        // show error dialog if necessary. If the operation was cancelled, just ignore the error...
        switch (exc.getType()) {
            case DbiException.SELECT:
            case DbiException.INSERT:
            case DbiException.UPDATE:
            case DbiException.DELETE: {
                SqlErrDialog.showSqlError(this, myViewModel.getBaseModel(), baseRow, exc);
                saveSelection();
                return;
            }
            case DbiException.SUMMARY: {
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

    /**
     * The tabs confirm inside the model's confirm callback; the panel then marks itself saved and
     * invalidates the links.
     */
    @Override
    public void confirm() {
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

    /**
     * Own rows first, then the vertical tabs, then the mask tabs.
     */
    @Override
    public final boolean checkNotNullRecursive() {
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
        if (getVerticalTabbedPane() != null && getVerticalTabbedPane().getCurrentViewPanel() != this) {
            getVerticalTabbedPane().getCurrentViewPanel().saveSelection();
        }
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().saveSelection();
        }
        if (cnfDataTable == null) {
            return new int[0];
        }
        final int[] selectedRows = JTables.selectedModelRowsOf(getJTable());
        int[] keyIndex = myViewModel.getKeyIndizes();
        if (keyIndex == null || keyIndex.length == 0) {
            keyIndex = IntStream.range(0, myViewModel.getColumnCount()).toArray();
        }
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

    /**
     * Copies the hidden key values of the currently selected rows into the saved keys, so rows
     * whose keys changed while saving can still be found.
     */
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
                int keyPos = 0;
                for (; keyPos < keyIndex.length; keyPos++) {
                    if (idIndex == keyIndex[keyPos]) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    for (int i = 0; i < selected.length; i++) {
                        saveStore[i][keyPos] = myViewModel.getValueAt(selected[i], k);
                    }
                }
            }
        }
    }

    /**
     * Scrolls to the first row after selecting it.
     */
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

        saveStore = null;
        saveNew = null;

        if (force) {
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
            JScrollBar hsb = getScrollPane().getHorizontalScrollBar();
            int scrollVal = hsb != null ? hsb.getValue() : 0;
            getJTable().scrollRectToVisible(getJTable().getCellRect(startPos, 0, true));
            if (hsb != null) {
                hsb.setValue(scrollVal);
            }
        }
    }

    /**
     * Compares rows by key string through a set, so one pass over the rows is enough.
     */
    private void fastRestoreSelection(final int[] keyIndex, final ListSelectionModel selectionModel) {
        final Set<String> restoreRowKeys = Arrays.stream(saveStore)
                .map(ViewPanelHelper::getKey)
                .collect(Collectors.toSet());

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
            throw new UndeclaredThrowableException(exc, exc.getMessage());
        }
    }

    /**
     * Builds a key IN condition over all rows. The capacity estimate for 2500 rows and two key
     * columns is (2500 + 3) times 2 times the average value size; an empty model gives null.
     */
    private String makeSelfWhereClause(final boolean base) {
        final ViewModel model = base ? myViewModel.getBaseModel() : myViewModel;
        final int rows = model.getRowCount();
        if (rows == 0) {
            return null;
        }

        final int sizeEstimation = ((rows + (int) Math.ceil(rows / 1000.0)) * model.getKeyIndizes().length) * SqlTools.AVG_SET_VALUE_SIZE;
        final StringBuilder selfWhereClause = new StringBuilder(sizeEstimation).append('(');

        final String expression = SqlTools.toSqlSet(ViewModels.keyColumnNames(model));
        return SqlTools.appendInCondition(selfWhereClause, expression, ViewModels.keyTuples(model, SqlTools::toSqlSet))
                .append(')')
                .toString();
    }

    /** Action for MultipleEditDialog. */
    private final class ChangeAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ChangeAction() {
            super(Labels.multipleEditLabel());
            this.putValue(AbstractAction.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doClusteredChange();
        } // end of actionPerformed

    }

    /** Show the name of the view. */
    private final class ShowAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ShowAction() {
            super();
            this.putValue(AbstractAction.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            doName();
        }
    }

    /** Identifies the source when copying. */
    public static final class Source {

        private final ViewModel detail;
        private final ViewModel master;
        private final int[] masterRows;

        private Source(final ViewModel source) {
            detail = source;
            master = source.getMasterModel();
            masterRows = master == null ? null : source.getSatellite().getBaseRowIndizes();
        }

        public static Source of(final ViewPanel source) {
            return new Source(source.getViewModel());
        }

        @Override
        public int hashCode() {
            return Objects.hash(detail, master, masterRows);
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof Source)) {
                return false;
            }
            final Source that = (Source) obj;
            return Objects.equals(this.detail, that.detail)
                         && Objects.equals(this.master, that.master)
                         && Arrays.equals(this.masterRows, that.masterRows);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                                         .add("detail", detail)
                                         .toString();
        }

    } // end of Source

    // ///////////////////////////////////////////
    // ////////// methods
    // ///////////////////////////////////////////

    @Override
    public final void doSaveLayout() {

        try {
            SwingWorkers.doInBackgroundCancellable((FunctionThatThrows<Void, Void, Exception>) input -> {
                layoutToViewDesc();
                myViewDesc.save(getViewContext(), isInner());
                myViewDesc.internalSaveLayout();
                saveLayoutTabbedPane();
                return null;
            }, ViewPanels.findWindow(SimpleViewPanel.this), ViewPanels.getViewTitle(SimpleViewPanel.this));
        } catch (final CancellationException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        } catch (final ExecutionException exc) {
            Global.err(getViewContext(), "Layout konnte nicht gespeichert werden.", exc);
        }
        getJTable().requestFocus();
    }

    /**
     * Copies current sizes and positions into the ViewDesc; a horizontal split stores widths in
     * YTop and YBottom. When maximized the table size is adjusted by the mask's growth: old 400,
     * mask grown by 60, gives 340, and a result below 11 uses the current size.
     */
    private void layoutToViewDesc() {
        boolean isMax = false;
        final JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
        final JInternalFrame frame = desktopPane.getSelectedFrame();
        if (frame != null && frame.isMaximum()) {
            isMax = true;
        }
        if (myViewDesc.isHorizontalSplit()) {
            final int maskWidth =
                (getHorizontalTabbedPane() != null) ?
                    getHorizontalTabbedPane().getComp().getWidth() :
                        myViewDesc.getYBottom()
                ;
            final int diff = maskWidth-myViewDesc.getYBottom();
            if (scrollPane != null && !isMax) {
                myViewDesc.setYTop(scrollPane.getWidth());
            }
            if (getHorizontalTabbedPane() != null) {
                myViewDesc.setYBottom(maskWidth);
                if (!isMax) {
                    myViewDesc.setXWidth(
                        getHorizontalTabbedPane().getComp().getHeight());
                } else if (scrollPane != null) {
                    // In case of maximized mode we update the table size
                    // Calculate difference between 'old' tab pane width and
                    // new tab pane width.
                    final int oldTableWidth = myViewDesc.getYTop();
                    int newTableWidth = oldTableWidth-diff;
                    if (newTableWidth < 11) {
                        newTableWidth = scrollPane.getWidth();
                    }
                    myViewDesc.setYTop(newTableWidth);
                }
            } else {
                if (scrollPane != null && !isMax) {
                    myViewDesc.setXWidth(scrollPane.getHeight());
                }
            }
        } else {
            final int maskHeight =
                (getHorizontalTabbedPane() != null) ?
                    getHorizontalTabbedPane().getComp().getHeight() :
                    myViewDesc.getYBottom()
                ;
            final int diff = maskHeight-myViewDesc.getYBottom();
            if (scrollPane != null && !isMax) {
                myViewDesc.setYTop(scrollPane.getHeight());
            }
            if (getHorizontalTabbedPane() != null) {
                myViewDesc.setYBottom(maskHeight);
                if (!isMax) {
                    myViewDesc.setXWidth(
                        getHorizontalTabbedPane().getComp().getWidth());
                } else if (scrollPane != null) {
                    // In case of maximized mode we update the table size
                    // Calculate difference between 'old' tab pane height and
                    // new tab pane height.
                    final int oldTableHeight = myViewDesc.getYTop();
                    int newTableHeight = oldTableHeight-diff;
                    if (newTableHeight < 11) {
                        newTableHeight = scrollPane.getHeight();
                    }
                    myViewDesc.setYTop(newTableHeight);
                }
            } else {
                if (scrollPane != null && !isMax) {
                    myViewDesc.setXWidth(scrollPane.getWidth());
                }
            }
        }
        if (parentFrame != null && !isMax) {
            point = parentFrame.getLocation(point);
            myViewDesc.setXPos(point.x);
            myViewDesc.setYPos(point.y);
        }
        if (parentDialog != null && !isMax) {
            point = parentDialog.getLocation(point);
            myViewDesc.setXPos(point.x);
            myViewDesc.setYPos(point.y);
        }
        saveColumnLayout();
        saveColumnConfig();
    }

    /**
     * Deletes the stored layout in a transaction.
     */
    private void doDeleteLayout() throws Exception {
        ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
            ViewDesc.deleteViewLayout(getViewContext(), myViewDesc);
            return null;
        });
    }

    /** Loads a saved layout from data pool to runtime. */
    private void doLoadLayout(final String layoutId) {
        ViewDesc.loadViewLayout(getViewContext(), myViewDesc, getViewName(),
            layoutId, false);
        // Set all columns to not present.
        final AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
        for (int i=0; i<cds.length; ++i) {
            cds[i].columnPresent = false;
        }

        // Load the layout configuration.
        ColumnDescs.loadLayout(cds, myViewDesc, getViewModel());

        // Reconfigure the table
        final boolean scrollable = myViewDesc.isScrollable();
        myViewDesc.setScrollable(!scrollable);
        final int buttons = myViewDesc.getButtons();
        myViewDesc.setButtons(-1);
        if (splitPane != null) {
            splitPane.resetToPreferredSizes();
        }
        configureTable(false, scrollable, buttons);
        configFilter();
        final ViewPanel rootViewPanel =
            ViewPanelHelper.getRootViewPanel(this);
        if (rootViewPanel.getParentFrame() != null) {
            final JInternalFrame viewFrame = rootViewPanel.getParentFrame();
            viewFrame.pack();
            viewFrame.repaint();
        } else if (rootViewPanel.getParentDialog() != null) {
            final JDialog viewDialog = rootViewPanel.getParentDialog();
            viewDialog.pack();
            viewDialog.repaint();
        }
    }

    /** Copies the sizes of the columns back to the model. */
    @Override
    public final void saveColumnLayout() {
        if (cnfDataTable == null) {
            return;
        }
        final ViewModel viewModel = cnfDataTable.getModel();
        final int columns = getJTable().getColumnCount();
        for (int k=0; k<columns; k++) {
            final AbstractColumnDesc columnDesc =
                ViewModels.findColumnDesc(viewModel,
                    getJTable().getColumnName(k));
            if (columnDesc != null) {
                final TableColumn tableColumn = getJTable()
                    .getColumn(getJTable().getColumnName(k));
                columnDesc.setColumnWidth(tableColumn.getWidth());
            }
        }
    }

    /**
     * Writes the column and filter layout text into the ViewDesc.
     */
    @Override
    public final void saveColumnConfig() {
        final ViewModel viewModel = getViewModel();
        final AbstractColumnDesc[] allColumnDescs =
            viewModel.getAllColumnDescs();
        myViewDesc.setColumnLayout(
            ColumnDescs.getColumnLayout(allColumnDescs, viewModel));
        myViewDesc.setFilterLayout(
            ColumnDescs.getFilterLayout(allColumnDescs));
    }

    // ///////////////////////////////////////////
    // ///////////// button methods
    // ///////////////////////////////////////////

    final Optional<Icon> getIcon(
            final StdFunc.ActionType actionType,
            final int iconSize,
            final Color iconColor) {
        if (actionType == StdFunc.ActionType.EXPAND_REDUCE) {
            return Optional.ofNullable(myViewModel.isExpanded() ?
                    XCNFSettings.getInstance().getLeftIcon() :
                    XCNFSettings.getInstance().getRightIcon()
                );
        }
        final IconCode iconCode = BUTTON_ICONS.get(actionType);
        if (iconCode == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(Labels.buildIcon(iconCode, iconSize, iconColor));
    }

    // //////////////////////////
    // // 6: validate complete table
    // //////////////////////////

    /**
     * Forces a full check of the whole table.
     */
    final private void doValidateFull() {
        // Perform full data validation
        if (!stopEditing()) {
            return;
        }
        try {
            checkFull(new ValueDesc());
        } catch (final ValidatorException exc) {
            logger.warn("validation failed", exc);
        }
    }

    // ////////////////
    // // 7: show Errors
    // ////////////////
    /**
     * Checks the records for errors and warnings, starting with the selected rows.
     */
    private void doValidate() {
        if (!stopEditing()) {
            return;
        }
        try {
            final ValueDesc valDesc = new ValueDesc();
            // Check errors and warnings on selected rows first.
            // This is to avoid error messages that do not start with the selected record.
            final int[] selected = JTables.selectedModelRowsOf(getJTable());
            checkErrors(valDesc, selected);
            checkWarnings(valDesc, true);
        } catch (final ValidatorException exc) {
            logger.warn("validation failed", exc);
        }
    }

    // ///////////////////////////////////////////
    // ///////////////////////////////////////////
    // ///////////// save
    // ///////////////////////////////////////////
    // ///////////////////////////////////////////
    private void saveLayoutTabbedPane() {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().saveLayout();
        }
    } // end saveLayoutTabbedPane

    // //////////////////////////
    // // 1: Check not null
    // //////////////////////////

    /**
     * Check on client side, if not null and writeable attributes have values. If a
     * not null constraint is violated, an error dialog is displayed.
     *
     * @return true if a not null constraint is violated.
     */
    private final boolean checkNotNull() {
        final AbstractColumnDesc[] allColumnDescsFromModel =
            myViewModel.getAllColumnDescs();
        if (allColumnDescsFromModel == null) {
            return false;
        }
        final ViewModel baseModel = myViewModel.getBaseModel();
        final int rows = baseModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            if (isCheckNotNullDesiredForRow(baseModel, rowIndex)) {
                for (final AbstractColumnDesc columnDesc : allColumnDescsFromModel) {
                    if (!baseModel.isDeleted(rowIndex)
                        && columnDesc.isWriteable()
                        && baseModel.isNotNull(rowIndex, columnDesc.columnIndex)
                        && baseModel.getValueAt(rowIndex, columnDesc.columnIndex) == null) {
                        reportNotNullViolation(rowIndex, columnDesc);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isCheckNotNullDesiredForRow(final ViewModel baseModel, final int rowIndex) {
        return (baseModel.isNew(rowIndex) || baseModel.isModified(rowIndex));
    }

    /**
     * Shows the message only on the event thread and then reveals the column in the mask.
     */
    private void reportNotNullViolation(final int baseRowIndex,
            final AbstractColumnDesc columnDesc) {
        if (SwingUtilities.isEventDispatchThread()) {
            if (cnfDataTable != null) {
                JTables.selectModelRowOf(getJTable(), myViewModel.getInverseRow(baseRowIndex), true);
            }
            final String title = "Speichern nicht m\u00f6glich";
            final String trimmedColumnLabel = Strings.trimHtmlTagsFrom(columnDesc.columnLabel);
            final String message =
                "<html>Attribut \"" + trimmedColumnLabel + "\" darf nicht leer sein.</html>";
            JOptionPane.showMessageDialog(getComponent(), message,
                title, JOptionPane.WARNING_MESSAGE);
            final XTabbedPane xtp = getXTabbedPane();
            if (xtp != null) {
                xtp.showColumn(columnDesc.columnName);
            }
        }
    }

    // ///////////////
    // ///////////////
    // //// REFRESH - Aktualisieren view
    // ///////////////
    // ///////////////

    @Override
    public final void refresh() {
        refresh(false, true, null);
    }

    /**
     * Returns true when cancelled or when the editor could not stop.
     */
    @Override
    public boolean doRefresh(final boolean reload) {
        logger.trace("About to refresh view panel: {}", this);
        if (!stopEditing()) {
            return true;
        }
        final Viewlet.SaveType proceed = checkForSave(reload);
        if (proceed != Viewlet.SaveType.CANCEL) {
            if (reload) {
                refresh(false, true, null);
                updateButtonAndActionStatus();
                modifiedLabel.setText("");
                invalidateLinks();
                return refreshTabbedPane();
            }
            // No reload - do nothing
            return false;
        } else {
            // cancel
            return true;
        }
    }

    /**
     * Mask tabs first; the vertical tabs only when the mask tabs did not refresh.
     */
    @Override
    public final boolean refreshLov(final int[] columnIndex, final boolean reload) {
        if (getHorizontalTabbedPane() != null) {
            if (getHorizontalTabbedPane().refreshLov(columnIndex)) {
                return true;
            }
        }
        if (getVerticalTabbedPane() != null) {
            return getVerticalTabbedPane().refreshLov(columnIndex);
        }
        return false;
    }

    /**
     * Refreshes the mask tabs and always returns false.
     */
    private boolean refreshTabbedPane() {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().refresh();
        }
        return false;
    } // end refreshTabbedPane

    /**
     * Invalidates the links of the horizontal tabbed pane.
     */
    protected void invalidateLinks() {
        if (getHorizontalTabbedPane() != null) {
            getHorizontalTabbedPane().invalidateLinks();
        }
    } // invalidateLinks

    /** Setup clustered change. */
    private void setupClusteredChange() {
        final Action changeAction = getAction(StdFunc.ActionType.MULTIPLE_EDIT);
        if (changeAction == null) return;
        // Change/Edit with CTRL-M
        final Object accelerator = changeAction.getValue("AcceleratorKey");
        if (accelerator instanceof KeyStroke) {
            final KeyStroke clChangeStroke = (KeyStroke) accelerator;
            getJTable().getInputMap().put(clChangeStroke, "Change");
            getJTable().getActionMap().put("Change", changeAction);
        }
    }

    /** Setup show name. */
    private void setupShowName() {
        final Action showAction = makeShowAction();
        // Show view name with CTRL-X
        final Object accelerator = showAction.getValue("AcceleratorKey");
        if (accelerator instanceof KeyStroke) {
            final KeyStroke showStroke = (KeyStroke) accelerator;
            getJTable().getInputMap().put(showStroke, "Show");
            getJTable().getActionMap().put("Show", showAction);
        }
    }

    /** Setup compare action. */
    private void setupCompare() {
        // Compare current selection with paste buffer
        final KeyStroke compareStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                InputEvent.CTRL_MASK, false);
        getJTable().getInputMap().put(compareStroke, "Compare");
        getJTable().getActionMap().put("Compare", makeCompareAction());
    }

    // /////////////////////
    // // Copy and paste // //
    // //////////////////////////

    @Override
    public final List<CopyBuffer> doCopy() {
        if (myViewDesc.getCopyDesc() == null || getJTable().getSelectionModel().isSelectionEmpty()) {
            return Collections.emptyList();
        }
        final CopyBuffer copyBuffer = new CopyBuffer(
            Source.of(this),
            myViewDesc.getCopyDesc(),
            myViewModel.copy(JTables.selectedModelRowsOf(getJTable()), false, true)
        );
        final List<CopyBuffer> singleCopyBuffer = List.of(copyBuffer);
        Global.cbList = singleCopyBuffer;
        return singleCopyBuffer;
    } // end of doCopy

    @Override
    public final void copy() {
        final Action copyAction = getAction(StdFunc.ActionType.COPY);
        if (copyAction != null) {
            copyAction.actionPerformed(null);
        }
    }

    @Override
    public final void doPaste(final boolean bypassAccCtrl) {
        doPaste(Global.cbList, bypassAccCtrl, false);
    } // end of doPaste

    @Override
    public void doPaste(final List<CopyBuffer> copyBuffers, final boolean bypassAccCtrl) {
        doPaste(copyBuffers, bypassAccCtrl, false);
    } // end of doPaste

    private Optional<CopyDesc> makeOptionalCopyDesc() {
        final String trimmedPasteDesc =
            com.google.common.base.Strings.nullToEmpty(myViewDesc.getPasteDesc()).trim();
        if (trimmedPasteDesc.isEmpty()) {
            return Optional.empty();
        }
        final CopyDesc copyDesc = new CopyDesc(getViewContext());
        copyDesc.parseParams(trimmedPasteDesc);
        return Optional.of(copyDesc);
    }

    /**
     * Returns true when no buffer was pasted successfully, including an empty buffer list or a
     * missing paste description. Pasted rows are taken as appended and selected, so 20 rows with 3
     * pasted select rows 17 to 19.
     */
    private boolean doPaste(final List<CopyBuffer> copyBuffers, final boolean bypassAccCtrl, final boolean ctrl) {
        if (copyBuffers == null || copyBuffers.isEmpty()) {
            return true;
        }

        if (optionalCopyDescSupllier.get().isEmpty()) {
            return true;
        }

        final CopyDesc copyDesc = optionalCopyDescSupllier.get().get();

        boolean failed = true;
        for (final CopyBuffer copyBuffer : copyBuffers) {
            if (copyBuffer.isEmpty()) {
                throw new IllegalArgumentException();
            }
            // The following is performed every time a copy buffer is pasted.
            final int[] selected = JTables.selectedModelRowsOf(getJTable());
            saveSelection();
            clearSelection();
            final boolean failure = copyDesc.paste(
                getJTable(),
                selected,
                copyBuffer.getTag(),
                copyBuffer.getModel(),
                myViewModel,
                bypassAccCtrl,
                ctrl);
            final int pastedRows = copyDesc.getPastedRows();
            final int rows = myViewModel.getRowCount();
            if (rows > 0 && pastedRows > 0) {
                getJTable().addRowSelectionInterval(rows - pastedRows, rows - 1);
                scrollPane.getViewport().scrollRectToVisible(
                    getJTable().getCellRect(rows - 1, 0, true));
            }
            if (failed && ! failure) { failed = false; }
        }
        return failed;
    } // end of doPaste

    // ///////////////////////////////////////////
    // ///////////// change dialog
    // ///////////////////////////////////////////
    private final Action newChangeAction() {
        return new ChangeAction();
    }

    // ///////////////////////////////////////////
    // ///////////// do clustered change
    // ///////////////////////////////////////////
    protected void doClusteredChange() {
        JDialog dialog;
        if (getJTable().getSelectedRowCount() > 1) {
            int xWidth = myViewDesc.getXWidth();
            if (xWidth < 250) {
                xWidth = 350;
            }
            int yBottom = myViewDesc.getYBottom();
            if (yBottom < 100) {
                yBottom = 150;
            }
            dialog = new MultipleEditDialog(this,
                                                                            myCnfView,
                                                                            Labels.multipleEditLabel(),
                                                                            new Dimension(xWidth, yBottom));
            Utilities.centerDialogToReference(dialog, this);
            try {
                dialog.setVisible(true);
            } finally {
                dialog.dispose();
            }
        } // end if
    } // end of doClusteredChange

    // ///////////////////////////////////////////
    // ///////////// Actions
    // ///////////////////////////////////////////

    private Action makeShowAction() {
        return new ShowAction();
    }

    private Action makeCompareAction() {
        return new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent evt) {
                doCompare();
            }
        };
    }

    // ///////////////////////////////////////////
    // ///////////// show view name
    // ///////////////////////////////////////////
    private void doName() {
        final JTextField nameLabel = new JTextField(myViewDesc.getViewName());
        nameLabel.setEditable(false);
        nameLabel.setBorder(null);
        nameLabel.setForeground(UIManager.getColor("Label.foreground"));
        nameLabel.setFont(UIManager.getFont("Label.font"));
        JOptionPane.showMessageDialog(getComponent(), nameLabel, "View-Name",
                JOptionPane.INFORMATION_MESSAGE);
    } // end of doName

    // ///////////////////////////////////////////
    // ///////////// do compare
    // ///////////////////////////////////////////
    private void doCompare() {
        if (Global.cbList == null || Global.cbList.isEmpty()) {
            return;
        }
        final CopyBuffer copyBuffer = Global.cbList.get(0).copyWithTag(myViewDesc.getCopyDesc());
        final ViewModel srcModel = (ViewModel) copyBuffer.getModel();
        final int[] selected = JTables.selectedModelRowsOf(getJTable());
        final ViewModel copiedModel = getViewModel().copy(selected, true, true);
        final CmpView compareView = new CmpView(getViewContext(), srcModel, copiedModel);
        compareView.setUpdater(DefaultCmpViewUpdater.class.getName());
        compareView.setForDialog();
        final ViewPanel comparisionPanel = compareView.compare();
        final ViewDialog viewDialog = ViewDialogGenerator.generator(comparisionPanel.getViewContext())
            .viewPanel(comparisionPanel)
            .makeViewDialog(true)
            ;
        comparisionPanel.start();
        viewDialog.setVisible(true);

        saveSelection();
        doRefresh(true);
        restoreSelection();
    } // end of doCompare

    // ///////////////////////////////////////////
    // ///////////// optSize columns
    // ///////////////////////////////////////////
    private void doColumns(final boolean withHeader) {
        cnfDataTable.optSize(withHeader);
    }

    /**
     * Creates the action handler and builds every action the ViewDesc allows. Actions added up to
     * the export actions are registered with the SAVED flag; later ones use their own flags or
     * none.
     */
    protected void makeActions(ViewDesc viewDesc) {
        actionHandler = new ActionHandler(this);
        actionHandler.setSaved(true);
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(true);
        }

        menuActions.clear();

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_TABLE)) {
            menuActions.put(StdFunc.ActionType.CONFIG_TABLE, new ConfigTableAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_FILTER)) {
            menuActions.put(StdFunc.ActionType.CONFIG_FILTER, new ConfigFilterAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_MASK)) {
            menuActions.put(StdFunc.ActionType.CONFIG_MASK, new ConfigMaskAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_SELECT)) {
            menuActions.put(StdFunc.ActionType.CONFIG_SELECT, new ConfigSelectAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SORT)) {
            menuActions.put(StdFunc.ActionType.SORT, new SortAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SELECT)) {
            menuActions.put(StdFunc.ActionType.SELECT, new SelectAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.EXPORT) && viewDesc.hasExportRight()) {
            menuActions.put(StdFunc.ActionType.EXPORT, new ExportAction());

            menuActions.put(StdFunc.ActionType.XLSX_EXPORT,
                    new XlsxAction(Objects.requireNonNullElseGet(getViewDesc().getShortTitle(), this::getTitle)));
        }

        for (Action action : menuActions.values()) {
            actionHandler.add(action, ActionHandler.SAVED);
        }

        if (viewDesc.getImportAction() != null && viewDesc.hasImportRight() && viewDesc.isEditable()) {
            menuActions.put(StdFunc.ActionType.IMPORT, new ImportAction());
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.UP)) {
            menuActions.put(StdFunc.ActionType.UP, new UpAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.DOWN)) {
            menuActions.put(StdFunc.ActionType.DOWN, new DownAction());
        }

        for (ExpertLevel.Level level : ExpertLevel.Level.values()) {
            if (StdFunc.hasAction(viewDesc, level.getActionType())) {
                menuActions.put(level.getActionType(), new ExpertAction(level));
            }
        }

        // spezielle PopupMenu-Einträge
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.COPY)) {
            Action copyAction = new CopyAction();
            menuActions.put(StdFunc.ActionType.COPY, copyAction);
            actionHandler.add(copyAction, ActionHandler.MSELECTED);
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.PASTE)) {
            menuActions.put(StdFunc.ActionType.PASTE, new PasteAction());
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.EXPAND_REDUCE)) {
            menuActions.put(StdFunc.ActionType.EXPAND_REDUCE, new ExpandReduceAction());
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.INSERT)) {
            // A creator from the ViewDesc is used only when none was set before.
            if ((myViewDesc.getCreator() != null) && (creator == null)) {
                creator = DefaultCreator.makeCreator(getViewContext(), myViewDesc.getCreator());
                insertCommit = creator.mustCommit();
            }
            Action insertAction = new InsertAction();
            menuActions.put(StdFunc.ActionType.INSERT, insertAction);

            if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)) {
                actionHandler.add(insertAction, 16);
            }
        }
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.INSERT_COPY)) {
            Action insertCopyAction = new InsertCopyAction();
            menuActions.put(StdFunc.ActionType.INSERT_COPY, insertCopyAction);
            actionHandler.add(insertCopyAction, 16);
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.DELETE)) {
            Action deleteAction = new DeleteAction();
            menuActions.put(StdFunc.ActionType.DELETE, deleteAction);
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.MULTIPLE_EDIT)
                && !viewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT)) {
            Action changeAction = newChangeAction();
            changeAction.setEnabled(false);
            menuActions.put(StdFunc.ActionType.MULTIPLE_EDIT, changeAction);
            actionHandler.add(changeAction, 2048);
        }

        if (hasHistory()) {
            AbstractAction historyAction = new HistoryAction();
            actionHandler.add(historyAction, 80);
            menuActions.put(StdFunc.ActionType.HISTORY, historyAction);
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CROSS_TABLE)) {
            menuActions.put(StdFunc.ActionType.CROSS_TABLE, CrossTable.getAction("Kreuztabelle", getViewModel()));
        }

        // Marks the panel as editable through bit value 2.
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SAVE)) {
            menuActions.put(StdFunc.ActionType.SAVE, new SaveAction());
            editable |= 2;
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.COLUMNS_OPTIMAL)) {
            Action columnsAction = new AbstractAction(Labels.columnsLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) == 0;
                    doColumns(diff);
                }
            };
            actionHandler.add(columnsAction, 512);
            menuActions.put(StdFunc.ActionType.COLUMNS_OPTIMAL, columnsAction);
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SAVE_LAYOUT)) {

            Action saveLayoutAction = new SaveLayoutAction();
            menuActions.put(StdFunc.ActionType.SAVE_LAYOUT, saveLayoutAction);
            actionHandler.add(saveLayoutAction, 16);

            Action loadLayoutAction = new AbstractAction(Labels.loadDefaultLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    ViewDialog profileSelectionDialog = ViewDialogGenerator.generator(getViewContext())
                            .viewName("XLayoutProfile")
                            .viewModifier((viewContext, viewDesc) -> viewDesc.setCmdPanelType(ProfileSelectionCmdPanel.class.getName())) //to use preset cmd panel
                            .makeViewDialog(ViewPanels.findWindow(SimpleViewPanel.this), Dialog.ModalityType.APPLICATION_MODAL,
                                    true);
                    profileSelectionDialog.getViewPanel().getJTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    Utilities.centerDialogToReference(profileSelectionDialog, SimpleViewPanel.this);
                    profileSelectionDialog.setVisible(true);
                    Optional<Integer> selectedLayout = ((ProfileSelectionCmdPanel) profileSelectionDialog.getViewPanel().getCmdPanel()).getResult();
                    if (selectedLayout.isEmpty()) {
                        return;
                    }
                    doLoadLayout(selectedLayout.get().toString());
                }
            };
            menuActions.put(StdFunc.ActionType.LOAD_LAYOUT, loadLayoutAction);

            Action deleteLayoutAction = new AbstractAction(Labels.deleteUserLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    if (JOptionPane.showConfirmDialog(SimpleViewPanel.this,
                            "Wollen Sie das persönliche Layout wirklich löschen?", Labels.deleteUserLayoutLabel(),
                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                        return;
                    }
                    try {
                        doDeleteLayout();
                        doLoadLayout(Configuration.DEFAULT_LAYOUT_PROFILE);
                    } catch (Exception failure) {
                        Global.err(getViewContext(), failure);
                    }
                }
            };
            deleteLayoutAction.putValue(Action.SHORT_DESCRIPTION, Labels.deleteUserLayoutTooltip());
            menuActions.put(StdFunc.ActionType.DELETE_LAYOUT, deleteLayoutAction);
        }

        // The menu action and the key-bound refresh action are separate objects.
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.REFRESH)) {
            menuActions.put(StdFunc.ActionType.REFRESH, new RefreshAction());

            refreshAction = new AbstractAction(Labels.refreshLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    saveSelection();
                    doRefresh(true);
                    restoreSelection();
                }
            };
        } else {
            refreshAction = null;
        }

        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.VALIDATE)) {
            menuActions.put(StdFunc.ActionType.VALIDATE, new ValidateAction());

            Validator validator = getViewModel().getValidator();
            if (validator != null && validator.fullValidation()) {
                menuActions.put(StdFunc.ActionType.VALIDATE_FULL, new ValidateFullAction());
            }
        }

        // The help URI comes from the HELP property; a SQL failure is logged and the help action
        // omitted.
        if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.HELP)) {
            try {
                // PROPERTY benutzen:
                String property = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.HELP);
                if (property != null) {
                    URI help = Utilities.mangleURI(ViewContexts.expandProperty(getViewContext(), property));
                    if (help != null) {
                        menuActions.put(StdFunc.ActionType.HELP, new HelpAction(help));
                    }
                }
            } catch (SQLException failure) {
                logger.error("Failed to load help property for view '" + viewDesc.getViewName() + "'.",
                        failure);
            }
        }
    }

    /**
     * isActionKeyPanel prüft, ob aktuelles ViewPanel das "führende" oder wenigstens das Top-Panel ist.
     *
     * @param insert für Einfüge Aktion wird geprüft, ob eingefügt werden darf, für Löschaktionen, ob die selektierte Zeile gelöscht werden darf
     * @return true, wenn kein Top-Panel existiert, dieses Panel das Top-Panel ist oder die Aktion hier zulässig ist
     */
    private boolean isActionKeyPanel(boolean insert) {
        ViewPanel p = getTopPanel();

        // kein umgebendes Fenster gefunden
        if (p == null) {
            return true;
        }
        // zum aktuell angezeigten Panel der Tab-Ebenen absteigen
        while (p.getTabbedViewPanel() != null) {
            if (p == p.getTabbedViewPanel().getCurrentViewPanel()) {
                break;
            }
            p = p.getTabbedViewPanel().getCurrentViewPanel();
        }
        // eingebettete Tab-Ebenen nach unten durchlaufen, bis dieses Panel gefunden ist
        XTabbedPane embedded = p.getXTabbedPane();
        while (embedded != null) {
            ViewPanel tp = embedded.getCurrentPanel(this);
            if (tp == null) {
                break;
            }
            if (tp == this) {
                boolean insDel = insert ? getViewModel().canInsert(true) : getViewModel().canDelete(JTables.selectedModelRowOf(tp.getJTable()));
                if (insDel) {
                    return true;
                }
            }
            embedded = tp.getXTabbedPane();
        }
        return p == this;
    }

    /**
     * getTopPanel - liefert das ViewPanel des umgebenden ViewFrame oder ViewDialog.
     *
     * @return das Top-ViewPanel oder null, wenn kein solches Fenster gefunden wurde
     */
    private ViewPanel getTopPanel() {
        for (Component comp = this.getParent(); comp != null; comp = comp.getParent()) {
            if (comp instanceof ViewFrame) {
                return ((ViewFrame) comp).getViewPanel();
            }
            if (comp instanceof ViewDialog) {
                return ((ViewDialog) comp).getViewPanel();
            }
        }
        return null;
    }

    /**
     * Shows the window title, or the view name when the title is empty, in bold.
     */
    private void refreshContextMenuTitle() {
        if (contextMenuTitel != null) {
            contextMenuTitel.setText("<html><b>" + StringUtils.defaultIfEmpty(getTitle(), getViewName())
                    + "</b></html>");
        }
    }

    /**
     * Das 'klassische' Kontextmenü mit dem Titel des Views als Überschrift und den konfigurierten Einträgen.
     *
     * @return das Kontextmenü
     */
    protected JPopupMenu buildContextMenu() {
        JPopupMenu ret = new JPopupMenu("Standard-Kommandos");

        contextMenuTitel = new JLabel("", null, JLabel.CENTER);
        refreshContextMenuTitle();
        ret.add(contextMenuTitel);
        ret.addSeparator();

        return ConfigurableContextMenuBuilder.newBuilder(XCNFSettings.getInstance().getContextMenuEntries())
                .buildContextMenu(ret, new ViewPanelActionProvider(this));
    }

    /**
     * Erweitert das Kontextmenü um View-spezifische Einträge, die als XML in der MENU-Property des Views hinterlegt sind.
     *
     * @param ret zu erweiterndes Kontextmenü
     * @return das übergebene Kontextmenü
     */
    protected final JPopupMenu extendContextMenu(final JPopupMenu ret) {
        final ViewDesc viewDesc = getViewDesc();

        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.MENU)) {
            try {
                String xml = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.MENU);
                if (xml != null) {
                    AbstractMenuEntryFactory.extendMenu(xml, ret, this);
                } else {
                    logger.warn("Missing announced context menu property: {}", viewDesc);
                }
            } catch (SQLException | InstantiationException
                    | IllegalAccessException | ClassNotFoundException exc) {
                Global.err(getViewContext(), "can't extend context menu", exc);
            }
        }
        return ret;
    }

    private final class UpAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public UpAction() {
            super(Labels.upLabel(), XCNFSettings.getInstance().getUpIcon());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doUp(event);
        }
    }

    /**
     * Unsaved changes must be handled before exporting.
     */
    private final class ExportAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ExportAction() {
            super(Labels.exportLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
                return;
            }
            doExport();
        }
    }

    /**
     * Ctrl opens the export dialog instead of the direct export.
     */
    private final class XlsxAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private final String sheetName;

        public XlsxAction(String sheetName) {
            super("Excel-Export (*.xlsx)");
            this.sheetName = sheetName;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            try {
                boolean diff = (event.getModifiers() & java.awt.event.ActionEvent.CTRL_MASK) != 0;
                doExcel(diff, sheetName);
            } catch (IOException | UserErrorException | SQLException exc) {
                Global.err(getViewContext(), "Der Excel-Export ist fehlgeschlagen", exc);
            }
        }
    }

    /**
     * Ctrl starts the comparing import.
     */
    private final class ImportAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ImportAction() {
            super(Labels.importLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            boolean diff = (event.getModifiers() & java.awt.event.ActionEvent.CTRL_MASK) != 0;
            doImport(diff);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Name", this.getValue(Action.NAME))
                    .add("viewName", getViewName())
                    .toString();
        }
    }

    /**
     * The name comes from an overridable method.
     */
    private final class SelectAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SelectAction() {
            super(getSelectActionName());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doSelect();
        }
    }

    private final class SortAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SortAction() {
            super(Labels.orderByLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
            doOrderBy(diff);
        }
    }

    private final class ConfigSelectAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ConfigSelectAction() {
            super(Labels.configSelectLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doConfigSelect();
        }
    }

    private final class ConfigMaskAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ConfigMaskAction() {
            super(Labels.configMaskLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doConfigMask();
        }
    }

    private final class ConfigFilterAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ConfigFilterAction() {
            super(Labels.configFilterLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doConfigFilter();
        }
    }

    private final class ConfigTableAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ConfigTableAction() {
            super(Labels.configTableLabel());
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            doConfigTable();
        }
    }

    /**
     * Returns -1 without history, 0 without selection, otherwise the count of selected rows.
     * Parameters starting with ':' historize a linked view instead; "{type}rest" names the history
     * class. A null remark records nothing but still returns the count.
     */
    @Override
    public final int doHistory(final String bemerkung) {
        if (!hasHistory())
            return -1;
        if (getJTable().getSelectionModel().isSelectionEmpty())
            return 0;
        final int[] modelRows = JTables.selectedModelRowsOf(getJTable());
        final ViewDesc viewDesc = getViewDesc();
        String params;
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.HISTORY))
            try {
                params = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
                                                     ViewProperties.ViewPropertyKey.HISTORY);
            } catch (SQLException exc) {
                Loggers.logHandledThrowable(logger, exc);
                params = null;
            }
        else
            params = ((HistoryViewPanel) this).getHistoryParams();
        if (params != null && params.startsWith(":"))
            try {
                saveSelection();
                return otherHistory(bemerkung, params.substring(1));
            } finally {
                clearSelection();
                restoreSelection();
            }
        if (bemerkung != null)
            try {
                String type = SimpleSnapshotHistory.class.getName();
                // "{type}params" names the history class in front of its parameters
                if (params != null && params.startsWith("{")) {
                    final int pos = params.indexOf('}');
                    if (pos != -1) {
                        type = params.substring(1, pos);
                        params = params.substring(pos + 1);
                    }
                }
                final String historyType = type;
                final String historyParams = params;
                ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
                    ViewContext viewContext = dataSource.getViewContext();
                    String bemerkungAsNull = com.google.common.base.Strings.emptyToNull(bemerkung);
                    final SnapshotHistory hist = ViewContexts.newInstanceOf(viewContext, historyType, SnapshotHistory.class);
                    hist.setHistBemerkung(bemerkungAsNull);
                    final Date now = Calendar.getInstance().getTime();
                    final Integer benutzerNr = ViewContexts.getUserIdFor(viewContext);
                    hist.hist(this, modelRows, historyParams, now, benutzerNr, new HashSet<>(), false);
                    afterHist(hist, now, benutzerNr, bemerkungAsNull);
                    return null;
                });
            } catch (final Exception exc) {
                throw new IllegalStateException(exc);
            }
        return modelRows.length;
    }

    /**
     * Builds and loads the linked view, selects all rows and historizes them.
     */
    private final int otherHistory(final String bemerkung, final String historyScope) {
        try {
            final ViewPanel viewPanel = ViewPanelGenerators.generateLinkedViewPanel(this, historyScope);
            viewPanel.init();
            final ViewModel viewModel = viewPanel.getViewModel();
            viewModel.setMasterRows();
            viewModel.refresh(null);
            viewPanel.getJTable().selectAll();
            return viewPanel.doHistory(bemerkung);
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't make history", exc);
            return -1;
        }
    }

    /**
     * Hook called after a snapshot inside the transaction.
     */
    protected void afterHist(final SnapshotHistory hist, final Date now, final Integer benutzerNr, final String bemerkung)
            throws SQLException { }

    /**
     * The mask entry appears only when the view allows mask configuration.
     */
    protected final JPopupMenu makeDeveloperMenu() {
        final JPopupMenu developerMenu = new JPopupMenu("Developer-Kommandos");
        final Action showViewName = new AbstractAction("View Name") {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    doName();
                    writeToClipboard(getViewDesc().getViewName());
                }
            };
        developerMenu.add(showViewName);
        final Action configureMask = new AbstractAction("Configure Mask") {
                @Override
                public void actionPerformed(final ActionEvent evt) {
                    try {
                        new ConfigureMask().open(SimpleViewPanel.this);
                    } catch (IOException exc) {
                        Global.err(getViewContext(), "MaskBuilder konnte nicht geöffnet werden", exc);
                    }
                }
            };
        if (StdFunc.hasAction(getViewDesc(), StdFunc.ActionType.CONFIG_MASK))
            developerMenu.add(configureMask);

        developerMenu.pack();

        return developerMenu;
    }

    private final void writeToClipboard(final String str) {
        final Clipboard clipboard = getToolkit().getSystemClipboard();
        final StringSelection selection = new StringSelection(str);
        clipboard.setContents(selection, selection);
    }

    /**
     * History is available for HistoryViewPanel subclasses or views with the HISTORY property.
     */
    protected boolean hasHistory() {
        return this instanceof HistoryViewPanel || getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.HISTORY);
    }

    @Override
    public final JPopupMenu getContextMenu() {
        return contextMenu;
    }

    @Override
    public final JScrollPane getScrollPane() {
        return scrollPane;
    }

    @Override
    public final JComponent getTabbedPane() {
        return getHorizontalTabbedPane() == null ? null : getHorizontalTabbedPane().getComp();
    }

    @Override
    public final XTabbedPane getXTabbedPane() {
        return getHorizontalTabbedPane();
    }

    @Override
    public final void setInner() {
        inner = true;
    }

    @Override
    public final boolean isInner() {
        return inner;
    }

    /** whether any row in the selection range of the event is a new row */
    private boolean isAnyNewSelected(final ListSelectionEvent selEvt) {
        if (!(selEvt.getSource() instanceof ListSelectionModel))
            return isAnyNew();
        final ListSelectionModel lsm = (ListSelectionModel) selEvt.getSource();
        return lsm.getMinSelectionIndex() < 0 ? false : isAnyNew(IntStream.rangeClosed(lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex()).toArray());
    }

    /**
     * Stops editing first and keeps the editing row selected if that fails. With
     * FORCE_SAVE_ON_ROW_CHANGE a save prompt may jump back; changed mask details may also jump
     * back. Then the mask is refilled, selection state reported and previousRow updated.
     */
    @Override
    public void valueChanged(final ListSelectionEvent selEvt) {
        isValueChanging = true;
        // finish a running edit first; if that fails, keep the editing row selected
        if (!EditorControl.stopEditing()) {
            isValueChanging = false;
            final int row = EditorControl.getEditingRow();
            if (!JTables.selectModelRowOf(getJTable(), row)) {
                return;
            }
        }
        isValueChanging = false;
        if (selEvt.getValueIsAdjusting())
            return;
        final int[] selected = JTables.selectedModelRowsOf(getJTable());
        setSelCount(selected.length);
        // aborted changes should not lead to saving data, cancelling changes or aborting view
        if (!abortedChange) {
            if (selected.length != 0 && myViewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)
                                         && !(selected.length == 1 && myViewModel.isModified(selected[0])) && !isAnyNewSelected(selEvt)) {
                final int prevRow = previousRow;
                final Viewlet.SaveType saveType = checkForSaveData(true);
                switch (saveType) {
                case REFRESH:
                case CANCEL:
                    abortedChange = true;
                    JTables.selectModelRowOf(getJTable(), saveType == Viewlet.SaveType.REFRESH ? selected[0] : prevRow);
                    abortedChange = false;
                    return;
                default:
                    break;
                }
            }
            if (previousRow != -1 && (JTables.selectedModelRowOf(getJTable()) != previousRow || selected.length > 1)) {
                switch (checkHorizontalTabbedPaneForSave(true)) {
                case CANCEL:
                    abortedChange = true;
                    JTables.selectModelRowOf(getJTable(), previousRow);
                    abortedChange = false;
                    return;
                default:
                    break;
                }
            }
        }
        if (getVerticalTabbedPane() != null && !abortedChange)
            getVerticalTabbedPane().reset();
        fillMaskPane(IMaskPane.FillReason.SELECTION_CHANGED);
        switch (selected.length) {
        case 0:
            notifySetSelected(false);
            break;
        case 1:
            notifySetSelected(true);
            break;
        default:
            notifySetSelected(true);
            actionHandler.setMSelected();
            break;
        }
        notifyCmdPanel(selected);
        previousRow = selected.length == 1 ? selected[0] : -1;
    }

    /**
     * Unknown types are skipped.
     */
    protected final void setActionsEnabled(final boolean bEnabled, final StdFunc.ActionType... actionTypes) {
        for (final StdFunc.ActionType type : actionTypes) {
            final Action action = menuActions.get(type);
            if (action != null) {
                action.setEnabled(bEnabled);
                logger.debug("{} set {} to {}", this, type, bEnabled);
            }
        }
    }

    @Override
    public final void updateButtonAndActionStatus() {
        updateSelectButton();
        checkSetButtons();
        controlButtonStatus();
    }

    /**
     * Delete needs selected rows that may be deleted; insert-copy needs exactly one row, no
     * unsaved changes and an editable view.
     */
    private void controlButtonStatus() {
        boolean bDeleteEnabled = false;
        boolean bCopyNewEnabled = false;
        boolean bExportEnabled = false;
        boolean bUpDownEnabled = false;
        if (getCnfTable() != null) {
            final int[] aiSelected = JTables.selectedModelRowsOf(getJTable());
            bDeleteEnabled  =  aiSelected.length > 0
                            && checkDeleteEnable(aiSelected)
                            && IntStream.of(aiSelected).allMatch(myViewModel::canDelete);
            bCopyNewEnabled =  aiSelected.length == 1
                            && myViewModel.canInsert(true)
                            && !myViewModel.isModified()
                            && editable != 0;
            bExportEnabled  =  aiSelected.length != 0;
            bUpDownEnabled  =  isSortEnabled()
                            && aiSelected.length != 0;
        }
        setActionsEnabled(bUpDownEnabled,  StdFunc.ActionType.UP,
                                           StdFunc.ActionType.DOWN);
        setActionsEnabled(bDeleteEnabled,  StdFunc.ActionType.DELETE);
        setActionsEnabled(bCopyNewEnabled, StdFunc.ActionType.INSERT_COPY);
        setActionsEnabled(bExportEnabled,  StdFunc.ActionType.EXPORT);
    }

    /**
     * Insert is also blocked while a commit-requiring creator finds unsaved changes.
     */
    protected void checkSetButtons() {
        final boolean bImportEnabled = myViewModel.canInsert(true);
        setActionsEnabled(bImportEnabled, StdFunc.ActionType.IMPORT,
                                          StdFunc.ActionType.PASTE);
        final boolean bInsertEnabled = bImportEnabled
                && (!insertCommit || !myViewModel.isModified());
        setActionsEnabled(bInsertEnabled, StdFunc.ActionType.INSERT);
    }

    protected boolean isSortEnabled() {
        return myViewModel.canSort() && myViewModel.getRowCount() > 0;
    }

    // if dcd: not any row to delete is a new row
    private boolean checkDeleteEnable(final int[] aiSelected) {
        return !cascadeCopy || deepCopyDelete == null || !isAnyNew(aiSelected);
    }

    /** any current row is a new row */
    private boolean isAnyNew() {
        return isAnyNew(IntStream.range(0, myViewModel.getRowCount()).toArray());
    }

    /** any selected row is a new row */
    private boolean isAnyNew(final int[] aiSelected) {
        return IntStream.of(aiSelected).anyMatch(myViewModel::isNew);
    }

    /**
     * A structure change recycles the panel. Otherwise modified state, row count and label are
     * updated and the mask is refilled with a reason matching the event.
     */
    @Override
    public void tableChanged(final TableModelEvent event) {
        if (TableModelEvents.isStructureChangeEvent(event)) {
            closeForInit();
            return;
        }
        updateModifiedState();
        if (myViewModel.getRowCount() != rowCount || isDbiCancelled()) {
            if (myViewModel.getRowCount() < rowCount)
                getJTable().getSelectionModel().clearSelection();
            rowCount = myViewModel.getRowCount();
            actionHandler.setFilled(rowCount);
        }
        updateRowCountLabel();
        if (event.getType() == TableModelEvent.DELETE || rowCount == 0) {
            getJTable().getSelectionModel().clearSelection();
        } else if (isValueChanging || event instanceof ViewTableModelEvent) {
            /* nop */
        } else if (TableModelEvents.isStructureChangeEvent(event)) {
            fillMaskPane(IMaskPane.FillReason.TABLE_STRUCTURE_CHANGED);
        } else if (TableModelEvents.isTableDataChangeEvent(event)) {
            fillMaskPane(IMaskPane.FillReason.TABLE_DATA_CHANGED);
        } else if (event.getType() == TableModelEvent.INSERT) {
            fillMaskPane(IMaskPane.FillReason.TABLE_ROW_INSERTED);
        } else if (TableModelEvents.isCurrentRowUpdated(event, myViewModel)) {
            fillMaskPane(IMaskPane.FillReason.TABLE_CURRENT_ROW_UPDATED);
        } else if (TableModelEvents.isTableRowUpdateEventForAllRows(event, myViewModel)) {
            fillMaskPane(IMaskPane.FillReason.TABLE_ALL_ROWS_UPDATED);
        } else {
            fillMaskPane(IMaskPane.FillReason.OTHER_TABLE_CHANGES);
        }
    }

    /**
     * True only when the database access reports CANCELLED.
     */
    private boolean isDbiCancelled() {
        final Dbi dbi = getViewModel().getDbi();
        return dbi != null ? dbi.getState().isEmpty() ? false : dbi.getState().get() == Dbi.State.CANCELLED : false;
    }

    /**
     * Toggles the flag and updates the saved state, label and frame title.
     */
    private void updateModifiedState() {
        if (myViewModel.isModified() != modified) {
            setModified(!modified);
            actionHandler.setSaved(!modified);
            if (getVerticalTabbedPane() != null) {
                getVerticalTabbedPane().setMasterSaved(!modified);
            }
            modifiedLabel.setText(modified ? Labels.modifiedLabel() : "");
            updateFrameTitle();
        }
    }

    @Override
    @SuppressWarnings("unused")
    public final void viewModelCleared(final ViewModelEvent event) {
        final JTable table = getJTable();
        if (table != null) table.clearSelection();
        updateModifiedState();
        updateButtonAndActionStatus();
    }

    @Override
    public void viewModelRefreshStarted(@SuppressWarnings("unused") final ViewModelEvent event) {
        /* nop */
    }

    @Override
    public void viewModelRefreshEnded(@SuppressWarnings("unused") final ViewModelEvent event) {
        /* nop */
    }

    /**
     * A frame that was only closed temporarily is not rebuilt.
     */
    @Override
    public void viewModelLoaded(@SuppressWarnings("unused") final ViewModelEvent event) {
        myViewDesc.setSelectFirst(false);
        if (parentFrame != null) {
            if (parentFrame.isClosed() && !(parentFrame instanceof ViewFrame && ((ViewFrame) parentFrame).isTemporaryClose()))
                build(false);
            parentFrame.setVisible(true);
        }
        sortOnLoad();
        enableRefereshButton();
    }

    void addLinkedPanel(final ViewPanel viewPanel) {
        additionalLinkedPanels.add(viewPanel);
    }

    /**
     * Only frames that do not embed the panel get the model title.
     */
    private void updateFrameTitle() {
        final JInternalFrame frame = Utilities.getParentJInternalFrame(this);
        if (frame != null && !Utilities.isEmbedded(this)) {
            frame.setTitle(myViewModel.getCurrentTitle());
        }
    }

    /**
     * Shows "50 von 200" when the linked base count differs from the row count.
     */
    private void updateRowCountLabel() {
        final StringBuilder countText = new StringBuilder();
        countText.append(rowCount);
        final int linkedBaseRowCount = myViewModel.getLinkedBaseRowCount();
        if (linkedBaseRowCount > 0 && linkedBaseRowCount != rowCount) {
            countText.append(" von ").append(linkedBaseRowCount);
        }
        rowCountLabel.setText(countText.toString());
        annotateRowCountLabel();
    }

    /**
     * Adds '*' and a tooltip when the select was cancelled, incomplete or limited.
     */
    private void annotateRowCountLabel() {
        final Dbi dbi = getViewModel().getDbi();
        final Dbi.State dbiState = dbi != null ? dbi.getState().isEmpty() ? null : dbi.getState().get() : null;
        if (dbiState != null) {
            switch (dbiState) {
            case CANCELLED:
            case INCOMPLETE:
            case LIMITED:
            case CONSTRAINED:
                rowCountLabel.setText(rowCountLabel.getText() + "*");
                break;
            default:
                break;
            }
            switch (dbiState) {
            case CANCELLED:
                rowCountLabel.setToolTipText("Selektion wurde abgebrochen.");
                break;
            case INCOMPLETE:
                rowCountLabel.setToolTipText("Selektion wurde nach Einlesen von " + rowCount + " Datensätzen abgebrochen.");
                break;
            case LIMITED:
            case CONSTRAINED:
                rowCountLabel.setToolTipText("<html>Die max. Anzahl von " + rowCount + " wurde erreicht.<br>Wahrscheinlich ist die Selektion unvollständig!</html>");
                break;
            default:
                break;
            }
        }
    }

    /**
     * Appends " : n" for several selected rows, e.g. "120 : 3", and removes it again for one or
     * none.
     */
    private void setSelCount(final int sel) {
        final String txt = rowCountLabel.getText();
        final int pos = txt.indexOf(':');
        if (sel > 1) {
            rowCountLabel.setText(pos != -1 ? txt.substring(0, pos + 2) + sel
                    : txt + " : " + sel);
        } else if (pos != -1) {
            rowCountLabel.setText(txt.substring(0, pos - 1));
        }
    }

    @Override
    public final boolean showPanel(final ViewPanel panel) {
        if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().showPanel(panel))
            return true;
        if (getVerticalTabbedPane() != null)
            return getVerticalTabbedPane().showPanel(panel);
        return false;
    }

    /**
     * Reveals this panel in each master's tabs up the chain, stopping at the first level that
     * cannot show it.
     */
    protected final void showPanel() {
        for (ViewPanel child = this, parent = child.getMaster(); parent != null; child = parent, parent = child.getMaster()) {
            final XTabbedPane parentXtp = parent.getXTabbedPane();
            if (parentXtp != null && parentXtp.showPanel(child))
                continue;
            final TabbedViewPanel parentTvp = parent.getTabbedViewPanel();
            if (parentTvp != null && parentTvp.showPanel(child))
                continue;
            break;
        }
    }

    @Override
    public final IMaskPane showColumn(final String column) {
        return getHorizontalTabbedPane() == null ? null : getHorizontalTabbedPane().showColumn(column);
    }

    @Override
    public int getMaskType() {
        return 1;
    }

    /**
     * Close, cancel and save have their own overridable getters.
     */
    @Override
    public Action getAction(final StdFunc.ActionType actionType) {
        switch (actionType) {
        case CLOSE: return getCloseAction();
        case CANCEL: return getCancelAction();
        case SAVE: return getSaveAction();
        default: return menuActions.get(actionType);
        }
    }

    protected Action getSaveAction() {
        return menuActions.get(StdFunc.ActionType.SAVE);
    }

    /**
     * Closing requires a parent frame.
     */
    protected Action getCloseAction() {
        if (closeAction == null) {
            closeAction = new AbstractAction("Schließen") {
                    @Override
                    public void actionPerformed(final ActionEvent evt) {
                        try {
                            parentFrame.setClosed(true);
                        } catch (PropertyVetoException ignored) {
                            Loggers.logIgnoredThrowable(logger, ignored);
                        }
                    }
                };
        }
        return closeAction;
    }

    protected Action getCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction(Labels.cancelLabel()) {
                    @Override
                    public void actionPerformed(final ActionEvent evt) {
                        parentFrame.dispose();
                    }
                };
        }
        return cancelAction;
    }

    protected String getSelectActionName() {
        return Labels.searchLabel();
    }

    @Override
    public final ViewPanel getDetailPanel(final String scope) {
        final TabbedViewPanel tabbedViewPanel = getTabbedViewPanel();
        if (tabbedViewPanel != null) {
            final int index = tabbedViewPanel.getIndex(scope);
            if (index != -1)
                return tabbedViewPanel.getPanel(index);
        }
        final XTabbedPane xtp = getXTabbedPane();
        return xtp == null ? null : xtp.getDetailPanel(scope);
    }

    @Override
    public final DeepCopyDelete getDcd() {
        return deepCopyDelete;
    }

    @Override
    public final void preventDefaultLink() {
        preventDefaultLink = true;
    }

    /**
     * Disabling switches off every editing action; enabling only save and multiple edit, the rest
     * follow the button status.
     */
    @Override
    public void setEditable(boolean editable) {
        final ViewModel viewModel = getViewModel();
        if (viewModel != null) {
            viewModel.setEditable(editable);
        }
        if (editable) {
            setActionsEnabled(true, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
        } else {
            setActionsEnabled(false, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN, StdFunc.ActionType.IMPORT,
                    StdFunc.ActionType.PASTE, StdFunc.ActionType.INSERT, StdFunc.ActionType.INSERT_COPY, StdFunc.ActionType.DELETE,
                    StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
        }
        updateButtonAndActionStatus();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("viewName", getViewName())
                .add("viewDesc", myViewDesc)
                .add("hashCode", Integer.toHexString(hashCode()))
                .toString();
    }

    /**
     * Key bindings fire with the panel itself as event source.
     */
    private boolean actionWasTriggereFromPanel(ActionEvent event) {
        return this.equals(event.getSource());
    }

    /**
     * Move the selected record / contiguous selection of records down in the view.
     */
    private final class DownAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public DownAction() {
            super(Labels.downLabel(), XCNFSettings.getInstance().getDownIcon());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doDown(event);
        }
    }

    /**
     * Use the normal clipboard methods as copy-paste.
     */
    private final class CopyAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public CopyAction() {
            super(Labels.copyLabel());
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            final Action copyAction = TransferHandler.getCopyAction();
            copyAction.actionPerformed(
                    new ActionEvent(getCnfTable(), ActionEvent.ACTION_PERFORMED, (String) copyAction.getValue(NAME),
                            EventQueue.getMostRecentEventTime(), 0));
        }
    }

    /**
     * Insert the records of the clipboard into the view.
     */
    private final class PasteAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public PasteAction() {
            super(Labels.pasteLabel());
            putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            final boolean ctrl = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
            doPaste(Global.cbList, false, ctrl);
        }
    }

    /**
     * The action to expand or reduce the view, keeping the selection.
     */
    private final class ExpandReduceAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
            // Save the view's selection
            saveSelection();
            if (myViewModel.isExpanded()) {
                doReduce();
            } else {
                doExpand();
            }
            restoreSelection();
        }
    }

    /**
     * Insert a new data set. This can also be triggered by pressing the
     * "Einfügen"-Key.
     */
    private final class InsertAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public InsertAction() {
            super(Labels.insertLabel());
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Wenn ActionEvent oder Tastenkombination identisch sind, handelt es sich um die Action im Panel
            if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
                return;
            }
            boolean ctrlDown = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
            creatorInsert(ctrlDown);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("Name", getValue(Action.NAME))
                    .add("viewName", getViewName()).toString();
        }
    }

    /**
     * Insert a copy of the selected record.
     */
    private final class InsertCopyAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public InsertCopyAction() {
            super(Labels.insertCopyLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Wenn ActionEvent oder Tastenkombination identisch sind, handelt es sich um die Action im Panel
            if (actionWasTriggereFromPanel(event) && !isActionKeyPanel(true)) {
                return;
            }
            doInsertCopy();
        }
    }

    /**
     * Delete the selected rows.
     */
    private final class DeleteAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public DeleteAction() {
            super(Labels.deleteLabel());
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!EditorControl.stopEditing()) {
                return;
            }
            // Wenn ActionEvent identisch ist, handelt es sich um den Klick auf die entsprechende Action im Panel.
            if (!actionWasTriggereFromPanel(event) || isActionKeyPanel(false)) {
                int rc = doDelete(true);
                if (rc == -1 || getViewModel().isShowDeletedRows()) {
                    restoreSelection();
                }
            }
        }
    }

    /**
     * Action to save the layout for the current view.
     */
    private final class SaveLayoutAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SaveLayoutAction() {
            super(Labels.saveLayoutLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doSaveLayout();
        }
    }

    /**
     * Refresh the view, keeping the selection. With the Ctrl key pressed only the
     * selected rows are refreshed.
     */
    private final class RefreshAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public RefreshAction() {
            super(Labels.refreshLabel());
            putValue(Action.SHORT_DESCRIPTION, Labels.refreshTooltip());
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            saveSelection();
            if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
                refreshSelected();
            } else {
                clearSelection();
                doRefresh(true);
            }
            restoreSelection();
            getJTable().requestFocusInWindow();
        }
    }

    /**
     * Checks the table view for wrong entries.
     */
    private final class ValidateAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ValidateAction() {
            super(Labels.validateLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doValidate();
        }
    }

    /**
     * Checks the table view fully for wrong entries.
     */
    private final class ValidateFullAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public ValidateFullAction() {
            super(Labels.validateFullLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doValidateFull();
        }
    }

    /**
     * Open the URI of the help page in a browser.
     */
    private final class HelpAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final URI helpUri;

        public HelpAction(URI helpUri) {
            super("Hilfe");
            this.helpUri = helpUri;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                Desktop.getDesktop().browse(helpUri);
            } catch (IOException exc) {
                Global.err(getViewContext(),
                        "Die URI '" + helpUri + "' kann nicht im Browser angezeigt werden.",
                        exc);
            }
        }
    }

    /**
     * Historize the records after asking for a remark, showing the progress in a
     * dialog.
     */
    private final class HistoryAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public HistoryAction() {
            super(Labels.historyLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!EditorControl.stopEditing()) {
                return;
            }
            String remark;
            remark = AreaDialog.open(Global.getMainFrame(), "Historie Bemerkung", 6, 40);
            XCursor.setWaitCursor(getComponent());
            final ProgressDialog<Void> processDialog = new ProgressDialog<>(getTitle() + " Historisierung");
            processDialog.getProgressBar().setIndeterminate(true);
            final SwingWorker<Integer, Object> worker = new SwingWorker<Integer, Object>() {
                @Override
                protected Integer doInBackground() {
                    return doHistory(remark);
                }

                @Override
                protected void done() {
                    try {
                        final int processedRows = get();
                        if (processedRows > 0) {
                            final String msg = processedRows + " Objekt" + (processedRows > 1 ? "e" : "") + " historisiert.";
                            processDialog.getTaskOutput().append(msg);
                        }
                    } catch (InterruptedException ignored) {
                        Loggers.logIgnoredThrowable(logger, ignored);
                    } catch (ExecutionException exc) {
                        final String msg = "Die Historisierung ist fehlgeschlagen!";
                        logger.error(msg, exc);
                        processDialog.getTaskOutput().append(msg);
                    } finally {
                        processDialog.getProgressBar().setIndeterminate(false);
                        processDialog.getProgressBar().setValue(processDialog.getProgressBar().getMaximum());
                        processDialog.getOkAction().setEnabled(true);
                        XCursor.setDefaultCursor(getComponent());
                    }
                }
            };
            worker.execute();
            Utilities.centerDialogToReference(processDialog, getComponent());
            processDialog.setVisible(true);
        }
    }

    /**
     * Set the expert level for this view.
     */
    private final class ExpertAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private final ExpertLevel.Level expertLevel;

        public ExpertAction(ExpertLevel.Level expertLevel) {
            super(expertLevel.getLabel());
            this.expertLevel = expertLevel;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!EditorControl.stopEditing()) {
                return;
            }
            getViewDesc().setExpertLevel(this.expertLevel.getBitMask());
            if (event.getSource() instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) event.getSource();
                Container parent = menuItem.getParent();
                if (parent instanceof JPopupMenu) {
                    JPopupMenu popupMenu = (JPopupMenu) parent;
                    Component invoker = popupMenu.getInvoker();
                    if (invoker instanceof JMenu) {
                        JMenu menu = (JMenu) invoker;
                        ViewPanels.setMenuText(menu, ExpertLevel.Level.forBitMask(getViewDesc().getExpertLevel()));
                    }
                }
            }
        }
    }

    /**
     * Enabled only for editable views. Double clicks are ignored, and a non-numeric command is
     * matched against the button labels.
     */
    private final class LinkButtonAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor for the detail connector button with the label.
         *
         * @param label The text of the button.
         */
        public LinkButtonAction(String label) {
            super(label);
            final boolean accessDenied = !getViewDesc().isEditable();
            setEnabled(!accessDenied);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            boolean controlDown = false;
            if (event.getSource() instanceof CtrlButton) {
                final CtrlButton button = (CtrlButton) event.getSource();
                if (button.isDoubleClick()) {
                    // Doppelklick verhindern
                    return;
                }
                controlDown = button.isControlDown();
            }
            try {
                int detailIndex = Integer.parseInt(event.getActionCommand());
                LinkDesc detailLinkDesc = myLinkDesc[detailIndex];
                openDialog(detailLinkDesc, controlDown);
            } catch (NumberFormatException exc) {
                Loggers.logHandledThrowable(logger, exc);
                if (myLinkDesc == null) {
                    return;
                }
                final String cmd = event.getActionCommand();
                for (LinkDesc linkDesc : myLinkDesc) {
                    if (Objects.equals(cmd, linkDesc.buttonLabel)) {
                        openDialog(linkDesc, false);
                    }
                }
            }
        }

        /**
         * Type 0 opens a custom dialog, types 6, 8 and 10 a link dialog, other types a detail
         * frame.
         */
        void openDialog(LinkDesc linkDesc, boolean controlDown) {
            switch (linkDesc.linkType) {
                case 0: // custom defined dialog
                    openCustomLinkDialog(linkDesc);
                    break;
                case 6:
                case 8:
                case 10:
                    openLinkDialog(linkDesc);
                    break;
                default:
                    detailButtonAction(linkDesc, controlDown, null);
                    break;
            }
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("name", getValue(Action.NAME)).toString();
        }
    }

    /**
     * Commit the changes of the top panel, or of this panel if it has none.
     */
    private final class SaveAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public SaveAction() {
            super(Labels.saveLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (!EditorControl.stopEditing()) {
                JOptionPane.showMessageDialog(
                        getComponent(),
                        "Die Daten konnten nicht gespeichert werden!\nBitte Eingabe korrigieren.",
                        "Daten nicht gespeichert",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            Optional
                    .ofNullable(getJTable())
                    .ifPresentOrElse(JComponent::requestFocusInWindow, SimpleViewPanel.this::transferFocusUpCycle);
            final ViewPanel topPanel = getTopPanel();
            if (topPanel != null && topPanel != SimpleViewPanel.this) {
                doCommitOnPanel(topPanel);
                return;
            }
            doCommitOnPanel(SimpleViewPanel.this);
        }

        private void doCommitOnPanel(ViewPanel panelToSave) {
            try {
                panelToSave.doCommit();
            } catch (CommitCanceledException exc) {
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
    }
}
