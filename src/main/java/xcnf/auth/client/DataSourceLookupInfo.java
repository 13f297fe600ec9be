package xcnf.auth.client;

import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Looks up the data source configuration of a view context name.
 */
@FunctionalInterface
public interface DataSourceLookupInfo {

    XcnfDataSourceConfiguration get(String contextName) throws Exception;
}
