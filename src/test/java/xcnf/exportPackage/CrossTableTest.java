/*
 * Builds view SALE over T_SALE and a cross-table profile P in XCNF_ZT_EE, then checks the two
 * forms CrossTable produces from them: an xlsx sheet and a ViewModel. The profile uses REGION as
 * row column, an added YearColumn over SOLD as title column, and the sum of AMOUNT as cell value.
 * Both tests rebuild the SALE view model through sales().
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * Cross table of a view SALE (REGION, SOLD, AMOUNT) after a profile of xcnf_zt_ee: rows by REGION,
 * columns by the year of SOLD (an added YearColumn), the sum of AMOUNT in the cells.
 */
class CrossTableTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("crosstable");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_SALE(ID number primary key, REGION varchar2(20), SOLD date, AMOUNT number(10,2))");
        // Nord sells 10 and 5 in 2023 and 7 in 2024, and Sued 2 in 2024, so the cells are expected
        // to be Nord 15 and 7, and Sued empty and 2.
        sql("insert into T_SALE values(1,'Nord',DATE '2023-03-01',10)");
        sql("insert into T_SALE values(2,'Nord',DATE '2023-07-01',5)");
        sql("insert into T_SALE values(3,'Nord',DATE '2024-01-15',7)");
        sql("insert into T_SALE values(4,'Sued',DATE '2024-02-01',2)");
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "SALE", "SALE",
                "select ID,REGION,SOLD,AMOUNT from T_SALE", "ID", "1 0 1 - - T_SALE 1 0 2 1 2");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT,EXPORT_RIGHT) values('SALE',0,'x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('SALE',0,'*')");
        column("ID", "Long", Types.NUMERIC, 0);
        column("REGION", "String", Types.VARCHAR, 1);
        column("SOLD", "Date", Types.DATE, 2);
        column("AMOUNT", "Double", Types.NUMERIC, 3);
        // Each zt row sets up one column of profile P for user 1: a row position, a title
        // position, an aggregate function or an added column type, with the unused settings left
        // null.
        zt("REGION", 1, null, null, null);
        // $YearColumn is no column of the view: ADD_COLUMN_TYPE gives the class to add and its
        // source column SOLD.
        zt("$YearColumn", null, 1, null, "xcnf.exportPackage.YearColumn SOLD");
        zt("AMOUNT", null, null, CrossValue.SUM_FUNCTION, null);
    }

    /**
     * Defines column name of SALE at result set position index, readable and viewable for profile
     * 0.
     */
    private static void column(String name, String type, int sqlType, int index) throws SQLException {
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('SALE',?,?,?,?,?,?)", name, name, name, type, sqlType, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE)"
                + " values('SALE',?,0,'x','x')", name);
    }

    private static void zt(String column, Integer rowPos, Integer titlePos, Integer func, String addType)
            throws SQLException {
        sql("insert into XCNF_ZT_EE(VIEW_NAME,PROFILE_NAME,ERZ_BENUTZER_NR,COLUMN_NAME,ROW_COLUMN,TITLE_COLUMN,"
                + "AGG_FUNC,ADD_COLUMN_TYPE) values('SALE','P',1,?,?,?,?,?)", column, rowPos, titlePos, func, addType);
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    private static ViewModel sales() {
        return ViewModelGenerator.generator(ctx).viewName("SALE").generateViewModel();
    }

    @Test
    void writesTheCrossTableAsXlsx() throws Exception {
        // The workbook is expected to hold a sheet named after the profile P.
        File file = new CrossTable(ctx, false).exportXlsx(sales(), "SALE", "P", 1, true);

        List<List<String>> cells = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
            Sheet sheet = workbook.getSheet("P");
            DataFormatter formatter = new DataFormatter();
            for (Row row : sheet) {
                List<String> line = new ArrayList<>();
                // Reads only the first three columns; a missing cell reads as empty, which is how
                // Sued's 2023 gap shows up.
                for (int c = 0; c < 3; c++) {
                    line.add(row.getCell(c) == null ? "" : formatter.formatCellValue(row.getCell(c)));
                }
                cells.add(line);
            }
        }
        // The header holds REGION and then the years in ascending order; Nord's 2023 cell is 10 +
        // 5 = 15.
        assertEquals(List.of(List.of("REGION", "2023", "2024"), List.of("Nord", "15", "7"), List.of("Sued", "", "2")),
                cells);
    }

    @Test
    void showsTheCrossTableAsAView() throws Exception {
        CrossTable crossTable = new CrossTable(ctx, false);
        crossTable.setXcnf(true);

        ViewModel cross = crossTable.export(sales(), "SALE", "P", 1, true);

        // The year columns come last and in ascending order, so the last column is 2024.
        int y2024 = cross.getColumnCount() - 1;
        assertEquals("2024", cross.getColumnDesc(y2024).columnLabel);
        // Row 1 is Sued, the region after Nord.
        assertEquals("Sued", cross.getValueAt(1, cross.findColumn("REGION")));
        // Cells hold CrossValue objects; getValue(true) gives the sum, 2.0 for Sued in 2024.
        assertEquals(2.0, ((CrossValue) cross.getValueAt(1, y2024)).getValue(true));
    }
}
