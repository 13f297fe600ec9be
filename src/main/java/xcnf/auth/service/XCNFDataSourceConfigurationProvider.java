/*
 * Assembles the generated configuration types. buildDatabaseConfigurationFromProperties copies a
 * JdbcConnectionConfiguration into a DatabaseConfiguration and adds the pool properties as
 * settings entries. newXcnfDataSourceConfiguration then pairs that database with an application
 * user. Both methods keep no state and return new objects.
 */
package xcnf.auth.service;

import java.util.Properties;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Builds data source configurations from connection settings.
 */
public final class XCNFDataSourceConfigurationProvider {

    private XCNFDataSourceConfigurationProvider() {
    }

    /**
     * The database of {@code jdbcConnectionConfiguration}, with the optional pool properties as
     * settings.
     */
    public static DatabaseConfiguration buildDatabaseConfigurationFromProperties(
            JdbcConnectionConfiguration jdbcConnectionConfiguration, Properties optionalPoolProperties) {
        // The database user is always marked PLAIN, which matches the plain password that
        // JdbcConnectionConfiguration holds.
        UserLogin dbUser = new UserLogin();
        dbUser.setUserName(jdbcConnectionConfiguration.getUser());
        dbUser.setPassword(jdbcConnectionConfiguration.getPassword());
        dbUser.setCodec(Codec.PLAIN);

        DatabaseConfiguration database = new DatabaseConfiguration();
        database.setJdbcDriverClassName(jdbcConnectionConfiguration.getDriverClassName());
        database.setJdbcUrl(jdbcConnectionConfiguration.getUrl());
        database.setDbUser(dbUser);
        // With null or empty properties, settings stays null rather than becoming an empty
        // Settings, so readers must check getSettings for null.
        if (optionalPoolProperties != null && !optionalPoolProperties.isEmpty()) {
            DatabaseConfiguration.Settings settings = new DatabaseConfiguration.Settings();
            // stringPropertyNames includes keys from the properties' defaults and skips keys or
            // values that are not strings. For example, {maxActive=20, minIdle=2} gives two
            // entries in the set's iteration order, which is not specified.
            for (String key : optionalPoolProperties.stringPropertyNames()) {
                DatabaseConfiguration.Settings.Entry entry = new DatabaseConfiguration.Settings.Entry();
                entry.setKey(key);
                entry.setValue(optionalPoolProperties.getProperty(key));
                // getEntry returns the live list, so adding to it fills settings directly.
                settings.getEntry().add(entry);
            }
            database.setSettings(settings);
        }
        return database;
    }

    public static XcnfDataSourceConfiguration newXcnfDataSourceConfiguration(UserLogin appUser,
            DatabaseConfiguration database) {
        XcnfDataSourceConfiguration configuration = new XcnfDataSourceConfiguration();
        configuration.setAppUser(appUser);
        configuration.setDatabase(database);
        return configuration;
    }
}
