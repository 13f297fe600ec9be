package xcnf.core.view.link;

import javax.swing.Action;

import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * A link controller that enables and disables the link it is connected to.
 */
public abstract class AbstractLinkController implements LinkController
{
    private ViewPanel controllingViewPanel;
    private LinkDesc linkDesc;
    private Action action;
    private TabbedPane tabbedPane;
    private int tabbedPaneIndex = -1;

    @Override
    public void parseParams(String params)
    {
        // no parameters
    }

    @Override
    public void connect(ViewPanel controllingViewPanel, LinkDesc linkDesc, Action action)
    {
        this.controllingViewPanel = controllingViewPanel;
        this.linkDesc = linkDesc;
        this.action = action;
    }

    @Override
    public void connect(ViewPanel controllingViewPanel, LinkDesc linkDesc, TabbedPane tabbedPane, int tabbedPaneIndex)
    {
        this.controllingViewPanel = controllingViewPanel;
        this.linkDesc = linkDesc;
        this.tabbedPane = tabbedPane;
        this.tabbedPaneIndex = tabbedPaneIndex;
    }

    @Override
    public boolean isEnabling()
    {
        return true;
    }

    /**
     * @return the master view panel
     */
    public final ViewPanel getControllingViewPanel()
    {
        return controllingViewPanel;
    }

    public final LinkDesc getLinkDesc()
    {
        return linkDesc;
    }

    /**
     * @return the action of the link, null for a link shown as a tab
     */
    final Action getAction()
    {
        return action;
    }

    /**
     * @return the tabbed pane of the link, null for a link shown as an action
     */
    final TabbedPane getTabbedPane()
    {
        return tabbedPane;
    }

    final int getTabbedPaneIndex()
    {
        return tabbedPaneIndex;
    }
}
