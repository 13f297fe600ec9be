/*
 * Tests three exports that run without a dialog on the view ITEM, whose two rows are shown in a
 * real frame with the table and a mask tab. The setup logs in and writes the view, its tab
 * Allgemein and its two columns. It then builds the panel on the event thread, shows it in a frame
 * and selects the second row; the tests share that panel. XMLExport fills a jdom2 element,
 * XlsxWriter writes cells one by one, and Screenshots paints the mask and writes it as a PNG.
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom2.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

/** The public export calls without a dialog: XMLExport (jdom2), XlsxWriter and Screenshots. */
class PublicExportsTest {

    private static ViewContext ctx;
    /**
     * Built once on the event thread in the setup and read by every test; its second row, nut, is
     * selected.
     */
    private static ViewPanel panel;
    private static JFrame frame;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("publicexports");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40) not null)");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "ITEM", "Artikel",
                "select ID,NAME from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 1 1");
        // Marks the view with VIEW_TABLE and TABBED_PANE; the mask test reads the panel's tabbed
        // pane.
        sql("update XCNF_VIEW set VIEW_TABLE='x',TABBED_PANE='x' where VIEW_NAME='ITEM'");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT,EXPORT_RIGHT) values('ITEM',0,'x','x','x')");
        // table above, mask below (Y_BOTTOM)
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,COLUMN_LAYOUT)"
                + " values('ITEM',0,'*',500,200,150,'ID 0 60 NAME 1 200')");
        // The tab Allgemein, which both columns name as their MASK_PANE, at positions 1 and 2.
        sql("insert into XCNF_TAB(VIEW_NAME,MASK_PANE,PANE_POSITION,FILTER_VALUE,PANE_COLUMNS) values('ITEM','Allgemein',1,1,1)");
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,MASK_PANE,"
                + "MASK_POSITION) values('ITEM','ID','Nr','ID','Long',?,0,'Allgemein',1)", Types.NUMERIC);
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,MASK_PANE,"
                + "MASK_POSITION) values('ITEM','NAME','Name','NAME','String',?,1,'Allgemein',2)", Types.VARCHAR);
        for (String column : List.of("ID", "NAME")) {
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE) values('ITEM',?,0,'x','x')",
                    column);
        }
        // The frame is shown so the panel is laid out at 600 by 400 before the screenshot test
        // paints it.
        SwingUtilities.invokeAndWait(() -> {
            panel = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
            panel.init();
            frame = new JFrame("ITEM");
            frame.add(panel.getComponent());
            frame.setSize(600, 400);
            frame.setVisible(true);
            // Selects row 1, nut, the row whose mask the screenshot paints.
            panel.getJTable().setRowSelectionInterval(1, 1);
        });
    }

    @AfterAll
    static void close() throws Exception {
        // Disposes the frame on the event thread once all tests are done.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    @Test
    void writesTheChosenColumnsOfTheViewAsXmlElements() throws Exception {
        XMLExport export = new XMLExport();
        export.setViewContext(ctx);
        // Exports only the column NAME from the panel's view.
        export.setEnvironment("NAME", panel, null);
        Element root = new Element("export");

        export.generateXml(root);

        // The view element holds the view name, the chosen columns as col elements and each row
        // under contents; both rows are written, not only the selected one, and row 1's data value
        // is nut.
        Element view = root.getChild("view");
        assertEquals("ITEM", view.getChild("viewType").getChildText("viewName"));
        assertEquals("NAME", view.getChild("viewType").getChild("columns").getChild("col").getChildText("name"));
        List<Element> rows = view.getChild("contents").getChildren("row");
        assertEquals(2, rows.size());
        assertEquals("nut", rows.get(1).getChild("data").getChildText("value"));
    }

    @Test
    void writesTypedCellsToAnXlsxSheet(@TempDir Path dir) throws Exception {
        ViewModel items = panel.getViewModel();
        Path file = dir.resolve("cells.xlsx");
        XlsxWriter writer = new XlsxWriter(file);
        writer.openSheet("Zellen");
        // Writes the Long 1 as a number into row 0, column 0 and the string bolt into column 1 of
        // the same row; writeAndClose then saves the workbook to the path.
        writer.addValue(items, 0, 0, 1L, XlsxWriter.INTERNAL, XlsxWriter.RIGHT, XlsxWriter.NUMBER, 0, 0);
        writer.addValue(items, 0, 1, "bolt", XlsxWriter.INTERNAL, XlsxWriter.LEFT, XlsxWriter.STRING, 0, 1);
        writer.writeAndClose();

        try (XSSFWorkbook workbook = new XSSFWorkbook(file.toFile())) {
            Sheet sheet = workbook.getSheet("Zellen");
            // The number cell reads back as 1.0, since POI stores numeric cells as doubles.
            assertEquals(1.0, sheet.getRow(0).getCell(0).getNumericCellValue());
            assertEquals("bolt", new DataFormatter().formatCellValue(sheet.getRow(0).getCell(1)));
        }
    }

    @Test
    void paintsTheMaskOfTheSelectedRowToAPng() throws Exception {
        BufferedImage[] image = new BufferedImage[1];
        SwingUtilities.invokeAndWait(() -> {
            XTabbedPane tabs = panel.getXTabbedPane();
            JTabbedPane tabbedPane = tabs.getTabbedPane();
            // The mask's title is the first tab's title, or empty when the panel has no tabbed
            // pane.
            String title = tabbedPane == null ? "" : tabs.getTitle(0);
            // Painting runs on the event thread because it reads live Swing components.
            image[0] = Screenshots.printMask(panel, title, true);
        });
        // writeToFile picks the file itself and returns it; the image read back must have the
        // painted width, and the file is deleted afterwards.
        File png = Screenshots.writeToFile(image[0]);

        BufferedImage read = ImageIO.read(png);
        assertNotNull(read);
        assertEquals(image[0].getWidth(), read.getWidth());
        png.delete();
    }
}
