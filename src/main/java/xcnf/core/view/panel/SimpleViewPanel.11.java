package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.UserErrorException;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.dialog.AreaDialog;
import xcnf.core.swing.dialog.ProgressDialog;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener,
		ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	/**
	 * The view model.
	 */
	private ViewModel myViewModel;

	protected LinkDesc[] myLinkDesc;
	private ViewDesc myViewDesc;

	@Override
	public void setEditable(boolean editable) {
		final ViewModel viewModel = getViewModel();
		// The view model may still be null. The action states are updated either way.
		if (viewModel != null) {
			viewModel.setEditable(editable);
		}
		if (editable) {
			// Making the panel editable switches on only save and multiple edit. The other edit
			// actions are switched off when the panel is made read-only, but they are not switched
			// on again here.
			setActionsEnabled(true, StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		} else {
			setActionsEnabled(false, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN, StdFunc.ActionType.IMPORT,
					StdFunc.ActionType.PASTE, StdFunc.ActionType.INSERT, StdFunc.ActionType.INSERT_COPY, StdFunc.ActionType.DELETE,
					StdFunc.ActionType.SAVE, StdFunc.ActionType.MULTIPLE_EDIT);
		}
		// This runs in both cases, after the explicit enable or disable above.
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
	 * True only when the panel itself is the source of the event, as opposed to a button or menu
	 * item.
	 */
	private boolean actionWasTriggereFromPanel(ActionEvent event) {
		return this.equals(event.getSource());
	}

	/**
	 * Configure the table.
	 */
	private final class ConfigTableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigTableAction() {
			super(Labels.configTableLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigTable();
		}
	}

	/**
	 * Set the filter for the view.
	 */
	private final class ConfigFilterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigFilterAction() {
			super(Labels.configFilterLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigFilter();
		}
	}

	/**
	 * Configure the mask.
	 */
	private final class ConfigMaskAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigMaskAction() {
			super(Labels.configMaskLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigMask();
		}
	}

	/**
	 * Configure the selection for the view.
	 */
	private final class ConfigSelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigSelectAction() {
			super(Labels.configSelectLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doConfigSelect();
		}
	}

	/**
	 * Sort the table view; the state of the Ctrl key is passed on.
	 */
	private final class SortAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SortAction() {
			super(Labels.orderByLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			final boolean diff = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
			doOrderBy(diff);
		}
	}

	private final class SelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAction() {
			super(getSelectActionName());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doSelect();
		}
	}

	/**
	 * Export the data after asking to save pending changes.
	 */
	private final class ExportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExportAction() {
			super(Labels.exportLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			// Pending changes may be saved first. Cancelling that prompt aborts the export.
			if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
				return;
			}
			doExport();
		}
	}

	private final class XlsxAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String sheetName;

		public XlsxAction(String sheetName) {
			super("Excel-Export (*.xlsx)");
			this.sheetName = sheetName;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				// The Ctrl state is passed on as the diff flag. Failures are reported to the user
				// instead of being thrown.
				final boolean diff = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
				doExcel(diff, sheetName);
			} catch (IOException | UserErrorException | SQLException exc) {
				Global.err(getViewContext(), "Der Excel-Export ist fehlgeschlagen", exc);
			}
		}
	}

	/**
	 * Import data into the view; the state of the Ctrl key is passed on.
	 */
	private final class ImportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ImportAction() {
			super(Labels.importLabel());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			final boolean diff = (event.getModifiers() & InputEvent.CTRL_MASK) != 0;
			doImport(diff);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("Name", getValue(Action.NAME))
					.add("viewName", getViewName()).toString();
		}
	}

	/**
	 * Move the selected record / contiguous selection of records up in the view.
	 */
	private final class UpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UpAction() {
			super(Labels.upLabel(), XCNFSettings.getInstance().getUpIcon());
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doUp(event);
		}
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
			// Swing's standard copy action copies from the component that is the event's source.
			// The event is therefore rebuilt with the table as its source.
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
			// This pastes the application's own list Global.cbList, not the system clipboard
			// contents.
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
			// The view toggles between its expanded and reduced states. The selection is saved
			// before the toggle and restored after it.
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
			// Deletion requires the current edit to be accepted first.
			if (!EditorControl.stopEditing()) {
				return;
			}
			// Wenn ActionEvent identisch ist, handelt es sich um den Klick auf die entsprechende Action im Panel.
			if (!actionWasTriggereFromPanel(event) || isActionKeyPanel(false)) {
				int rc = doDelete(true);
				// The selection is restored only when doDelete returns -1, or when deleted rows
				// stay visible in the view.
				if (rc == -1 || getViewModel().isShowDeletedRows()) {
					restoreSelection();
				}
			}
		}
	}

	/**
	 * Change the selected rows at the same time.
	 */
	private final class ChangeAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ChangeAction() {
			super(Labels.multipleEditLabel());
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			doClusteredChange();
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
			// The selection is saved before any refresh and restored afterwards in both branches.
			// With Ctrl only the selected rows are refreshed. Otherwise the selection is cleared
			// and the whole view is refreshed.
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
			// The remark is asked for before the wait cursor and progress dialog appear.
			remark = AreaDialog.open(Global.getMainFrame(), "Historie Bemerkung", 6, 40);
			XCursor.setWaitCursor(getComponent());
			final ProgressDialog<Void> processDialog = new ProgressDialog<>(getTitle() + " Historisierung");
			processDialog.getProgressBar().setIndeterminate(true);
			// doHistory runs off the event thread. done() runs back on the event thread, so the
			// dialog can be updated there.
			final SwingWorker<Integer, Object> worker = new SwingWorker<Integer, Object>() {
				@Override
				protected Integer doInBackground() {
					int rowCount = doHistory(remark);
					return rowCount;
				}

				@Override
				protected void done() {
					try {
						final int processedRows = get();
						if (processedRows > 0) {
							// For example, 1 row gives "1 Objekt historisiert." and 3 rows give "3
							// Objekte historisiert.". Zero rows add no text.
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
						// This runs on success and failure alike, so the dialog can always be
						// closed and the cursor is always reset.
						processDialog.getProgressBar().setIndeterminate(false);
						processDialog.getProgressBar().setValue(processDialog.getProgressBar().getMaximum());
						processDialog.getOkAction().setEnabled(true);
						XCursor.setDefaultCursor(getComponent());
					}
				}
			};
			// The worker is started before the dialog is shown, so the work does not wait for the
			// dialog to be closed.
			worker.execute();
			Utilities.centerDialogToReference(processDialog, getComponent());
			processDialog.setVisible(true);
		}
	}

	/**
	 * Calls doName(), bound to Ctrl+X.
	 */
	private final class ShowAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ShowAction() {
			super();
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			doName();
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
			// The level is stored as a bit mask. The menu title is then refreshed from the stored
			// value, not from this action.
			getViewDesc().setExpertLevel(this.expertLevel.getBitMask());
			// The menu text is updated only when the action comes from a menu item in a popup that
			// belongs to a JMenu.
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
	 * The listener for a changed tab in the tabbed pane.
	 */
	private final class TabbedPaneListener implements ChangeListener {
		private boolean changing;

		@Override
		public void stateChanged(ChangeEvent event) {
			// The changing flag stops this listener from re-entering itself while it updates the
			// panel. A selected index below zero means no tab is selected, so there is nothing to
			// do.
			if (changing || getHorizontalTabbedPane().getTabbedPane().getSelectedIndex() < 0) {
				// Endlosschleife verhindern
				return;
			}
			changing = true;
			try {
				// The delete action and selection listeners are updated even if editing cannot be
				// stopped. Only the mask refill below depends on stopping editing. The finally
				// block clears the flag on every path, including the early return.
				boolean enabled = getJTable().getSelectedRowCount() > 0;
				setDeleteEnabled(enabled);
				notifySetSelected(enabled);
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
		public void mouseClicked(MouseEvent event) {
			mouseClickedOnTabbedPane(event);
		}
	}

	private final class LinkButtonAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor for the detail connector button with the label.
		 *
		 * @param label The text of the button.
		 */
		public LinkButtonAction(String label) {
			super(label);
			// The button is enabled only while the view description is editable. The view
			// description must already be available when this action is constructed.
			final boolean accessDenied = !getViewDesc().isEditable();
			setEnabled(!accessDenied);
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			boolean controlDown = false;
			if (event.getSource() instanceof CtrlButton) {
				final CtrlButton button = (CtrlButton) event.getSource();
				// A second click of a double click is dropped, so the link is not opened twice.
				if (button.isDoubleClick()) {
					// Doppelklick verhindern
					return;
				}
				controlDown = button.isControlDown();
			}
			try {
				// The action command is read first as an index into myLinkDesc. A command that is
				// not a number falls through to the label match below.
				int detailIndex = Integer.parseInt(event.getActionCommand());
				LinkDesc detailLinkDesc = myLinkDesc[detailIndex];
				openDialog(detailLinkDesc, controlDown);
			} catch (NumberFormatException exc) {
				Loggers.logHandledThrowable(logger, exc);
				if (myLinkDesc == null) {
					return;
				}
				final String cmd = event.getActionCommand();
				// Fallback: every link whose button label equals the command is opened, always
				// without the Ctrl state. If no label matches, nothing is opened.
				for (LinkDesc linkDesc : myLinkDesc) {
					if (Objects.equals(cmd, linkDesc.buttonLabel)) {
						openDialog(linkDesc, false);
					}
				}
			}
		}

		void openDialog(LinkDesc linkDesc, boolean controlDown) {
			// Link type 0 opens a custom dialog, and types 6, 8 and 10 open a link dialog. Every
			// other type goes to detailButtonAction, together with the Ctrl state.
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
			// Pending cell edits must be accepted first. If they are rejected, nothing is
			// committed.
			if (!EditorControl.stopEditing()) {
				JOptionPane.showMessageDialog(
						getComponent(),
						"Die Daten konnten nicht gespeichert werden!\nBitte Eingabe korrigieren.",
						"Daten nicht gespeichert",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Focus moves to the table, or up the focus cycle if there is no table, before the
			// commit runs.
			Optional
					.ofNullable(getJTable())
					.ifPresentOrElse(JComponent::requestFocusInWindow, SimpleViewPanel.this::transferFocusUpCycle);
			final ViewPanel topPanel = getTopPanel();
			// A panel nested under another panel commits through its top panel. Only a panel
			// without a different top panel commits itself.
			if (topPanel != null && topPanel != SimpleViewPanel.this) {
				doCommitOnPanel(topPanel);
				return;
			}
			doCommitOnPanel(SimpleViewPanel.this);
		}

		private void doCommitOnPanel(ViewPanel panelToSave) {
			try {
				// A cancelled commit is logged and otherwise ignored, so it never propagates out
				// of the action.
				panelToSave.doCommit();
			} catch (CommitCanceledException exc) {
				Loggers.logIgnoredThrowable(logger, exc);
			}
		}
	}

	/**
	 * Used to indicate that a commit operation was cancelled.
	 */
	public static final class CommitCanceledException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		private CommitCanceledException(String message) {
			super(message);
		}

		private CommitCanceledException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Identifies a detail view model by its master model and the master's base row indices. Two
	 * sources are equal when the same models are linked to rows with the same indices.
	 */
	public static final class Source {
		private final ViewModel detail;
		private final ViewModel master;
		private final int[] masterRows;

		private Source(ViewModel source) {
			this.detail = source;
			this.master = source.getMasterModel();
			// Without a master model, the row indices stay null.
			this.masterRows = master == null ? null : source.getSatellite().getBaseRowIndizes();
		}

		public static Source of(ViewPanel source) {
			return new Source(source.getViewModel());
		}

		@Override
		public int hashCode() {
			return Objects.hash(detail, master, masterRows);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Source)) {
				return false;
			}
			Source that = (Source) obj;
			// The row indices are compared by content, not by array identity.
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
	}
}
