/*
 * Forwards each enable or disable to what the wrapped controller was connected to: its Swing
 * action, its tab, or both when both are set.
 */
package xcnf.core.view.link;

import java.util.Objects;

/**
 * Enables and disables the action or the tab a controller is connected to.
 */
public final class SimpleLinkControl implements LinkControl
{
    private final AbstractLinkController controller;

    public SimpleLinkControl(AbstractLinkController controller)
    {
        this.controller = Objects.requireNonNull(controller);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (controller.getAction() != null) {
            controller.getAction().setEnabled(enabled);
        }
        // The index stays -1 until the tab form of connect runs, so without a tab there is nothing
        // to set.
        if (controller.getTabbedPane() != null && controller.getTabbedPaneIndex() != -1) {
            controller.getTabbedPane().setEnabledAt(controller.getTabbedPaneIndex(), enabled);
        }
    }
}
