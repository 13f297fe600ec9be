/*
 * Gives a view OK and Cancel actions, shown as buttons, and records which one closed the view so
 * getOption can return it. The OK action is also added to the view's context menu, and its enabled
 * state is rechecked on every finished selection change and every table model change. Both actions
 * first call checkForSave and stop if the answer is CANCEL. Otherwise they set option and hide the
 * panel together with its parent dialog or frame.
 */
package xcnf.core.view.panel.cmd;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.frame.ViewFrame;

public final class OkCancelCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    public static final int CANCEL_OPTION = 0;
    public static final int OK_OPTION = 1;

    private Action okAction;
    /**
     * Starts at 0, which equals CANCEL_OPTION, so a view closed without OK reports cancel.
     */
    private int option;

    @Override
    public void init() {
        this.okAction = makeOkAction();
        okAction.setEnabled(false);

        JButton okButton = new XJButton(this.okAction);

        getViewPanel().getContextMenu().add(new JMenuItem(this.okAction));
        getViewPanel()
           .getJTable().getSelectionModel().addListSelectionListener(e -> {
               // Adjusting events are skipped, so the state is rechecked once for each finished
               // selection change.
               if (!e.getValueIsAdjusting()) {
                   adjustOkActionEnabledState();
               }
           });
        getViewPanel().getJTable().getModel().addTableModelListener(
            e -> adjustOkActionEnabledState());

        setLayout(new FlowLayout(FlowLayout.RIGHT));
        JDialogs.addOkCancelOption(this, okButton, new XJButton(makeCancelAction()));
    }

    // OK is only possible with exactly one selected row and no unsaved changes
    private final void adjustOkActionEnabledState() {
        okAction.setEnabled(
            !getViewPanel().getViewModel().isModified()
            && getViewPanel().getJTable().getSelectedRowCount() == 1);
    }

    @Override
    public void close() {
        option = CANCEL_OPTION;
    }

    @Override
    public void doubleClick() {
        // Runs the OK action as if it had been pressed. Calling actionPerformed directly does not
        // consult the action's enabled state.
        okAction.actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_FIRST,
                "" + okAction.getValue(Action.ACTION_COMMAND_KEY)));
    }

    private void setOption(int option) {
        this.option = option;
    }

    public int getOption() {
        return option;
    }

    @Override
    public void setVisible(boolean value) {
        // The parent dialog takes precedence over the parent frame, and only one of them is shown
        // or hidden before the panel itself.
        if (getViewPanel().getParentDialog() != null) {
            ((ViewDialog)getViewPanel().getParentDialog()).setVisible(value);
        } else if (getViewPanel().getParentFrame() != null) {
            ((ViewFrame)getViewPanel().getParentFrame()).setVisible(value);
        }
        super.setVisible(value);
    }

    private Action makeOkAction() {
        return new AbstractAction(Labels.okLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                // A CANCEL answer to the save prompt leaves option unchanged and the view visible.
                if(getViewPanel().checkForSave(true) == Viewlet.SaveType.CANCEL) {
                    return;
                }
                doOk();
                setVisible(false);
            }
        };
    }

    private void doOk() {
        setOption(OK_OPTION);
    }

    private Action makeCancelAction() {
        return new AbstractAction(Labels.cancelLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                if(getViewPanel().checkForSave(true) == Viewlet.SaveType.CANCEL) {
                    return;
                }
                doCancel();
                setVisible(false);
            }
        };
    }

    private void doCancel() {
        setOption(CANCEL_OPTION);
    }
}
