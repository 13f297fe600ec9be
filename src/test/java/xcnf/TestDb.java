package xcnf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/** An in-memory H2 database in Oracle mode with the shipped schema, for tests. */
public final class TestDb {

    private TestDb() {
    }

    /** Creates the database {@code name} with the shipped schema and returns its JDBC URL. */
    public static String create(String name) {
        String url = "jdbc:h2:mem:" + name + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", "");
                Statement st = con.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:db/schema.sql'");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }
}
