package xcnf.exportPackage;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/** The tables and framework views of db/60-export.sql, run once on a test database. */
public final class ExportSchema {

    private ExportSchema() {
    }

    public static void ensure(ViewContext ctx) throws SQLException {
        if (SqlExecutor.selectSingleValue(ctx,
                "select count(*) from information_schema.tables where table_name='XCNF_ZT_EE'", Integer.class) == 0) {
            SqlExecutor.executeCmdInTransaction(ctx, "RUNSCRIPT FROM 'classpath:db/60-export.sql'");
        }
    }
}
