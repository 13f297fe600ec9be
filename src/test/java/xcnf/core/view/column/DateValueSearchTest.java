package xcnf.core.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** The search criterion of a column reaches the query of the view. */
class DateValueSearchTest {

    @Test
    void aDateRangeCriterionSelectsTheRowsInTheRange() throws Exception {
        ViewContext ctx = ThingViews.open("datesearch");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        AbstractColumnDesc due = vm.getColumnDesc(vm.findColumn("DUE"));
        // as the search mask stores a range: the texts of both bounds
        DateValue range = new DateValue();
        range.setVon("01.01.2025 00:00:00");
        range.setBis("31.12.2025 23:59:59");
        due.selectValue = range;

        vm.refresh(due.getWhereTerm());

        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));
    }
}
