package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import jiconfont.IconCode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.dialog.MultipleEditDialog;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.DefaultCmpViewUpdater;
import xcnf.core.view.validator.ValidatorException;
import xcnf.importPackage.CmpView;

@SuppressWarnings("serial")
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	// ///////////////////////////////////////////
	// ////////// private static final members
	// ///////////////////////////////////////////

	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	/** Icon codes per action type. */
	private static final Map<StdFunc.ActionType, IconCode> BUTTON_ICONS;

	// ///////////////////////////////////////////
	// ////////// protected static final members
	// ///////////////////////////////////////////

	/**
	 * ValueDesc is used for analyzing if there is an invalid or a warning
	 * record in the data.
	 * This information is used for selecting an invalid or warning record if
	 * the user presses the 'Validate'-Button.
	 */
	protected static final class ValueDesc {
		/**
		 * -1 means no invalid or warning row has been found yet.
		 */
		int invalidRow = -1;
		int warningRow = -1;
		int errorCount;
		int warningCount;
	}

	// ///////////////////////////////////////////
	// ////////// private members
	// ///////////////////////////////////////////

	private JInternalFrame parentFrame;
	private JDialog parentDialog;
	private ViewModel myViewModel;
	/** reference to the table instance. */
	private ViewTable cnfDataTable;
	/**
	 * Memoized, so the paste description is parsed only once, on the first paste. Later changes to
	 * the view's paste description are not seen by this panel. A blank or null description is also
	 * remembered, as an empty Optional.
	 */
	private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers.memoize(this::makeOptionalCopyDesc);
	private ViewDesc myViewDesc;
	/** The {@code ScrollPane} holding the table. */
	protected JScrollPane scrollPane;
	private final JLabel modifiedLabel = new JLabel();
	/** Represents the splitter between the tabbed pane and the table. */
	protected JSplitPane splitPane;
	protected CnfView myCnfView;

	/**
	 * Reused by getLocation so saving a layout does not allocate a new Point each time.
	 */
	private Point point;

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
		/**
		 * Null when the source model has no master. Equality compares the row contents, not the
		 * array identity.
		 */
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
			// The layout is copied into the view description before it is saved. Cancellation is
			// only logged, and any other failure is reported to the user. Focus returns to the
			// table in every case.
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

	private void layoutToViewDesc() {
		boolean isMax = false;
		final JDesktopPane desktopPane = XcnfInternalFrame.getDesktop();
		final JInternalFrame frame = desktopPane.getSelectedFrame();
		// The maximized state is taken from the desktop's selected frame, not from this panel's
		// own frame.
		if (frame != null && frame.isMaximum()) {
			isMax = true;
		}
		if (myViewDesc.isHorizontalSplit()) {
			final int maskWidth =
				(getHorizontalTabbedPane() != null) ?
					getHorizontalTabbedPane().getComp().getWidth() :
						myViewDesc.getYBottom()
				;
			// Must be computed before setYBottom below overwrites the old mask width. Without a
			// tabbed pane, maskWidth equals yBottom, so diff is 0.
			final int diff = maskWidth-myViewDesc.getYBottom();
			// When maximized, the live sizes reflect the maximized frame, so they are not stored
			// as the table size.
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
					// In maximized mode the table shrinks by as much as the tab pane grew.
					// Example: old yBottom 300, tab pane now 400, so diff is 100. An old yTop of
					// 500 then becomes 400. Below 11, the current scroll pane width is used
					// instead.
					int newTableWidth = oldTableWidth-diff;
					if (newTableWidth < 11) {
						newTableWidth = scrollPane.getWidth();
					}
					final int newValue = newTableWidth;
					myViewDesc.setYTop(newValue);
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
					// Same as the horizontal case, for heights. Example: old yBottom 200, tab pane
					// now 260, so diff is 60. An old yTop of 300 then becomes 240.
					int newTableHeight = oldTableHeight-diff;
					if (newTableHeight < 11) {
						newTableHeight = scrollPane.getHeight();
					}
					final int newValue = newTableHeight;
					myViewDesc.setYTop(newValue);
				}
			} else {
				if (scrollPane != null && !isMax) {
					myViewDesc.setXWidth(scrollPane.getWidth());
				}
			}
		}
		// The position is stored only when not maximized. If both a frame and a dialog are set,
		// the dialog's location is written last and wins.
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
		// Every column is set to not present before the layout is applied. A presence flag from
		// the previous layout survives only if loadLayout sets it again.
		for (int i=0; i<cds.length; ++i) {
			cds[i].columnPresent = false;
		}

		// Load the layout configuration.
		ColumnDescs.loadLayout(cds, myViewDesc, getViewModel());

		// Reconfigure the table
		final boolean scrollable = myViewDesc.isScrollable();
		// The current scrollable and button values are captured first, then stored as different
		// values (inverted, and -1). configureTable below receives the captured originals, so the
		// stored state differs from the requested state when it runs.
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
		// Without a table there are no widths to copy.
		if (cnfDataTable == null) {
			return;
		}
		final ViewModel viewModel = cnfDataTable.getModel();
		final int columns = getJTable().getColumnCount();
		for (int k=0; k<columns; k++) {
			final AbstractColumnDesc columnDesc =
				ViewModels.findColumnDesc(viewModel,
					getJTable().getColumnName(k));
			// Columns are matched by name. Table columns without a matching description keep their
			// stored width.
			if (columnDesc != null) {
				final TableColumn tableColumn = getJTable()
					.getColumn(getJTable().getColumnName(k));
				columnDesc.setColumnWidth(tableColumn.getWidth());
			}
		}
	}

	@Override
	public final void saveColumnConfig() {
		final ViewModel viewModel = getViewModel();
		final AbstractColumnDesc[] allColumnDescs =
			viewModel.getAllColumnDescs();
		myViewDesc.setColumnLayout(
			ColumnDescs.getColumnLayout(allColumnDescs, viewModel));
		// Column and filter layouts are taken from all column descriptions, not only the displayed
		// ones.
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
			// The left icon is used while expanded and the right icon otherwise; either may be
			// absent.
			return Optional.ofNullable(myViewModel.isExpanded() ?
					XCNFSettings.getInstance().getLeftIcon() :
					XCNFSettings.getInstance().getRightIcon()
				);
		}
		final IconCode iconCode = BUTTON_ICONS.get(actionType);
		// Action types without an icon code get no icon.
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
			// A ValidatorException is only logged; the caller is not told validation failed.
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
			// Selected rows are checked first, so the first message refers to the user's
			// selection.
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
		// No column descriptions means nothing to check, which counts as no violation.
		if (allColumnDescsFromModel == null) {
			return false;
		}
		final ViewModel baseModel = myViewModel.getBaseModel();
		final int rows = baseModel.getRowCount();
		for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
			if (isCheckNotNullDesiredForRow(baseModel, rowIndex)) {
				for (final AbstractColumnDesc columnDesc : allColumnDescsFromModel) {
					// Only new or modified, non-deleted rows are checked, and only writeable
					// columns. The first violation found stops the scan and returns true.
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

	private void reportNotNullViolation(final int baseRowIndex,
			final AbstractColumnDesc columnDesc) {
		// Off the event dispatch thread nothing is selected or shown. The caller still gets true
		// from checkNotNull.
		if (SwingUtilities.isEventDispatchThread()) {
			if (cnfDataTable != null) {
				// The base-model row is mapped back to this model's row before it is selected.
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

	@Override
	public boolean doRefresh(final boolean reload) {
		logger.trace("About to refresh view panel: {}", this);
		// True means the refresh did not proceed, either because editing could not be stopped or
		// because the user cancelled the save prompt.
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
				// Always false here, since refreshTabbedPane never returns true.
				return refreshTabbedPane();
			}
			// No reload - do nothing
			return false;
		} else {
			// cancel
			return true;
		}
	}

	@Override
	public final boolean refreshLov(final int[] columnIndex, final boolean reload) {
		if (getHorizontalTabbedPane() != null) {
			// A true result from the horizontal pane ends the call; the vertical pane is consulted
			// only otherwise.
			if (getHorizontalTabbedPane().refreshLov(columnIndex)) {
				return true;
			}
		}
		if (getVerticalTabbedPane() != null) {
			return getVerticalTabbedPane().refreshLov(columnIndex);
		}
		return false;
	}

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
		// Without a copy description or a selection, an empty list is returned and the global
		// buffer keeps its previous content.
		if (myViewDesc.getCopyDesc() == null || getJTable().getSelectionModel().isSelectionEmpty()) {
			return Collections.emptyList();
		}
		final CopyBuffer copyBuffer = new CopyBuffer(
			Source.of(this),
			myViewDesc.getCopyDesc(),
			myViewModel.copy(JTables.selectedModelRowsOf(getJTable()), false, true)
		);
		final List<CopyBuffer> singleCopyBuffer = List.of(copyBuffer);
		// The single-element list replaces the global buffer that the parameterless doPaste and
		// doCompare read.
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

	private boolean doPaste(final List<CopyBuffer> copyBuffers, final boolean bypassAccCtrl, final boolean ctrl) {
		// Nothing to paste, or no paste description, counts as a failure (true).
		if (copyBuffers == null || copyBuffers.isEmpty()) {
			return true;
		}

		if (optionalCopyDescSupllier.get().isEmpty()) {
			return true;
		}

		final CopyDesc copyDesc = optionalCopyDescSupllier.get().get();

		boolean failed = true;
		for (final CopyBuffer copyBuffer : copyBuffers) {
			// Thrown mid-loop, so buffers before the empty one have already been pasted.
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
			// Pasted rows are taken to be the last rows of the model. Example: 10 rows with 3
			// pasted selects rows 7 to 9 and scrolls to row 9.
			if (rows > 0 && pastedRows > 0) {
				getJTable().addRowSelectionInterval(rows - pastedRows, rows - 1);
				scrollPane.getViewport().scrollRectToVisible(
					getJTable().getCellRect(rows - 1, 0, true));
			}
			// The result is true only if every buffer failed; one success makes it false.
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
		// The multiple-edit dialog opens only when more than one row is selected.
		if (getJTable().getSelectedRowCount() > 1) {
			int xWidth = myViewDesc.getXWidth();
			// Stored layout sizes too small for the dialog are replaced. A width below 250 becomes
			// 350, and a height below 100 becomes 150.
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
				// The dialog is disposed even if showing it throws.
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
		// Only the first buffer is compared, re-tagged with this view's copy description.
		final CopyBuffer copyBuffer = Global.cbList.get(0).copyWithTag(myViewDesc.getCopyDesc());
		final ViewModel srcModel = (ViewModel) copyBuffer.getModel();
		final int[] selected = JTables.selectedModelRowsOf(getJTable());
		// Only the selected rows of this view are copied to be compared against the buffer.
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

		// The selection is saved before the reload and restored after it, so the same rows stay
		// selected across doRefresh(true).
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

}
