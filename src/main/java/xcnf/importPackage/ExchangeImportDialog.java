/*
 * Modal dialog that shows a merge preview panel with OK and Cancel buttons and records whether the
 * user cancelled. The caller shows it, reads isCancelled after setVisible returns, and disposes
 * it.
 */
package xcnf.importPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.panel.ViewPanel;

public final class ExchangeImportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	// ////////////////////////////////////////////////////////////////////////
	// CONSTR
	// ////////////////////////////////////////////////////////////////////////

	public ExchangeImportDialog(final ViewPanel panel, final Component locator) {

		// Modal with the main frame as owner, so setVisible(true) blocks until the dialog is
		// hidden, which lets the caller read the result right afterwards.
		super(Global.getMainFrame(), true);
		build(panel);
		// Centering runs after build has packed the dialog, so its final size is known.
		Utilities.centerDialogToReference(this, locator);
		setTitle("Import - " + panel.getViewDesc().getViewTitle());

		this
				.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(final WindowEvent event) {
						// Closing the window counts as a cancel.
						cancelled = true;
					}
				});
	}

	// ////////////////////////////////////////////////////////////////////////
	// INITIALIZATION
	// ////////////////////////////////////////////////////////////////////////

	private void build(final ViewPanel panel) {

		JButton cancelButton = new XJButton(Labels.cancelLabel());
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				doCancel();
			}
		});

		JButton okButton = new XJButton(Labels.okLabel());
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				doOk();
			}
		});

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		contentPane.add(JDialogs.newOkCancelOptionPane(okButton, cancelButton), BorderLayout.SOUTH);

		// The panel is cast to Component, so it must be a Swing component to be shown.
		contentPane.add((Component) panel, BorderLayout.CENTER);

		pack();
	}

	private void doCancel() {
		cancelled = true;
		// Hiding, not disposing, ends the modal wait; disposal is left to the caller.
		setVisible(false);
	}

	private void doOk() {
		// Reset explicitly so a dialog that was cancelled earlier reports OK now.
		cancelled = false;
		setVisible(false);
	}

	/**
	 * Stays false until Cancel or a window close sets it.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	// ////////////////////////////////////////////////////////////
	// INSTANCE MEMBERS
	// ////////////////////////////////////////////////////////////

	private boolean cancelled;
}
