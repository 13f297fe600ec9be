package xcnf.core.view.panel.buttonbar;

import javax.swing.JButton;

import xcnf.core.view.panel.StdFunc;

/**
 * Takes note of the buttons made for the standard actions, so the panel can change their text,
 * icon and colour later.
 */
public interface ButtonRegistry {
    void registerButton(StdFunc.ActionType actionType, JButton button);
}
