/*
 * JDialog that hosts one ViewPanel: setViewPanel links the panel back to the dialog, lets it
 * position itself, adds its component and packs.
 */
package xcnf.cnfViewPackage;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

import xcnf.core.view.panel.ViewPanel;

public final class ViewDialog extends JDialog {

	private static final long serialVersionUID = 1L;

    private ViewPanel viewPanel;

    public ViewDialog(final Frame frame, final boolean modal) {

        super(frame, modal);
    }

    public ViewDialog(final Dialog dialog, final boolean modal) {

        super(dialog, modal);
    }

    public ViewDialog(final Window window, final Dialog.ModalityType modalityType) {

        super(window, modalityType);
    }

    public final ViewPanel getViewPanel() {

        return viewPanel;
    }

    public void setViewPanel(final ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
        this.viewPanel.setParentDialog(this);
        this.viewPanel.setPosition();
        getContentPane().add(this.viewPanel.getComponent());
        pack();
    }

    @Override
	public void setVisible(boolean b) {

		// Each time the dialog is shown, XCursor.setDefaultCursor pops the most recent wait-cursor
		// entry and restores the default cursor on that component.
		if (b) {
			XCursor.setDefaultCursor();
		}
		super.setVisible(b);
	}
}
