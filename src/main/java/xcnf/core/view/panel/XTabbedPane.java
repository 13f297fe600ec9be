/*
 * Builds the mask panes described by the rows of a view's tab model and shows them either as tabs
 * of a JTabbedPane or, in simple mode, as one bare pane. build must run first, because it sets
 * every field that the other methods read. Nearly every later method first checks tabbedPane: when
 * it is null (simple mode) the call goes straight to maskPane, and otherwise it loops over
 * maskPanes, whose index i is always the pane of tab i. fill keeps the tab states in step with the
 * selected rows of the shared table: it bolds the selected tab's title, enables or disables tabs
 * per row, and marks empty panes in red. getTitle and currentLink remove the bold markup again
 * when they report a title.
 */
package xcnf.core.view.panel;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskPane;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.Global;
import xcnf.core.configurable.ConfigTypeIMaskPane;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.validator.ValidatorException;
import xcnf.panePackage.LinkPane;
import xcnf.panePackage.LinkSelectPane;

/**
 * In tabbed mode tabbedPane and maskPanes are both set and run in parallel by index. In simple
 * mode both are null and maskPane is the only pane.
 */
final public class XTabbedPane implements TabbedPane {
    /**
     * Minimum size that build gives to whichever component it returns, in both modes.
     */
    private static final int MASK_PANE_MINIMUM_WIDTH = 40;
    private static final int MASK_PANE_MINIMUM_HEIGHT = 40;

    /**
     * fill wraps the selected tab's title in these two tags. Removing them means cutting 9
     * characters from the front and 11 from the end, so "Main" becomes "<html><b>Main</b></html>"
     * (24 characters), and substring(9, 13) gives back "Main".
     */
    private static final String TITLE_START_TAG = "<html><b>";
    private static final String TITLE_END_TAG = "</b></html>";
    /**
     * A tab model with exactly one row whose MASK_PANE value equals this single space switches
     * build to simple mode.
     */
    private static final String SIMPLE_PANE_INDICATOR_NAME = " ";
    /**
     * Shared empty row array, passed with CLEAR_PANE when a pane is emptied.
     */
    private static final int[] NO_ROWS = new int[0];

    /**
     * Null before build, after a build with no rows, and in simple mode.
     */
    private JTabbedPane tabbedPane;
    private List<IMaskPane> maskPanes;

    /**
     * In simple mode this is the single pane. In tabbed mode it is left pointing at the last pane
     * that build made.
     */
    private IMaskPane maskPane;
    /**
     * Table whose selected model rows are passed to the panes whenever they are filled.
     */
    private JTable table;
    private ViewModel viewModel;
    /**
     * The component that build returned: the bare mask pane in simple mode, otherwise the tabbed
     * pane.
     */
    private JComponent component;

    @Override
    public final JTabbedPane getTabbedPane() {
        return this.tabbedPane;
    }

    public final IMaskPane getMaskPane() {
        return this.maskPane;
    }

