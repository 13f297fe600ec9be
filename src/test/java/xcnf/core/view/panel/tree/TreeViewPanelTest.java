/*
 * Defines a view XT_NODE whose panel type is TreeViewPanel and checks that its rows are shown as a
 * tree built from PARENT_ID. The data has two roots, Wurzel and Baum, with Ast under Wurzel and
 * Blatt under Ast, so the expected shape is root to Wurzel to Ast to Blatt, plus root to Baum. The
 * panel is given init and then start before its tree is read.
 */
package xcnf.core.view.panel.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewPanelGenerator;

/** The tree view of a view: rows linked by PARENT_ID -&gt; ID shown as a tree. */
class TreeViewPanelTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        String url = LoginDatabase.use("treeview");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            st.execute("CREATE TABLE XT_NODE (ID NUMBER(10) PRIMARY KEY, PARENT_ID NUMBER(10), NAME VARCHAR2(100))");
            st.execute("INSERT INTO XT_NODE VALUES (1,NULL,'Wurzel'),(2,1,'Ast'),(3,2,'Blatt'),(4,NULL,'Baum')");
            // The query adds an empty NODE column, which PANEL_PARAMS names together with
            // PARENT_ID, ID and NAME.
            st.execute("INSERT INTO XCNF_VIEW (VIEW_NAME,VQ1,VIEW_ORDER,VIEW_TABLE,DETAIL_TYPE,PANEL_TYPE,PANEL_PARAMS)"
                    + " VALUES ('XT_NODE','select ID,PARENT_ID,NAME,null NODE from XT_NODE','ID','x',0,"
                    + "'xcnf.core.view.panel.tree.TreeViewPanel','1 PARENT_ID ID NODE 1 NAME')");
            st.execute("INSERT INTO XCNF_VIEW_CAP (VIEW_NAME,PROFILE_NR,VIEWABLE,SELECT_RIGHT) VALUES ('XT_NODE',0,'x','x')");
            st.execute("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT) VALUES ('XT_NODE',0,'*')");
            // SQL_TYPE 2 and 12 are the java.sql.Types values NUMERIC and VARCHAR.
            st.execute("INSERT INTO XCNF_COLUMN (VIEW_NAME,COLUMN_NAME,DATA_TYPE,SQL_TYPE,RS_INDEX) VALUES"
                    + " ('XT_NODE','ID','Integer',2,0),('XT_NODE','PARENT_ID','Integer',2,1),"
                    + "('XT_NODE','NAME','String',12,2),('XT_NODE','NODE','String',12,3)");
            // One insert-select gives rights on every column of the view at once.
            st.execute("INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " SELECT VIEW_NAME,COLUMN_NAME,0,'x','x',0,0 FROM XCNF_COLUMN WHERE VIEW_NAME='XT_NODE'");
        }
    }

    @Test
    void rowsAreShownAsTree() throws Exception {
        TreeViewPanel panel = (TreeViewPanel) ViewPanelGenerator.generator(ctx).viewName("XT_NODE").generateViewPanel();
        panel.init();
        panel.start();

        TreeNode root = (TreeNode) panel.myTree.getModel().getRoot();
        assertEquals(2, root.getChildCount());
        assertEquals("Wurzel", root.getChildAt(0).toString());
        // Blatt is two levels below Wurzel, under Ast.
        assertEquals("Blatt", root.getChildAt(0).getChildAt(0).getChildAt(0).toString());
        assertEquals("Baum", root.getChildAt(1).toString());
        // getTreeNodeAt(1) takes the node shown at row 1; its parent row is expected to be 0, the
        // Wurzel row.
        assertEquals(0, panel.myTree.getTreeNodeAt(1).findParentRow());
    }
}
