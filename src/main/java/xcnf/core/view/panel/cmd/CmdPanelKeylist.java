/*
 * Shows Copy, OK and Cancel buttons in a key-list dialog and records the user's choice. Copy and
 * OK both collect the keylist's key-column values from the selected model rows into keys and
 * differ only in the copied flag; Cancel clears keys. Every action closes and disposes the parent
 * dialog, after which the caller reads getKeys and isCopied. setKeylist must be called before OK
 * or Copy is pressed with rows selected, because doOk reads the keylist's key index.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;

/**
 * Key list command panel.
 */
public final class CmdPanelKeylist extends AbstractCmdPanel
{

	private static final long serialVersionUID = 1L;


	private Keylist keylist;

	/**
	 * Null after Cancel or an empty selection; otherwise one value per selected row, in the order
	 * the selected rows are returned.
	 */
	private Object[] keys;

	private boolean copied;


	@Override
	public void init()
	{
		setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();

		final ActionHandler actionHandler = getViewPanel().getActionHandler();

		Action copyAction = new AbstractAction("Copy") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev)
			{
				copied = true;
				doOk();
			}
		};
		JButton button = new XJButton();
		button.setAction(copyAction);
		buttonPanel.add(button);
		actionHandler.add(copyAction, ActionHandler.MSELECTED);

		Action okAction = new AbstractAction(Labels.okLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev)
			{
				copied = false;
				doOk();
			}
		};
		button = new XJButton();
		button.setAction(okAction);
		buttonPanel.add(button);
		actionHandler.add(okAction, ActionHandler.MSELECTED);

		Action cancelAction = new AbstractAction(Labels.cancelLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev)
			{
				doCancel();
			}
		};
		button = new XJButton();
		button.setAction(cancelAction);
		buttonPanel.add(button);

		add(buttonPanel, BorderLayout.CENTER);
	}


	private void doOk()
	{
		// With no rows selected, OK and Copy leave keys null just as Cancel does, although copied
		// still tells which button was pressed.
		if (getViewPanel().getJTable().getSelectedRowCount() > 0) {
			final ViewModel viewModel = getViewPanel().getViewModel();
			final int keyIndex = keylist.getKeyIndex();
			// Model row indices are used so a sorted or filtered table still reads the values of
			// the rows the user sees selected.
			final int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
			keys = new Object[selected.length];
			for (int i = 0; i < selected.length; i++) {
				keys[i] = viewModel.getValueAt(selected[i], keyIndex);
			}
		} else {
			keys = null;
		}
		closeDialog();
	}


	private void doCancel()
	{
		keys = null;
		closeDialog();
	}


	private void closeDialog()
	{
		// The current size becomes the preferred size before disposal, so a later layout of the
		// same component keeps the size the dialog had.
		Dimension size = getViewPanel().getComponent().getSize();
		getViewPanel().getComponent().setPreferredSize(size);

		getViewPanel().getParentDialog().setVisible(false);
		getViewPanel().getParentDialog().dispose();
	}


	public void setKeylist(Keylist keylist) 
	{
		this.keylist = keylist;
	}


	public Object[] getKeys() 
	{
		return keys;
	}


	public boolean isCopied() 
	{
		return copied;
	}

}
