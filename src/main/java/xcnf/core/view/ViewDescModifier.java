package xcnf.core.view;

import xcnf.core.context.ViewContext;

/**
 * Changes a view definition after it was loaded and before a view is built from it.
 */
@FunctionalInterface
public interface ViewDescModifier
{
    /**
     * @param viewContext the view context
     * @param viewDesc the view definition to change
     */
    void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc);
}
