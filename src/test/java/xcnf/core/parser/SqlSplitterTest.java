/*
 * Feeds whole queries to SqlSplitter.parseSql and reads the parts back through its getters, so
 * parseSql must run before any getter. The boolean on getSelect, getFrom and getWhere picks a
 * variant of each part. Keywords inside parentheses, as in the subqueries of the first query, stay
 * in the part that holds them.
 */
package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** A view query splits into with, select list (whole, or a subtype's columns after its key), from and where; keywords inside parentheses stay in their part. */
class SqlSplitterTest {

    @Test
    void splitsQueryIntoItsParts() {
        SqlSplitter spl = new SqlSplitter();
        spl.parseSql("with w as (select 1 x from dual) SELECT distinct a.x, (select max(y) from t where t.z = a.z) m"
                + " FROM w a, t2 WHERE a.x = 1 and exists (select 1 from t3 where t3.q = a.x) ORDER BY a.x");
        assertEquals(Optional.of("with w as (select 1 x from dual)"), spl.getWith());
        // getSelect(true) keeps the keyword and distinct, lower-cased, while getSelect(false)
        // drops the first column a.x and keeps only what follows it.
        assertEquals("select distinct a.x, (select max(y) from t where t.z = a.z) m", spl.getSelect(true));
        assertEquals("(select max(y) from t where t.z = a.z) m", spl.getSelect(false));
        assertEquals("w a, t2", spl.getFrom(false));
        // For this query getFrom(true) is empty; the from list comes only with false.
        assertEquals("", spl.getFrom(true));
        // The where part stops before ORDER BY, which no getter returns, and the from and select
        // of the exists subquery stay inside it.
        assertEquals("a.x = 1 and exists (select 1 from t3 where t3.q = a.x)", spl.getWhere(false));
        assertEquals(spl.getWhere(false), spl.getWhere(true));
    }

    @Test
    void queryWithoutWithAndWhere() {
        SqlSplitter spl = new SqlSplitter();
        spl.parseSql("select * from XCNF_VIEW order by VIEW_NAME");
        assertTrue(spl.getWith().isEmpty());
        assertEquals("select *", spl.getSelect(true));
        assertEquals("XCNF_VIEW", spl.getFrom(false));
        // ORDER BY is dropped, and a query without where gives an empty string, not null.
        assertEquals("", spl.getWhere(false));
    }
}
