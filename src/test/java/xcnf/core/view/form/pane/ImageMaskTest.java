/*
 * Stores a 7 by 5 PNG in XF_IMAGE and defines the view XT_IMAGE over that table, then checks that
 * an ImageMask shows the image of the selected row. Its ImagePanel, the first child of the mask,
 * takes the image's size as preferred size when a row is loaded and falls back to the size of an
 * empty ImagePanel when no row is selected. The second test makes the same mask from a JSON
 * specification through ConfigTypeIMaskPane and expects the same result.
 */
package xcnf.core.view.form.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.sql.Types;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.configurable.ConfigTypeIMaskPane;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.form.builder.ImagePanel;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;

/**
 * The image mask shows the XF_IMAGE image of the selected row and clears it for no row; a JSON
 * specification makes the mask pane.
 */
class ImageMaskTest {

    /**
     * The login context shared by the setup and both tests.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("imagemask");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image of 7 by 5 pixels, so the preferred size of the image panel can be compared
        // with a known size.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // The values are bound to the ? placeholders, which lets the PNG bytes go into IMAGE as a
        // byte array.
        SqlExecutor.executeCmdInTransaction(ctx, "INSERT INTO XF_IMAGE (NR,NAME,TYPE_NR,IMAGE) VALUES (?,?,?,?)", 1,
                "logo", 1, png.toByteArray());
        // The view reads only NR and NAME; all the XCNF statements go through one call of sql with
        // several arguments.
        sql("INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE)"
                + " VALUES ('XT_IMAGE','Bilder','select NR,NAME from XF_IMAGE','NR','1 0 1 - - XF_IMAGE 1 0 1 1','x')",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,SELECT_RIGHT)"
                + " VALUES ('XT_IMAGE',0,'x','x','x')",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_IMAGE',0,'*',500,300,200,40,40,0,4)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_IMAGE','NR','Nr','NR','Long'," + Types.NUMERIC + ",0)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_IMAGE','NAME','Name','NAME','String'," + Types.VARCHAR + ",1)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_IMAGE','NR',0,'x','x',2,2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_IMAGE','NAME',0,'x','x',2,2)");
    }

    /**
     * Runs the statements in order, each in its own transaction; the first failure stops the rest.
     */
    private static void sql(String... statements) throws SQLException {
        for (String statement : statements) {
            SqlExecutor.executeCmdInTransaction(ctx, statement);
        }
    }

    @Test
    void showsTheImageOfTheSelectedRow() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_IMAGE").generateViewPanel();
        panel.init();
        panel.start();
        ImageMask mask = new ImageMask();
        mask.setViewPanel(panel);
        // The mask must be built on the panel before fill can show anything.
        mask.build(null, 0, panel);
        // The mask's first child must be the ImagePanel, which is kept to read its size after each
        // fill.
        ImagePanel imagePanel = assertInstanceOf(ImagePanel.class, mask.getComponent(0));

        // Row 0 is the only row, the image with NR 1, so the panel takes the 7 by 5 size of the
        // stored PNG.
        mask.fill(new int[] { 0 }, IMaskPane.FillReason.LOAD_PANE);
        assertEquals(new Dimension(7, 5), imagePanel.getPreferredSize());

        // An empty row array means no selection; the panel must then report the same preferred
        // size as a new, empty ImagePanel.
        mask.fill(new int[0], IMaskPane.FillReason.LOAD_PANE);
        assertEquals(new ImagePanel().getPreferredSize(), imagePanel.getPreferredSize());
    }

    @Test
    void aJsonSpecificationMakesTheMaskPane() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_IMAGE").generateViewPanel();
        panel.init();
        panel.start();
        // as XTabbedPane builds the pane of an XCNF_TAB row whose PANE_PARAMS hold JSON
        IMaskPane pane = ConfigTypeIMaskPane.initFrom("{\"className\": \"" + ImageMask.class.getName() + "\"}",
                panel.getViewModel(), panel, null);
        ImageMask mask = assertInstanceOf(ImageMask.class, pane);
        mask.build(null, 0, panel);
        mask.fill(new int[] { 0 }, IMaskPane.FillReason.LOAD_PANE);
        // The pane made from JSON behaves like the one made by hand in the first test.
        assertEquals(new Dimension(7, 5), ((ImagePanel) mask.getComponent(0)).getPreferredSize());
    }
}
