package xcnf.authentication.generated;

/**
 * What a data source of an application needs: the database and the application user who logs in.
 */
public class XcnfDataSourceConfiguration {

    protected DatabaseConfiguration database;
    protected UserLogin appUser;

    public DatabaseConfiguration getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseConfiguration value) {
        this.database = value;
    }

    public UserLogin getAppUser() {
        return appUser;
    }

    public void setAppUser(UserLogin value) {
        this.appUser = value;
    }
}
