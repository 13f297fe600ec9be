package xcnf.cnfViewPackage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** The column map of a list-of-values mapping from one view to another. */
class ColumnMapperTest {

    @Test
    void theAllColumnsFormGivesEveryMappedColumnItsDefault() throws Exception {
        ViewContext ctx = ThingViews.open("columnmapper");
        ViewModel src = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        ViewModel dst = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();

        ColumnMapper.ColumnMap map = ColumnMapper.map(src, dst, "PRICE:0 PRICE $all $except NAME -");

        // PRICE with its default, then ID, COLOUR_ID, PRICE, DUE of $all (NAME removed)
        assertArrayEquals(new int[] {3, 0, 2, 3, 4}, map.getSrcIndex());
        assertArrayEquals(new String[] {"0", null, null, null, null}, map.getDefaults());
    }
}
