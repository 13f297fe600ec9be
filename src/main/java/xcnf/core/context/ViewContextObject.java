package xcnf.core.context;

/**
 * Marks the objects that can be registered in a {@link ViewContext} and looked up with
 * {@link ViewContext#getInstance(Class)}.
 */
public interface ViewContextObject {
}
