package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.panel.PanelJobs.onDialog;
import static xcnf.core.view.panel.PanelJobs.run;

import java.awt.Component;
import java.awt.Container;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.exportPackage.DialogAnswers;

/** Configure the columns and the filters of a view window (CnfTableDialog). */
class ConfigureDialogsTest {

    private static ViewContext ctx;

    private SimpleViewPanel panel;

    @BeforeAll
    static void database() throws Exception {
        ctx = PanelJobs.open("configure");
    }

    @AfterAll
    static void close() {
        PanelJobs.close();
    }

    @BeforeEach
    void openView() {
        panel = PanelJobs.panel(ctx);
    }

    @Test
    void configureColumnsHidesAColumnTakenOut() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            present((Container) w, "Name", false);
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_TABLE);
        }

        assertEquals(1, panel.getJTable().getColumnCount());
        assertEquals("ID", panel.getJTable().getColumnModel().getColumn(0).getIdentifier());
    }

    @Test
    void configureFilterAddsAFilterForTheChosenColumn() throws Exception {
        SimpleFilterPanel before = (SimpleFilterPanel) panel.getFilterPanel();
        int filters = before.getAllFilter().size();
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            present((Container) w, "Nr", true);
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_FILTER);
        }

        SimpleFilterPanel after = (SimpleFilterPanel) panel.getFilterPanel();
        assertEquals(filters + 1, after.getAllFilter().size());
    }

    @Test
    void columnOptionsSetTheAlignmentOfTheColumn() throws Exception {
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        try (AutoCloseable answer = onDialog(w -> w instanceof JDialog && DialogAnswers.button(w, "OK") != null, w -> {
            ViewModel options = (ViewModel) find(w, JTable.class).getModel();
            options.setValueAt(2, 0, options.findColumn("ALIGN_NR"));
            DialogAnswers.button(w, "OK").doClick();
        })) {
            JTableHeader header = panel.getJTable().getTableHeader();
            Rectangle name = header.getHeaderRect(1);
            SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, name.x + 5, name.y + 5, 1, true, MouseEvent.BUTTON3)));
            DialogAnswers.button(popup(), Labels.optionsLabel()).doClick();
        } finally {
            frame.dispose();
        }

        assertEquals(2, ColumnDescs.getUsrAlign(panel.getViewModel().getAllColumnDescs()[1].align));
    }

    /** The shown window holding the popup menu of the table header. */
    private static Container popup() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && DialogAnswers.button(window, Labels.optionsLabel()) != null) {
                return window;
            }
        }
        throw new AssertionError("no column menu");
    }

    /** Sets P (present) of the grid row of the column labelled {@code label}. */
    private static void present(Container dialog, String label, boolean present) {
        ViewModel grid = (ViewModel) find(dialog, JTable.class).getModel();
        for (int row = 0; row < grid.getRowCount(); row++) {
            if (label.equals(grid.getValueAt(row, grid.findColumn("Attribut")))) {
                grid.setValueAt(present, row, grid.findColumn("P"));
            }
        }
    }

    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
