/*
 * Shows one OK button, centered in a BorderLayout panel. Pressing it hides the view's parent
 * dialog and parent frame, whichever exist, without a save check and without recording any result.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;

public final class OkCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    public OkCmdPanel() {
        super(new BorderLayout());
    }

    @Override
    public void init() {
        final JButton okButton = new XJButton(Labels.okLabel());

        okButton.addActionListener(e -> doOk());

        final JPanel p = new JPanel();
        p.add(okButton);
        add(p, BorderLayout.CENTER);
    }

    private void doOk() {
        // The dialog and the frame are checked separately, so a view that has both gets both
        // hidden.
        if (getViewPanel().getParentDialog() != null) {
            ((ViewDialog)getViewPanel().getParentDialog()).setVisible(false);
        }
        if (getViewPanel().getParentFrame() != null) {
            ((ViewFrame)getViewPanel().getParentFrame()).setVisible(false);
        }
    }
}
