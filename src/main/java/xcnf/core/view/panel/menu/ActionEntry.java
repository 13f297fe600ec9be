/*
 * Wraps one standard action type as an entry for both the context menu and the button bar. Each
 * asks the ActionProvider for the action and adds nothing when it is empty. Equality and hash code
 * depend on the action type alone.
 */
package xcnf.core.view.panel.menu;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.ButtonRegistry;

/**
 * A standard action of the view, as menu item or button. Two entries of the same action type are
 * equal.
 */
public final class ActionEntry implements ContextMenuEntry, ButtonBarEntry {
    private final StdFunc.ActionType actionType;

    private ActionEntry(StdFunc.ActionType actionType) {
        // The type is checked for null here, so equals and hashCode can use it without checks.
        this.actionType = Objects.requireNonNull(actionType);
    }

    public static ActionEntry of(StdFunc.ActionType actionType) {
        return new ActionEntry(actionType);
    }

    @Override
    public void addTo(JComponent menu, ActionProvider actionProvider) {
        actionProvider.getMenuAction(actionType).ifPresent(action -> menu.add(new JMenuItem(action)));
    }

    @Override
    public Optional<Component> createButtonBarEntryComponent(ActionProvider actionProvider, ButtonRegistry buttonRegistry) {
        return actionProvider.getButtonAction(actionType).map(action -> {
            // Only a button the view actually offers reaches the registry; an empty action leaves
            // both the bar and the registry untouched.
            JButton button = new XJButton(action);
            buttonRegistry.registerButton(actionType, button);
            return button;
        });
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the action types by identity; instanceof also makes null and other classes
        // unequal.
        return obj instanceof ActionEntry && ((ActionEntry) obj).actionType == actionType;
    }

    @Override
    public int hashCode() {
        return actionType.hashCode();
    }

    @Override
    public String toString() {
        return "ActionEntry[" + actionType + "]";
    }
}
