/*
 * Builds a mask for the view XT_BOLT from a parameter string with CnfMaskPane and checks the texts
 * it shows for a chosen row, and the horizontal weights of its fields. Each test generates,
 * initialises and starts a view panel, then calls parseParams, build and deferredBuild on the pane
 * in that order before reading it. Two recursive helpers walk the component tree to collect texts
 * or weights.
 */
package xcnf.core.view.form.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** The mask of a view from a parameter string (CnfMaskPane) shows the values of the selected row. */
class CnfMaskPaneTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        // The login database is chosen before settings and login, so the tables and rows below are
        // created in it.
        LoginDatabase.use("cnfmask");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Two rows; "anchor" has ID 2, which is the row the first test shows.
        sql("CREATE TABLE XT_BOLT (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(100))",
            "INSERT INTO XT_BOLT VALUES (1,'bolt')",
            "INSERT INTO XT_BOLT VALUES (2,'anchor')",
            "INSERT INTO XCNF_VIEW (VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,VIEW_TABLE,DETAIL_TYPE,STD_BUTTONS)"
                + " VALUES ('XT_BOLT','Bolzen','select ID,NAME from XT_BOLT','ID','1 0 1 - - XT_BOLT 1 0 1 1','x',0,'x')",
            "INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT) VALUES ('XT_BOLT',0,'x','x','x','x','x','x')",
            "INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT,X_WIDTH,Y_TOP,Y_BOTTOM,X_POS,Y_POS,BUTTONS,EXPERT_LEVEL)"
                + " VALUES ('XT_BOLT',0,'*',500,300,200,40,40,0,4)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_BOLT','ID','Nr','ID','Integer'," + Types.NUMERIC + ",0)",
            "INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " VALUES ('XT_BOLT','NAME','Name','NAME','String'," + Types.VARCHAR + ",1)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_BOLT','ID',0,'x','x',2,2)",
            "INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " VALUES ('XT_BOLT','NAME',0,'x','x',2,2)");
    }

    private static void sql(String... statements) throws SQLException {
        for (String statement : statements) {
            SqlExecutor.executeCmdInTransaction(ctx, statement);
        }
    }

    @Test
    void maskFromAParameterStringShowsTheSelectedRow() throws Exception {
        // The panel is initialised and started before a mask is built on it.
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_BOLT").generateViewPanel();
        panel.init();
        panel.start();
        // one group titled "Teil" with the fields NAME and ID
        CnfMaskPane pane = new CnfMaskPane();
        pane.setViewPanel(panel);
        pane.parseParams("[ $t Teil NAME ID ]", panel.getViewModel());
        pane.build("Teil", 1, panel);
        pane.deferredBuild(1, panel);
        // The row is found by its NAME value, so the test does not depend on the order of rows in
        // the model.
        int row = ViewModels.findRowByValue(panel.getViewModel(), "NAME", "anchor");
        pane.fill(new int[] { row }, IMaskPane.FillReason.LOAD_PANE);

        List<String> texts = new ArrayList<>();
        textsIn(pane.getMaskPane(), texts);
        // The texts come in component order, NAME first and then ID: "anchor" and "2".
        assertEquals(List.of("anchor", "2"), texts);
    }

    @Test
    void aWeightListOfOneTokenIsReadBeforeTheFields() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("XT_BOLT").generateViewPanel();
        panel.init();
        panel.start();
        // two columns, the first weighted 3: "(3)" is one token
        CnfMaskPane pane = new CnfMaskPane();
        pane.setViewPanel(panel);
        // Two columns, and "(3)" gives the first a weight of 3. The second keeps 1, so the list
        // reads 3.0, 1.0.
        pane.parseParams("[ $t Teil $c 2 (3) NAME ID ]", panel.getViewModel());
        pane.build("Teil", 1, panel);
        pane.deferredBuild(1, panel);

        List<Double> weights = new ArrayList<>();
        fieldWeightsIn(pane.getMaskPane(), weights);
        assertEquals(List.of(3.0, 1.0), weights);
    }

    /**
     * Collects weightx above zero from the direct children of each GridbagPane, without looking
     * inside those children. Other containers are searched depth-first.
     */
    private static void fieldWeightsIn(Component component, List<Double> weights) {
        if (component instanceof GridbagPane) {
            GridBagLayout layout = (GridBagLayout) ((GridbagPane) component).getLayout();
            for (Component child : ((GridbagPane) component).getComponents()) {
                double weight = layout.getConstraints(child).weightx;
                if (weight > 0) {
                    weights.add(weight);
                }
            }
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                fieldWeightsIn(child, weights);
            }
        }
    }

    /**
     * Collects text in depth-first component order and does not look inside a text component.
     */
    private static void textsIn(Component component, List<String> texts) {
        if (component instanceof JTextComponent) {
            texts.add(((JTextComponent) component).getText());
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                textsIn(child, texts);
            }
        }
    }
}
