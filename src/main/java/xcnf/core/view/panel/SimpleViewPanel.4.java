package xcnf.core.view.panel;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.cnfViewPackage.LinkModifier;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.CustomLinkDialogController;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.structuredPackage.StructuredPanel;
import xcnf.xselectPackage.SelectDialog;

public class SimpleViewPanel extends JPanel
		implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	// <editor-fold defaultstate="collapsed" desc="Member Fields">
	private JInternalFrame parentFrame;
	private String parentId;
	private ViewPanel masterPanel;
	private MouseAdapter masterListener;
	private ViewModel myViewModel;
	private ViewTable cnfDataTable;
	protected LinkDesc[] myLinkDesc;
	/**
	 * A value of -1 means no default link has been found.
	 */
	protected int myDefaultLink = -1;
	private boolean cascadeCopy;
	private boolean cascadeDelete;
	private ViewDesc myViewDesc;
	protected ActionHandler actionHandler;
	protected JPanel contextPanel;
	/**
	 * Starts as an empty array rather than null.
	 */
	private JButton[] detailButtons = new JButton[0];
	protected AbstractCmdPanel myCmdPanel;
	protected FilterPanel myFilterPanel;
	private JPanel detailPanel;
	protected CnfTableDialog myCnfTableDialog;
	protected CnfView myCnfView;
	protected CnfMaskDialog myCnfMaskDialog;
	protected CnfMaskDialog myCnfSelectDialog;
	private SelectDialog selectDialog;
	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);
	private JPopupMenu contextMenu;
	private boolean inTabbed;
	protected boolean firstStart = true;
	private Creator creator;

	/** Keep lazily initialized */
	private final Supplier<Optional<ViewPanelHeader>> headerSupplier = Suppliers.memoize(this::buildOptionalViewHeader);

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Some Basic Private Methods (close,
	// ...)">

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
		// The short circuit means stopEditingAndRequestFocus runs only for a popup trigger, and no
		// menu is shown if it returns false.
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

		int row = JTables.selectedModelRowOf(getJTable());
		// A row index of -1 means nothing is selected, and isNew is asked only for a real row.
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
		// The filter panel is started once per init cycle. closeForInit sets firstStart back to
		// true.
		if (firstStart) {
			firstStart = false;
			if (myFilterPanel != null) {
				myFilterPanel.start();
			}
		}
		// Without a data table the filter panel is still started, but selection and mask handling
		// are skipped.
		if (cnfDataTable == null) {
			return;
		}

		// With a row selected, the mask is filled only for non-table views. With no row selected,
		// it is filled for every view type.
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
		// The memoized supplier builds the header on its first get(), and every later get()
		// returns the same Optional.
		if (headerSupplier.get().isPresent()) {
			headerSupplier.get().get().destroy();
		}
		if (getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().close();
		}

		// Order matters: unlink and deregister before closeForInit, which still needs myViewModel
		// and myCmdPanel. myCmdPanel is cleared only after closeForInit has closed it.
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

	@SuppressWarnings("unchecked")
	private void removeAllListeners() {
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds pairs of listener type followed by listener, so the loop steps
		// by two from the last pair and removes each listener under the type it was registered
		// with.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			EventListener listenerToRemove = (EventListener) listeners[i + 1];
			logger.trace("About to remove listener {} on view panel {}.", listenerToRemove, this);
			// remove under the type the listener was registered with
			listenerList.remove((Class<EventListener>) listeners[i], listenerToRemove);
		}
		// The leftover check runs only with trace logging enabled, and any listener still
		// registered is logged as an error.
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

		// No null check on myViewModel, so it must be set before this is called.
		myViewModel.removeTableModelListener(this);
		myViewModel.removeViewModelListener(this);
		if (cnfDataTable != null) {
			getJTable().getSelectionModel().removeListSelectionListener(this);
		}
		myViewModel.removeAllListeners();

		removeAll(); // remove all components
		// Reset so that the next start() starts the filter panel again.
		firstStart = true;
	}

	private void unlink() {
		if (masterPanel != null) {
			// Only the mouse listener is dropped, and masterPanel itself stays set.
			masterPanel.getJTable().removeMouseListener(masterListener);
			masterListener = null;
		}
	}

	private void layoutDataTable() {
		cnfDataTable.layoutDataTable();
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Details Building, Sort and Layout
	// ...">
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
			// Only a master that is a Component can count as modal.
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
		if (myViewDesc.getDetailType() == 1) {
			return;
		}
		initLinkDescs();
		if (myLinkDesc == null || myLinkDesc.length == 0) {
			return;
		}

		// Detail type 4 builds no buttons. Only the first default link gets an open action.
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
		// A modal, non-editable master suppresses the link buttons. Detail type 4 is handled
		// earlier, so its open action is kept even then.
		if (isModal()) {
			return;
		}

		if (myViewDesc.getDetailType() == 2) {
			JPanel eastPanel = new JPanel(new BorderLayout());
			detailPanel = new JPanel(new VerticalFlowLayout());
			contextPanel = new JPanel(new VerticalFlowLayout());
			eastPanel.add(detailPanel, BorderLayout.NORTH);
			eastPanel.add(contextPanel, BorderLayout.SOUTH);
			addToPane(eastPanel, BorderLayout.EAST);
		}
		int links = myLinkDesc.length;
		// The cascade flags are reset and then set if any link asks for them.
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
		// One slot per link, indexed like myLinkDesc. Slots for link type 4 stay null, so callers
		// must not assume every entry holds a button.
		detailButtons = new JButton[links];
		for (int i = 0; i < links; i++) {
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
				// Only links that show a button or appear in the context menu get their action
				// registered.
				if (myLinkDesc[i].hasButton || myLinkDesc[i].contextMenu) {
					registerLinkAction(myLinkDesc[i], detailButtons[i].getAction());
				}
				// Unlike detail type 4, this loop does not stop at a default link, so the last
				// default link is the one kept in myDefaultLink.
				if (myLinkDesc[i].defaultLink) {
					myDefaultLink = i;
					setupOpen();
				}
			}
		}
	}

	private final CtrlButton newLinkButton(int linkIndex) {
			CtrlButton button = new CtrlButton(true);
			if (XCNFSettings.getInstance().isMarkOnLink()) {
				CtrlButton thisButton = button; // for use in the anonymous class
				button.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent event) {
						// With mark-on-link enabled, a right click first selects every table row
						// and then fires the button, so the link acts on all rows.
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
			// The action command carries the link index as text, for example "2" for
			// myLinkDesc[2], so a handler can map the click back to its link.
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
		// Link type 0 is never connected to a panel.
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
			linkDesc.connect(controllingViewPanel, action);
			logger.debug("Effectively registered action '{}' of link '{}'.", action, linkDesc);

			// Link types 1 and 6 and enabling links are connected but not added to the action
			// handler.
			if (linkDesc.linkType != 1 && linkDesc.linkType != 6 && linkDesc.linkType != 0
					&& !linkDesc.isEnabling()) {
				controllingViewPanel.getActionHandler().add(action, 80,
						ActionHandler.Access.UNRESTRICTED, linkDesc.type);
				logger.debug("Added action '{}' of link '{}' to action handling of controlling view panel '{} .",
						action, linkDesc, controllingViewPanel);
			}
		} // end if != null
	}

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

	@Override
	public final void openLinkDialog(LinkDesc linkDesc) {
		// The linked panel is built on the first opening and reused afterwards. Master and
		// destination are set again on every opening.
		if (linkDesc.linkedPanel == null) {
			linkDesc.linkedPanel = makeEmptyDetailPanel(linkDesc);
		}
		JDialog dialog = (linkDesc.linkType == 10) ? new MasterLinkDialog(linkDesc) : new LinkDialog(linkDesc);

		configureLinkedPanelForType(linkDesc, p -> p.setMaster(this), c -> c.setDestination(this));

		ViewDesc detailVDesc = linkDesc.linkedPanel.getViewDesc();
		if (detailVDesc.isSelectFirst()) {
			// If the select dialog reports true, the method returns without starting the panel or
			// showing the link dialog.
			if (linkDesc.linkedPanel.showSelectDialog()) {
				return;
			}
		} else {
			configureLinkedPanelForType(linkDesc, p -> {
				try {
					p.getViewModel().refresh(null);
				} catch (IOException exc) {
					// The Consumer cannot throw a checked exception, so the IOException is wrapped
					// as unchecked.
					throw new RuntimeException(exc);
				}
			}, LinkDialogCmdPanel::checkRefresh);
		}
		linkDesc.linkedPanel.start();

		Utilities.centerDialogToReference(dialog, getComponent());
		dialog.setVisible(true);
	}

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

	private void setupOpen() {
		Action openAction = new AbstractAction(Labels.openLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				// Ctrl held while opening skips the search for an existing frame, so a new frame
				// is always built.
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

	private ViewPanel detailButtonAction(LinkDesc linkDesc, boolean controlDown, String parentId) {
		// Link type 7 opens a special frame and returns null instead of a view panel.
		if (linkDesc.linkType == 7) {
			ViewFrame frame = buildSpecialFrame(linkDesc, controlDown, parentId);
			frame.setVisible(true);
			return null;
		}
		String detailParentId = buildDetailParentId(linkDesc, parentId);
		ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
		boolean exists = false;
		ViewFrame frame = null;
		// Without Ctrl, a frame already registered under the same detail parent id is reused.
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
			// Panels that were not refreshed above are sorted here instead, so each panel is
			// either refreshed or sorted.
			if (!sorted) {
			  viewPanel.sortOnLoad();
			}
			JTables.selectFirstRowOf(viewPanel.getJTable());
			frame.setTitle(viewPanel.getViewModel().getCurrentTitle());
			if (linkDesc.frameModifier != null) {
				try {
					ViewFrameModifier frameModifier = ViewContexts.newInstanceOf(getViewContext(), linkDesc.frameModifier,
							ViewFrameModifier.class);
					frameModifier.modifyViewFrame(frame);
				} catch (ClassNotFoundException | IllegalAccessException | InstantiationException exc) {
					// A bad frame modifier is thrown as an exception, whereas a bad link
					// controller is only reported through Global.err.
					throw new IllegalStateException("Can't create frame modifier: " + linkDesc.frameModifier, exc);
				}
			}
			frame.setVisible(true);
		}
		return viewPanel;
	}

	/**
	 * Builds the key for finding an existing frame. For example, parent id "A", identifier "x" and
	 * link "L" give "A.x.L", and without an identifier the result is "A.L".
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

	private String getParentId(LinkDesc linkDesc) {
		// The parent frame's id is used only when it is a ViewFrame and the link type is not 1.
		// Otherwise the parentId field is used.
		return parentFrame instanceof ViewFrame && linkDesc.linkType != 1 ? ((ViewFrame) parentFrame).getId() : parentId;
	}

	private ViewFrame buildSpecialFrame(LinkDesc linkDesc, boolean controlDown, String identifier) {
		ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
		// With Ctrl held, no existing frame is looked up and a new one is always generated.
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
	 * The sort list must hold at least two whitespace-separated tokens, the master column and then
	 * the detail column, for example "ID MASTER_ID". Extra tokens are ignored, and fewer than two
	 * cause an IllegalArgumentException.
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

	@Override
	public final ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc) {
		ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
		// Only link types 8 and 10 give the generator a master panel, the master of this panel.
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
		// The detail panel is generated without data. openLinkDialog refreshes it or shows its
		// select dialog.
		generator.noData(true);
		ViewPanel viewPanel = generator.generateViewPanel();
		viewPanel.init();
		return viewPanel;
	}

	@Override
	public final void setInTabbed(boolean inTabbed) {
		this.inTabbed = inTabbed;
	}

	@Override
	public final ViewDescModifier getLinkModifier(ViewModel model, String spec) {
		return new LinkModifier(
				myViewModel, JTables.selectedModelRowOf(getJTable()), model, spec);
	}

	@Override
	public final ColumnDescModifier getLinkCdModifier(ViewModel model, String spec) {
		return new SimpleColumnDescModifier(spec);
	}

	private XTabbedPane buildTabbedPane() {
		getLinkDescs();
		XTabbedPane tabbedPane = new XTabbedPane();
		JComponent comp = tabbedPane.build(myCnfView, this, myViewModel, getJTable());
		// Returns null when the tabbed pane builds no component.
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
		// The selection is cleared even when there is no vertical tabbed pane.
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

	@Override
	public void fillMaskPane(IMaskPane.FillReason fillReason) {
		// Without a horizontal tabbed pane, neither the mask nor the button and action state is
		// updated.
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

	// </editor-fold>
}
