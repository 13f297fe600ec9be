package xcnf.core.view.link;

import xcnf.core.view.panel.ViewPanel;

/**
 * Opens the dialog of a link of its own kind: the class named in {@code XCNF_LINK.LINK_CONTROLLER}
 * of such a link.
 */
@FunctionalInterface
public interface CustomLinkDialogController
{
    /**
     * @param masterViewPanel the panel the link is opened from
     * @param linkDesc the link
     */
    void open(ViewPanel masterViewPanel, LinkDesc linkDesc);
}
