/*
 * Tests the exporter against a database holding two views, ITEM with two text rows and SALE with a
 * date and a number column, all set up once before the tests. Most tests build a view model and
 * hand it to an Exporter together with an XML parameter view, a format code and an optional column
 * map. They then read the written CSV lines or XLSX sheet back with Apache POI. Other tests drive
 * the export dialog, its saved profiles and the context menu's quick Excel; these need the
 * configured settings and, where modal dialogs open, DialogAnswers answering them on the event
 * thread. All tests share the one login context in ctx.
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The export of a view's rows as CSV and XLSX with the default parameters of quick Excel, quick
 * Excel from the context menu, and the export dialog's XLSX export with a saved export profile.
 */
class ExporterTest {

    /**
     * The login context opened in database and used by every SQL statement and generator; it stays
     * null until that setup has run.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        // Selects the named test database before the login, so the tables created below are made
        // in it.
        LoginDatabase.use("exporter");
        // the configured button bar of the export dialog's panels (settings are configured once per JVM)
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        // Logs in as user 1; ctx must be set before sql can run, since sql passes it on.
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null)");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        // The view ITEM reads ID and NAME from T_ITEM ordered by ID, so exports list bolt before
        // nut.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "ITEM", "ITEM",
                "select ID,NAME from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 2 1 2");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT,EXPORT_RIGHT) values('ITEM',0,'x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('ITEM',0,'*')");
        // Each column row binds its SQL type as a parameter; RS_INDEX gives the result set
        // position, 0 for ID and 1 for NAME.
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','ID','Nr','ID','Long',?,0)", Types.NUMERIC);
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','NAME','Name','NAME','String',?,1)", Types.VARCHAR);
        // Grants both columns read and view rights under profile 0, the profile the view's
        // capabilities and layout are written for.
        for (String column : List.of("ID", "NAME")) {
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE)"
                    + " values('ITEM',?,0,'x','x')", column);
        }
        // a view with a date and a number column
        sql("create table T_SALE(ID number primary key, SOLD date, AMOUNT number(10,2))");
        sql("insert into T_SALE values(1,DATE '2023-03-01',10.5)");
        // SALE is titled Umsatz and marked with EXPORT_BUTTON; the quick Excel test finds its
        // written file by that title.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,EXPORT_BUTTON) values(?,?,?,?,?,'x')",
                "SALE", "Umsatz", "select ID,SOLD,AMOUNT from T_SALE", "ID", "1 0 1 - - T_SALE 1 0 3 1 2 3");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT,EXPORT_RIGHT) values('SALE',0,'x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values('SALE',0,'*',?)",
                "ID 0 50 SOLD 1 100 AMOUNT 2 100");
        int index = 0;
        // Each column gets its data type, with SQL type DATE for the Date column and NUMERIC for
        // the others, and RS_INDEX counts up from 0 in select order: ID 0, SOLD 1, AMOUNT 2.
        for (String[] column : new String[][] { { "ID", "Long" }, { "SOLD", "Date" }, { "AMOUNT", "Double" } }) {
            sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                    + " values('SALE',?,?,?,?,?,?)", column[0], column[0], column[0], column[1],
                    "Date".equals(column[1]) ? Types.DATE : Types.NUMERIC, index++);
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE)"
                    + " values('SALE',?,0,'x','x')", column[0]);
        }
    }

    /**
     * Shared by the setup and the tests; args fill the statement's question marks in order.
     */
    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    /**
     * Exports the model to file in the given format and returns the same path, so a test can read
     * it straight back; format 2 writes the semicolon-separated text that writesCsvAndXlsx reads
     * as lines, and 7 writes a workbook.
     */
    private static Path export(ViewModel items, Path file, int format) throws Exception {
        // The COLUMN_LAYOUT value in the parameters below is built from the model's own column
        // descriptions, so a width set on a column desc before the call reaches the sheet.
        Exporter exporter = new Exporter(file);
        // the parameters quick Excel (ExportDialog.excel) passes
        exporter.setXml("<view><title>XCNF_EXP_PARAMETER</title><columns><cd><name>CSV_COL_DEF</name></cd>"
                + "<cd><name>CSV_VAL_DEF</name></cd><cd><name>CSV_COLUMN_MAP</name></cd><cd><name>COLUMN_LAYOUT</name>"
                + "</cd><cd><name>TREE_SPEC</name></cd></columns><data><row><c>2</c><c>2</c><c></c><c>"
                + ColumnDescs.getColumnLayout(items.getAllColumnDescs()) + "</c><c> [           ]</c></row></data></view>");
        // Format and model must be set before export, which takes the sheet name; the XLSX tests
        // look the sheet up as Artikel.
        exporter.setFormat(format);
        exporter.setModel(items, null);
        exporter.export("Artikel");
        return file;
    }

