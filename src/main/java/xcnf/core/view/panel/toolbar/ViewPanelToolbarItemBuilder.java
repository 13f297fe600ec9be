package xcnf.core.view.panel.toolbar;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * Builds a toolbar item that a filter definition of a view places among its filters. The
 * declaration is a standard action of the view in braces, for example <code>{REFRESH}</code>; the
 * item is a button that runs the action. An action the view does not offer gives an empty item.
 */
public final class ViewPanelToolbarItemBuilder {
    private final ViewPanel viewPanel;

    private ViewPanelToolbarItemBuilder(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    public static ViewPanelToolbarItemBuilder on(ViewPanel viewPanel) {
        return new ViewPanelToolbarItemBuilder(viewPanel);
    }

    /**
     * @param declaration e.g. "{REFRESH}"
     * @throws IllegalArgumentException if the declaration is not a known action in braces
     */
    public ToolbarItem build(String declaration) {
        String trimmed = declaration.trim();
        if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
            throw new IllegalArgumentException("invalid toolbar item: " + declaration);
        }
        StdFunc.ActionType actionType = StdFunc.ActionType.valueOf(trimmed.substring(1, trimmed.length() - 1).trim());
        Action action = viewPanel.getAction(actionType);
        JComponent component = action == null ? (JComponent) Box.createHorizontalStrut(0) : new XJButton(action);
        return () -> component;
    }

    /**
     * An item of a toolbar.
     */
    public interface ToolbarItem {
        JComponent getComponent();
    }
}
