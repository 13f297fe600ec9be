/*
 * Shows a master view panel on tab 0 and one tab per link that has a button, with the tabs placed
 * on the right. Each link's panel is built lazily through a cache keyed by link name and placed
 * inside a placeholder panel for its tab. When the selection changes in the master table, or in
 * the master's own master for type-3 links, a per-tab flag is set, so opening a tab reloads it
 * against the selected master rows. Tab changes take effect only inside setSelIndex, which sets
 * the switchTab flag that setSelectedIndex checks. Save, validation, confirm and close calls are
 * passed on to the link panels created so far.
 */
package xcnf.core.view.panel;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.validator.ValidatorException;

public final class TabbedViewPanel extends JTabbedPane implements TabbedPane {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(TabbedViewPanel.class);

	/**
	 * The selected tab's title is wrapped in these tags to show it in bold, and updateTabs strips
	 * them by their exact lengths, so a title carries both tags or neither.
	 */
	private static final String TITLE_START_TAG = "<html><b>";
	private static final String TITLE_END_TAG = "</b></html>";

	/**
	 * Visible link i sits at tab i + 1, because tab 0 holds the master view.
	 */
	private static final int TABBED_PANE_LINK_OFFSET = 1;

	/**
	 * Builds the panel for a link name on its first request to linkNameToPanelCache; later
	 * requests get the same instance back.
	 */
	final class LinkPanelCacheLoader extends CacheLoader<String, ViewPanel> {
		@Override
		public ViewPanel load(String linkName) {
			// The search covers all of the master's link descriptors, not just the visible ones,
			// so a name reached through a redirect in getPanel does not need a tab of its own.
			LinkDesc linkDesc = LinkDesc.getByName(masterViewPanel.getLinkDescs(), linkName);
			if (linkDesc == null) {
				// getUnchecked rethrows this to the caller wrapped in Guava's
				// UncheckedExecutionException.
				throw new NoSuchElementException(linkName);
			}
			return makeLinkPanel(linkDesc);
		}

		private ViewPanel makeLinkPanel(LinkDesc linkDesc) {
			ViewPanel linkPanel = masterViewPanel.makeDetailPanel(linkDesc, true);
			// An inner master makes the link panel inner and marks it as hosted in a tab, and both
			// are set before init runs.
			if (masterViewPanel.isInner()) {
				linkPanel.setInner();
				linkPanel.setInTabbed(true);
			}
			linkPanel.init();
			// Type-1 links are started as soon as they are built; refreshPanel starts the other
			// types.
			if (linkDesc.linkType == 1) {
				linkPanel.start();
			}
			if (linkPanel.getViewDesc().isSelectFirst()) {
				linkPanel.showSelectDialog();
			}
			return linkPanel;
		}
	}

