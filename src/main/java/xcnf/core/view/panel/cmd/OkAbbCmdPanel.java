package xcnf.core.view.panel.cmd;

import xcnf.core.swing.JTables;

/**
 * OK / Abbrechen (cancel) command panel of a view shown in a modal dialog: after the dialog is
 * hidden the caller asks isCancelled and reads the selection of the view.
 */
public final class OkAbbCmdPanel extends AbstractOkCancelCmdPanel {
    private static final long serialVersionUID = 1L;

    /**
     * @return the model indices of the selected rows
     */
    @Override
    public int[] getResult() {
        return JTables.selectedModelRowsOf(getViewPanel().getJTable());
    }
}
