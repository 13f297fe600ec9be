package xcnf.core.view.panel;

/**
 * Panel type of the export preview: a view panel over a read-only copy of the exported rows. The
 * export dialog turns the actions off in the copied view description, so the panel itself adds
 * nothing.
 */
public final class PreviewPanel extends SimpleViewPanel {
    private static final long serialVersionUID = 1L;
}
