/*
 * Tests the dialogs that configure a view panel's columns, sort, filters, column options and mask.
 * Each test registers a handler with onDialog for the window it expects, starts the panel action,
 * and lets the handler edit the dialog's grid models and click its buttons. After the dialog
 * closes, the test checks the panel's table, filter panel or mask, or the database. The one-time
 * setup gives the view a tab "Main" holding ID, and each test starts from a fresh panel. Helper
 * methods click header cells, read sort arrows, find the column popup, set presence flags, find
 * buttons by icon and collect label texts.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.PanelJobs.onDialog;
import static xcnf.core.view.panel.PanelJobs.run;

import java.awt.Component;
import java.awt.Container;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.dialog.XViewDialog;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.exportPackage.DialogAnswers;

/** Configure the columns, the filters (CnfTableDialog) and the mask (CnfMaskDialog) of a view window. */
class ConfigureDialogsTest {

    /**
     * Context opened once for the whole class and closed in close().
     */
    private static ViewContext ctx;

    /**
     * Replaced before every test, so changes made by one test's dialogs stay out of the next.
     */
    private SimpleViewPanel panel;

    @BeforeAll
    static void database() throws Exception {
        ctx = PanelJobs.open("configure");
        // The view gets a mask tab "Main" holding ID; NAME is in no mask.
        PanelJobs.sql("UPDATE XCNF_VIEW SET TABBED_PANE='x' WHERE VIEW_NAME='XS_ITEM'",
            "INSERT INTO XCNF_TAB (VIEW_NAME,MASK_PANE,FILTER_VALUE,PANE_POSITION,PANE_COLUMNS) VALUES ('XS_ITEM','Main',1,0,1)",
            "UPDATE XCNF_COLUMN SET MASK_PANE='Main' WHERE VIEW_NAME='XS_ITEM' AND COLUMN_NAME='ID'");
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
    void aViewDialogClosedByItsFrameAfterAnEarlierOkReportsACancel() throws Exception {
        // The same dialog object is shown twice, so the cancelled flag from the first showing must
        // not carry over to the second.
        XViewDialog dialog = XViewDialogs.getDialog(ctx, null, null, "XS_ITEM", null, null, null, null, false);
        // The try block ends the handler, so it cannot fire on windows that later tests open.
        try (AutoCloseable ok = onDialog(w -> w == dialog, w -> DialogAnswers.button(w, "OK").doClick())) {
            dialog.setVisible(true);
        }
        assertFalse(dialog.isCancelled());

        // The second showing is closed through the frame with WINDOW_CLOSING rather than a button.
        try (AutoCloseable close = onDialog(w -> w == dialog,
                w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)))) {
            dialog.setVisible(true);
        }

