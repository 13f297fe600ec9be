/*
 * Command panel holding a Cancel and an OK button for a dialog. Both buttons end in closeDialog,
 * which hides and disposes the dialog returned by the view panel's getParentDialog. Neither button
 * applies any change of its own before closing.
 */
package xcnf.core.view.form.builder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

final class CmdPanelDialog extends AbstractCmdPanel
{
	private static final long serialVersionUID = 1L;

	CmdPanelDialog()
	{
	}

	@Override
	public void init()
	{
		JPanel buttonPanel = new JPanel();

		JButton button = new XJButton( "Cancel" );

		buttonPanel.add( button );

		button.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				doCancel();
			}
		} );

		button = new XJButton( "   OK    " );
		buttonPanel.add( button );

		button.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent evt )
			{
				doOK();
			}
		} );

		add( buttonPanel );
	}

	private void doOK()
	{
		closeDialog();
	}

	private void doCancel()
	{
		closeDialog();
	}

	private void closeDialog()
	{
		// Expects the view panel to be placed inside a dialog; a null dialog here would fail on
		// the next line.
		JDialog dlg = getViewPanel().getParentDialog();
		dlg.setVisible( false );
		dlg.dispose();
	}
}
