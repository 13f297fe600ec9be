/*
 * Turns every create call into a new generator of the asked kind, built with the given view
 * context, while instance() hands out one shared factory. The protected constructor lets a
 * subclass replace single create methods and keep the rest.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates the framework's own generators.
 */
public class DefaultViewGeneratorFactory implements ViewGeneratorFactory {

    private static final DefaultViewGeneratorFactory INSTANCE = new DefaultViewGeneratorFactory();

    protected DefaultViewGeneratorFactory() {
    }

    public static DefaultViewGeneratorFactory instance() {
        return INSTANCE;
    }

    /**
     * The generator classes are generic; the raw type is built and returned as the declared
     * wildcard type, which is why the warnings are suppressed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ViewModelGenerator<?> createViewModelGenerator(ViewContext ctx) {
        return new ViewModelGenerator(ctx);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public ViewPanelGenerator<? extends ViewPanelGenerator<?>> createViewPanelGenerator(ViewContext ctx) {
        return new ViewPanelGenerator(ctx);
    }

    @Override
    public ViewFrameGenerator createViewFrameGenerator(ViewContext ctx) {
        return new ViewFrameGenerator(ctx);
    }

    @Override
    public ViewDialogGenerator createViewDialogGenerator(ViewContext ctx) {
        return new ViewDialogGenerator(ctx);
    }
}
