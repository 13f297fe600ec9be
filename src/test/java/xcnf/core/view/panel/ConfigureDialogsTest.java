package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.panel.PanelJobs.onDialog;
import static xcnf.core.view.panel.PanelJobs.run;

import java.awt.Component;
import java.awt.Container;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.exportPackage.DialogAnswers;

/** Configure the columns, the filters (CnfTableDialog) and the mask (CnfMaskDialog) of a view window. */
class ConfigureDialogsTest {

    private static ViewContext ctx;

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
    void configureColumnsHidesAColumnTakenOut() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            present((Container) w, "Nr", false);
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_TABLE);
        }

        assertEquals(1, panel.getJTable().getColumnCount());
        assertEquals("NAME", panel.getJTable().getColumnModel().getColumn(0).getIdentifier());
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

    @Test
    void configureMaskMovesColumnsIntoAndOutOfTheMask() throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfMaskDialog, w -> {
            JSplitPane split = find(w, JSplitPane.class);
            JTable mask = find(split.getLeftComponent(), JTable.class);
            JTable available = find(split.getRightComponent(), JTable.class);
            for (int row = 0; row < available.getRowCount(); row++) {
                if ("Name".equals(available.getModel().getValueAt(available.convertRowIndexToModel(row), 1))) {
                    available.setRowSelectionInterval(row, row);
                }
            }
            iconButton(w, XCNFSettings.getInstance().getLeftIcon()).doClick();
            mask.setRowSelectionInterval(0, 0);
            iconButton(w, XCNFSettings.getInstance().getRightIcon()).doClick();
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_MASK);
        }

        assertEquals("[Name]", labels(panel.getHorizontalTabbedPane().getComp()));
        assertEquals("Main", PanelJobs.query("SELECT MASK_PANE FROM XCNF_COLUMN WHERE VIEW_NAME='XS_ITEM' AND COLUMN_NAME='NAME'"));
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

    private static AbstractButton iconButton(Component component, Icon icon) {
        if (component instanceof AbstractButton && ((AbstractButton) component).getIcon() == icon) {
            return (AbstractButton) component;
        }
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
        StringBuilder texts = new StringBuilder();
        if (component instanceof JLabel) {
            texts.append('[').append(((JLabel) component).getText()).append(']');
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            texts.append(labels(child));
        }
        return texts.toString();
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
