/*
 * Checks that MChoiceFilter.parseParams still finds a named value when the editor factory class
 * named in its parameters cannot be loaded. COLOUR_ID of view THING is first turned into a
 * MultipleChoice column over keylist SL_COLOUR. Error messages are suppressed only around the
 * parse, and the previous setting is restored in finally.
 */
package xcnf.core.view.panel.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** The filter rule of a multiple choice column. */
class MChoiceFilterTest {

    /** The rule's editor class is not to be had: the error is reported and the named value still found. */
    @Test
    void aRuleWithAnEditorThatCannotBeMadeStillTakesItsNamedValue() throws Exception {
        ViewContext ctx = ThingViews.open("mchoicefilter");
        ThingViews.sql(ctx, "update XCNF_COLUMN set DATA_TYPE='MultipleChoice', TYPE_PARAMS='SL_COLOUR ID TEXT'"
                + " where VIEW_NAME='THING' and COLUMN_NAME='COLOUR_ID'");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        MChoiceFilter filter = new MChoiceFilter("Colour");
        boolean suppressed = XCNFSettings.getInstance().isSuppressErrorMessages();
        XCNFSettings.getInstance().setSuppressErrorMessages(true);
        try {
            // Parameters are the unloadable class, the keylist, the value text Grey and 1; the
            // assertion expects key 3 for Grey.
            filter.parseParams(List.of("no.such.EditorFactory", "SL_COLOUR", "Grey", "1"), vm, vm.findColumn("COLOUR_ID"));
        } finally {
            XCNFSettings.getInstance().setSuppressErrorMessages(suppressed);
        }

        assertEquals(3, ((Number) filter.myValue).intValue());
    }
}
