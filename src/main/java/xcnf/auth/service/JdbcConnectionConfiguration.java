/*
 * Immutable holder of the four settings of a database connection. It can be built only through of
 * and is read through getters; XCNFDataSourceConfigurationProvider copies it into a
 * DatabaseConfiguration.
 */
package xcnf.auth.service;

/**
 * JDBC driver, URL, user and plain password of a database connection.
 */
public final class JdbcConnectionConfiguration {

    private final String driverClassName;
    private final String url;
    private final String user;
    /**
     * Kept as plain text; no toString is defined here.
     */
    private final String password;

    private JdbcConnectionConfiguration(String driverClassName, String url, String user, String password) {
        this.driverClassName = driverClassName;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * No argument is checked, so null values pass through unchanged to the getters.
     */
    public static JdbcConnectionConfiguration of(String driverClassName, String url, String user, String password) {
        return new JdbcConnectionConfiguration(driverClassName, url, user, password);
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
