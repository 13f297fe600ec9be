package xcnf.core.view.panel.cmd;

/**
 * A command panel without commands; it keeps the place of the command column (CMD_LEFT) free.
 */
public final class EmptyCmdPanel extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    @Override
    public void init() {
        // nothing to build
    }
}
