/*
 * Plain bean for a data source's database: driver class, URL, the database user's login, and
 * optional key/value pool settings held in the nested Settings list. No value is checked, and each
 * field stays null until it is set.
 */
package xcnf.authentication.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of a data source: JDBC driver, URL, the database user and further pool settings.
 */
public class DatabaseConfiguration {

    protected String jdbcDriverClassName;
    protected String jdbcUrl;
    protected UserLogin dbUser;
    /**
     * Null when no pool settings were given.
     */
    protected DatabaseConfiguration.Settings settings;

    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    public void setJdbcDriverClassName(String value) {
        this.jdbcDriverClassName = value;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String value) {
        this.jdbcUrl = value;
    }

    public UserLogin getDbUser() {
        return dbUser;
    }

    public void setDbUser(UserLogin value) {
        this.dbUser = value;
    }

    public DatabaseConfiguration.Settings getSettings() {
        return settings;
    }

    public void setSettings(DatabaseConfiguration.Settings value) {
        this.settings = value;
    }

    /**
     * Pool settings as key/value entries.
     */
    public static class Settings {

        protected List<DatabaseConfiguration.Settings.Entry> entry;

        /**
         * The live list of entries: add to it to add an entry.
         */
        public List<DatabaseConfiguration.Settings.Entry> getEntry() {
            // The list is created lazily, so an unused Settings holds no list. The first call
            // allocates it, and later calls return the same list. Because there is no setter,
            // adding to this list is the only way to add entries.
            if (entry == null) {
                entry = new ArrayList<>();
            }
            return this.entry;
        }

        public static class Entry {

            /**
             * Key and value are free text, and nothing prevents duplicate keys in the list.
             */
            protected String key;
            protected String value;

            public String getKey() {
                return key;
            }

            public void setKey(String value) {
                this.key = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
