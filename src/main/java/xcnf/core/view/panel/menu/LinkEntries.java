package xcnf.core.view.panel.menu;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The links of the view that are marked for the context menu, one item each.
 */
public final class LinkEntries implements ContextMenuEntry {
    private static final LinkEntries INSTANCE = new LinkEntries();

    private LinkEntries() {
    }

    public static LinkEntries of() {
        return INSTANCE;
    }

    @Override
    public void addTo(JComponent menu, ActionProvider actionProvider) {
        for (Action action : actionProvider.getLinkActions()) {
            menu.add(new JMenuItem(action));
        }
    }
}