        assertTrue(dialog.isCancelled());
        dialog.dispose();
    }

    @Test
    void configureColumnsHidesAColumnTakenOut() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            // Clears P on the row labelled "Nr"; the asserts show this is the ID column, leaving
            // only NAME shown.
            present((Container) w, "Nr", false);
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_TABLE);
        }

        assertEquals(1, panel.getJTable().getColumnCount());
        assertEquals("NAME", panel.getJTable().getColumnModel().getColumn(0).getIdentifier());
    }

    @Test
    void configureColumnsShowsPresenceAndMovesAColumnUp() throws Exception {
        List<String> headers = new ArrayList<>();
        // Reads the grid's headers before any button is pressed; the assert expects exactly P and
        // Attribut.
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            JTable grid = DialogAnswers.find(w, JTable.class);
            for (int column = 0; column < grid.getColumnCount(); column++) {
                headers.add(grid.getColumnName(column));
            }
            // reduced, the grid lists the shown columns in their order
            iconButton(w, XCNFSettings.getInstance().getLeftIcon()).doClick();
            // In the reduced list ID is row 0, so row 1 is NAME, which the up button moves in
            // front of ID.
            grid.setRowSelectionInterval(1, 1);
            iconButton(w, XCNFSettings.getInstance().getUpIcon()).doClick();
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_TABLE);
        }

        assertEquals("[P, Attribut]", headers.toString());
        assertEquals("NAME", panel.getJTable().getColumnModel().getColumn(0).getIdentifier());
        assertEquals("ID", panel.getJTable().getColumnModel().getColumn(1).getIdentifier());
    }

    @Test
    void sortDialogSortsByTheAttributeSetThere() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            JTable grid = DialogAnswers.find(w, JTable.class);
            ViewModel model = (ViewModel) grid.getModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                if ("Name".equals(model.getValueAt(row, model.findColumn("Attribut")))) {
                    // The loop indexes the model, so the row is converted to a view index before
                    // it is selected in a grid that may be sorted.
                    grid.setRowSelectionInterval(grid.convertRowIndexToView(row), grid.convertRowIndexToView(row));
                    DialogAnswers.button(w, Labels.setLabel()).doClick();
                    // Marks the Name sort row as descending after the set button has added it.
                    model.setValueAt(Boolean.TRUE, row, model.findColumn("desc"));
                }
            }
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.SORT);
        }

        // Descending by NAME (table column 1) puts clamp first and anchor third.
        assertEquals("clamp", panel.getJTable().getValueAt(0, 1));
        assertEquals("anchor", panel.getJTable().getValueAt(2, 1));
    }

    @Test
    void configureFilterAddsFiltersForTheChosenColumns() throws Exception {
        SimpleFilterPanel before = (SimpleFilterPanel) panel.getFilterPanel();
        // Filter count before the dialog; ticking Nr and Name must add exactly two.
        int filters = before.getAllFilter().size();
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            present((Container) w, "Nr", true);
            present((Container) w, "Name", true);
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_FILTER);
        }

        SimpleFilterPanel after = (SimpleFilterPanel) panel.getFilterPanel();
        assertEquals(filters + 2, after.getAllFilter().size());
    }

    @Test
    void columnOptionsSetTheAlignmentOfTheColumn() throws Exception {
        // The panel is shown in a frame so the header has real cell rectangles and the popup menu
        // can appear.
        JFrame frame = new JFrame();
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        // Matches any dialog with an OK button, which is how the column options dialog opened from
        // the popup is found.
        try (AutoCloseable answer = onDialog(w -> w instanceof JDialog && DialogAnswers.button(w, "OK") != null, w -> {
            ViewModel options = (ViewModel) DialogAnswers.find(w, JTable.class).getModel();
            // Sets ALIGN_NR of the first options row to 2, which the final assert reads back from
            // the NAME column description.
            options.setValueAt(2, 0, options.findColumn("ALIGN_NR"));
            DialogAnswers.button(w, "OK").doClick();
        })) {
            JTableHeader header = panel.getJTable().getTableHeader();
            Rectangle name = header.getHeaderRect(1);
            // A right-button press on the NAME header cell, flagged as a popup trigger and sent on
            // the event thread, opens the column menu.
            SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, name.x + 5, name.y + 5, 1, true, MouseEvent.BUTTON3)));
            DialogAnswers.button(popup(), Labels.optionsLabel()).doClick();
        } finally {
            // The frame is disposed even when a step fails, so no window stays open for later
            // tests.
            frame.dispose();
        }

        assertEquals(2, ColumnDescs.getUsrAlign(panel.getViewModel().getAllColumnDescs()[1].align));
    }

    @Test
    void refusedSpecialSortLeavesTheArrowOnTheSortedColumn() throws Exception {
        JTableHeader header = panel.getJTable().getTableHeader();

        // A plain click first sorts by NAME, so the arrow is on column 1 before the Ctrl-click on
        // column 0.
        clickHeader(header, 1, 0);
        // The Ctrl-click brings up a message, which the scoped reply answers with OK.
        try (DialogAnswers ok = DialogAnswers.reply(JOptionPane.OK_OPTION)) {
            clickHeader(header, 0, InputEvent.CTRL_DOWN_MASK);
        }

        assertNotNull(arrow(1));
        assertNull(arrow(0));
    }

    @Test
    void configureMaskMovesColumnsIntoAndOutOfTheMask() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfMaskDialog, w -> {
            // The left side of the split holds the mask's columns and the right side the available
            // ones.
            JSplitPane split = DialogAnswers.find(w, JSplitPane.class);
            JTable mask = DialogAnswers.find(split.getLeftComponent(), JTable.class);
            JTable available = DialogAnswers.find(split.getRightComponent(), JTable.class);
            for (int row = 0; row < available.getRowCount(); row++) {
                // Column 1 of the available grid's model holds the label, so each view row is
                // converted to its model row before the label is read.
                if ("Name".equals(available.getModel().getValueAt(available.convertRowIndexToModel(row), 1))) {
                    available.setRowSelectionInterval(row, row);
                }
            }
            iconButton(w, XCNFSettings.getInstance().getLeftIcon()).doClick();
            // Given the asserts, row 0 of the mask is then ID, which the right button moves out.
            mask.setRowSelectionInterval(0, 0);
            iconButton(w, XCNFSettings.getInstance().getRightIcon()).doClick();
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_MASK);
        }

        assertEquals("[Name]", labels(panel.getHorizontalTabbedPane().getComp()));
        // Checks that the move into the mask was also stored in the column metadata.
        assertEquals("Main", PanelJobs.query("SELECT MASK_PANE FROM XCNF_COLUMN WHERE VIEW_NAME='XS_ITEM' AND COLUMN_NAME='NAME'"));
    }

    private static void clickHeader(JTableHeader header, int column, int modifiers) throws Exception {
        // The click lands 5 pixels inside the header cell, as a single left click with the given
        // modifier keys.
        Rectangle rect = header.getHeaderRect(column);
        SwingUtilities.invokeAndWait(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), modifiers, rect.x + 5, rect.y + 5, 1, false, MouseEvent.BUTTON1)));
    }

    /** The sort arrow that the table header shows on the column. */
    private Icon arrow(int column) {
        JTable table = panel.getJTable();
        // A column without its own header renderer uses the header's default, as JTable does.
        TableCellRenderer renderer = table.getColumnModel().getColumn(column).getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        // The header is rendered for row -1 and its icon returned; null means no sort arrow on
        // that column.
        return ((JLabel) renderer.getTableCellRendererComponent(table, table.getColumnName(column), false, false, -1, column)).getIcon();
    }

    /** The shown window holding the popup menu of the table header. */
    private static Container popup() {
        // The popup counts as the first showing window that contains an Options button; with none,
        // the test fails.
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && DialogAnswers.button(window, Labels.optionsLabel()) != null) {
                return window;
            }
        }
        throw new AssertionError("no column menu");
    }

    /** Sets P (present) of the grid row of the column labelled {@code label}. */
    private static void present(Container dialog, String label, boolean present) {
        // Every row whose Attribut equals the label gets the flag; with no matching row, nothing
        // changes.
        ViewModel grid = (ViewModel) DialogAnswers.find(dialog, JTable.class).getModel();
        for (int row = 0; row < grid.getRowCount(); row++) {
            if (label.equals(grid.getValueAt(row, grid.findColumn("Attribut")))) {
                grid.setValueAt(present, row, grid.findColumn("P"));
            }
        }
    }

    private static AbstractButton iconButton(Component component, Icon icon) {
        // Icons are compared by identity, so the button must hold the same icon object the
        // settings return.
        if (component instanceof AbstractButton && ((AbstractButton) component).getIcon() == icon) {
            return (AbstractButton) component;
        }
        // Searches depth first and returns the first match, or null when no button holds the icon.
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            AbstractButton found = iconButton(child, icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the labels in the component, each in brackets. */
    private static String labels(Component component) {
        // Collects labels depth first in component order, for example "[Name]" for a mask with one
        // label.
        StringBuilder texts = new StringBuilder();
        if (component instanceof JLabel) {
            texts.append('[').append(((JLabel) component).getText()).append(']');
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            texts.append(labels(child));
        }
        return texts.toString();
    }
}
