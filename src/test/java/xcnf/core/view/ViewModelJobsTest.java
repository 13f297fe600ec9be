/*
 * Exercises generated view models against item data that ItemViews sets up, each test passing its
 * own database name to ItemViews.open. Models come from ViewModelGenerator by view name. Some are
 * tied to a master row and link, or built as a filter model type. Tests edit, save, sort, filter,
 * expand or refresh them. Results are checked through the NAME-based helpers column and rowOf, or
 * through count queries on the tables.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Throwables;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.DbiException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ExpandModel;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.table.SimpleViewTable;

/** The jobs of a view model: open a view by name, edit and save it, follow a master-detail link. */
class ViewModelJobsTest {

    /**
     * Collects the named column's values from row 0 to getRowCount()-1, so the list follows the
     * model's current row order and has one entry per row it shows.
     */
    private static List<Object> column(ViewModel vm, String name) {
        List<Object> values = new ArrayList<>();
        int column = vm.findColumn(name);
        for (int row = 0; row < vm.getRowCount(); row++) {
            values.add(vm.getValueAt(row, column));
        }
        return values;
    }

    /**
     * Index of the first row whose NAME equals the text, or -1 from indexOf when none does;
     * callers pass it straight to setValueAt or deleteRow, so the name must be present.
     */
    private static int rowOf(ViewModel vm, String name) {
        return column(vm, "NAME").indexOf(name);
    }

    @Test
    void opensAViewByNameWithItsWhereOrderAndUserCondition() throws Exception {
        ViewContext ctx = ItemViews.open("viewopen", null);

        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // QTY>=0 drops nut, the profile's USR_WHERE ID<>3 drops clamp, VIEW_ORDER sorts by NAME
        assertEquals(List.of("anchor", "bolt"), column(vm, "NAME"));
    }

