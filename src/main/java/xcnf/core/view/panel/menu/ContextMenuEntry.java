package xcnf.core.view.panel.menu;

import javax.swing.JComponent;

/**
 * One configured entry of the context menu of a view (see XCNFSettingsConfigurator).
 */
public interface ContextMenuEntry {
    /**
     * Adds the entry to the menu (a popup menu or a sub menu), if the view offers it.
     */
    void addTo(JComponent menu, ActionProvider actionProvider);
}
