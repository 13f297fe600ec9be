/*
 * A view context bound to a single data source, created through the static factory of. It hands
 * that source out unchanged. On destroy it calls the source's destroy, logs any SQL or runtime
 * failure from it as a warning, and then closes the source in every case.
 */
package xcnf.core.context;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view context of one {@link XCNFDataSource}.
 */
public final class SimpleViewContext extends AbstractViewContext {

    private static final Logger LOG = LoggerFactory.getLogger(SimpleViewContext.class);

    private final XCNFDataSource dataSource;

    private SimpleViewContext(String name, XCNFDataSource dataSource) {
        super(name);
        this.dataSource = dataSource;
    }

    public static SimpleViewContext of(String name, XCNFDataSource dataSource) {
        return new SimpleViewContext(name, dataSource);
    }

    @Override
    public XCNFDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Rolls back the transaction pending on the current thread and closes the pool.
     */
    @Override
    public void destroy() {
        if (dataSource == null) {
            return;
        }
        try {
            dataSource.destroy();
        } catch (SQLException | RuntimeException failure) {
            LOG.warn("Rollback on destroy of view context '{}' failed.", getName(), failure);
        } finally {
            // Close sits in finally, so the source is closed even when destroy throws. A null
            // source, as for a context without database, returns earlier and reaches neither call.
            dataSource.close();
        }
    }
}