    @Test
    void insertsEditsAndDeletesRows() throws Exception {
        ViewContext ctx = ItemViews.open("viewsave", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // insertRow returns the index of the new row, which the following setValueAt calls
        // address.
        int row = vm.insertRow();
        vm.setValueAt(5L, row, vm.findColumn("ID"));
        vm.setValueAt("washer", row, vm.findColumn("NAME"));
        vm.setValueAt(3L, row, vm.findColumn("QTY"));
        // rowOf runs before this edit, while the row is still named bolt; that row holds ID 1, as
        // the check on ID=1 below shows.
        vm.setValueAt("bolt M8", rowOf(vm, "bolt"), vm.findColumn("NAME"));
        // One save carries both the new row and the renamed one.
        vm.save(true);

        assertEquals(1, ItemViews.count(ctx, "select count(*) from T_ITEM where ID=5 and NAME='washer'"));
        assertEquals(1, ItemViews.count(ctx, "select count(*) from T_ITEM where ID=1 and NAME='bolt M8'"));

        // anchor is the row with ID 2; a second save on the same model carries the deletion.
        vm.deleteRow(rowOf(vm, "anchor"));
        vm.save(true);

        assertEquals(0, ItemViews.count(ctx, "select count(*) from T_ITEM where ID=2"));
    }

    @Test
    void aSaveBreakingAConstraintRollsBackAndReportsTheError() throws Exception {
        ViewContext ctx = ItemViews.open("viewrollback", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        int valid = vm.insertRow();
        vm.setValueAt(6L, valid, vm.findColumn("ID"));
        vm.setValueAt("pin", valid, vm.findColumn("NAME"));
        // Row 7 is left without a NAME; its store is the step the test expects to break a
        // constraint.
        int nameless = vm.insertRow();
        vm.setValueAt(7L, nameless, vm.findColumn("ID"));

        // save(false) runs inside the transactional function, so the failing row 7 also takes back
        // the insert of row 6; the count of 0 below checks that neither ID was stored.
        Exception failure = assertThrows(Exception.class, () -> new ViewContexts.TransactionalFunction<Void, Void>(ctx) {
            @Override
            public Void applyInTransaction(Void input) throws Exception {
                vm.save(false);
                return null;
            }
        }.applyThrows(null));

        // The DbiException may arrive wrapped, so the whole causal chain is searched instead of
        // the thrown exception alone; the failure's text is the message when none is found.
        assertTrue(Throwables.getCausalChain(failure).stream().anyMatch(DbiException.class::isInstance), failure.toString());
        assertEquals(0, ItemViews.count(ctx, "select count(*) from T_ITEM where ID in (6,7)"));
    }

    @Test
    void aDetailShowsTheRowsOfItsMasterRowAndNewRowsGetItsKey() throws Exception {
        ViewContext ctx = ItemViews.open("viewlink", null);
        ViewModel master = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        // PARTS is picked by name from the links built for the master view ITEM.
        LinkDesc parts = LinkDesc.getByName(LinkDesc.makeLinkDescs(ctx, "ITEM"), "PARTS");

        // The detail is bound to the master's bolt row, ID 1, so only parts of that item are read.
        ViewModel detail = ViewModelGenerator.generator(ctx).viewName("PART")
                .masterModel(master, rowOf(master, "bolt"), parts).generateViewModel();

        assertEquals(List.of("head", "thread"), column(detail, "LABEL"));

        int row = detail.insertRow();
        // insertRow already fills the link column ITEM_ID from the master row; it is read as
        // Number so the check holds whatever numeric class the column yields.
        assertEquals(1L, ((Number) detail.getValueAt(row, detail.findColumn("ITEM_ID"))).longValue());
        detail.setValueAt(13L, row, detail.findColumn("ID"));
        detail.setValueAt("washer", row, detail.findColumn("LABEL"));
        detail.save(true);

        // The two parts read above plus the new one give 3.
        assertEquals(3, ItemViews.count(ctx, "select count(*) from T_PART where ITEM_ID=1"));
    }

    @Test
    void aSortByAListPutsEmptyValuesLastLikeThePlainSort() throws Exception {
        ViewContext ctx = ItemViews.open("viewlistsort", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        // The new row's NAME stays null.
        vm.insertRow();

        // The list bolt, anchor sets the order; a value not in the list, here the null, goes after
        // the listed ones.
        vm.sort(vm.findColumn("NAME"), true, new Object[] {"bolt", "anchor"});

        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList("bolt", "anchor", null), column(vm, "NAME"));
    }

    @Test
    void insertingAModelAnnouncesOnlyTheRowsItAdds() throws Exception {
        ViewContext ctx = ItemViews.open("viewinsertmodel", null);
        ViewModel source = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        List<Integer> lastRows = new ArrayList<>();
        // Records the last row of every INSERT event; other event types are ignored.
        vm.addTableModelListener(e -> {
            if (e.getType() == TableModelEvent.INSERT) {
                lastRows.add(e.getLastRow());
            }
        });

        // vm already holds the 2 rows of its own query; the 2 rows of source are appended, giving
        // 4.
        vm.insertModel(source);

        assertEquals(4, vm.getRowCount());
        // Every announced last row must lie below 4, the new row count, so no event names a row
        // beyond the model.
        assertTrue(lastRows.stream().allMatch(row -> row < 4), lastRows.toString());
    }

    @Test
    void aParameterOfTheQueryTakesItsDefault() throws Exception {
        ViewContext ctx = ItemViews.open("viewparameter", null);
        // Replaces the view's query with one declaring the parameter MINQ with default 6 and using
        // it in the where clause; the update precedes generation, so the generator reads the new
        // definition.
        ItemViews.sql(ctx, "update XCNF_VIEW set VQ1=?, CONTAINS_WHERE='x' where VIEW_NAME='ITEM'",
                "@PARAMETER(MINQ, Long, 6, Minimum)\nselect ID,NAME,QTY from T_ITEM where QTY>=${xcnf.MINQ}");

        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // With the default 6, QTY>=6 leaves only bolt.
        assertEquals(List.of("bolt"), column(vm, "NAME"));
    }

    @Test
    void aFilteredViewReadsTheValuesOfTheRowsItShows() throws Exception {
        ViewContext ctx = ItemViews.open("viewfiltervalue", null);
        // modelType names the filter model class in full, which is what makes the cast to
        // FilterModel hold.
        FilterModel vm = (FilterModel) ViewModelGenerator.generator(ctx).viewName("ITEM")
                .modelType("xcnf.core.view.model.filter.SimpleFilterModel").generateViewModel();
        int name = vm.findColumn("NAME");

        // With the pattern b% only bolt is left of anchor and bolt.
        vm.enableSelectorEvaluate(vm.addSelector(name, 1, List.of()), "b%", -1);

        // getValue reads through the filter, so row 0 is the first shown row, bolt, not the first
        // row of the underlying data, anchor.
        assertEquals("bolt", vm.getValue(0, name));
    }

    @Test
    void aFilterWithALooserValueShowsTheRowsItMatchesAgain() throws Exception {
        ViewContext ctx = ItemViews.open("viewfilterlooser", null);
        FilterModel vm = (FilterModel) ViewModelGenerator.generator(ctx).viewName("ITEM")
                .modelType("xcnf.core.view.model.filter.SimpleFilterModel").generateViewModel();
        int selector = vm.addSelector(vm.findColumn("NAME"), 1, List.of());
        // The narrow pattern is evaluated first, so anchor is hidden before the pattern is
        // widened.
        vm.enableSelector(selector, "b%");
        vm.evaluate(selector, -1);

        // Widening to % must bring back the rows the previous evaluation hid.
        vm.enableSelector(selector, "%");

        assertEquals(1, vm.evaluate(selector, 0));
        assertEquals(List.of("anchor", "bolt"), column(vm, "NAME"));
    }

    @Test
    void aShiftClickOnTheHeaderRightOfTheLastColumnDoesNothing() throws Exception {
        ViewContext ctx = ItemViews.open("viewheaderclick", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        // The table gets a grid column model built over all column descriptors of the view.
        SimpleViewTable table = new SimpleViewTable(vm, new GridColumnModel(ctx, vm.getAllColumnDescs(),
                GridColumnModel.Type.COLUMN));

        // x = 10000 lies right of every header column; the test passes when dispatching this shift
        // click throws nothing.
        table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.SHIFT_DOWN_MASK, 10000, 5, 1, false));
    }

    @Test
    void theSortGridLetsTheDirectionBeSetButNotAForbiddenCtrlSort() throws Exception {
        ViewContext ctx = ItemViews.open("viewsortgrid", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        SortGridColumnModel grid = new SortGridColumnModel(ctx, vm.getAllColumnDescs(), GridColumnModel.Type.SORT);
        // Binds the grid to vm, whose sort abilities decide which grid cells are editable.
        grid.setModel(vm);
        int name = vm.findColumn("NAME");

        // The NAME column's index in vm serves as its row in the grid: desc must stay editable
        // there while ctrl is locked, since NAME allows no ctrl sort.
        assertFalse(vm.canCtrlSort(name));
        assertTrue(grid.isCellEditable(name, grid.findColumn("desc")));
        assertFalse(grid.isCellEditable(name, grid.findColumn("ctrl")));
    }

    @Test
    void theKeyTuplesOfTheRowsCanBeReadTwice() throws Exception {
        ViewContext ctx = ItemViews.open("viewkeytuples", null);
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();

        // The function reads each tuple twice; both halves must match, anchor (ID 2) before bolt
        // (ID 1) in the view's NAME order.
        List<String> tuples = new ArrayList<>(ViewModels.keyTuples(vm,
                tuple -> String.join(",", tuple) + "/" + String.join(",", tuple)));

        assertEquals(List.of("2/2", "1/1"), tuples);
    }

    @Test
    void anExpandedViewShowsTheRowsOfTheBaseAfterARefresh() throws Exception {
        ViewContext ctx = ItemViews.open("viewexpandrefresh", null);
        ViewModel base = ViewModelGenerator.generator(ctx).viewName("ITEM").generateViewModel();
        // An anonymous subclass of ExpandModel over the ITEM model; refresh is then called on the
        // expanded model, not on the base.
        ViewModel expanded = new ExpandModel(base, new String[] {"NAME"}, null, "ID", null, "QTY", new Object[0],
                null, null) {
        };

        // The where term given to the expanded model narrows the base rows: ID=1 leaves only bolt.
        expanded.refresh("ID=1");
        assertEquals(List.of("bolt"), column(expanded, "NAME"));

        // A where term that matches no base row leaves the expanded view empty.
        expanded.refresh("ID=99");
        assertEquals(0, expanded.getRowCount());
    }

    @Test
    void anExpandedViewLeavesOutARowWhoseDimensionCameWithARefresh() throws Exception {
        ViewContext ctx = ItemViews.open("viewexpanddim", null);
        ViewModel base = ViewModelGenerator.generator(ctx).viewName("PART").generateViewModel();
        // The base is refreshed before the expanded model exists, leaving out the part with ID 12.
        base.refresh("ID<>12");
        ViewModel expanded = new ExpandModel(base, new String[] {"LABEL"}, null, "ITEM_ID", "ID", "ID",
                new Object[0], null, null) {
        };

        // A refresh with no where term on the expanded model, after the base's own refresh.
        expanded.refresh(null);

        assertEquals(List.of("head", "ring"), column(expanded, "LABEL"));
    }
}
