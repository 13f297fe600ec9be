package xcnf.core.view.panel.menu;

import java.util.List;
import java.util.Optional;
import javax.swing.Action;

import xcnf.core.view.panel.StdFunc;

/**
 * Hands the actions of a view panel to the entries of its context menu and button bar.
 */
public interface ActionProvider {
    /**
     * @return the action of the type, if the view shows it in its context menu
     */
    Optional<Action> getMenuAction(StdFunc.ActionType actionType);

    /**
     * @return the action of the type, if the view shows it as a button
     */
    Optional<Action> getButtonAction(StdFunc.ActionType actionType);

    /**
     * @return the actions of the links that appear in the context menu, in link order
     */
    List<Action> getLinkActions();

    /**
     * @return the cross table actions: the pivot entries of the view, else the plain cross table
     */
    List<Action> getCrossTableActions();
}
