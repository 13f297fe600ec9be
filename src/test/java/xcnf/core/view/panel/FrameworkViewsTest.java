/*
 * Opens every view listed in XCNF_VIEW of a freshly logged-in database and checks its table and
 * relevance, then loads the layout profile view as a model. The login runs once for both tests.
 * The first test gathers failures instead of stopping at the first one, so one run names every
 * broken view.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/** The views shipped in db/*.sql open by name and show their columns. */
class FrameworkViewsTest {

    private static ViewContext ctx;

    @BeforeAll
    static void login() throws Exception {
        LoginDatabase.use("frameworkviews");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
    }

    /** Each view opens in a frame, as ViewFrameGenerator opens it, with columns and not deprecated (relevance 0). */
    @Test
    void everyShippedViewOpensWithItsColumns() throws Exception {
        List<String> failed = new ArrayList<>();
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        // Names are read on the test thread; each frame is then built, checked and closed on the
        // event thread, one view at a time.
        for (String viewName : SqlExecutor.selectList(ctx, "select VIEW_NAME from XCNF_VIEW order by 1", String.class)) {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    ViewFrame frame = ViewFrameGenerator.generator(ctx).viewName(viewName).generateViewFrame();
                    // A view fails when its table shows no column or its description has relevance
                    // 0.
                    if (frame.getViewPanel().getJTable().getColumnCount() == 0
                            || frame.getViewPanel().getViewDesc().getRelevant() == 0) {
                        failed.add(viewName);
                    }
                    // Closing each frame keeps the desktop from gathering one frame per view.
                    frame.close();
                } catch (RuntimeException failure) {
                    failed.add(viewName + ": " + failure);
                }
            });
        }
        XcnfInternalFrame.setDesktop(null);

        // Comparing with an empty list prints every failed name in the failure message.
        assertEquals(List.of(), failed);
    }

    @Test
    void layoutProfilesAreTheLayoutProfilesOfXcnfProfile() throws Exception {
        ViewModel model = ViewModelGenerator.generator(ctx).viewName("XLayoutProfile").generateViewModel();
        model.refresh(null);

        // Only the row of profile 0 is expected in the shipped data.
        assertEquals(1, model.getRowCount());
        assertEquals(0, ViewModels.getValueAt(model, 0, "PROFILE_NR", Integer.class));
    }
}
