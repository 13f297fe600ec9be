/*
 * Checks that a struct selector's value, a Range whose two criteria texts hold angle brackets and
 * an ampersand, comes back unchanged after being stored into the criteria model of
 * XCNF_SELECT_CRITERIA, saved, and loaded into a newly built model. The database and settings are
 * prepared once; each criteria() call builds a fresh model filtered to context 1 and view
 * XS_RANGE, so the load reads what the save wrote to the table.
 */
package xcnf.xselectPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;

/** A struct selector's value saved as one row of XCNF_SELECT_CRITERIA and loaded from it again. */
class StructSelectorDescTest {

    /** The selector's value: each public field is one criterion. */
    public static class Range {
        /**
         * from is a String and to an Object, so both kinds of field are stored; the test puts text
         * in both.
         */
        public String from;
        public Object to;
    }

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("structselector");
        // Configures the settings only when they are not yet configured, so a run together with
        // other tests doesn't configure them twice.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
    }

    @Test
    void criteriaWithAngleBracketsAreLoadedAsSaved() throws Exception {
        ICriteriaSaveModel csm = criteria();
        selector("<5", "<10 & >2").storeSelectValue(csm, 1);
        csm.save(true);

        // Both fields start null, so the assertions can only see loaded values.
        StructSelectorDesc loaded = selector(null, null);
        loaded.loadSelectValue(criteria());

        assertEquals("<5", ((Range) loaded.selectValue).from);
        assertEquals("<10 & >2", ((Range) loaded.selectValue).to);
    }

    private static StructSelectorDesc selector(String from, Object to) {
        StructSelectorDesc selector = new StructSelectorDesc();
        selector.viewName = "XS_RANGE";
        selector.columnName = "RANGE";
        Range range = new Range();
        range.from = from;
        range.to = to;
        selector.selectValue = range;
        return selector;
    }

    /** The criteria model of the view and context, as the search dialog makes it. */
    private static ICriteriaSaveModel criteria() {
        return (ICriteriaSaveModel) ViewModelGenerator.generator(ctx).viewName("XCNF_SELECT_CRITERIA")
                .andWhere("CONTEXT_NR=1").andWhere("VIEW_NAME='XS_RANGE'").generateViewModel();
    }
}