    /**
     * Makes one mask pane per tab-model row from the columns PANE_TYPE, PANE_PARAMS,
     * CMD_PANEL_TYPE, CMD_PANEL_PARAMS, PANE_COLUMNS, MASK_PANE and TOOL_TIP. It then picks the
     * mode and sizes the result. With no rows it returns null and leaves tabbedPane, maskPanes and
     * maskPane unset.
     */
    JComponent build(final CnfView cnfView, final ViewPanel viewPanel, final ViewModel model, final JTable table) {
        this.viewModel = model;
        this.table = table;
        final ViewModel tabModel = cnfView.getTabModel();
        final int size = tabModel.getRowCount();
        if(size == 0)
            return null;
        this.tabbedPane = new JTabbedPane();
        this.maskPanes = new ArrayList<IMaskPane>();
        for(int i = 0; i != size; ++i) {
            final String paneType = ViewModels.getValueAt(tabModel, i, "PANE_TYPE", String.class);
            final String paneParams = ViewModels.getValueAt(tabModel, i, "PANE_PARAMS", String.class);
            final String cmdPanelType = ViewModels.getValueAt(tabModel, i, "CMD_PANEL_TYPE", String.class);
            final Object cmdPanelParams = ViewModels.getValueAt(tabModel, i, "CMD_PANEL_PARAMS", String.class);
            // A pane produced from the configuration parameters is used as returned. For such a
            // pane the type lookup and the parseParams call in the else branch are skipped.
            this.maskPane = ConfigTypeIMaskPane.initFrom(paneParams, this.viewModel, viewPanel, cnfView.getMaskModel(i));
            if(this.maskPane != null) {
            } else {
                if(paneType != null) {
                    try {
                        // PANE_TYPE is resolved through the view context as a class implementing
                        // IMaskPane. If that fails, the error is reported and a plain MaskPane
                        // with the same view panel and column model takes its place, so the
                        // remaining tabs are still built.
                        this.maskPane = ViewContexts.newInstanceOf(this.viewModel.getViewContext(), paneType, IMaskPane.class);
                        this.maskPane.setViewPanel(viewPanel);
                        this.maskPane.setColumnModel(cnfView.getMaskModel(i));
                    } catch(InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                        Global.err(this.viewModel.getViewContext(), "Can't create mask pane: " + paneType, failure);
                        this.maskPane = new MaskPane();
                        this.maskPane.setViewPanel(viewPanel);
                        this.maskPane.setColumnModel(cnfView.getMaskModel(i));
                    }
                } else {
                    // With no type given, a plain MaskPane receives this row's mask model through
                    // its constructor.
                    this.maskPane = new MaskPane(cnfView.getMaskModel(i));
                }
                // Runs only for panes created in this branch: by type, by fallback or as a plain
                // MaskPane.
                this.maskPane.parseParams(paneParams, this.viewModel);
            }
            // The command panel is parsed, bound to the view panel and initialised before being
            // attached. Unlike a pane, a command panel that cannot be created aborts the whole
            // build with IllegalArgumentException.
            if(cmdPanelType != null) {
                try {
                    final AbstractCmdPanel cmdPanel = ViewContexts.newInstanceOf(this.viewModel.getViewContext(), cmdPanelType, AbstractCmdPanel.class);
                    cmdPanel.parseParams(cmdPanelParams);
                    cmdPanel.setViewPanel(viewPanel);
                    cmdPanel.init();
                    this.maskPane.setCmdPanel(cmdPanel);
                } catch(InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                    throw new IllegalArgumentException("Can't create cmd panel: " + cmdPanelType, failure);
                }
            }
            // The Integer is unboxed into an int, so this column must hold a number for every row.
            final int columns = ViewModels.getValueAt(tabModel, i, "PANE_COLUMNS", Integer.class);
            final String name = ViewModels.getValueAt(tabModel, i, "MASK_PANE", String.class);
            this.maskPane.build(name, columns, viewPanel);
            // Tab and pane are added in the same iteration, which keeps tab index and maskPanes
            // index equal.
            this.tabbedPane.add(name, this.maskPane.getMaskPane());
            this.maskPanes.add(this.maskPane);
            final Object toolTip = ViewModels.getValueAtQuietly(tabModel, i, "TOOL_TIP");
            // The tool tip goes to the tab just added, the last one. The value is cast to String.
            if(toolTip != null)
                this.tabbedPane.setToolTipTextAt(this.tabbedPane.getTabCount() - 1, (String) toolTip);
            // Each pane receives this container and its own row index.
            this.maskPane.connect(this, i);
        }
        // Example: one row named " " gives simple mode. Two rows, or a single row named "Main",
        // keep the tabbed pane.
        final boolean simplePane = size == 1 && XTabbedPane.SIMPLE_PANE_INDICATOR_NAME.equals(ViewModels.getValueAt(tabModel, 0, "MASK_PANE"));
        this.component = simplePane ? this.maskPane.getMaskPane() : this.tabbedPane;
        if(simplePane) {
            // Nulling both fields is what marks simple mode for every other method.
            this.tabbedPane = null;
            this.maskPanes = null;
        }
        this.component.setMinimumSize(new Dimension(XTabbedPane.MASK_PANE_MINIMUM_WIDTH, XTabbedPane.MASK_PANE_MINIMUM_HEIGHT));
        final ViewDesc viewDesc = this.viewModel.getViewDesc();
        // A horizontal split swaps the two sizes. With xWidth 300 and yBottom 200 the preferred
        // size is 200x300 when split horizontally, otherwise 300x200.
        this.component.setPreferredSize(viewDesc.isHorizontalSplit()
                ? new Dimension(viewDesc.getYBottom(), viewDesc.getXWidth())
                : new Dimension(viewDesc.getXWidth(), viewDesc.getYBottom()));
        return this.component;
    }

