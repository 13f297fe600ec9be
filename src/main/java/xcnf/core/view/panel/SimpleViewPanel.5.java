package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.xselectPackage.CriteriaModel;
import xcnf.xselectPackage.SelectDialog;
import xcnf.xselectPackage.SelectDialogPanel;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	/** Controls the resizing behavior of the 2 components in the split pane. */
	@ConfigurableField(editor = EditorDouble.class, optional = true, label = "Resize Weight")
	@EditorDouble.EdOptsDouble(dflt = 1)
	private double resizeWeight = 1;

	/** Outer panel holding the table pane or the split pane */
	private JPanel mainPanel;

	private JPanel innerMainPanel;		

	/**
	 * The {@link Viewlet}'s frame - {@code null} if we are running in a dialog, then
	 * {@link #parentDialog} is set
	 */
	private JInternalFrame parentFrame;

	/**
	 * The dialogs which surrounds the {@link Viewlet} - {@code null} if the
	 * {@link Viewlet} runs in a frame, then {@link #parentFrame} is set
	 */
	private JDialog parentDialog;

	/**
	 * The main table model implemented as a {@link ViewModel}.
	 */
	private ViewModel myViewModel;

	/**
	 * The grid component in {@link #mainPanel} to display the data
	 */
	private ViewTable cnfDataTable;

	/** 
	 *  Current layout of the dataTable as column model
	 */
	protected GridColumnModel myColumnModel = null;

	/**
	 * The {@link ViewModel} used for the selections
	 */
	protected ViewModel mySelectModel = null;

	/**
	 * -1 means no default link is defined for doOpen.
	 */
	protected int myDefaultLink = -1;

	/**
	 *  the description of this viewlet's typical behavior
	 */
	private ViewDesc myViewDesc;

	/**
	 * The tablePane holds the dataTable
	 */
	protected JPanel tablePane;

	/** Whether there are unsaved modifications */
	protected boolean modified;

	/** An optional split pane holding the {@link #tablePane} on top an a tabbedPane at the bottom */
	protected JSplitPane splitPane;

	/** The optional FilterPanel in the NORTH of a BorderLayout */
	protected FilterPanel myFilterPanel;

	/** Dialog to configure the columns of the main table ("Konfigurieren") */
	protected CnfTableDialog myCnfTableDialog;

	/** The configuration model for the columns of the main table ("Konfigurieren") */
	protected CnfView myCnfView = null;

	private CnfView myCnfViewSelect = null;

	/** Table de configuration for the criteria ("Nach") */
	private CnfView myCnfSelect = null;

	/** Dialog to configure the columns of a table ("Spalten:Konfigurieren") */
	protected CnfMaskDialog myCnfMaskDialog;

	/** Dialog to configure the columns of a table ("für Selektion") */
	protected CnfMaskDialog myCnfSelectDialog;

	/** The panel for showing and editing the selection criteria */
	private SelectDialogPanel selectDialogPanel;
	
	private SelectDialog selectDialog;
	
	/** Configuration defining the sort for the table */
	private CnfView myCnfViewSort = null;

	private ViewModel mySortModel = null;

	/** Dialog to configure the sorting for a table */
	private CnfTableDialog myCnfSortDialog = null;

	/** Last used selection context for the {@link #selectDialog} {@link #selectDialogPanel} */
	private long myContext = -1L;

	/** This map allows to calculate the action and their labels for the selectionMenuList */
	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<StdFunc.ActionType, Action>(StdFunc.ActionType.class);

	/**
	 * Flag to control if the {@link SelectDialogPanel} needs some initialisation
	 */
	private boolean rebuildSelectPane;

	public static final class CommitCanceledException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		/**
		 * The constructors are private, so only SimpleViewPanel can create this exception.
		 */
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
		// There are three cases: no tabbed pane (the split is removed and the table goes back to
		// the center), a first tabbed pane (the split pane is inserted), or a replacement. In
		// every case the field is set, or cleared, at the end.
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
				// The split pane is created once and reused, so resizeWeight only takes effect on
				// creation.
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
					// Without a split pane, the tabbed pane replaces all content of mainPanel.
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
		final boolean stopped = stopEditing();
		// Focus is only requested after editing was stopped successfully.
		if (stopped && this.cnfDataTable != null) {
			getJTable().requestFocusInWindow();
		}
		return stopped;
	}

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

		// Layout changes count as modifications only while the layout question is enabled. This
		// mirrors the condition in checkForSaveLayout.
		return getViewDesc().isInternalLayoutModified() && XCNFSettings.getInstance().isLayoutQuestion();
	}

	@Override
	public Viewlet.SaveType checkForSave(final boolean reload) {
		// Editing is stopped first, so a pending cell edit is included in the modified check.
		// Child viewlets are checked before this one's data, and any CANCEL aborts the whole
		// sequence.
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
				// The layout question is skipped on reload. The returned value reflects the data
				// decision, not the layout decision.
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
		// The option order matches YES, NO and CANCEL. Closing the dialog returns CLOSED_OPTION,
		// which falls through to CANCEL.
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
				// Discarding on reload keeps the current selection and reloads the data, so the
				// unsaved edits are dropped.
				resaveSelection();
				refresh(false, true, null);
			}
			return Viewlet.SaveType.REFRESH;
		}
		return Viewlet.SaveType.CANCEL;
	}

	protected Viewlet.SaveType checkForSaveLayout() {
		if ((XCNFSettings.getInstance().isLayoutQuestion()) && (getViewDesc().isInternalLayoutModified())) {

			final String question = "Möchten Sie die Layout-Änderungen in " + getTitle() + " sichern?";
			final int result = JOptionPane.showConfirmDialog(getComponent(), question, "Layoutsicherung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

			switch (result) {
			case JOptionPane.YES_OPTION:
				doSaveLayout();
				return Viewlet.SaveType.SAVE;

			case JOptionPane.NO_OPTION:
				// "No" restores the stored layout profile and saves it, which drops the in-memory
				// layout changes.
				doLoadLayout(ViewContexts.getLayoutProfileFor(getViewContext()));
				doSaveLayout();
				return Viewlet.SaveType.REFRESH;
			}
			return Viewlet.SaveType.CANCEL;
		}
		return Viewlet.SaveType.NONE;
	}

	@Override
	public boolean checkForSaveOnClose() {
		if (!EditorControl.stopEditing()) {
			return true; // cancel - viewlet should NOT be closed
		}

		// A true result vetoes closing. That happens when editing cannot be stopped or the user
		// cancels a save question.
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

	protected void setModified(final boolean newValue) {
		final boolean oldValue = this.modified;
		// The property change is only fired on an actual change of the flag.
		if (newValue != oldValue) {
			this.modified = newValue;
			firePropertyChange("modified", oldValue, newValue);
		}
	}

	private void copyCell(final KeyEvent event) {
		final int code = event.getKeyCode();
		// Key codes 40 and 38 are KeyEvent.VK_DOWN and VK_UP. The event is consumed before any
		// check, so Ctrl+Up/Down never moves the selection, even when nothing gets copied.
		if (event.isControlDown() && (code == 40 || code == 38)) {

			// So here 40 is copy down and 38 is copy up
			event.consume();
			// An open editor must be committed first, or the value copied would be the old one and
			// the editor would overwrite the target cell.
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

			// The editable check runs on model indexes, because the view's rows and columns may be
			// sorted or reordered. Reading and writing goes through the table with view indexes.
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

			JTables.selectViewRowOf(getJTable(), nextViewRowIndex, viewColumnIndex);
			getJTable().requestFocus();
		}

	}

	/**
	 * Configuring the data table of this {@link Viewlet}.
	 */
	protected void doConfigTable() {
		if (!stopEditing()) {
			return;
		}
		saveColumnLayout();

		// The dialog is created once and reused. Its column descriptors and OK action are fixed at
		// first creation.
		if (this.myCnfTableDialog == null) {
			final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
			final CnfTableDialog.OKAction configAction = () -> {
				// Dropping the select panel forces makeSelectDialog to build a new one for the new
				// columns. The select view is only rebuilt if it already existed.
				SimpleViewPanel.this.selectDialogPanel = null;
				if (SimpleViewPanel.this.myCnfViewSelect != null) {
					SimpleViewPanel.this.myCnfViewSelect = SimpleViewPanel.this.makeCnfViewSelect();
				}
				// The column layout was already saved when the dialog was opened, so it is not
				// saved again.
				configureTable(false, SimpleViewPanel.this.myCnfTableDialog.isScrollable(), SimpleViewPanel.this.myCnfTableDialog.getButtons());
			};

			this.myCnfTableDialog = new CnfTableDialog(1, configAction, this.myViewDesc, cds, this.myCnfView, true, isScrollbarFlagVisible());
			this.myCnfTableDialog.setTitle(Labels.configTableTitle());
		}
		Utilities.centerDialogToReference(this.myCnfTableDialog, getComponent());
		this.myCnfTableDialog.setVisible(true);
	}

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
		// The select pane is rebuilt lazily at the next makeSelectDialog call.
		this.rebuildSelectPane = true;
	}

	private void doConfigMask() {
		// A new configuration view and dialog are built on every call.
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
			// The current tab is selected again after the rebuild so the mask pane is refilled for
			// it.
			final int index = tabbedPane.getSelectedIndex();
			if (index != -1 && index < tabbedPane.getTabCount()) {
				tabbedPane.setSelectedIndex(index);
				fillMaskPane(IMaskPane.FillReason.SELECTION_CHANGED);
			}
		}
	}

	private Window getCnfMaskDialogOwner() {
		// The owner falls back in this order: the popup dialog, then the window containing this
		// panel, then the main frame.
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

	private void doConfigSelect() {
		if (!stopEditing()) {
			return;
		}

		if (this.myCnfSelectDialog == null) {
			makeCnfSelectDialog();
		}
		this.myCnfSelectDialog.setVisible(true);
	}
	
	private void doOrderBy(final boolean revert) {
		if (!stopEditing()) {
			return;
		}
		// The selection is saved before sorting and restored afterwards, so the selected rows
		// survive the reordering.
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

	private void makeCnfViewSort() {
		final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();

		final SortGridColumnModel sortGridModel = new SortGridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
		sortGridModel.setModel(this.myViewModel);
		sortGridModel.init();

		this.myCnfViewSort = makeConfViewSort(sortGridModel);
		this.mySortModel = this.myCnfViewSort.getGridModel();
	}

	private void makeCnfSortDialog() {
		// The sort view and sort model are created lazily together on first use.
		if (this.myCnfViewSort == null) {
			makeCnfViewSort();
		}

		final AbstractColumnDesc[] cds = this.myViewModel.getAllColumnDescs();
		final CnfTableDialog.OKAction sortAction = () -> persistentSort(SimpleViewPanel.this.mySortModel);
		this.myCnfSortDialog = new CnfTableDialog(3, sortAction, this.myViewDesc, cds, this.myCnfViewSort, false, true);
	}
	
	/**
	 * Revert the sort of the table. The default implementation calls {@link ViewModel#revertSort()}, {@link #sortOnLoad()} and
	 * {@link ViewTable#resetHeader()}.
	 */
	protected void revertSort() {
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
		sortModel.setExpanded(false);
		final boolean applyOnlyIfSortHasBeenMadeAvailabe = this.menuActions.containsKey(StdFunc.ActionType.SORT);
		// Sorting is only applied when a SORT action has been registered in menuActions. Otherwise
		// the dialog's OK does nothing.
		if (applyOnlyIfSortHasBeenMadeAvailabe) {
			// Rows are applied from last to first, so row 0, the first configured sort column, is
			// the last sort call made.
			for (int i = sortModel.getRowCount() - 1; i >= 0; i--) {
				// The index i is the displayed row of the sort model. getBaseRow maps it to the
				// row of the underlying GridColumnModel that holds the column descriptor.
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
		// The ascending flag is the inverse of sortDesc.
		this.myViewModel.sort(columnIndex, !columnDesc.sortDesc, columnDesc.sortCtrl, false);
	}
	
	private void doConfigFilter() {
		// Without a filter panel there is nothing to configure. A new filter dialog is built and
		// disposed on each call.
		if (this.myFilterPanel == null || !stopEditing()) {
			return;
		}

		final AbstractColumnDesc[] columnDescs = this.myViewModel.getAllColumnDescs();

		final GridColumnModel filterGridModel = new GridColumnModel(getViewContext(), columnDescs, GridColumnModel.Type.FILTER);
		filterGridModel.init();

		final CnfView cnfView = new CnfView(null, this.myViewModel, filterGridModel, 1, false);
		final CnfTableDialog.OKAction filterAction = this::configFilter;
		final CnfTableDialog filterDialog = new CnfTableDialog(4, filterAction, this.myViewDesc, columnDescs, cnfView, false, true);
		Utilities.centerDialogToReference(filterDialog, getComponent());
		filterDialog.setVisible(true);
		filterDialog.dispose();
	}

	private void configFilter() {
		if (this.myFilterPanel == null) {
			return;
		}
		// The size is captured before the filter component is swapped. It stays null when the
		// panel sits in neither a frame nor a dialog.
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
				// The old filter component is removed before the field is replaced by the copy.
				// Removing it afterwards would target the new component and leave the old one in
				// place.
				this.myFilterPanel = filterPanel.copy();
				this.innerMainPanel.add(this.myFilterPanel.getFilterPanelComponent(), BorderLayout.NORTH);
				this.innerMainPanel.revalidate();
				this.innerMainPanel.repaint();
			}
		}
		// relayout the outer top component with the new filter components
		if (this.parentFrame != null) {
			// pack() can change the maximized state. The state of the desktop's selected frame is
			// recorded here and restored after packing.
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
						// A vetoed maximize change only leaves the frame in its packed state, so
						// it is logged and ignored.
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
	 * Returns true when the selection was cancelled, editing could not be stopped, or the save
	 * question was cancelled.
	 */
	protected boolean doSelect() {
		boolean isCancelled = true;

		if (!stopEditing()) {
			return isCancelled;
		}
		// Pending changes must be saved or discarded before a new selection reloads the data.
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

			// The dialog is disposed and dropped after each use, so the next call builds a new one
			// around the kept panel.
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
		// A selectMax of -1 means no limit. Reaching the limit counts as an active selection; for
		// example, selectMax 500 with 500 loaded rows returns true.
		if (selectMax != -1 && this.myViewModel.getBaseModel().getRowCount() >= selectMax) {
			return true;
		}

		return result;
	}

	private static boolean isAnyEnabled(final Stream<? extends EditDesc> editDescs) {
		return editDescs.anyMatch(EditDesc::isEnabled);
	}

	private static boolean isAnyEnabled(final EditDesc[] editDescs) {
		// The explicit type witness lets arrays of any EditDesc subtype use the stream overload.
		return isAnyEnabled(Arrays.<EditDesc>stream(editDescs));
	}

	@Override
	public final void showSelectOn() {
		updateButtonAndActionStatus();
	}

	protected ViewPanel doOpen(final boolean controlDown) {
		if (!stopEditing()) {
			return null;
		}
		// A default link of -1 means there is nothing to open, so null is returned.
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

	private void makeSelectDialog(final boolean linked, final boolean editable, final ISelectDialogPanel parent) {
		if (this.myCnfSelect == null) {
			makeCnfSelects();
		}

		if (this.selectDialog == null) {
			boolean mustReload = true;
			// The select panel is reused across dialogs. It is created when missing, rebuilt once
			// after a table reconfiguration, and otherwise kept without reloading.
			if (this.selectDialogPanel == null) {
				this.selectDialogPanel = new SelectDialogPanel(this, getCnfViewSelect(), this.myCnfSelect, linked, editable, parent, null);
			} else if (this.rebuildSelectPane) {
				this.selectDialogPanel.rebuild();
				this.rebuildSelectPane = false;
			} else {
				mustReload = false;
			}
			// A context of -1 means no selection context has been used yet.
			if (this.myContext != -1L) {
				this.selectDialogPanel.setContext(this.myContext, mustReload);
			}

			// Inside a dialog, the select dialog is owned by that dialog so it stays in front of
			// it.
			this.selectDialog = (this.parentDialog != null) ? new SelectDialog(this.parentDialog, getViewName(), this.selectDialogPanel) : new SelectDialog(getViewName(), this.selectDialogPanel);
			Utilities.centerDialogToReference(this.selectDialog, this);

		} else if (this.rebuildSelectPane) {
			this.selectDialogPanel.rebuild();
			this.rebuildSelectPane = false;
		}
	}


}
