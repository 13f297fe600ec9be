package xcnf.core.view.link;

import javax.swing.Action;

import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * Enables and disables a link (its action or its detail tab) from the state of the master view:
 * the class named in {@code XCNF_LINK.LINK_CONTROLLER}, followed by its parameters.
 */
public interface LinkController
{
    /**
     * @param params the whole controller text, class name first
     */
    void parseParams(String params);

    /**
     * Connects the controller to a link shown as an action.
     */
    void connect(ViewPanel controllingViewPanel, LinkDesc linkDesc, Action action);

    /**
     * Connects the controller to a link shown as a tab.
     */
    void connect(ViewPanel controllingViewPanel, LinkDesc linkDesc, TabbedPane tabbedPane, int tabbedPaneIndex);

    /**
     * @return whether the controller enables and disables the link itself
     */
    boolean isEnabling();

    /**
     * Sets the link's state from the master's current state.
     */
    void control();

    /**
     * Starts controlling: sets the first state.
     */
    default void start()
    {
        control();
    }
}
