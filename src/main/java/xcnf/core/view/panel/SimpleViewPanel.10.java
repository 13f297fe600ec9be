package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.util.TableModelEvents;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.table.ViewTableModelEvent;

import xf.xt.ConfigureMask;

/**
 * Table panel for one view. It keeps the mask pane, tabbed detail panes, action states, the
 * row-count label and optional history writing in step with its ViewModel and the table selection.
 */
public class SimpleViewPanel extends JPanel
		implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
									AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);
	/**
	 * Model row of the single selected row. It is -1 when none or several rows are selected, which
	 * also skips the detail save check in valueChanged.
	 */
	private int previousRow = -1;
	/**
	 * Set while valueChanged reselects a row itself. The nested selection event then skips the
	 * save prompts instead of asking again.
	 */
	private boolean abortedChange;
	private JInternalFrame parentFrame;
	private ViewModel myViewModel;
	private boolean cascadeCopy;
	private ViewDesc myViewDesc;
	protected ActionHandler actionHandler;
	protected JScrollPane scrollPane;
	protected boolean modified;
	private final JLabel modifiedLabel = new JLabel();
	protected int rowCount;
	protected JLabel rowCountLabel;
	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);
	private Action closeAction;
	private Action cancelAction;
	private JPopupMenu contextMenu;
	private boolean inner;
	private DeepCopyDelete deepCopyDelete;
	private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();
	/**
	 * True while valueChanged stops a running edit, so that tableChanged does not refill the mask
	 * for the change that stopping the edit commits.
	 */
	protected boolean isValueChanging;
	private boolean insertCommit;
	private boolean preventDefaultLink;
	private int editable;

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
		// A leading ":" writes the history through the linked panel named by the rest. The finally
		// block puts this panel's selection back afterwards.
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
				// The snapshot and afterHist run in one transaction. Any failure is rethrown
				// unchecked.
				ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
					ViewContext viewContext = dataSource.getViewContext();
					// An empty remark is stored as null.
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
	 * Builds the linked panel for the scope, loads it for this panel's master rows and selects all
	 * its rows, so the history covers every linked row. Returns -1 when the panel cannot be built.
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
	 * Hook after a snapshot, inside the same transaction. It does nothing by default.
	 */
	protected void afterHist(final SnapshotHistory hist, final Date now, final Integer benutzerNr, final String bemerkung)
			throws SQLException { }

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
		// The mask builder entry is offered only when the view declares CONFIG_MASK.
		if (StdFunc.hasAction(getViewDesc(), StdFunc.ActionType.CONFIG_MASK))
			developerMenu.add(configureMask);

		developerMenu.pack();

		return developerMenu;
	}

	private final void writeToClipboard(final String str) {
		final Clipboard clipboard = getToolkit().getSystemClipboard();
		final StringSelection selection = new StringSelection(str);
		// The selection is also passed as owner, so that it is told when it loses the clipboard.
		clipboard.setContents(selection, selection);
	}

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
		// Without a ListSelectionModel as source, every row of the model is checked.
		if (!(selEvt.getSource() instanceof ListSelectionModel))
			return isAnyNew();
		final ListSelectionModel lsm = (ListSelectionModel) selEvt.getSource();
		// Checks every index from the lowest to the highest selected, including gaps. An empty
		// selection gives false.
		return lsm.getMinSelectionIndex() < 0 ? false : isAnyNew(IntStream.rangeClosed(lsm.getMinSelectionIndex(), lsm.getMaxSelectionIndex()).toArray());
	}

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
			// A save is forced on a row change only when a single selected row is not itself
			// modified and no new row is in the selection.
			if (selected.length != 0 && myViewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)
										 && !(selected.length == 1 && myViewModel.isModified(selected[0])) && !isAnyNewSelected(selEvt)) {
				// Copied before checkForSaveData, which may trigger further selection events that
				// change previousRow.
				final int prevRow = previousRow;
				final Viewlet.SaveType saveType = checkForSaveData(true);
				switch (saveType) {
				case REFRESH:
				case CANCEL:
					abortedChange = true;
					// REFRESH keeps the newly selected row. CANCEL goes back to the row selected
					// before.
					JTables.selectModelRowOf(getJTable(), saveType == Viewlet.SaveType.REFRESH ? selected[0] : prevRow);
					abortedChange = false;
					return;
				default:
					break;
				}
			}
			// Detail tabs are asked to save only when leaving a single selected row.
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
		// -1 for several rows, so the next change does not prompt for the detail tabs.
		previousRow = selected.length == 1 ? selected[0] : -1;
	}

	protected final void setActionsEnabled(final boolean bEnabled, final StdFunc.ActionType... actionTypes) {
		for (final StdFunc.ActionType type : actionTypes) {
			final Action action = menuActions.get(type);
			// Action types without a registered action are skipped.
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

	private void controlButtonStatus() {
		boolean bDeleteEnabled = false;
		boolean bCopyNewEnabled = false;
		boolean bExportEnabled = false;
		boolean bUpDownEnabled = false;
		if (getCnfTable() != null) {
			final int[] aiSelected = JTables.selectedModelRowsOf(getJTable());
			// Without a CnfTable, all of these actions stay disabled.
			bDeleteEnabled  =  aiSelected.length > 0
				            && checkDeleteEnable(aiSelected)
			                && IntStream.of(aiSelected).allMatch(myViewModel::canDelete);
			// Copy-as-new needs exactly one row, insert permission, no unsaved changes and a
			// nonzero editable flag.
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

	protected void checkSetButtons() {
		final boolean bImportEnabled = myViewModel.canInsert(true);
		setActionsEnabled(bImportEnabled, StdFunc.ActionType.IMPORT,
				                          StdFunc.ActionType.PASTE);
		final boolean bInsertEnabled = bImportEnabled
				&& (!insertCommit || !myViewModel.isModified());
		setActionsEnabled(bInsertEnabled, StdFunc.ActionType.INSERT);
	}

	protected boolean isSortEnabled() {
		// Sorting needs at least one row.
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

	@Override
	public void tableChanged(final TableModelEvent event) {
		// A structure change closes the panel for a new init, and nothing else is updated.
		if (TableModelEvents.isStructureChangeEvent(event)) {
			closeForInit();
			return;
		}
		updateModifiedState();
		// A cancelled selection updates the count even when the row count stayed the same. A
		// shrinking row count clears the selection first.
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

	private boolean isDbiCancelled() {
		final Dbi dbi = getViewModel().getDbi();
		// False when there is no Dbi or it has no state.
		return dbi != null ? dbi.getState().isEmpty() ? false : dbi.getState().get() == Dbi.State.CANCELLED : false;
	}

	private void updateModifiedState() {
		// Acts only when the model's modified state differs from the panel's, so the label and
		// frame title change once per transition.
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

	@Override
	public void viewModelLoaded(@SuppressWarnings("unused") final ViewModelEvent event) {
		myViewDesc.setSelectFirst(false);
		if (parentFrame != null) {
			// A closed frame is rebuilt unless it is a ViewFrame that was only closed temporarily.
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

	private void updateFrameTitle() {
		final JInternalFrame frame = Utilities.getParentJInternalFrame(this);
		if (frame != null && !Utilities.isEmbedded(this)) {
			frame.setTitle(myViewModel.getCurrentTitle());
		}
	}

	private void updateRowCountLabel() {
		// Rebuilding the text drops any " : n" selection suffix from setSelCount. Example: 20 rows
		// of 50 linked base rows gives "20 von 50".
		final StringBuilder countText = new StringBuilder();
		countText.append(rowCount);
		final int linkedBaseRowCount = myViewModel.getLinkedBaseRowCount();
		if (linkedBaseRowCount > 0 && linkedBaseRowCount != rowCount) {
			countText.append(" von ").append(linkedBaseRowCount);
		}
		rowCountLabel.setText(countText.toString());
		annotateRowCountLabel();
	}

	private void annotateRowCountLabel() {
		final Dbi dbi = getViewModel().getDbi();
		final Dbi.State dbiState = dbi != null ? dbi.getState().isEmpty() ? null : dbi.getState().get() : null;
		if (dbiState != null) {
			switch (dbiState) {
			case CANCELLED:
			case INCOMPLETE:
			case LIMITED:
			case CONSTRAINED:
				// A "*" marks a row count that may be incomplete. The tooltip gives the reason.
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

	private void setSelCount(final int sel) {
		final String txt = rowCountLabel.getText();
		// The suffix has the form " : n". Example: "120 : 3" has the colon at 4, so substring(0,
		// 6) keeps "120 : " before the new count, and substring(0, 3) gives back "120".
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
		// The horizontal tabbed pane is tried before the vertical one.
		if (getHorizontalTabbedPane() != null && getHorizontalTabbedPane().showPanel(panel))
			return true;
		if (getVerticalTabbedPane() != null)
			return getVerticalTabbedPane().showPanel(panel);
		return false;
	}

	protected final void showPanel() {
		// Walks up the master chain and brings each child forward in its parent's tabs. It stops
		// at the first parent that can show it in neither kind of tab.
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

	protected Action getCloseAction() {
		if (closeAction == null) {
			// Created once on first use. A veto against closing is logged and the frame stays
			// open.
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
						// Disposes the frame directly, without the close path that can be vetoed.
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
		// A tab of the TabbedViewPanel for the scope wins over the XTabbedPane.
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

}
