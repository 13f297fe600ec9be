package xcnf.core.view.panel;

import java.util.EventListener;

/**
 * Listener of a view panel, told when the panel has been built.
 */
public interface ViewPanelListener extends EventListener {
    void viewPanelBuild(ViewPanelEvent event);
}
