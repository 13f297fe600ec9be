/*
 * Runs SqlExecutor's static helpers against one H2 database created for the whole class through
 * TestDb. The data source is shared by all tests, so rows one test inserts stay for the next: row
 * 901 comes from setup, 902 from the first test. The duplicate-key test relies on 901 being there.
 * Commands return the update count, while the select helpers bind the trailing arguments to the ?
 * markers in order and return values of the requested class.
 */
package xcnf.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.TestDb;

class SqlExecutorTest {

    private static JdbcDataSource dataSource;

    @BeforeAll
    static void createDatabase() throws SQLException {
        dataSource = new JdbcDataSource();
        dataSource.setURL(TestDb.create("sqlexecutor"));
        dataSource.setUser("sa");
        // Row 901 exists before any test runs; the duplicate-key test depends on it.
        SqlExecutor.executeCmd(dataSource, "insert into XCNF_DST(DST_NR,KURZNAME) values(?,?)", 901, "Karlsruhe");
    }

    @Test
    void commandChangesRowsThatSelectsRead() throws SQLException {
        // executeCmd returns the number of rows changed, here one.
        assertEquals(1, SqlExecutor.executeCmd(dataSource,
                "insert into XCNF_DST(DST_NR,KURZNAME) values(?,?)", 902, "Ilmenau"));

        assertEquals("Ilmenau",
                SqlExecutor.selectSingleValue(dataSource, "select KURZNAME from XCNF_DST where DST_NR=?", String.class, 902));
        assertEquals(Optional.of("Karlsruhe"),
                SqlExecutor.selectOptionalValue(dataSource, "select KURZNAME from XCNF_DST where DST_NR=?", String.class, 901));
        // No row has key 99, so the optional helper gives empty instead of failing, unlike
        // selectSingleValue below.
        assertEquals(Optional.empty(),
                SqlExecutor.selectOptionalValue(dataSource, "select KURZNAME from XCNF_DST where DST_NR=?", String.class, 99));
        // DST_NR>900 keeps the list to 901 and 902, whatever other rows the table holds, and order
        // by 1 fixes their order.
        assertEquals(List.of(901, 902),
                SqlExecutor.selectList(dataSource, "select DST_NR from XCNF_DST where DST_NR>900 order by 1", Integer.class));
    }

    @Test
    void failingStatementGivesTheDatabasesSQLException() {
        // Inserting 901 again violates the key of the row written in createDatabase.
        SQLException failure = assertThrows(SQLException.class, () -> SqlExecutor.executeCmd(dataSource,
                "insert into XCNF_DST(DST_NR,KURZNAME) values(?,?)", 901, "Doppelt"));
        // H2's own exception (duplicate key), not a Spring wrapper
        assertEquals(23505, failure.getErrorCode());
    }

    @Test
    void singleValueWithoutRowFails() {
        // selectSingleValue throws SQLException when the query yields no row, where
        // selectOptionalValue returns empty.
        assertThrows(SQLException.class, () -> SqlExecutor.selectSingleValue(dataSource,
                "select KURZNAME from XCNF_DST where DST_NR=?", String.class, 99));
    }
}
