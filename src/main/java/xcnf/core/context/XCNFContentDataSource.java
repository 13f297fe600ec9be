package xcnf.core.context;

import javax.sql.DataSource;

/**
 * The data source of the content (the application's tables), as registered in a view context.
 */
public interface XCNFContentDataSource extends DataSource, ViewContextObject {
}
