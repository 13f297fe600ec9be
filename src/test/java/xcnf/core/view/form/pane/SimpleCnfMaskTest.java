/*
 * Builds a SimpleCnfMask of two groups, NAME and PRICE, as a search panel on the select model of
 * the view THING and checks that switching on the criterion of the item in the first group makes
 * isAnyOn report true.
 */
package xcnf.core.view.form.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.panel.ViewPanel;

/** The mask of a parameter string of several groups (SimpleCnfMask), as a GeneralCnfMaskPane builds it for a search. */
class SimpleCnfMaskTest {

    /**
     * The context of the database opened by ThingViews.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        // Opens the test database under its name and defines the view THING, whose columns NAME
        // and PRICE the parameter string uses.
        ctx = ThingViews.open("simplecnfmask");
    }

    @Test
    void aCriterionSwitchedOnInTheFirstOfTwoGroupsCounts() throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("THING").generateViewPanel();
        panel.init();
        panel.start();
        ISelectDialogPanel select = panel.getSelectDialogPanel(false, true, null);
        SimpleCnfMask mask = new SimpleCnfMask();
        // Each group holds one column, and the list passed in starts empty.
        mask.getSelectPanel("[ $t Teil NAME ] [ $t Preis PRICE ]", select.getSelectModel(), new ArrayList<>(), select);
        IMaskItem[] items = mask.getMaskItem();
        // One item per column over both groups, NAME first.
        assertEquals(2, items.length);
        // Switches on the criterion of the NAME item in the first group; isAnyOn must see it and
        // not only the items of the last group.
        items[0].setMode(true, false, null);
        assertTrue(mask.isAnyOn());
    }
}
