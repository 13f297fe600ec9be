package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates the generators of views; a view context holds the factory its views are built with.
 */
public interface ViewGeneratorFactory {

    ViewModelGenerator<?> createViewModelGenerator(ViewContext ctx);

    ViewPanelGenerator<? extends ViewPanelGenerator<?>> createViewPanelGenerator(ViewContext ctx);

    ViewFrameGenerator createViewFrameGenerator(ViewContext ctx);

    ViewDialogGenerator createViewDialogGenerator(ViewContext ctx);
}
