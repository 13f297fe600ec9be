/*
 * A LinkDialogCmdPanel created with true passed to its constructor, and marked for removal.
 */
package xcnf.core.view.panel.cmd;

@Deprecated(forRemoval = true)
public final class MasterLinkDialogCmdPanel extends LinkDialogCmdPanel {

    private static final long serialVersionUID = 1L;

    public MasterLinkDialogCmdPanel() {
        super(true);
    }
}