    @Test
    void writesCsvAndXlsx(@TempDir Path dir) throws Exception {
        ViewModel items = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // The CSV export runs first and its lines are read at once as UTF-8; the same model is
        // then written as a workbook to a second file.
        List<String> csv = Files.readAllLines(export(items, dir.resolve("items.csv"), 2), StandardCharsets.UTF_8);
        Path xlsx = export(items, dir.resolve("items.xlsx"), 7);

        assertEquals(3, csv.size());
        assertEquals("1;\"bolt\"", csv.get(1));
        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
            Sheet sheet = workbook.getSheet("Artikel");
            DataFormatter formatter = new DataFormatter();
            // Row 0 of the sheet holds the column labels, so cell 1 reads the label Name, not the
            // column name NAME; row 2 is the second item.
            assertEquals("Name", formatter.formatCellValue(sheet.getRow(0).getCell(1)));
            assertEquals("nut", formatter.formatCellValue(sheet.getRow(2).getCell(1)));
        }
    }

    @Test
    void writesAVeryWideColumnAtTheWidestWidthASheetAllows(@TempDir Path dir) throws Exception {
        ViewModel items = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        // A width of 2000 is more than a sheet column can take.
        items.getColumnDesc(items.findColumn("NAME")).setColumnWidth(2000);

        Path xlsx = export(items, dir.resolve("wide.xlsx"), 7);

        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
            Sheet sheet = workbook.getSheet("Artikel");
            // POI measures column widths in 1/256 of a character and 255 characters is the widest
            // a sheet column can be, so the width is capped at 255 * 256 = 65280 rather than
            // refused, and the cells are still written.
            assertEquals(255 * 256, sheet.getColumnWidth(1));
            assertEquals("nut", new DataFormatter().formatCellValue(sheet.getRow(2).getCell(1)));
        }
    }

    @Test
    void writesOnlyTheColumnsASheetCanHold(@TempDir Path dir) throws Exception {
        ViewModel items = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        Path xlsx = dir.resolve("wide.xlsx");
        Exporter exporter = new Exporter(xlsx);
        // headed by the column names, without widths
        exporter.setXml("<view><title>XCNF_EXP_PARAMETER</title><columns><cd><name>CSV_COL_DEF</name></cd>"
                + "<cd><name>CSV_VAL_DEF</name></cd><cd><name>TXT_XCNF</name></cd></columns><data><row><c>2</c><c>2</c>"
                + "<c>true</c></row></data></view>");
        exporter.setFormat(7);
        // the column NAME once more than a sheet has columns
        int[] columns = new int[XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT + 1];
        // Every entry points at model column 1, NAME, so the map asks for
        // EXCEL_COLUMN_EXPORT_LIMIT + 1 copies of it.
        Arrays.fill(columns, 1);
        exporter.setModel(items, columns);

        exporter.export("Artikel");

        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
            Row row = workbook.getSheet("Artikel").getRow(2);
            // getLastCellNum is one past the last cell's index, so a value equal to the limit
            // means cells 0 to limit - 1 were written and the extra copy was dropped; the last
            // kept cell still holds nut for the second row.
            assertEquals(XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT, row.getLastCellNum());
            assertEquals("nut", row.getCell(XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT - 1).getStringCellValue());
        }
    }

    @Test
    void aFailedExportLeavesTheModelListenersOn(@TempDir Path dir) throws Exception {
        ViewModel items = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        List<TableModelEvent> events = new ArrayList<>();
        // Registered before the export, this listener records every event the model fires
        // afterwards.
        items.addTableModelListener(events::add);

        // a directory can't be written as a file
        assertThrows(IOException.class, () -> export(items, dir, 2));
        // Events fired during the failed export are dropped, so only the event fired next is
        // counted.
        events.clear();
        items.fireEvent();

        // The listener added before the export still hears the new event, so a failure part way
        // through the export leaves the model's listeners registered.
        assertFalse(events.isEmpty());
    }

    @Test
    void readsAnXmlExportWithColumnNamesAndWidths() throws Exception {
        String xml = "<view><title>ITEM</title><columns><cd><name>ID</name><width>50</width></cd><cd><name>NAME</name>"
                + "<width>200</width></cd></columns><data><row><c>1</c><c>bolt</c></row></data></view>";

        // Reads the XML from a string: the cd elements give the column names, and the c cells of
        // the one row are matched to them by position, so bolt lands in the column NAME.
        ViewModel items = new XcnfXmlImport(new StringReader(xml)).importXml(null, ctx);

        assertEquals("bolt", ViewModels.getValueAt(items, 0, "NAME"));
    }

    @Test
    void exportDialogExportsWithASavedProfile(@TempDir Path dir) throws Exception {
        // the export profile 'kurz' of layout profile 0, saved as the export dialog saves it: only
        // the column NAME, headed 'Bezeichnung'
        ExportParameter parameter = new ExportParameter("ITEM", ctx);
        // The profile belongs to layout profile 0, the only layout written for ITEM in the setup.
        parameter.setProfileNr(0);
        // Row 0 of the returned parameter model is edited in place before the profile is stored.
        ViewModel values = parameter.loadParameter("kurz", null, null, true);
        ViewModels.setValueAt(values, "NAME 1 200", 0, "COLUMN_LAYOUT");
        ViewModels.setValueAt(values, "<n>NAME</n><l>Bezeichnung</l>", 0, "CSV_COLUMN_MAP");
        // Stores the profile to the database so the dialog created below can read it by name.
        parameter.storeToDB(true, false);
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
        panel.init();
        // Selects both rows before the dialog is built from the panel.
        panel.getJTable().setRowSelectionInterval(0, 1);
        Path xlsx = dir.resolve("kurz.xlsx");

        // the steps of ExportDialog.directExcel, without showing the file in a desktop application
        ExportDialog dialog = new ExportDialog(panel, panel.getViewModel(), 0, "kurz", ctx);
        JTable table = dialog.getExportTable();
        Exporter exporter = new Exporter(xlsx, table);
        exporter.setLayoutNr(0);
        exporter.setViewName("ITEM");
        exporter.setProfile("kurz");
        exporter.setFormat(7);
        // The column map translates the table's view columns to model columns, so the exporter
        // writes only the columns the dialog's table shows.
        exporter.setModel((ViewModel) table.getModel(), JTables.mapColumnsToModelColumnsOf(table));
        exporter.export("Artikel");
        // Disposed after the export so no dialog is left open for later tests.
        dialog.dispose();

        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx.toFile())) {
            Sheet sheet = workbook.getSheet("Artikel");
            DataFormatter formatter = new DataFormatter();
            assertEquals("Bezeichnung", formatter.formatCellValue(sheet.getRow(0).getCell(0)));
            assertEquals("nut", formatter.formatCellValue(sheet.getRow(2).getCell(0)));
            // A getLastCellNum of 1 means the header row has a single cell, the relabelled NAME.
            assertEquals(1, sheet.getRow(0).getLastCellNum());
        }
    }

    @Test
    void exportDialogOpensWithTheDefaultProfileWhenTheLayoutsProfileCantBeRead() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
        panel.init();
        // a profile reference whose number is no number
        panel.getViewDesc().setExportLayout("<n>kurz</n><nr>x</nr>");
        // Keeps the current flag so the finally block can put it back; with messages suppressed,
        // the failed read of the profile number opens no modal message that would block the test.
        boolean suppressed = XCNFSettings.getInstance().isSuppressErrorMessages();
        XCNFSettings.getInstance().setSuppressErrorMessages(true);
        String[] title = new String[1];
        try {
            // The dialog is built and read on the event dispatch thread; the title goes out
            // through a one-element array because a lambda can't assign a local variable.
            SwingUtilities.invokeAndWait(() -> {
                ExportDialog dialog = new ExportDialog(panel, panel.getViewModel(), ctx);
                title[0] = dialog.getTitle();
                dialog.dispose();
            });
        } finally {
            // Restores the setting and clears the export layout even when the dialog fails, so
            // later tests see neither the suppression nor the bad profile reference.
            XCNFSettings.getInstance().setSuppressErrorMessages(suppressed);
            panel.getViewDesc().setExportLayout(null);
        }

        // The title names the profile the dialog opened with; an ending of /default-Profil shows
        // the unreadable number made it fall back to the default profile.
        assertTrue(title[0].endsWith("/default-Profil"), title[0]);
    }

    @Test
    void quickExcelWritesNumbersAndDatesAsCells() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("SALE").generateViewPanel();
        panel.init();
        panel.start();
        // Lists the temp directory before the export, so the new file can be told apart from any
        // files already there.
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        List<File> before = List.of(tmp.listFiles());

        // the context menu's quick Excel; the written file can't be shown here, so it is not saved
        try (DialogAnswers answers = DialogAnswers.reply(JOptionPane.NO_OPTION)) {
            // The click runs on the event thread; while an option pane the export opens waits
            // there, the DialogAnswers timer, which also fires on that thread, answers it with
            // NO_OPTION, and leaving the try stops the timer.
            SwingUtilities.invokeAndWait(() -> {
                // Each menu item whose text matches the entry's German label is clicked.
                for (Component item : panel.getContextMenu().getComponents()) {
                    if (item instanceof JMenuItem && "Excel-Export (*.xlsx)".equals(((JMenuItem) item).getText())) {
                        ((JMenuItem) item).doClick();
                    }
                }
            });
        }

        // The written file is the one in the temp directory whose name starts with the view title
        // Umsatz and that wasn't there before; [0] throws an index error if none was written.
        File xlsx = tmp.listFiles((dir, name) -> name.startsWith("Umsatz") && !before.contains(new File(dir, name)))[0];
        try (XSSFWorkbook workbook = new XSSFWorkbook(xlsx)) {
            // Row 1 is the first data row under the header; cell 1 is SOLD and cell 2 AMOUNT, in
            // the order of the column layout.
            Row row = workbook.getSheetAt(0).getRow(1);
            // A NUMERIC cell type shows the date was written as a date cell, not as text;
            // getDateCellValue turns it back into a Date for comparison with the parsed one.
            assertEquals(CellType.NUMERIC, row.getCell(1).getCellType());
            assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("01.03.2023"), row.getCell(1).getDateCellValue());
            assertEquals(CellType.NUMERIC, row.getCell(2).getCellType());
            assertEquals(10.5, row.getCell(2).getNumericCellValue());
        }
        // Deletes the file from the shared temp directory, which TempDir doesn't clean up.
        xlsx.delete();
    }
}
