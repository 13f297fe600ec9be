package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.ViewFrame;

/**
 * A CmdPanel which contains Ok- and Cancel-Button which determine the close
 * behavior of a ViewPanel. Subclasses have to implement the getResult()-method
 * returning the selected value of the view panel.
 *
 */
public abstract class AbstractOkCancelCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final JButton okButton;
	private final JButton cancelButton;

	/**
	 * True for the case the popup gets cancelled (may be used to avoid evaluating
	 * result).
	 */
	protected boolean cancelled;

	protected AbstractOkCancelCmdPanel() {
		super(new BorderLayout());
		this.okButton = new XJButton(Labels.okLabel());
		this.cancelButton = new XJButton(Labels.cancelLabel());
	}

	@Override
	public void init() {
		// init must run only once. Each call adds another listener pair and another button row.
		cancelButton.addActionListener(e -> doCancel());
		okButton.addActionListener(e -> doOK());

		final JPanel okCancelPanel = new JPanel();

		// The button order follows the dialog convention reported by JDialogs.
		if (JDialogs.isOptionYesLast()) {
			okCancelPanel.add(cancelButton);
			okCancelPanel.add(okButton);
		} else {
			okCancelPanel.add(okButton);
			okCancelPanel.add(cancelButton);
		}

		add(new JPanel(), BorderLayout.WEST);
		add(okCancelPanel, BorderLayout.EAST);
	}

	/**
	 * Must return the value to be used by the column editor.
	 */
	public abstract Object getResult();

	public final JButton getOkButton() {
		return okButton;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean doCancel() {
		cancelled = true;
		closeFrame();
		return true;
	}

	public boolean doOK() {
		if (!EditorControl.stopEditing()) {
			return false;
		}
		// The selection is captured before checkForSave. If it was already empty, the frame closes
		// without further checks.
		boolean setNull = getViewPanel().getJTable().getSelectionModel().isSelectionEmpty();
		if (getViewPanel().getViewDesc().isEditable()) {
			Viewlet.SaveType res = getViewPanel().checkForSave(true);

			if (!setNull) {
				// If the save check emptied the selection, the view is restarted and the frame
				// stays open.
				if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
					getViewPanel().start();
					return false;
				}
				if (res == Viewlet.SaveType.CANCEL) {
					return false;
				}
			}
		}
		closeFrame();
		return true;
	}

	@Override
	public void doubleClick() {
		// Routing through the button makes a double click take exactly the same path as a click on
		// OK.
		okButton.doClick();
	}

	/**
	 * Hides the nearest enclosing ViewFrame or JDialog without disposing it. If neither is found,
	 * nothing is hidden. The panel must already have a parent.
	 */
	private void closeFrame() {
		Container parent = getParent();
		do {
			if (parent instanceof ViewFrame) {
				ViewFrame viewFrame = (ViewFrame) parent;
				viewFrame.setVisible(false);
				return;
			}
			else if (parent instanceof JDialog) {
				JDialog dialog = (JDialog) parent;
				dialog.setVisible(false);
				return;
			}
			parent = parent.getParent();
		} while (parent != null);
	}

	@Override
	public boolean reactsOnEnter() {
		return true;
	}

	@Override
	public void processEnter() {
		doOK();
	}
}
