/*
 * Checks how LinkTree loads and saves the bracketed detail spec of an export over the links of
 * view XT_A. The setup inserts three views and three links: L1 from XT_A to XT_B, L2 from XT_A to
 * XT_C, and L3 from XT_B to XT_C, which makes L3 a link of L1's detail view.
 */
package xcnf.core.view.panel.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;

/** The detail spec of an export as the link tree of the export dialog reads and writes it. */
class LinkTreeTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        String url = LoginDatabase.use("linktree");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            st.execute("INSERT INTO XCNF_VIEW (VIEW_NAME,VQ1) VALUES ('XT_A','select 1 ID from DUAL'),"
                    + "('XT_B','select 1 ID from DUAL'),('XT_C','select 1 ID from DUAL')");
            st.execute("INSERT INTO XCNF_VIEW_LAYOUT (VIEW_NAME,PROFILE_NR,CONTEXT) VALUES"
                    + " ('XT_A',0,'*'),('XT_B',0,'*'),('XT_C',0,'*')");
            st.execute("INSERT INTO XCNF_LINK (MASTER_VIEW,LINK_NAME,DETAIL_VIEW,LINK_TYPE) VALUES"
                    + " ('XT_A','L1','XT_B',2),('XT_A','L2','XT_C',2),('XT_B','L3','XT_C',2)");
        }
    }

    private static LinkTree tree() {
        // Each test builds its tree from a fresh clone of XT_A's link descriptions, so a load in
        // one test does not reach another.
        LinkDesc[] links = ctx.getInstance(ViewCache.class).makeLinkDescsClone("XT_A", -1);
        return LinkTree.make(ctx, "XT_A", links);
    }

    @Test
    void savesTheSpecItLoaded() {
        LinkTree linkTree = tree();
        linkTree.load("[ L1 [ L3 ] L2 ]");

        // A spec that names only known links comes back unchanged, nesting included.
        assertEquals("[ L1 [ L3 ] L2 ]", linkTree.save());
    }

    @Test
    void skipsUnknownLinksWithTheirDetails() {
        LinkTree linkTree = tree();
        // X is no link of XT_A, so it is dropped together with its nested [ L3 ], leaving only L2.
        linkTree.load("[ X [ L3 ] L2 ]");

        assertEquals("[ L2 ]", linkTree.save());
    }
}
