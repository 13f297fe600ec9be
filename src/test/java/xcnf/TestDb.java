package xcnf;

import java.sql.SQLException;

import xcnf.core.app.XApplicationModel;

/** An in-memory H2 database in Oracle mode with the shipped schema, for tests. */
public final class TestDb {

    private TestDb() {
    }

    /** Creates the database {@code name} with the shipped schema and returns its JDBC URL. */
    public static String create(String name) {
        String url = "jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";
        try {
            XApplicationModel.createDatabase(url, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }
}
