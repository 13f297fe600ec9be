/*
 * Tests importing records into the view T_ITEM and storing import profiles. The one-time setup
 * logs in, creates the table with the row 1:bolt, and registers the view, its rights, its layout
 * and its three columns in the XCNF metadata tables. The import tests each build a fresh ViewModel
 * and push in-memory records through an output data format, then check the table. The profile
 * tests round-trip a profile through a file, through chunk packing and through the database under
 * the view's name. All tests share the login context and the table rows.
 */
package xcnf.core.view.importer.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iowizard.io.DataObject;
import iowizard.io.OutputDataFormat;
import iowizard.ui.importwizard.Profile;
import iowizard.ui.importwizard.SimpleProfile;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The output data formats of the import wizard writing into the view T_ITEM (ID key, NAME not
 * null), and the import profile files.
 */
class ViewImportTest {

    /**
     * Login context set once in database() and used by every helper query, so the login must come
     * before the first sql call.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("viewimport");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // errors of single records are only logged
        XCNFSettings.getInstance().setSuppressErrorMessages(true);
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null, QTY number)");
        sql("insert into T_ITEM values(1,'bolt',10)");
        // The select lists ID, NAME and QTY in the order the column metadata indexes them, 0 to 2,
        // and rows are ordered by ID.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "T_ITEM",
                "T_ITEM", "select ID,NAME,QTY from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 2 1 2");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "IMPORT_RIGHT) values('T_ITEM',0,'x','x','x','x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('T_ITEM',0,'*')");
        // The last argument becomes RS_INDEX, the position of the column in the view's select
        // list.
        column("ID", "Long", Types.NUMERIC, 0);
        column("NAME", "String", Types.VARCHAR, 1);
        column("QTY", "Long", Types.NUMERIC, 2);
    }

    /**
     * Registers the column as importable and gives profile 0 the matching column rights; every
     * call binds the same name for COLUMN_NAME, COLUMN_LABEL and DB_COLUMN.
     */
    private static void column(String name, String type, int sqlType, int index) throws SQLException {
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,"
                + "IMPORTABLE) values('T_ITEM',?,?,?,?,?,?,'x')", name, name, name, type, sqlType, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values('T_ITEM',?,0,'x','x',2,2)", name);
    }

    /**
     * Runs each statement in its own transaction, binding args to the ? markers in order.
     */
    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    private static List<String> names() throws SQLException {
        // Each row reads as "ID:NAME" in ID order, so the seeded row gives "1:bolt".
        return SqlExecutor.selectList(ctx, "select ID||':'||NAME from T_ITEM order by ID", String.class);
    }

    /**
     * The record answers getObject from the map, so a missing attribute and a null value both read
     * as null; dump prints the map.
     */
    private static DataObject record(Object id, Object name, Object qty) {
        Map<String, Object> values = new HashMap<>();
        values.put("ID", id);
        values.put("NAME", name);
        values.put("QTY", qty);
        return new DataObject() {
            @Override
            public Object getObject(String attributeName) {
                return values.get(attributeName);
            }

            @Override
            public String dump() {
                return values.toString();
            }
        };
    }

    /**
     * A new model each time, so a test sees the rows as they are in the table at that moment.
     */
    private static ViewModel items() {
        return ViewModelGenerator.generator(ctx).viewName("T_ITEM").generateViewModel();
    }

    @Test
    void importsRowsIntoTheTableAndLeavesOutABadRow() throws Exception {
        // Removes rows other tests added, such as ID 6, so the expected list below holds in any
        // test order.
        sql("delete from T_ITEM where ID>1");
        ViewModel items = items();
        OutputDataFormat output = new SimpleViewOutputDataFormatFactory(items).makeOutputDataFormat();

        output.write(record(2L, "nut", 5L));
        output.write(record(3L, null, 1L)); // NAME is not null: reported, left out
        output.write(record(4L, "washer", null));
        output.commit();
        output.close();

        // Record 3 is missing; the null QTY of record 4 is accepted because only NAME is not null.
        assertEquals(List.of("1:bolt", "2:nut", "4:washer"), names());
        // Three rows: the seeded bolt plus nut and washer.
        assertEquals(3, items.getRowCount());
    }

    @Test
    void importsRecordsIntoTheViewModel() throws Exception {
        ViewModel items = items();
        OutputDataFormat output = new DefaultViewOutputDataFormatFactory(items).makeOutputDataFormat();

        output.write(record(6L, "clamp", 7L));
        output.commit();
        // The test checks the table only after commit and save(true).
        items.save(true);

        assertEquals(1, SqlExecutor.selectSingleValue(ctx, "select count(*) from T_ITEM where ID=6 and NAME='clamp'",
                Integer.class));
    }

    @Test
    void writesAndReadsAnImportProfileFile(@TempDir File dir) throws Exception {
        Profile profile = new SimpleProfile();
        profile.setTitle("Artikel");
        profile.setComment("aus der Liste");
        Properties properties = new Properties();
        properties.setProperty("mappings", "ID:0,NAME:1,QTY:-1");
        profile.setProperties(properties);
        File file = new File(dir, "Artikel.xip");

        XcnfGenericImportProfiles.saveProfileToFile(profile, file);
        Profile read = XcnfGenericImportProfiles.restoreProfileFromFile(file);

        assertEquals("Artikel", read.getTitle());
        assertEquals("aus der Liste", read.getComment());
        assertEquals("ID:0,NAME:1,QTY:-1", read.getProperties().getProperty("mappings"));
    }

    @Test
    void packsALargeProfileIntoChunksAndBack() {
        byte[] data = new byte[20000];
        for (int k = 0; k < data.length; k++) {
            // Each byte is a char of the 21-char text plus k%7; for example, k=22 gives 'a'+1,
            // which is 'b'.
            data[k] = (byte) ("mappings=ID:0,NAME:1\n".charAt(k % 21) + k % 7);
        }

        String[] chunks = Utilities.pack(data, 4000);

        // The joined chunks must unpack to exactly the original bytes.
        assertEquals(new String(data), new String(Utilities.unpack(String.join("", chunks))));
    }

    @Test
    void aSmallProfileStoredOverAPackedOneIsReadWithoutTheOldChunks() {
        Profile profile = new SimpleProfile();
        profile.setTitle("Lager");
        Properties properties = new Properties();
        // A 5000-char mapping, large enough for the first save to be stored packed.
        properties.setProperty("mappings", "ID:0,".repeat(1000));
        profile.setProperties(properties);
        assertTrue(XcnfGenericImportProfiles.saveProfile(ctx, "T_ITEM", profile));
        properties.setProperty("mappings", "ID:0,NAME:1");

        // Saving the same title again asks whether to replace; the scoped reply answers yes.
        try (DialogAnswers replace = DialogAnswers.reply(JOptionPane.YES_OPTION)) {
            assertTrue(XcnfGenericImportProfiles.saveProfile(ctx, "T_ITEM", profile));
        }

        ViewModel stored = XcnfGenericImportProfiles.makeXcnfGenericImportProfileViewModelFor(ctx, "T_ITEM", "Lager");
        assertEquals("ID:0,NAME:1", XcnfGenericImportProfiles.restoreProfileFrom(stored, 0).getProperties()
                .getProperty("mappings"));
    }
}
