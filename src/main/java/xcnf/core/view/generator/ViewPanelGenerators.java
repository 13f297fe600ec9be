/*
 * Static shortcuts that chain the fluent ViewPanelGenerator calls for common cases: a panel by
 * view name with an optional no-data flag and where term, a panel with a description modifier, or
 * a detail panel reached from a master panel through a named link. The shorter overloads delegate
 * with noData false and a null where term.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;

public final class ViewPanelGenerators {
    private ViewPanelGenerators() {
        // utility class
    }

    public static ViewPanel generateLinkedViewPanel(ViewPanel masterViewPanel, String linkName)
            throws ViewGeneratorException {
        // The link lookup is outside the try, so failures here are not rewrapped with link
        // information.
        LinkDesc linkDesc = masterViewPanel.getLinkDesc(linkName);
        try {
            String viewName = linkDesc.detailView;
            ViewPanel generatedViewPanel = ViewPanelGenerator
                    .generator(masterViewPanel.getViewContext())
                    .viewName(viewName)
                    .noData()
                    .masterModel(masterViewPanel.getViewModel(), linkDesc)
                    .generateViewPanel();
            // Only the linked panel is initialized and started here; the other methods return
            // panels without calling init or start.
            generatedViewPanel.init();
            generatedViewPanel.start();
            return generatedViewPanel;
        } catch (IllegalArgumentException | IllegalStateException | ViewGeneratorException e) {
            throw ViewModelGenerators.newViewGeneratorException(linkDesc, e);
        }
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName) throws ViewGeneratorException {
        return generateViewPanel(ctx, viewName, false);
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName, boolean noData)
            throws ViewGeneratorException {

        return generateViewPanel(ctx, viewName, noData, null);
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName, boolean noData, String whereTerm)
            throws ViewGeneratorException {
        return ViewPanelGenerator
                .generator(ctx)
                .viewName(viewName)
                .noData(noData)
                .andWhere(whereTerm)
                .generateViewPanel();
    }

    public static ViewPanel generateViewPanel(ViewContext ctx, String viewName, ViewDescModifier viewModifier)
            throws ViewGeneratorException {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).viewModifier(viewModifier).generateViewPanel();
    }
}