    public JComponent getComp() {
        return this.component;
    }

    // fills the mask panes, shows the selected tab title in bold and updates the tab states
    public void fill(final IMaskPane.FillReason fillReason) {
        // Read once, so every pane in this pass is filled with the same rows.
        final int[] selected = JTables.selectedModelRowsOf(this.table);
        // Simple mode only fills the single pane. There are no titles or enabled states to update.
        if(this.tabbedPane == null) {
            this.maskPane.fill(selected, fillReason);
            return;
        }

        int selIndex = this.tabbedPane.getSelectedIndex();
        // When no tab is selected, no pane is filled here, and only the title and enabled-state
        // loop below runs.
        IMaskPane selectedMaskPane = selIndex == -1 ? null : this.maskPanes.get(selIndex);
        int tabs = this.tabbedPane.getTabCount();

        // fill the selected tab, moving on to the other tabs while the filled one must transfer
        if(selectedMaskPane != null) {
            selectedMaskPane.openTab();
            selectedMaskPane.fill(selected, fillReason);
            // While the filled pane reports mustTransfer, the other tabs are selected and filled
            // in index order. The first one that does not must transfer becomes selIndex. Example:
            // three tabs, tab 0 selected and transferring, tab 1 transferring, tab 2 not: tabs 1
            // and 2 are filled and selIndex becomes 2. If every tab transfers, selIndex keeps its
            // old value while the last tab visited stays selected.
            if(selectedMaskPane.mustTransfer()) {
                for(int i = 0; i < tabs; i++) {
                    if(i != selIndex) {
                        this.tabbedPane.setSelectedIndex(i);

                        selectedMaskPane = this.maskPanes.get(i);
                        selectedMaskPane.fill(selected, fillReason);
                        if(!selectedMaskPane.mustTransfer()) {
                            selIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        for(int i = 0; i < tabs; i++) {
            selectedMaskPane = this.maskPanes.get(i);
            if(i == selIndex) {
                String title = this.tabbedPane.getTitleAt(i);
                // The prefix check stops repeated fills from wrapping the tags twice.
                if(!title.startsWith(XTabbedPane.TITLE_START_TAG)) {
                    this.tabbedPane.setTitleAt(i, XTabbedPane.TITLE_START_TAG + title + XTabbedPane.TITLE_END_TAG);
                }
            } else {
                String title = this.tabbedPane.getTitleAt(i);
                int length = title.length();
                if(title.startsWith(XTabbedPane.TITLE_START_TAG)) {
                    // Removes the bold tags from any tab other than selIndex.
                    this.tabbedPane.setTitleAt(i, title.substring(XTabbedPane.TITLE_START_TAG.length(), length - XTabbedPane.TITLE_END_TAG.length()));
                }
            }

            // With rows selected, a tab stays enabled only if enableStatus is true for every
            // selected row. The first row that fails disables the tab and also removes its bold
            // tags, so a disabled tab never shows as the selected one.
            if(selected.length >= 1) {
                boolean enabled = true;
                for(int element : selected) {
                    if(!selectedMaskPane.enableStatus(element)) {
                        enabled = false;
                        String title = this.tabbedPane.getTitleAt(i);
                        if(title.startsWith("<html><b>")) {
                            this.tabbedPane.setTitleAt(i, title.substring("<html><b>".length(), title.length() - "</b></html>".length()));
                        }
                        break;
                    }
                }
                // Compared with the state before setEnabledAt below, so the flag is true only when
                // this pass flips the tab.
                final boolean changedEnabled = enabled != this.tabbedPane.isEnabledAt(i);
                this.tabbedPane.setEnabledAt(i, enabled);
                if(enabled) {
                    // An enabled tab is painted red when its pane is empty for the first selected
                    // row. Passing null restores the default colour.
                    this.tabbedPane.setForegroundAt(i, selectedMaskPane.isEmpty(selected[0]) ? Color.RED : null);
                }
                // A tab whose state flipped is refilled: a newly enabled tab loads the selected
                // rows, and a newly disabled tab is cleared with no rows.
                if(changedEnabled) {
                    this.maskPanes.get(i).fill(enabled ? selected : XTabbedPane.NO_ROWS,
                            enabled ? IMaskPane.FillReason.LOAD_PANE : IMaskPane.FillReason.CLEAR_PANE);
                }
            } else {
                selectedMaskPane = this.maskPanes.get(i);
                // With no row selected, enableStatus is called with -1. The default foreground is
                // restored.
                this.tabbedPane.setEnabledAt(i, selectedMaskPane.enableStatus(-1));
                this.tabbedPane.setForegroundAt(i, null);
            }
            // Checked after every tab. Whenever nothing is selected, or the selected tab is
            // disabled, the first enabled tab is chosen.
            if(this.tabbedPane.getSelectedIndex() < 0 || !this.tabbedPane.isEnabledAt(this.tabbedPane.getSelectedIndex()))
                selectFirstEnabledTab();
        }
    }

    /**
     * Clearing the selection first means that no tab stays selected when none is enabled. Example:
     * tab 0 disabled and tab 1 enabled selects tab 1.
     */
    private void selectFirstEnabledTab() {
        tabbedPane.setSelectedIndex(-1);
        IntStream.range(0, tabbedPane.getTabCount())
                .filter(tabbedPane::isEnabledAt)
                .findFirst()
                .ifPresent(tabbedPane::setSelectedIndex);
    }

    /**
     * Returns the title without the bold tags, or null in simple mode.
     */
    public String getTitle(final int index) {
        if(this.tabbedPane == null)
            return null;
        final String title = this.tabbedPane.getTitleAt(index);
        if(title.startsWith(XTabbedPane.TITLE_START_TAG))
            return title.substring(XTabbedPane.TITLE_START_TAG.length(), title.length() - XTabbedPane.TITLE_END_TAG.length());
        return title;
    }

    /**
     * Looks the tab up by its exact title through indexOfTab. An unknown title does nothing. In
     * simple mode the name is ignored and the single pane is loaded.
     */
    void activateTab(final String tabName) {
        final int[] rows = JTables.selectedModelRowsOf(this.table);
        if(this.tabbedPane != null) {
            final int index = this.tabbedPane.indexOfTab(tabName);
            if(index != -1) {
                this.tabbedPane.setSelectedIndex(index);
                final IMaskPane selectedMaskPane = this.maskPanes.get(index);
                selectedMaskPane.openTab();
                selectedMaskPane.fill(rows, IMaskPane.FillReason.LOAD_PANE);
            }
        } else
            this.maskPane.fill(rows, IMaskPane.FillReason.LOAD_PANE);
    }

    /**
     * Stops at the first modified pane, selects its tab and returns true. Later tabs are not
     * checked.
     */
    boolean checkForModification() {
        if(this.tabbedPane == null)
            return this.maskPane.checkForModification();
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maskPaneToCheck = this.maskPanes.get(i);
            if(maskPaneToCheck.checkForModification()) {
                this.tabbedPane.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Each modified pane has its tab selected while checkForSave runs. A CANCEL answer returns at
     * once and leaves that tab selected. Otherwise the earlier selection is restored and the next
     * tab is checked. In tabbed mode the result is NONE whenever no pane cancels.
     */
    Viewlet.SaveType check(final boolean reload) {
        if(this.tabbedPane == null)
            return this.maskPane.checkForSave(reload);
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maskPaneToCheck = this.maskPanes.get(i);
            if(maskPaneToCheck.checkForModification()) {
                final int keptSelectedIndex = this.tabbedPane.getSelectedIndex();
                this.tabbedPane.setSelectedIndex(i);
                if(maskPaneToCheck.checkForSave(reload) == Viewlet.SaveType.CANCEL)
                    return Viewlet.SaveType.CANCEL;
                this.tabbedPane.setSelectedIndex(keptSelectedIndex);
            }
        }
        return Viewlet.SaveType.NONE;
    }

    /**
     * In tabbed mode this returns the selected tab's detail panel; with no tab selected the index
     * is -1 and the result is null. In simple mode only a LinkPane yields a panel: its embedded
     * one.
     */
    public ViewPanel getCurrentPanel() {
        if(this.tabbedPane != null)
            return this.getDetailPanel(this.tabbedPane.getSelectedIndex());
        return this.maskPane instanceof LinkPane ? ((LinkPane) this.maskPane).getEmbedded() : null;
    }

    // direct of embedded
    ViewPanel getCurrentPanel(final ViewPanel src) {
        // Differs from getCurrentPanel() only in simple mode with a GeneralCnfMaskPane: that
        // pane's detail panel for the default link of src's view model is returned, when one is
        // set.
        if(this.tabbedPane != null)
            return this.getDetailPanel(this.tabbedPane.getSelectedIndex());
        if(this.maskPane instanceof LinkPane)
            return ((LinkPane) this.maskPane).getEmbedded();
        if(this.maskPane instanceof GeneralCnfMaskPane) {
            final ViewModel model = src.getViewModel();
            final LinkDesc linkDesc = model.getLinkDesc(); // default link (if specified)
            if(linkDesc != null)
                return ((GeneralCnfMaskPane) this.maskPane).getDetailPanel(linkDesc.linkName);
        }
        return null;
    }

    // только для линкового таба
    String currentLink() {
        // Returns the plain title of the selected tab, but only when that tab holds a LinkPane. In
        // simple mode a LinkPane gives an empty string. Every other case gives null.
        if(this.tabbedPane != null) {
            final int index = this.tabbedPane.getSelectedIndex();
            if(index == -1)
                return null;
            final IMaskPane selectedMaskPane = this.maskPanes.get(index);
            if(selectedMaskPane instanceof LinkPane) {
                final String title = this.tabbedPane.getTitleAt(index);
                if(title.startsWith(XTabbedPane.TITLE_START_TAG))
                    return title.substring(XTabbedPane.TITLE_START_TAG.length(), title.length() - XTabbedPane.TITLE_END_TAG.length());
                return title;
            }
        } else if(this.maskPane instanceof LinkPane)
            return "";
        return null;
    }

    /**
     * Selects the tab of the first pane, in tab order, that accepts the view panel.
     */
    public boolean showPanel(final ViewPanel viewPanel) {
        if(this.tabbedPane != null) {
            final int size = this.tabbedPane.getTabCount();
            for(int k = 0; k < size; ++k) {
                final IMaskPane maskPaneToTest = this.maskPanes.get(k);
                if(maskPaneToTest.showPanel(viewPanel)) {
                    this.tabbedPane.setSelectedIndex(k);
                    return true;
                }
            }
            return false;
        }
        return this.maskPane.showPanel(viewPanel);
    }

    /**
     * The column name is first resolved to a descriptor, and an unknown name gives null. The first
     * tab containing that column is selected and refilled only if it was not already selected. In
     * simple mode the pane is refilled every time it holds the column.
     */
    public IMaskPane showColumn(final String name) {
        final AbstractColumnDesc[] allColumnDescs = this.viewModel.getAllColumnDescs();
        final int cdIndex = ColumnDescs.findColumnByName(allColumnDescs, name);
        if(cdIndex == -1)
            return null;
        final AbstractColumnDesc columnDesc = allColumnDescs[cdIndex];
        if(this.tabbedPane != null) {
            final int size = this.tabbedPane.getTabCount();
            for(int k = 0; k < size; ++k) {
                final IMaskPane maskPaneCandidate = this.maskPanes.get(k);
                if(maskPaneCandidate.containsColumn(columnDesc)) {
                    if(this.tabbedPane.getSelectedIndex() != k) {
                        this.tabbedPane.setSelectedIndex(k);
                        maskPaneCandidate.fill(JTables.selectedModelRowsOf(this.table), IMaskPane.FillReason.SELECTION_CHANGED);
                    }
                    return maskPaneCandidate;
                }
            }
            return null;
        }
        if(this.maskPane.containsColumn(columnDesc)) {
            this.maskPane.fill(JTables.selectedModelRowsOf(this.table), IMaskPane.FillReason.SELECTION_CHANGED);
            return this.maskPane;
        }
        return null;
    }

    /**
     * Panes are validated in tab order. The first ValidatorException stops the loop and
     * propagates.
     */
    void deepValidation() throws ValidatorException {
        if(this.tabbedPane == null) {
            this.maskPane.deepValidation();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maskPaneToValidate = this.maskPanes.get(i);
            maskPaneToValidate.deepValidation();
        }
    }

    /**
     * When build found no rows, both fields are null and nothing is validated.
     */
    void validateDetails() throws ValidatorException {
        if(this.tabbedPane != null)
            this.validateTabbedPaneDetails();
        else if(this.maskPane != null)
            this.maskPane.validate(true);
    }

    private void validateTabbedPaneDetails() throws ValidatorException {
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maskPaneToValidate = this.maskPanes.get(i);
            if(maskPaneToValidate instanceof LinkPane) {
                final LinkPane linkPane = (LinkPane) maskPaneToValidate;
                // A LinkSelectPane without an embedded panel is skipped. Every other LinkPane, and
                // every non-link pane, is validated.
                if(!(maskPaneToValidate instanceof LinkSelectPane) || linkPane.getEmbeddedPanel() != null)
                    linkPane.validate(true);
            } else
                maskPaneToValidate.validate(true);
        }
    }

    /**
     * Stores every pane in tab order. An exception from one pane leaves the later panes unstored.
     */
    void doStore() throws Exception {
        if(this.tabbedPane == null) {
            this.maskPane.store();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToStore = this.maskPanes.get(i);
            maskPaneToStore.store();
        }
    }

    /**
     * Confirms every pane in tab order, or the single pane in simple mode.
     */
    void doConfirm() {
        if(this.tabbedPane == null) {
            this.maskPane.confirm();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToConfirm = this.maskPanes.get(i);
            maskPaneToConfirm.confirm();
        }
    }

    /**
     * Runs afterCommit on every pane in tab order, or on the single pane in simple mode.
     */
    void afterCommit() {
        if(this.tabbedPane == null) {
            this.maskPane.afterCommit();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maksPaneToProcess = this.maskPanes.get(i);
            maksPaneToProcess.afterCommit();
        }
    }

    /**
     * The second argument is true only for the selected tab, and always true in simple mode. The
     * first pane that returns true ends the search.
     */
    boolean refreshLov(final int[] columnIndex) {
        if(this.tabbedPane == null)
            return this.maskPane.refreshLov(columnIndex, true);
        final int count = this.tabbedPane.getTabCount();
        final int current = this.tabbedPane.getSelectedIndex();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToRefresh = this.maskPanes.get(i);
            if(maskPaneToRefresh.refreshLov(columnIndex, i == current))
                return true;
        }
        return false;
    }

    /**
     * saveSelection and restoreSelection visit the same panes in the same order.
     */
    void saveSelection() {
        if(this.tabbedPane == null) {
            this.maskPane.saveSelection();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToSaveSelection = this.maskPanes.get(i);
            maskPaneToSaveSelection.saveSelection();
        }
    }

    void restoreSelection() {
        if(this.tabbedPane == null) {
            this.maskPane.restoreSelection();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToRestoreSelection = this.maskPanes.get(i);
            maskPaneToRestoreSelection.restoreSelection();
        }
    }

    /**
     * Only the selected tab's pane is refreshed with true. The other tabs are told they are not
     * current.
     */
    void refresh() {
        if(this.tabbedPane == null) {
            this.maskPane.doRefresh(true);
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        final int current = this.tabbedPane.getSelectedIndex();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToRefresh = this.maskPanes.get(i);
            maskPaneToRefresh.doRefresh(i == current);
        }
    }

    /**
     * Link panes without an embedded panel are left untouched.
     */
    private static void invalidateLinkPane(final LinkPane paneToInvalidate) {
        if(paneToInvalidate.getEmbeddedPanel() != null)
            paneToInvalidate.fill(XTabbedPane.NO_ROWS, IMaskPane.FillReason.CLEAR_PANE);
    }

    /**
     * For a GeneralCnfMaskPane every LinkPane among its data panels is cleared. Any other pane
     * type is ignored.
     */
    private static void invlidatePane(final IMaskPane paneToInvalidate) {
        if(paneToInvalidate instanceof LinkPane) {
            invalidateLinkPane((LinkPane) paneToInvalidate);
        } else if(paneToInvalidate instanceof GeneralCnfMaskPane) {
            ((GeneralCnfMaskPane) paneToInvalidate).getDataPanels().stream().filter(LinkPane.class::isInstance).map(LinkPane.class::cast)
                    .forEach(XTabbedPane::invalidateLinkPane);
        }
    }

    // "инвалидирует" содержимое всех LinkPane табов, кроме текущего
    void invalidateLinks() {
        // When no tab is selected, current is -1 and every tab is cleared. In simple mode only a
        // pane that is itself a LinkPane is cleared; the data panels of a GeneralCnfMaskPane are
        // not.
        if(this.tabbedPane != null) {
            final int count = this.tabbedPane.getTabCount();
            final int current = this.tabbedPane.getSelectedIndex();
            for(int i = 0; i != count; ++i) {
                if(i != current)
                    invlidatePane(this.maskPanes.get(i));
            }
        } else if(this.maskPane instanceof LinkPane) {
            final LinkPane linkPane = (LinkPane) this.maskPane;
            if(linkPane.getEmbeddedPanel() != null)
                linkPane.fill(XTabbedPane.NO_ROWS, IMaskPane.FillReason.CLEAR_PANE); // только очистить линковую панель
        }
    }

    void saveLayout() {
        if(this.tabbedPane == null) {
            this.maskPane.doSaveLayout();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i != count; ++i) {
            final IMaskPane maskPaneToSaveLayout = this.maskPanes.get(i);
            maskPaneToSaveLayout.doSaveLayout();
        }
    }

    @Override
    public void setEnabledAt(final int index, final boolean enabled) {
        if(this.tabbedPane != null)
            this.tabbedPane.setEnabledAt(index, enabled);
    }

    /**
     * Returns the first non-null detail panel found in tab order, or the single pane's answer in
     * simple mode.
     */
    public ViewPanel getDetailPanel(final String linkName) {
        if(this.tabbedPane != null) {
            final int count = this.tabbedPane.getTabCount();
            for(int i = 0; i < count; ++i) {
                final IMaskPane maskPaneToTest = this.maskPanes.get(i);
                final ViewPanel maskDetailPane = maskPaneToTest.getDetailPanel(linkName);
                if(maskDetailPane != null) {
                    return maskDetailPane;
                }
            }
        } else if(this.maskPane != null) {
            return this.maskPane.getDetailPanel(linkName);
        }
        return null;
    }

    /**
     * Reads maskPanes, so it needs tabbed mode. An index of -1 (no selection) gives null, as does
     * any pane that is neither a LinkPane nor a GeneralCnfMaskPane.
     */
    public ViewPanel getDetailPanel(final int index) {
        if(index < 0)
            return null;
        final IMaskPane maskPaneToTest = this.maskPanes.get(index);
        if(maskPaneToTest instanceof LinkPane) {
            final LinkPane linkPane = (LinkPane) maskPaneToTest;
            return linkPane.getEmbedded();
        }
        if(maskPaneToTest instanceof GeneralCnfMaskPane) {
            final GeneralCnfMaskPane maskBuilderMaskPane = (GeneralCnfMaskPane) maskPaneToTest;
            return maskBuilderMaskPane.getFocusPanel();
        }
        return null;
    }

    /**
     * In tabbed mode, a tab index of -1 selects the first tab holding a field for the column, and
     * returns silently if none does. In simple mode the tab index is ignored.
     */
    @Override
    public void setFocusAt(int tabIndex, final int columnIndex) {
        if(tabIndex == -1 && this.tabbedPane != null) {
            tabIndex = findTabIndex(columnIndex);
            if(tabIndex == -1)
                return;
            this.tabbedPane.setSelectedIndex(tabIndex);
        }
        final IMaskPane selectedMaskPane = this.tabbedPane != null ? this.maskPanes.get(tabIndex) : this.maskPane;
        selectedMaskPane.setFocusAt(columnIndex);
    }

    /**
     * Returns the first tab whose pane has a field at the column index, or -1.
     */
    private int findTabIndex(final int columnIndex) {
        final int tabs = this.tabbedPane.getTabCount();
        for(int i = 0; i < tabs; ++i) {
            final IMaskPane maskPaneToTest = this.maskPanes.get(i);
            if(maskPaneToTest.getFieldAt(columnIndex) != null)
                return i;
        }
        return -1;
    }

    @Override
    public IMaskField getFieldAt(final int tabIndex, final int columnIndex) {
        // Tab index -1 means the selected tab. In simple mode the tab index is not used.
        if(this.tabbedPane == null)
            return this.maskPane.getFieldAt(columnIndex);
        // With -1 and no tab selected, theIndex is also -1 and maskPanes.get would throw.
        final int theIndex = tabIndex == -1 ? this.tabbedPane.getSelectedIndex() : tabIndex;
        final IMaskPane maskPaneToUse = this.maskPanes.get(theIndex);
        return maskPaneToUse.getFieldAt(columnIndex);
    }

    /**
     * Only LinkPane tabs are asked about their embedded panel. Simple mode always gives false.
     */
    boolean isAnyModifiedRecursive() {
        if(this.tabbedPane != null) {
            final int count = this.tabbedPane.getTabCount();
            for(int i = 0; i < count; ++i) {
                final IMaskPane maskPaneToTest = this.maskPanes.get(i);
                if(maskPaneToTest instanceof LinkPane) {
                    final LinkPane linkPane = (LinkPane) maskPaneToTest;
                    if(linkPane.getEmbedded().isModifiedRecursive())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Simple mode always gives false. In tabbed mode the first tab whose pane reports a positive
     * check is selected.
     */
    final boolean checkNotNull() {
        if(this.tabbedPane == null)
            return false;
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            if(checkNotNull(this.maskPanes.get(i))) {
                this.tabbedPane.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Panes that are neither GeneralCnfMaskPane nor LinkPane always give false.
     */
    private static boolean checkNotNull(final IMaskPane maskPane) {
        if(maskPane instanceof GeneralCnfMaskPane) {
            if(checkNotNull((GeneralCnfMaskPane) maskPane))
                return true;
        } else {
            if(maskPane instanceof LinkPane) {
                if(checkNotNull((LinkPane) maskPane))
                    return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any LinkPane among the data panels has an embedded panel whose recursive
     * check is true.
     */
    private static boolean checkNotNull(final GeneralCnfMaskPane generalCnfMaskPane) {
        return generalCnfMaskPane.getDataPanels().stream().anyMatch(dataPanel -> dataPanel instanceof LinkPane
                && ((LinkPane) dataPanel).getEmbeddedPanel() != null && ((LinkPane) dataPanel).getEmbeddedPanel().checkNotNullRecursive());
    }

    private static boolean checkNotNull(final LinkPane linkPane) {
        final ViewPanel embeddedPane = linkPane.getEmbeddedPanel();
        return embeddedPane != null && embeddedPane.checkNotNullRecursive();
    }

    // Only current component
    @Override
    public void requestFocus() {
        // Does nothing when there is no current panel or it has no component.
        final ViewPanel currentPane = this.getCurrentPanel();
        if(currentPane != null) {
            final Component comp = currentPane.getComponent();
            if(comp != null)
                comp.requestFocus();
        }
    }

    @Override
    public void close() {
        // Closes every pane in tab order, or the single pane in simple mode.
        if(this.tabbedPane == null) {
            this.maskPane.close();
            return;
        }
        final int count = this.tabbedPane.getTabCount();
        for(int i = 0; i < count; ++i) {
            final IMaskPane maskPane = this.maskPanes.get(i);
            maskPane.close();
        }
    }

    @Override
    public String toString() {
        // Only the view model is included in the text.
        return MoreObjects.toStringHelper(this).add("viewModel", this.viewModel).toString();
    }
}
