/*
 * Command panel with OK and Cancel buttons that records which table row was chosen and then closes
 * the surrounding dialog. OK, or a double click, takes the selected model row; Cancel, or OK with
 * nothing selected, yields -1. Callers read the result through getRow once the dialog has closed.
 */
package xf.xt;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelRecovery extends AbstractCmdPanel 
	implements AnnotatedConfigurable<ViewContext,ConfigurableFactory> {

	private static final long serialVersionUID = 1L;
	
	/** 0-basierte Nummer der betroffenen Zeile */
	private int myRow;

	@Override
	@SuppressWarnings("synthetic-access")
	public void init() {
		JPanel buttonPanel = new JPanel();
		JButton okButton = new XJButton("   OK    ");
		okButton.addActionListener(evt -> doOK());
		buttonPanel.add(okButton);
		JButton cancelButton = new XJButton("Cancel");
		cancelButton.addActionListener(evt -> doCancel());
		buttonPanel.add(cancelButton);
		add(buttonPanel);		
	}

	@Override
	public void doubleClick() {
		doOK();
	}
		
	/**  
	 * OK. 
	 */
	@SuppressWarnings("synthetic-access")
	private void doOK() {
		// selectedModelRowOf is consulted only when at least one row is selected; otherwise the
		// result is -1.
		myRow = getViewPanel().getJTable().getSelectedRowCount() > 0 ? JTables.selectedModelRowOf(getViewPanel().getJTable()) : -1;
		closeDialog();
	}
	
	@SuppressWarnings("synthetic-access")
	private void doCancel() {
		myRow = -1;
		closeDialog();
	}

	/**
	 * Hides and disposes the panel's parent dialog, so the panel must sit inside a dialog.
	 */
	private void closeDialog() {
		JDialog dialog = getViewPanel().getParentDialog();
		dialog.setVisible(false);
		dialog.dispose();
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public int getRow() {
		return myRow;
	}
}
