package xcnf.core.view.panel.menu;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Fills a context menu from the configured entries.
 */
public final class ConfigurableContextMenuBuilder {
    private final ContextMenuEntry[] entries;

    private ConfigurableContextMenuBuilder(ContextMenuEntry[] entries) {
        this.entries = entries.clone();
    }

    public static ConfigurableContextMenuBuilder newBuilder(ContextMenuEntry[] entries) {
        return new ConfigurableContextMenuBuilder(entries);
    }

    /**
     * Appends the entries the view offers to the menu; a separator they leave at the end is removed.
     *
     * @return the given menu
     */
    public JPopupMenu buildContextMenu(JPopupMenu menu, ActionProvider actionProvider) {
        int given = menu.getComponentCount();
        for (ContextMenuEntry entry : entries) {
            entry.addTo(menu, actionProvider);
        }
        int last = menu.getComponentCount() - 1;
        if (last >= given && menu.getComponent(last) instanceof JSeparator) {
            menu.remove(last);
        }
        return menu;
    }
}
