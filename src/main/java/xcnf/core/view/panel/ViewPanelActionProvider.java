/*
 * Supplies a view panel's actions to its context menu and button bar. A standard action is offered
 * only when StdFunc grants it for the panel's view description and the panel returns a non-null
 * action. Link actions come from the detail buttons of links marked for the context menu. Cross
 * table actions depend on the menu grant, with pivot actions taking the place of the plain one
 * when there are any.
 */
package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import javax.swing.Action;
import javax.swing.JButton;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.menu.ActionProvider;

/**
 * The actions of a view panel, filtered by what its view description grants for menu and
 * buttons (StdFunc).
 */
final class ViewPanelActionProvider implements ActionProvider {
    private final ViewPanel viewPanel;

    ViewPanelActionProvider(ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public Optional<Action> getMenuAction(StdFunc.ActionType actionType) {
        // A granted type for which the panel returns no action still gives empty, through
        // ofNullable.
        if (!StdFunc.hasMenu(viewPanel.getViewDesc(), actionType)) {
            return Optional.empty();
        }
        return Optional.ofNullable(viewPanel.getAction(actionType));
    }

    @Override
    public Optional<Action> getButtonAction(StdFunc.ActionType actionType) {
        if (!StdFunc.hasButton(viewPanel.getViewDesc(), actionType)) {
            return Optional.empty();
        }
        return Optional.ofNullable(viewPanel.getAction(actionType));
    }

    @Override
    public List<Action> getLinkActions() {
        LinkDesc[] linkDescs = viewPanel.getLinkDescs();
        JButton[] detailButtons = viewPanel.getDetailButtons();
        List<Action> actions = new ArrayList<>();
        // detailButtons is indexed like the link descriptions; links without a button (type 4)
        // have a null slot.
        for (int i = 0; i < linkDescs.length && i < detailButtons.length; i++) {
            // A link is listed only when it is flagged contextMenu and its button carries an
            // action; entries beyond the shorter of the two arrays are never looked at.
            if (linkDescs[i].contextMenu && detailButtons[i] != null && detailButtons[i].getAction() != null) {
                actions.add(detailButtons[i].getAction());
            }
        }
        return actions;
    }

    @Override
    public List<Action> getCrossTableActions() {
        // Without the menu grant for the cross table, neither pivot entries nor the plain entry
        // are offered.
        Optional<Action> crossTable = getMenuAction(StdFunc.ActionType.CROSS_TABLE);
        if (crossTable.isEmpty()) {
            return Collections.emptyList();
        }
        ViewDesc viewDesc = viewPanel.getViewDesc();
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.PIVOT)) {
            List<Action> pivotActions = new Pivot(viewPanel).createMenuActions(viewDesc.getViewName());
            // If Pivot yields no actions despite the PIVOT property, the single plain cross table
            // action is used instead.
            if (!pivotActions.isEmpty()) {
                return pivotActions;
            }
        }
        return Collections.singletonList(crossTable.get());
    }
}
