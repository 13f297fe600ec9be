package xcnf.core.context;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import xcnf.core.view.generator.DefaultViewGeneratorFactory;

/**
 * A {@link ViewContext} keeping its objects in a map by type. Every context starts with an
 * {@link XCNFInstanceFactory} and a {@link ViewGeneratorFactoryReference} to the default view
 * generator factory.
 */
public abstract class AbstractViewContext implements ViewContext {

    private final String name;
    private final Map<Class<?>, ViewContextObject> instances = new ConcurrentHashMap<>();

    protected AbstractViewContext(String name) {
        this.name = name;
        register(XCNFInstanceFactory.class, new XCNFInstanceFactory(this));
        register(ViewGeneratorFactoryReference.class,
                new ViewGeneratorFactoryReference(DefaultViewGeneratorFactory.instance()));
    }

    /**
     * Registers {@code instance} for {@code type}, replacing the one registered before.
     */
    public final <T extends ViewContextObject> void register(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    @Override
    public final <T extends ViewContextObject> T getInstance(Class<T> type) {
        ViewContextObject instance = instances.get(type);
        if (instance == null) {
            throw new NoSuchElementException("No " + type.getName() + " registered in view context '" + name + "'.");
        }
        return type.cast(instance);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).toString();
    }
}
