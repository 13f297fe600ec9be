package xcnf.core.context;

import xcnf.TestDb;

/** Points the login (system properties xcnf.jdbc.*, read by XLogin) at a new H2 database with the shipped schema. */
public final class LoginDatabase {

    private LoginDatabase() {
    }

    public static String use(String name) {
        String url = TestDb.create(name);
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        System.setProperty("xcnf.jdbc.url", url);
        System.setProperty("xcnf.jdbc.user", "sa");
        System.setProperty("xcnf.jdbc.password", "");
        return url;
    }
}