	/**
	 * Handles presses on tab headers and decides whether a press opens a detail view, opens a
	 * cross product or switches tabs.
	 */
	final class TabbedMouseAdapter extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent event) {
			if (!isEnabled()) {
				return;
			}
			int clickedIndex = indexAtLocation(event.getX(), event.getY());
			if (clickedIndex < 0) {
				return;
			}
			if (!isEnabledAt(clickedIndex)) {
				return;
			}
			// With mark-on-link enabled, a right-click on a link tab while the master tab is shown
			// first selects every master row, so the link works against all of them.
			if (XCNFSettings.getInstance().isMarkOnLink() && event.getButton() == MouseEvent.BUTTON3) {
				if (getSelectedIndex() == 0 && clickedIndex > 0) {
					masterViewPanel.getJTable().selectAll();
				}
			}
			// tabChanged sets dataErr when a cell editor cannot be stopped; the next press only
			// clears the flag and does nothing else.
			if (dataErr) {
				dataErr = false;
				return;
			}
			// A link tab's panel, built here if it does not exist yet, must pass checkForOpen
			// before any action; clickedIndex - 1 turns the tab index into the link index.
			if (clickedIndex > 0) {
				if (!ViewPanelGenerator.checkForOpen(getPanel(clickedIndex - 1))) {
					return;
				}
			}
			// Ctrl-click opens the link as a separate detail view, and Shift-click opens a cross
			// product; neither switches the tab.
			if (event.isControlDown()) {
				detailIndex = clickedIndex;
				openDetail();
				return;
			}
			if (event.isShiftDown()) {
				detailIndex = clickedIndex;
				crossProduct(clickedIndex);
				return;
			}
			// Pressing the tab that is already selected only requests focus.
			if (clickedIndex != getSelectedIndex()) {
				setSelIndex(clickedIndex);
			} else if (isRequestFocusEnabled()) {
				requestFocus();
			}
		}
	}

	/**
	 * No eviction is configured, so each link panel stays cached for the life of this pane, and
	 * redirects share entries with direct links.
	 */
	private final LoadingCache<String, ViewPanel> linkNameToPanelCache = CacheBuilder.newBuilder().build(new LinkPanelCacheLoader());
	/**
	 * Set while checkForModification or checkForSave switch tabs, so that refreshPanel does not
	 * reload a panel that holds unsaved edits.
	 */
	private boolean aborted;
	/**
	 * A link tab of type 2, 9 or 11 without the enabling flag is enabled only while both selected
	 * and saved are true; saved starts as true.
	 */
	private boolean selected;
	private boolean saved = true;
	// link with master ViewPanel
	private final SimpleViewPanel masterViewPanel;
	// variables for header definitions
	private LinkDesc[] visibleLinkDescs;
	/**
	 * True when any visible link has type 3; build then also listens to the selection of the
	 * master's own master.
	 */
	private boolean hasIndirectLink;
	/**
	 * Indexed like visibleLinkDescs; an entry stays null until its panel is first requested.
	 */
	private ViewPanel[] visibleTabViewPanels;
	// variables for panel dependencies
	private JPanel[] emptyPanel;
	/**
	 * Maps a visible link index to its position in the master's full link array, for use by
	 * openDetail.
	 */
	private int[] masterIndex;
	/**
	 * Per-tab flag telling refreshPanel that the next call must reload that panel.
	 */
	private boolean[] selectionChanged;
	/**
	 * True only while setSelIndex runs; setSelectedIndex ignores the request when it is false.
	 */
	private boolean switchTab;
	// variables for child panel interaction
	private int detailIndex = -1;
	// misc. processing
	private boolean dataErr;
	/**
	 * When set, the next request for tab 0 reloads the master's selected rows and keeps the
	 * selection.
	 */
	private boolean refreshMaster;

	private TabbedViewPanel(SimpleViewPanel masterViewPanel) {
		this.masterViewPanel = masterViewPanel;
	}

	static TabbedViewPanel makeTabbedPanel(SimpleViewPanel masterViewPanel, JPanel mainPanel) {
		TabbedViewPanel tabbedViewPanel = new TabbedViewPanel(masterViewPanel);
		// build returns true when no link has a button, and the caller then gets null and uses the
		// master panel alone.
		return tabbedViewPanel.build(mainPanel) ? null : tabbedViewPanel;
	}

	/**
	 * layout tabbed panel structure
	 */
	private boolean build(JPanel mainPanel) {
		setTabPlacement(RIGHT);
		LinkDesc[] linkDescs = masterViewPanel.getLinkDescs();
		// Returns before any tab is inserted, so the mainPanel is left untouched.
		if (linkDescs == null || linkDescs.length == 0) {
			return true;
		}
		// get number of visible linked views
		int size = (int) Arrays.stream(linkDescs) //
				.filter(linkDesc -> linkDesc.hasButton) //
				.count();
		// The number of links with a button sets the size of every per-tab array below.
		if (size == 0) {
			return true;
		}
		// set master view as top tab
		insertTab(TITLE_START_TAG + ViewDescs.getShortTitle(masterViewPanel.getViewContext(), masterViewPanel.getViewDesc()) + TITLE_END_TAG, null,
				mainPanel, null, 0);
		// set array sizes for visible tabs
		visibleLinkDescs = new LinkDesc[size];
		visibleTabViewPanels = new ViewPanel[size];
		selectionChanged = new boolean[size];
		emptyPanel = IntStream.range(0, size) //
				.mapToObj(index -> new JPanel(new BorderLayout())) //
				.toArray(JPanel[]::new);
		masterIndex = new int[size];
		// insert linked views as visible tabs
		int count = 0;
		// Example: links [A with button, B without, C with button] give visibleLinkDescs [A, C],
		// masterIndex [0, 2], and tabs 1 and 2.
		for (int i = 0; i < linkDescs.length; i++) {
			if (linkDescs[i].hasButton) {
				visibleLinkDescs[count] = linkDescs[i];
				if (visibleLinkDescs[count].linkType == 3) {
					hasIndirectLink = true;
				}
				masterIndex[count] = i;
				int linkTabbedPaneIndex = count + TABBED_PANE_LINK_OFFSET;
				insertTab(visibleLinkDescs[count].buttonLabel, null, emptyPanel[count], null, linkTabbedPaneIndex);
				if (visibleLinkDescs[count].toolTip != null) {
					setToolTipTextAt(linkTabbedPaneIndex, visibleLinkDescs[count].toolTip);
				}
				// The descriptor is told which tab index belongs to it.
				linkDescs[i].connect(masterViewPanel, this, linkTabbedPaneIndex);
				count++;
			}
		}
		// add tab related listeners
		addMouseListener(new TabbedMouseAdapter());
		// Type-3 tabs follow the selection of the master's master, which setSelectionChanged
		// leaves alone.
		if (hasIndirectLink) {
			ViewPanel indirectMaster = masterViewPanel.getMaster();
			if (indirectMaster != null) {
				indirectMaster.getJTable().getSelectionModel().addListSelectionListener(
						event -> {
							if (!event.getValueIsAdjusting()) {
								setIndirectSelectionChanged(true);
							}
						});
			}
		}
		// Every completed selection change in the master table marks the non-indirect tabs and
		// runs tabChanged at once, so a link tab that is showing reloads for the new rows.
		masterViewPanel.getJTable().getSelectionModel().addListSelectionListener(
				event -> {
					if (!event.getValueIsAdjusting()) {
						setSelectionChanged(true);
					}
				});
		// The master tab is already selected after the first insert, so this call only runs
		// updateTabs and the refreshMaster check, not tabChanged.
		setSelIndex(0);
		return false;
	}

	/**
	 * Opens a cross product like JTabbedPane-Link
	 */
	private final void crossProduct(int index) {
		// Tab 0 is the master itself and has no link to cross with.
		if (index <= 0) {
			return;
		}
		try {
			ViewModel masterViewModel = masterViewPanel.getViewModel();
			int[] selectedRows = JTables.selectedModelRowsOf(masterViewPanel.getJTable());
			ViewModel detailViewModel = getPanel(index - 1).getViewModel();
			CrossProduct crossProduct = new CrossProduct(masterViewModel, selectedRows, detailViewModel);
			crossProduct.open(masterViewPanel.getComponent());
		} catch (IOException | SQLException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
	}

	/**
	 * Change selected Index an manages related table refresh
	 */
	@Override
	public void setSelectedIndex(int tabIndex) {
		// A call made outside setSelIndex never reaches super, so the selected tab does not change
		// at all.
		if (switchTab) {
			int index = getSelectedIndex();
			super.setSelectedIndex(tabIndex);
			// tabChanged runs only when the index really changed, and after super has updated
			// getSelectedIndex.
			if (index != tabIndex) {
				tabChanged();
			}
			updateTabs(tabIndex);
		}
		// set and refresh the master view as soon it comes back into focus
		if (refreshMaster && tabIndex == 0) {
			refreshMaster = false;
			masterViewPanel.saveSelection();
			masterViewPanel.refreshSelected();
			masterViewPanel.restoreSelection();
		}
	}

	public void setSelIndex(int tabIndex) {
		try {
			switchTab = true;
			setSelectedIndex(tabIndex);
		} finally {
			// The flag is cleared in finally, so an exception during the switch does not leave
			// later calls treated as switches.
			switchTab = false;
		}
	}

	/**
	 * Update the tab headers
	 */
	private void updateTabs(int current) {
		int tabs = getTabCount();
		for (int i = 0; i < tabs; i++) {
			String title = getTitleAt(i);
			// Example: the unselected title "<html><b>Orders</b></html>" becomes "Orders", and the
			// selected title "Orders" gets the tags added.
			if (i != current && title.startsWith(TITLE_START_TAG)) {
				setTitleAt(i, title.substring(TITLE_START_TAG.length(), title.length() - TITLE_END_TAG.length()));
			} else if (i == current && !title.startsWith(TITLE_START_TAG)) {
				setTitleAt(i, TITLE_START_TAG + getTitleAt(i) + TITLE_END_TAG);
			}
		}
	}

	private void tabChanged() {
		// The tab has already switched at this point; only the reload is skipped, and dataErr
		// makes the next mouse press do nothing.
		if (!EditorControl.stopEditing()) {
			dataErr = true;
			return;
		}
		int current = getSelectedIndex();
		if (current == -1) {
			return;
		}
		if (current == 0) {
			// The master tab only updates the window title.
			setTitle(masterViewPanel);
			return;
		}
		openTab(masterViewPanel.getJTable(), current);
	}

	@Override
	public void setEnabledAt(int index, boolean enabled) {
		super.setEnabledAt(index, enabled);
		if (!enabled && getSelectedIndex() == index) {
			setSelIndex(0);
		}
	}

	/**
	 * Refreshes the selected tab
	 */
	private final void openTab(JTable table, int current) {
		int linkIndex = current - 1;
		LinkDesc linkDesc = visibleLinkDescs[linkIndex];
		int[] selectedTableRows = JTables.selectedModelRowsOf(table);
		boolean first = false;
		ViewPanel linkPanel;
		// first is true only when the panel is built here, so its command panel is started once.
		if (visibleTabViewPanels[linkIndex] == null) {
			linkPanel = getPanel(linkIndex);
			first = true;
		} else {
			linkPanel = visibleTabViewPanels[linkIndex];
		}
		// A type-2 link with no master rows selected gets an empty model instead of a query.
		if (selectedTableRows.length == 0 && linkDesc.linkType == 2) {
			linkPanel.getViewModel().makeEmpty(true);
		} else {
			refreshPanel(linkIndex, linkPanel);
		}
		setTitle(linkPanel);
		if (first) {
			AbstractCmdPanel cmd = linkPanel.getCmdPanel();
			if (cmd != null) {
				cmd.start();
			}
		}
	}

	/**
	 * Gets the <code>ViewPanel</code>from the array by its index.
	 */
	public final ViewPanel getPanel(int index) {
		LinkDesc visibleLinkDesc = visibleLinkDescs[index];
		// Type 11 forwards to a link chosen by redirectLinkName on each call, so the placeholder
		// is refilled and the array entry overwritten even when a panel already exists.
		if (visibleLinkDesc.linkType == 11) {
			ViewPanel redirectLinkPanel = linkNameToPanelCache.getUnchecked(redirectLinkName(visibleLinkDesc));
			emptyPanel[index].removeAll();
			emptyPanel[index].add(redirectLinkPanel.getComponent(), BorderLayout.CENTER);
			visibleTabViewPanels[index] = redirectLinkPanel;
			return redirectLinkPanel;
		}
		if (visibleTabViewPanels[index] == null) {
			visibleTabViewPanels[index] = makePanel(index);
		}
		return visibleTabViewPanels[index];
	}

	private final String redirectLinkName(LinkDesc forwardingLink) {
		return masterViewPanel.getLinkNameToLinkForwardingDiscriminatorCache()
				.getUnchecked(forwardingLink.linkName)
				.selectedRedirectLinkName();
	}

	public final ViewPanel getPanelByName(String linkName) {
		int index = getIndex(linkName);
		if (index == -1) {
			return null;
		}
		return getPanel(index);
	}

	public final int getIndex(String linkName) {
		for (int i = 0; i < visibleLinkDescs.length; i++) {
			// Returns the first visible link with that name, so getPanelByName resolves a
			// duplicated name to the earlier tab.
			if (visibleLinkDescs[i] != null && linkName.equals(visibleLinkDescs[i].linkName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Method to create a tabbed <code>ViewPanel</code>.
	 */
	private final ViewPanel makePanel(int index) {
		// Uses the same cache as redirects, so the panel for a given link name is shared.
		ViewPanel linkPanel = linkNameToPanelCache.getUnchecked(visibleLinkDescs[index].linkName);
		emptyPanel[index].removeAll();
		emptyPanel[index].add(linkPanel.getComponent(), BorderLayout.CENTER);
		// A newly placed panel is marked so that its first refreshPanel loads it.
		selectionChanged[index] = true;
		return linkPanel;
	}

	/**
	 * Manages data refresh
	 */
	public final void refreshPanel(int index) {
		refreshPanel(index, getPanel(index));
	}

	public final void refreshPanel(int index, ViewPanel linkPanel) {
		LinkDesc linkDesc = visibleLinkDescs[index];
		// A full reload happens only for a tab marked as changed and only when no modification
		// check is running; otherwise types 2, 3, 9 and 11 only refresh their link.
		if (selectionChanged[index] && !aborted) {
			switch (linkDesc.linkType) {
				case 1:
					// A type-1 panel that already has rows returns here, before start runs and
					// before its flag is cleared, so the flag stays set.
					if (linkPanel.getViewModel().getRowCount() > 0) {
						return;
					}
					linkPanel.doRefresh(true);
					break;
				case 2:
				case 3:
				case 9:
				case 11:
					linkPanel.getViewModel().setMasterRows();
					linkPanel.doRefresh(true);
					refreshLink(linkPanel);
					break;
				default:
					break;
			}
			linkPanel.start();
			TabbedViewPanel tvp = linkPanel.getTabbedViewPanel();
			// When the link panel has its own tabs and no rows were loaded, its dependent tabs are
			// disabled.
			if (tvp != null && linkPanel.getViewModel().getRowCount() == 0) {
				tvp.setMasterSelected(false);
			}
			selectionChanged[index] = false;
		} else {
			switch (linkDesc.linkType) {
				case 2:
				case 3:
				case 9:
				case 11:
					refreshLink(linkPanel);
					break;
				default:
					break;
			}
		}
	}

	private void refreshLink(ViewPanel linkPanel) {
		// Link refreshes happen only inside setSelIndex.
		if (switchTab) {
			linkPanel.getViewModel().refreshLink();
		}
	}

	/**
	 * Indicates change require refresh of linked table
	 */
	public final void setSelectionChanged(boolean changed) {
		setSelectionChanged(changed, false);
	}

	/**
	 * markOnly sets the flags without running tabChanged.
	 */
	@Deprecated(forRemoval = true, since = "11.0")
	final void setSelectionChanged(boolean changed, boolean markOnly) {
		for (int i = 0; i < selectionChanged.length; i++) {
			// Type-3 tabs are skipped, because the indirect-master listener sets them through
			// setIndirectSelectionChanged.
			if (visibleLinkDescs[i].linkType != 3) {
				selectionChanged[i] = changed;
			}
		}
		if (changed && !markOnly) {
			tabChanged();
		}
	}

	/**
	 * Indicates change require refresh of indirekt linked table
	 */
	private final void setIndirectSelectionChanged(boolean changed) {
		for (int i = 0; i < selectionChanged.length; i++) {
			if (visibleLinkDescs[i].linkType == 3) {
				selectionChanged[i] = changed;
			}
		}
	}

	/**
	 * Open detail view of linked table
	 */
	private final void openDetail() {
		int current = detailIndex;
		if (current == -1 || current == 0) {
			return;
		}
		// detailIndex is a tab index, so current - 1 is the visible link and masterIndex turns it
		// into the full-array position.
		masterViewPanel.openDetail(masterIndex[current - 1], true);
	}

	/**
	 * Manages the availability of linked tables
	 */
	public void setMasterSelected(boolean selected) {
		this.selected = selected;
		for (int i = 0; i < visibleLinkDescs.length; i++) {
			if ((visibleLinkDescs[i].linkType == 2
					|| visibleLinkDescs[i].linkType == 11
					|| visibleLinkDescs[i].linkType == 9)
					&& !visibleLinkDescs[i].isEnabling()) {
				// The setEnabledAt override moves to tab 0 when the tab being disabled is the
				// selected one.
				setEnabledAt(i + TABBED_PANE_LINK_OFFSET, selected && saved);
			}
		}
	}

	void setMasterSaved(boolean saved) {
		this.saved = saved;
		for (int i = 0; i < visibleLinkDescs.length; i++) {
			if ((visibleLinkDescs[i].linkType == 2
					|| visibleLinkDescs[i].linkType == 11
					|| visibleLinkDescs[i].linkType == 9)
					&& !visibleLinkDescs[i].isEnabling()) {
				setEnabledAt(i + TABBED_PANE_LINK_OFFSET, saved && selected);
			}
		}
	}

	/**
	 * Shows the first created panel with modifications, with aborted set so that the tab switch
	 * does not reload away the edits.
	 */
	boolean checkForModification() {
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] != null && visibleTabViewPanels[i].checkForModification()) {
				aborted = true;
				setSelIndex(i + TABBED_PANE_LINK_OFFSET);
				aborted = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * manage save events
	 */
	Viewlet.SaveType checkForSave(boolean reload) {
		// The starting tab is kept; a CANCEL returns with the modified tab still shown, and any
		// other result returns to the starting tab.
		int index = getSelectedIndex();
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] != null && visibleTabViewPanels[i].checkForModification()) {
				aborted = true;
				setSelIndex(i + 1);
				if (visibleTabViewPanels[i].checkForSave(reload) == Viewlet.SaveType.CANCEL) {
					aborted = false;
					return Viewlet.SaveType.CANCEL;
				}
				aborted = false;
			}
		}
		setSelIndex(index);
		return Viewlet.SaveType.NONE;
	}

	/**
	 * manage constraint events
	 */
	boolean checkNotNull() {
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] != null && visibleTabViewPanels[i].checkNotNullRecursive()) {
				// Shows the tab of the first panel that fails its not-null check.
				setSelIndex(i + 1);
				return true;
			}
		}
		return false;
	}

	boolean isAnyModifiedRecursive() {
		return Arrays.stream(visibleTabViewPanels) //
				.filter(Objects::nonNull) //
				.anyMatch(ViewPanel::isModifiedRecursive);
	}

	/**
	 * perform detail row validation
	 */
	void validateDetails() throws ValidatorException {
		for (ViewPanel detailPane : visibleTabViewPanels) {
			if (detailPane != null) {
				detailPane.validate(true);
			}
		}
	}

	/**
	 * perform a deep validation of the detail panels
	 */
	void deepValidation() throws ValidatorException {
		for (ViewPanel element : visibleTabViewPanels) {
			if (element != null) {
				ViewModel model = element.getViewModel();
				model.setMasterRows();
				try {
					// An IOException is only logged, and deepValidation then runs on whatever the
					// model currently holds.
					model.refresh(null);
				} catch (IOException exc) {
					logger.warn("ignored Exception", exc);
				}
				element.deepValidation();
			}
		}
	}

	/**
	 * Panels that have not been created are skipped.
	 */
	private void callOnAllPanels(Consumer<ViewPanel> panelConsumer) {
		Arrays.stream(visibleTabViewPanels) //
				.filter(Objects::nonNull) //
				.forEach(panelConsumer);
	}

	/**
	 * save panels
	 */
	void store() throws IOException {
		for (ViewPanel element : visibleTabViewPanels) {
			if (element != null) {
				element.storePanel();
			}
		}
	}

	/**
	 * perform post save operation
	 */
	void confirm() {
		callOnAllPanels(ViewPanel::doConfirm);
	}

	void afterCommit() {
		callOnAllPanels(Viewlet::afterCommit);
	}

	void reset() {
		callOnAllPanels(ViewPanel::resetTvp);
	}

	/**
	 * columnIndex holds master model columns; a created link that is key-linked on one of them is
	 * reloaded if it is showing, and otherwise dropped so that getPanel re-fetches the cached
	 * panel through makePanel, which marks it for reload.
	 */
	boolean refreshLov(int[] columnIndex) {
		int current = getSelectedIndex();
		// Turns the tab index into a link index; it is -1 while the master is shown, which matches
		// no link.
		current--;
		for (int i = 0; i < visibleLinkDescs.length; i++) {
			if (visibleTabViewPanels[i] != null) {
				LinkColumnDesc linkColumnDescs[] = visibleLinkDescs[i].linkColumn;
				if (linkColumnDescs.length != 0) {
					for (int k = 0; k < columnIndex.length; k++) {
						String name = masterViewPanel.getViewModel().getColumnName(columnIndex[k]);
						for (LinkColumnDesc linkColumnDesc : linkColumnDescs) {
							if (name.equals(linkColumnDesc.masterColumn) && linkColumnDesc.keyLink) {
								if (i == current) {
									visibleTabViewPanels[i].getViewModel().setMasterRows();
									if (visibleTabViewPanels[i].doRefresh(true)) {
										return true;
									}
								} else {
									visibleTabViewPanels[i] = null;
								}
								// Setting k past the end also ends the column loop, so each link
								// is handled at most once.
								k = columnIndex.length;
								break;
							}
						}
					}
				}
			}
		}
		return false;
	}

	private final void setTitle(ViewPanel viewPanel) {
		ViewPanel viewPanelToUse;
		ViewPanel currentViewPanel;
		// determine the Panel to which the title is related
		for (viewPanelToUse = viewPanel; viewPanelToUse.getTabbedViewPanel() != null; viewPanelToUse = currentViewPanel) {
			TabbedViewPanel tabbedViewPanel = viewPanelToUse.getTabbedViewPanel();
			currentViewPanel = tabbedViewPanel.getCurrentViewPanel();
			if (currentViewPanel == viewPanelToUse) {
				break;
			}
		}
		JInternalFrame frame = Utilities.getParentJInternalFrame(this);
		if (frame != null) {
			// An embedded internal frame keeps its title, and no parent dialog is looked up once a
			// frame is found.
			if (!Utilities.isEmbedded(this)) {
				frame.setTitle(viewPanelToUse.getViewModel().getCurrentTitle());
			}
			return;
		}
		JDialog dialog = Utilities.getParentJDialog(this);
		if (dialog != null) {
			dialog.setTitle(viewPanelToUse.getViewModel().getCurrentTitle());
		}
	}

	public final ViewPanel getViewPanel(int index) {
		int tabIndex = index + 1;
		int current = getSelectedIndex();
		if (tabIndex != current) {
			// Switching to the tab and back makes openTab create and refresh the panel before it
			// is returned.
			setSelIndex(tabIndex);
			setSelIndex(current);
		}
		return visibleTabViewPanels[index];
	}

	public final ViewPanel getCurrentViewPanel() {
		int current = getSelectedIndex();
		return current == 0 ? masterViewPanel : visibleTabViewPanels[current - 1];
	}

	public final boolean existViewPanel(int index) {
		return visibleTabViewPanels[index] != null;
	}

	/**
	 * Searches the direct panels first, then nested ones, and selects the tab that contains the
	 * match.
	 */
	final boolean showPanel(ViewPanel viewPanel) {
		// only the current ViewPanel is of interest, not the hierarchy
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] == viewPanel) {
				if (getSelectedIndex() != i + 1) {
					setSelIndex(i + 1);
				}
				return true;
			}
		}
		// no match: now we too have to look at the hierarchy
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] != null && visibleTabViewPanels[i].showPanel(viewPanel)) {
				if (getSelectedIndex() != i + 1) {
					setSelIndex(i + 1);
				}
				return true;
			}
		}
		return false;
	}

	public final void refreshDetails() {
		// Marks and refreshes every created panel whatever tab is shown; the link refresh step is
		// skipped because switchTab is false here.
		for (int i = 0; i < visibleTabViewPanels.length; i++) {
			if (visibleTabViewPanels[i] != null) {
				selectionChanged[i] = true;
				refreshPanel(i);
			}
		}
	}

	@Override
	public JTabbedPane getTabbedPane() {
		return this;
	}

	@Override
	public void close() {
		callOnAllPanels(ViewPanel::close);
	}

	/**
	 * Applied by setSelectedIndex the next time tab 0 is requested.
	 */
	public final void setMasterRefresh(boolean refreshMaster) {
		this.refreshMaster = refreshMaster;
	}
}
