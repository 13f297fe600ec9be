package xcnf.core.view.panel;

import javax.swing.JButton;

import xcnf.core.view.panel.buttonbar.ButtonRegistry;

/**
 * Registers the buttons of the standard actions in the button map of a SimpleViewPanel.
 */
final class SimpleViewPanelButtonRegistry implements ButtonRegistry {
    private final SimpleViewPanel viewPanel;

    SimpleViewPanelButtonRegistry(SimpleViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public void registerButton(StdFunc.ActionType actionType, JButton button) {
        viewPanel.menuButtons.put(actionType, button);
    }
}
