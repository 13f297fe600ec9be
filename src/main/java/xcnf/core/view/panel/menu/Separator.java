package xcnf.core.view.panel.menu;

import java.awt.Component;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * A separator line. It is left out at the top of a menu and right after another separator, so
 * entries the view does not offer leave no empty groups.
 */
public final class Separator implements ContextMenuEntry {
    private static final Separator INSTANCE = new Separator();

    private Separator() {
    }

    public static Separator of() {
        return INSTANCE;
    }

    @Override
    public void addTo(JComponent menu, ActionProvider actionProvider) {
        Component[] components = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
        if (components.length > 0 && !(components[components.length - 1] instanceof JSeparator)) {
            menu.add(new JPopupMenu.Separator());
        }
    }
}
