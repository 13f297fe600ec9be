package xcnf.core.context;

/**
 * The context views are made and run in: a name, the data source and the objects registered for
 * it (login, properties, caches, managers ...).
 */
public interface ViewContext {

    /**
     * Returns the object registered for {@code type}.
     *
     * @throws java.util.NoSuchElementException if nothing is registered for {@code type}
     */
    <T extends ViewContextObject> T getInstance(Class<T> type);

    /**
     * The data source of this context, {@code null} for a context without database.
     */
    XCNFDataSource getDataSource();

    String getName();

    /**
     * Releases the data source of this context.
     */
    void destroy();
}
