package xcnf.core.context;

import java.util.concurrent.atomic.AtomicReference;

import xcnf.core.view.generator.ViewGeneratorFactory;

/**
 * The view generator factory in use by a view context.
 */
public final class ViewGeneratorFactoryReference extends AtomicReference<ViewGeneratorFactory>
        implements ViewContextObject {

    private static final long serialVersionUID = 1L;

    public ViewGeneratorFactoryReference(ViewGeneratorFactory viewGeneratorFactory) {
        super(viewGeneratorFactory);
    }
}
