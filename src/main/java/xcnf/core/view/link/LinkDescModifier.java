package xcnf.core.view.link;

/**
 * Changes the links of a view after they were loaded; a link renamed to {@code $deleted} is
 * dropped.
 */
public interface LinkDescModifier
{
    /**
     * @param viewName the name of the master view
     * @param linkDescs its links, changed in place
     */
    void modifyLinkDescs(String viewName, LinkDesc[] linkDescs);
}
