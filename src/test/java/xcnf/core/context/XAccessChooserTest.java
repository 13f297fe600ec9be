/*
 * Logs in against a fresh H2 database, then drives an XAccessChooser by writing a profile into its
 * private model through reflection. It checks that the context's access profile, expert level,
 * VariableManager instance and stored ACCESS_PROFILE variable all follow the choice.
 */
package xcnf.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.lang.reflect.Field;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.Test;

import xcnf.basicPackage.SingleValueModel;
import xcnf.core.app.XLogin;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.XcnfInternalFrame;

/** Choosing another access profile in the chooser switches the context to it and records it. */
class XAccessChooserTest {

    @Test
    void switchesTheAccessProfile() throws Exception {
        LoginDatabase.use("accesschooser");
        // No open view frames: the chooser then switches without its modal notice.
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // Picks whichever of profiles 1 and 2 is not current, so the change is a real switch
        // whatever the login chose.
        String other = "1".equals(ViewContexts.getAccessProfileFor(ctx)) ? "2" : "1";
        VariableManager before = ctx.getInstance(VariableManager.class);

        XAccessChooser chooser = new XAccessChooser(ctx);
        // The model field is private, so writing its cell 0,0 takes the place of a user's
        // selection.
        Field model = XAccessChooser.class.getDeclaredField("myModel");
        model.setAccessible(true);
        ((SingleValueModel) model.get(chooser)).setValueAt(other, 0, 0);

        assertEquals(other, ViewContexts.getAccessProfileFor(ctx));
        // The expected expert level depends on the chosen profile: 8 for profile 2 and 4 for
        // profile 1.
        assertEquals("2".equals(other) ? 8 : 4, ViewContexts.getExpertLevelFor(ctx));
        assertNotSame(before, ctx.getInstance(VariableManager.class));
        assertEquals(other, SqlExecutor.selectSingleValue(ctx,
                "select VAR_VALUE from XCNF_VARIABLE where VAR_NAME='ACCESS_PROFILE'", String.class));
    }
}
