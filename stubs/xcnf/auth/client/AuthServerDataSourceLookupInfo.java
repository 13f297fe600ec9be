// Stand-in for the client of the XCNF sign-in service (not to be had here): it answers the data
// source configuration from this machine's settings (system properties xcnf.jdbc.driver/url/user/
// password, read by XLogin) and takes the typed credentials as the application user.
package xcnf.auth.client;

import xcnf.auth.Credentials;
import xcnf.auth.service.JdbcConnectionConfiguration;
import xcnf.auth.service.OptionalPoolProperties;
import xcnf.auth.service.XCNFDataSourceConfigurationProvider;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.core.app.XLogin;

public final class AuthServerDataSourceLookupInfo implements DataSourceLookupInfo {

    private final Credentials credentials;

    public AuthServerDataSourceLookupInfo(Credentials credentials) {
        this.credentials = credentials;
    }

    /**
     * The same database for every context name.
     */
    @Override
    public XcnfDataSourceConfiguration get(String contextName) {
        JdbcConnectionConfiguration connection = JdbcConnectionConfiguration.of(XLogin.getJdbcDriver(),
                XLogin.getJdbcUrl(), XLogin.getJdbcUser(), XLogin.getJdbcPassword());
        DatabaseConfiguration database = XCNFDataSourceConfigurationProvider
                .buildDatabaseConfigurationFromProperties(connection, OptionalPoolProperties.readFromConfigurationFile());
        return XCNFDataSourceConfigurationProvider.newXcnfDataSourceConfiguration(credentials.getUserLogin(), database);
    }
}
