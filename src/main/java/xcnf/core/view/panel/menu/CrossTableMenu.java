/*
 * A shared context menu entry for the cross table actions: nothing when there are none, a single
 * item for one, otherwise a "Kreuztabelle" sub menu holding each of them.
 */
package xcnf.core.view.panel.menu;

import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The cross table entry: one item, or a sub menu "Kreuztabelle" when the view names several
 * pivot profiles.
 */
public final class CrossTableMenu implements ContextMenuEntry {
    /**
     * The entry holds no state, so one instance serves every menu.
     */
    private static final CrossTableMenu INSTANCE = new CrossTableMenu();

    private CrossTableMenu() {
    }

    public static CrossTableMenu of() {
        return INSTANCE;
    }

    @Override
    public void addTo(JComponent menu, ActionProvider actionProvider) {
        List<Action> actions = actionProvider.getCrossTableActions();
        // With two pivot actions, for example, the else branch builds a sub menu of two items.
        if (actions.size() == 1) {
            menu.add(new JMenuItem(actions.get(0)));
        } else if (!actions.isEmpty()) {
            JMenu subMenu = new JMenu("Kreuztabelle");
            for (Action action : actions) {
                subMenu.add(new JMenuItem(action));
            }
            menu.add(subMenu);
        }
    }
}
