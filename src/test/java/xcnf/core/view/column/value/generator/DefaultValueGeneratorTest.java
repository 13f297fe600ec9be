package xcnf.core.view.column.value.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** Initial values of a new row from INIT_PARAMS and INIT_TYPE of the columns. */
class DefaultValueGeneratorTest {

    @Test
    void aNewRowGetsTheInitialValuesOfItsColumns() throws Exception {
        ViewContext ctx = ThingViews.open("valuegenerator");
        ThingViews.sql(ctx, "update XCNF_COLUMN set INIT_PARAMS='7,5' where VIEW_NAME='THING' and COLUMN_NAME='PRICE'");
        ThingViews.sql(ctx, "update XCNF_COLUMN set INIT_TYPE=? where VIEW_NAME='THING' and COLUMN_NAME='DUE'",
                CurrentTimeGenerator.class.getName());
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();

        int row = vm.insertRow();

        // INIT_PARAMS alone: the value as the column reads it
        assertEquals(7.5, vm.getValueAt(row, vm.findColumn("PRICE")));
        // INIT_TYPE: the value of the named generator
        assertTrue(vm.getValueAt(row, vm.findColumn("DUE")) instanceof Date);
    }
}
