package xcnf.core.view.panel;

import java.util.EventObject;

/**
 * Event sent to the {@link ViewPanelListener}s of a view panel; the source is the panel.
 */
public class ViewPanelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public ViewPanelEvent(ViewPanel source) {
        super(source);
    }
}
