package xcnf.core.view.generator;

import java.util.Objects;

import xcnf.core.context.ViewContext;

/**
 * Builds the {@link ViewCache} of a view context.
 */
public final class ViewCacheBuilder {

    private ViewContext viewContext;
    private boolean enabled = true;

    private ViewCacheBuilder() {
    }

    public static ViewCacheBuilder builder() {
        return new ViewCacheBuilder();
    }

    public ViewCacheBuilder viewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
        return this;
    }

    /**
     * @param enabled false makes every look-up load the definition anew
     */
    public ViewCacheBuilder enable(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ViewCache build() {
        return ViewCache.newViewCache(Objects.requireNonNull(viewContext), 0, enabled);
    }
}
