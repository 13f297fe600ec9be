package xcnf.core.view.panel.menu;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 * A sub menu with its own entries; it is left out when none of them is offered by the view.
 */
public final class SubMenuEntry implements ContextMenuEntry {
    private final String title;
    private final ContextMenuEntry[] entries;

    private SubMenuEntry(String title, ContextMenuEntry[] entries) {
        this.title = title;
        this.entries = entries.clone();
    }

    public static SubMenuEntry of(String title, ContextMenuEntry... entries) {
        return new SubMenuEntry(title, entries);
    }

    @Override
    public void addTo(JComponent menu, ActionProvider actionProvider) {
        JMenu subMenu = new JMenu(title);
        for (ContextMenuEntry entry : entries) {
            entry.addTo(subMenu, actionProvider);
        }
        if (subMenu.getMenuComponentCount() > 0) {
            menu.add(subMenu);
        }
    }
}
