/*
 * Builds a view panel whose definition names RecordingUpdater, inserts a row and commits it on the
 * Swing event thread, then checks the hook order and that the row was stored.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The updater named in a view's definition runs before and after the store and after the commit. */
class ViewPanelUpdaterTest {

    @Test
    void theViewsUpdaterRunsAroundTheSave() throws Exception {
        ViewContext ctx = ItemViews.open("viewupdater", RecordingUpdater.class.getName());
        // CALLS is static and shared by every use of RecordingUpdater, so it is emptied before
        // this run.
        RecordingUpdater.CALLS.clear();

        // invokeAndWait runs panel building, editing and commit on the event thread and returns
        // only after they finish, so the assertions see the final CALLS.
        SwingUtilities.invokeAndWait(() -> {
            ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
            panel.init();
            ViewModel vm = panel.getViewModel();
            int row = vm.insertRow();
            vm.setValueAt(8L, row, vm.findColumn("ID"));
            vm.setValueAt("rivet", row, vm.findColumn("NAME"));
            panel.doCommit();
        });

        assertEquals(List.of("beforeStore", "afterStore", "afterCommit"), RecordingUpdater.CALLS);
        assertEquals(1, ItemViews.count(ctx, "select count(*) from T_ITEM where ID=8"));
    }
}
