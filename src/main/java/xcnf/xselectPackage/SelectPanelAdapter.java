/*
 * Shows the select panel of an inner view frame as an embedded view panel, so a query can be set
 * up in one frame and its result shown in another. `init` takes the inner frame from the
 * `SelectModelAdapter` view model and applies an optional frame modifier. It then gets the select
 * panel from the frame's view panel, hands that panel's select and option models to the view
 * model, and wraps the panel with an optional command panel. `doSelect` runs the query on the
 * inner view panel's model and shows the inner frame. `closeForInit` undoes `init` and resets
 * `firstStart`, so `init` and `start` can run again.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.TableModelEvents;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.ViewFrameModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTableModelEvent;

public final class SelectPanelAdapter extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

	private ViewFrame innerViewFrame;

	private ViewPanel innerViewPanel;

	private ISelectDialogPanel innerSelectPanel;

	private SelectModelAdapter innerViewModel;

	private String myColumns;

	private boolean myEditable = true;

	private JPanel selectPanel;

	private transient SwingWorker<Void, Void> worker;

	private Action cancelAction;

	@Override
	public Component getComponent() {
		return selectPanel;
	}

	@Override
	public void init() {
		// `innerViewModel` and `getViewModel()` are the same object, so the view model must be a
		// `SelectModelAdapter`, or this cast throws `ClassCastException`.
		innerViewModel = (SelectModelAdapter) getViewModel();
		innerViewFrame = ((SelectModelAdapter) getViewModel()).getViewFrame();
		innerViewFrame.setTemporaryClose(true);
		LinkDesc ld = getViewModel().getLinkDesc();
		// The modifier class is named in the link description and created through the view
		// context. If it can't be created, `init` aborts with an `IllegalStateException`.
		if (ld.frameModifier != null) {
			try {
				ViewFrameModifier fm = ViewContexts.newInstanceOf(getViewContext(), //
						ld.frameModifier, ViewFrameModifier.class);
				fm.modifyViewFrame(innerViewFrame);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException x) {
				throw new IllegalStateException("Can't create frame modifier: " + ld.frameModifier, x);
			}
		}
		innerViewPanel = innerViewFrame.getViewPanel();
		// `myEditable` and `myColumns` are read only here, so `setEdt` and `setColumns` take
		// effect only when called before `init`.
		innerSelectPanel = innerViewPanel.getSelectPanel(myEditable, null, myColumns);
		IDataModel dm = innerSelectPanel.getSelectModel();
		// From here on the view model works on the select panel's own data and option models.
		innerViewModel.setSelectModel(dm);
		innerViewModel.setOptionModel(innerSelectPanel.getViewDescModel());
		innerViewModel.addTableModelListener(this);
		makeActions(getViewDesc());
		selectPanel = new JPanel(new BorderLayout());
		selectPanel.add((JPanel) innerSelectPanel, BorderLayout.CENTER);
		// The command panel is optional; when present it is bound to this adapter and placed below
		// the select panel.
		if (myCmdPanel != null) {
			myCmdPanel.setViewPanel(this);
			myCmdPanel.init();
			selectPanel.add(myCmdPanel, BorderLayout.SOUTH);
		}
	}

	@Override
	public void setEditable(boolean f) {
		innerSelectPanel.setEditable(f);
	}

	@Override
	public void setParentFrame(JInternalFrame f) {
		super.setParentFrame(f);
		getParentFrame().addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				if (worker != null) {
					worker.cancel(true);
				}
			}
		});
	}

	/**
	 * Setzt einen neuen Mandant-Kontext in das {@link #innerSelectPanel}. Die
	 * 'context'-Markierung wird damit angekreuzt.
	 * 
	 * @param context
	 *            Context
	 */
	public void setNewContext(long context) {
		innerSelectPanel.setContext(context, true);
	}

	@Override
	protected boolean doSelect() {
		// A select whose pending edit can't be stopped ends with true; a finished or failed load
		// returns false.
		if (!stopEditing()) {
			return true;
		}
		cancelAction.setEnabled(false);
		// `Global.ignoreCase` is a global flag, so this panel's case setting applies to whatever
		// reads it after this point.
		Global.ignoreCase = !innerSelectPanel.isCaseSensitive();
		// The query runs on the inner view panel's model. The inner frame is shown only when both
		// refresh and load succeed; an exception is reported instead.
		ViewModel vm = getInner().getViewModel();
		try {
			vm.refreshDbi(true, null, false);
			vm.loadFromDbi();
			innerViewFrame.setVisible(true);
		} catch (Exception x) {
			Global.err(vm.getViewContext(), x);
		}
		return false;
	}

	@Override
	public boolean doRefresh(boolean f) {
		if (!stopEditing()) {
			return true;
		}
		// True means the refresh was stopped, by a pending edit or a cancelled save prompt. With
		// `f` false the method only checks and saves, without reloading.
		if (checkForSave(f) == Viewlet.SaveType.CANCEL) {
			return true;
		}
		if (f) {
			refreshModel();
		}
		return false;
	}

	private void refreshModel() {
		try {
			// The checked `IOException` is wrapped so callers need not declare it.
			getViewModel().refresh(null);
		} catch (IOException x) {
			throw new IllegalStateException("can't refresh data model", x);
		}
	}

	@Override
	protected void doStore(boolean storeAll) {
		// `storeAll` is ignored; saving always goes through the select panel's `save`.
		store();
	}

	@Override
	public void store() {
		innerSelectPanel.save();
	}

	@Override
	public void doConfirm() {
		confirm();
	}

	@Override
	public void confirm() {
		getViewModel().confirm();
	}

	@Override
	public JTable getJTable() {
		return innerViewPanel.getJTable();
	}

	@Override
	public void start() {
		// The filter panel starts only once per `init` cycle; `closeForInit` sets the flag back.
		if (firstStart) {
			firstStart = false;
			if (myFilterPanel != null) {
				myFilterPanel.start();
			}
		}
	}

	@Override
	public void closeForInit() {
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
		// After this, `getInner`, `getInnerSelect` and `getJTable` have no inner objects to use
		// until `init` runs again.
		getViewModel().removeTableModelListener(this);
		innerViewModel.removeTableModelListener(this);
		removeAll();
		innerViewFrame.close();
		innerViewFrame = null;
		innerViewPanel = null;
		innerViewModel = null;
		innerSelectPanel = null;
		// Setting the flag back lets the next `start` restart the filter panel.
		firstStart = true;
	}

	@Override
	protected Viewlet.SaveType checkForSaveLayout() {
		// never ask for save layout for embedded viewPanels
		return Viewlet.SaveType.NONE;
	}

	@Override
	public void tableChanged(TableModelEvent ev) {
		// Bei Tabellenaenderungen wird die Maske mit dem passenden Grund
		// neu ausgefuellt
		if (ev.getType() != TableModelEvent.DELETE) {
			// The mask is refilled only when there are rows, the event is not a
			// `ViewTableModelEvent` and no value change is in progress.
			if (rowCount > 0 && !(ev instanceof ViewTableModelEvent)//
					&& !isValueChanging) {
				// The first matching test wins, so a structure change is never reported as a data
				// change or an insert.
				if (TableModelEvents.isStructureChangeEvent(ev)) {
					fillMaskPane(IMaskPane.FillReason.TABLE_STRUCTURE_CHANGED);
				} else if (TableModelEvents.isTableDataChangeEvent(ev)) {
					fillMaskPane(IMaskPane.FillReason.TABLE_DATA_CHANGED);
				} else if (ev.getType() == TableModelEvent.INSERT) {
					fillMaskPane(IMaskPane.FillReason.TABLE_ROW_INSERTED);
				} else if (TableModelEvents.isCurrentRowUpdated(ev, getViewModel())) {
					fillMaskPane(IMaskPane.FillReason.TABLE_CURRENT_ROW_UPDATED);
				} else if (TableModelEvents.isTableRowUpdateEventForAllRows(ev, getViewModel())) {
					fillMaskPane(IMaskPane.FillReason.TABLE_ALL_ROWS_UPDATED);
				} else {
					fillMaskPane(IMaskPane.FillReason.OTHER_TABLE_CHANGES);
				}
			}
		}
		// The frame title is refreshed for every event, deletes included.
		final JInternalFrame pf = Utilities.getParentJInternalFrame(selectPanel);
		if (pf != null) {
			pf.setTitle(getViewModel().getCurrentTitle());
		}
	}

	@Override
	public Action getCancelAction() {
		// The action is created once and reused, taking its label from the inherited cancel
		// action.
		if (null == cancelAction) {
			cancelAction = new AbstractAction((String) super.getCancelAction().getValue(Action.NAME)) {

				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent ev) {
					// Wenn der Cancel-Button betaetigt wird, wird die Abfrage abgebrochen
					if (null != worker) {
						worker.cancel(true);
					}
					// After the worker is cancelled, the inherited cancel behaviour still runs.
					SelectPanelAdapter.super.getCancelAction().actionPerformed(ev);
				}
			};
		}
		return cancelAction;
	}

	public ViewPanel getInner() {
		return innerViewPanel;
	}

	public ISelectDialogPanel getInnerSelect() {
		return innerSelectPanel;
	}

	@Override
	public boolean isModified() {
		// The null check keeps this working after `closeForInit` has cleared the inner model.
		return innerViewModel != null && innerViewModel.isModified() || super.isModified();
	}

	@Override
	protected String getSelectActionName() {
		return Labels.executeLabel();
	}

	public void setColumns(String string) {
		myColumns = string;
	}

	public void setEdt(boolean editable) {
		myEditable = editable;
	}

}
