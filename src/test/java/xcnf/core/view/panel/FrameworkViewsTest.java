package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/** The views that panel actions open by name (db/30-panel.sql) load and read their rows. */
class FrameworkViewsTest {

    private static ViewContext ctx;

    @BeforeAll
    static void login() throws Exception {
        LoginDatabase.use("frameworkviews");
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
    }

    @ParameterizedTest
    @ValueSource(strings = {"XLayoutProfile", "XCNF_VIEW_LAYOUT", "XCNF_TAB", "XCNF_COLUMN", "XCNF_GCMP",
        "XCNF_CROSS", "XDBA_CONSTRAINTS", "XDBA_CONS_COLUMNS", "XConstraintView", "XCNF_SELECT_CRITERIA",
        "XCNF_SEARCH_PREFERENCES"})
    void viewLoads(String viewName) throws Exception {
        ViewModel model = ViewModelGenerator.generator(ctx).viewName(viewName).generateViewModel();
        model.refresh(null);

        assertNotNull(model.getViewDesc());
    }

    @org.junit.jupiter.api.Test
    void layoutProfilesAreTheLayoutProfilesOfXcnfProfile() throws Exception {
        ViewModel model = ViewModelGenerator.generator(ctx).viewName("XLayoutProfile").generateViewModel();
        model.refresh(null);

        assertEquals(1, model.getRowCount());
        assertEquals(0, ViewModels.getValueAt(model, 0, "PROFILE_NR", Integer.class));
    }
}
