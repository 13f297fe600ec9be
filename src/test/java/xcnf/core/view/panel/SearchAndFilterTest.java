/*
 * Drives a view window's search, quick filter and sort through its dialogs and checks the rows
 * that result. One ViewContext is opened for the whole class from the searchfilter database and
 * closed after the last test, while each test gets a fresh SimpleViewPanel. Each action is started
 * with run, and the dialog it opens is answered by a handler that onDialog registers in the
 * surrounding try-with-resources block, so the handler lasts for that one action only. The
 * assertions expect exactly one name starting with a (anchor) and one starting with c (clamp).
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.PanelJobs.onDialog;
import static xcnf.core.view.panel.PanelJobs.run;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.filter.TextFilter;
import xcnf.exportPackage.DialogAnswers;
import xcnf.xselectPackage.SelectDialog;

/** Search (SelectDialog), quick filter (SimpleFilterPanel) and sort of a view window. */
class SearchAndFilterTest {

    /**
     * Shared by every test: set once in database and used to build each panel.
     */
    private static ViewContext ctx;

    /**
     * Rebuilt before each test, so criteria, filters or sort set by one test do not carry over to
     * the next.
     */
    private SimpleViewPanel panel;

    @BeforeAll
    static void database() throws Exception {
        ctx = PanelJobs.open("searchfilter");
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
    void searchReadsOnlyTheRowsThatMeetTheCriteria() throws Exception {
        // Index 1 is taken as the name column; setting its selectValue and enabling it inside the
        // handler makes a% the criterion of this search.
        AbstractColumnDesc name = panel.getViewModel().getAllColumnDescs()[1];
        // The handler runs on the shown SelectDialog; buttons are found by their label text,
        // padding spaces included, so the text must match exactly.
        try (AutoCloseable answer = onDialog(w -> w instanceof SelectDialog, w -> {
            name.selectValue = "a%";
            name.setEnabled(true);
            DialogAnswers.button(w, "    OK    ").doClick();
        })) {
            run(panel, StdFunc.ActionType.SELECT);
        }

        // The pattern a% is expected to leave one row, the one named anchor.
        assertEquals(1, panel.getViewModel().getRowCount());
        assertEquals("anchor", ViewModels.getValueAt(panel.getViewModel(), 0, "NAME", String.class));
    }

    /** After a search the dialog's cancel button is enabled again for its next showing. */
    @Test
    void cancelIsEnabledAgainAfterASearch() throws Exception {
        // The window is kept here so that its buttons can still be inspected after the handler has
        // closed it.
        AtomicReference<Window> dialog = new AtomicReference<>();
        try (AutoCloseable answer = onDialog(w -> w instanceof SelectDialog, w -> {
            dialog.set(w);
            DialogAnswers.button(w, "    OK    ").doClick();
        })) {
            run(panel, StdFunc.ActionType.SELECT);
        }

        assertTrue(DialogAnswers.button(dialog.get(), Labels.cancelLabel()).isEnabled());
    }

    /** Closing the search dialog by its window's close control gives back only its own editor listener. */
    @Test
    void closingTheSearchWindowKeepsTheEditorListenerBelowIt() throws Exception {
        // Set only by the listener pushed here; it stays false if closing the dialog removed this
        // listener instead of the dialog's own.
        AtomicBoolean told = new AtomicBoolean();
        EditorControl.pushListener(enter -> told.set(true));
        try {
            try (AutoCloseable answer = onDialog(w -> w instanceof SelectDialog,
                    w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)))) {
                run(panel, StdFunc.ActionType.SELECT);
            }
            // Notifies whatever listeners are still registered; if the window close had removed
            // one too many, told would stay false.
            EditorControl.notifyListeners(false);

            assertTrue(told.get());
        } finally {
            // Pops the pushed listener even when an assertion fails, so the listener stack is left
            // as it was.
            EditorControl.popListener();
        }
    }

    /** A failed store shows a modal error dialog: the time limit turns that into a failure. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void searchCriteriaAreSavedAndLoadedAgain() throws Exception {
        // Saving of selections is on for this test only; the finally block turns it off again for
        // the tests that follow.
        XCNFSettings.getInstance().setSaveSel(true);
        try {
            AbstractColumnDesc name = panel.getViewModel().getAllColumnDescs()[1];
            // Three handlers stay open for the whole store step: the profile dialog gets a new
            // entry, message XCNFCORE412 is answered, and the search dialog stores a% and is then
            // cancelled.
            try (AutoCloseable newProfile = onDialog(w -> w instanceof ViewDialog, SearchAndFilterTest::insertAndChoose);
                    AutoCloseable saveList = DialogAnswers.reply(Messages.i18n("XCNFCORE412"));
                    AutoCloseable store = onDialog(w -> w instanceof SelectDialog, w -> {
                        name.selectValue = "a%";
                        name.setEnabled(true);
                        DialogAnswers.button(w, "Speichern").doClick();
                        // Cancel after storing, so no search runs here; the stored criterion is
                        // checked in the database instead.
                        DialogAnswers.button(w, Labels.cancelLabel()).doClick();
                    })) {
                run(panel, StdFunc.ActionType.SELECT);
            }
            // The stored profile is found by view context, name and the logged-in user's id; that
            // id links it to its criteria rows.
            String id = PanelJobs.query("select ID from XCNF_SEARCH_PREFERENCES where CONTEXT='XS_ITEM' and NAME='a-Namen'"
                + " and CREATOR=" + ViewContexts.getUserIdFor(ctx));
            assertEquals("a%", PanelJobs.query("select CRITERIA_VALUE from XCNF_SELECT_CRITERIA where VIEW_NAME='XS_ITEM'"
                + " and CONTEXT_NR=" + id + " and CRITERIA_NAME='NAME'"));

            // The second panel starts with the name criterion cleared and disabled, so the one row
            // found can only come from the loaded profile.
            SimpleViewPanel other = PanelJobs.panel(ctx);
            AbstractColumnDesc otherName = other.getViewModel().getAllColumnDescs()[1];
            otherName.selectValue = null;
            otherName.setEnabled(false);
            try (AutoCloseable chooseProfile = onDialog(w -> w instanceof ViewDialog, SearchAndFilterTest::chooseFirst);
                    AutoCloseable load = onDialog(w -> w instanceof SelectDialog, w -> {
                        DialogAnswers.button(w, "Laden").doClick();
                        DialogAnswers.button(w, "    OK    ").doClick();
                    })) {
                run(other, StdFunc.ActionType.SELECT);
            }
            assertEquals(1, other.getViewModel().getRowCount());
            assertEquals("anchor", ViewModels.getValueAt(other.getViewModel(), 0, "NAME", String.class));
        } finally {
            XCNFSettings.getInstance().setSaveSel(false);
        }
    }

    /** The search dialog is rebuilt after the table is configured: what is typed there is searched for. */
    @Test
    void searchAfterConfiguringTheTableUsesTheTypedCriteria() throws Exception {
        // The configuration grid lists one row per attribute; clearing P on the Nr row takes that
        // column out of the table.
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            // Nr taken out of the table
            ViewModel grid = (ViewModel) DialogAnswers.find(w, JTable.class).getModel();
            for (int row = 0; row < grid.getRowCount(); row++) {
                if ("Nr".equals(grid.getValueAt(row, grid.findColumn("Attribut")))) {
                    grid.setValueAt(Boolean.FALSE, row, grid.findColumn("P"));
                }
            }
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.CONFIG_TABLE);
        }
        // Two searches in a row: the second has to use c% typed into the rebuilt dialog, not the
        // b% left over from the first.
        search("Name", "b%");
        search("Name", "c%");

        assertEquals(1, panel.getViewModel().getRowCount());
        assertEquals("clamp", ViewModels.getValueAt(panel.getViewModel(), 0, "NAME", String.class));
    }

    /** Searches with all criteria off but the one typed into the field labelled {@code label}. */
    private void search(String label, String text) throws Exception {
        try (AutoCloseable answer = onDialog(w -> w instanceof SelectDialog, w -> {
            // Alle aus clears every criterion first, so only the typed one applies.
            DialogAnswers.button(w, "Alle aus").doClick();
            type(w, label, text);
            DialogAnswers.button(w, "    OK    ").doClick();
        })) {
            run(panel, StdFunc.ActionType.SELECT);
        }
    }

    /** Types into the search field beside the toggle button {@code label}, as the user does. */
    private static void type(Container container, String label, String text) {
        // Walks the component tree depth first and does not stop at a match, so every button with
        // this label gets its field filled.
        for (Component child : container.getComponents()) {
            if (child instanceof XJToggleTipButton && label.equals(((XJToggleTipButton) child).getText())) {
                // The field is taken from the sibling that follows the label button in its
                // container's z-order.
                JTextComponent field = DialogAnswers.find(container.getComponent(container.getComponentZOrder(child) + 1),
                        JTextComponent.class);
                // Focus listeners are fired by hand before the text is set, as a real click into
                // the field would fire them.
                for (FocusListener listener : field.getFocusListeners()) {
                    listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
                }
                field.setText(text);
                // Ends editing so that the typed text is taken, as leaving the field would.
                EditorControl.stopEditing();
            } else if (child instanceof Container) {
                type((Container) child, label, text);
            }
        }
    }

    /** Inserts a search preference into the list with "Einfügen", names it and chooses it. */
    private static void insertAndChoose(Window dialog) {
        // INSERT adds a row to the profile list; the name is then set on the table's selected row,
        // which the insert is expected to select.
        SimpleViewPanel list = (SimpleViewPanel) ((ViewDialog) dialog).getViewPanel();
        run(list, StdFunc.ActionType.INSERT);
        ViewModels.setValueAt(list.getViewModel(), "a-Namen", JTables.selectedModelRowOf(list.getJTable()), "NAME");
        DialogAnswers.button(dialog, "OK").doClick();
    }

    /** Chooses the first listed search preference. */
    private static void chooseFirst(Window dialog) {
        // Selecting view row 0 assumes that the profile stored earlier in the test is listed
        // first.
        JTables.selectViewRowOf(((ViewDialog) dialog).getViewPanel().getJTable(), 0, true);
        DialogAnswers.button(dialog, "OK").doClick();
    }

    @Test
    void quickFilterShowsOnlyTheMatchingRows() {
        // The first filter of the panel is taken to be the text filter on the name.
        TextFilter filter = (TextFilter) ((SimpleFilterPanel) panel.getFilterPanel()).getAllFilter().get(0);

        filter.initValue("c%");
        filter.setFocus();

        // Counts the JTable's rows, not the model's, since the quick filter is expected to narrow
        // only what the table shows.
        assertEquals(1, panel.getJTable().getRowCount());
        assertEquals("clamp", panel.getJTable().getValueAt(0, 1));
    }

    @Test
    void aToolbarItemBetweenFilterDefinitionsKeepsTheNextFilter() {
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) panel.getFilterPanel();
        // NAME 1 and ID 1 define two filters with a toolbar item in braces between them; the ID
        // filter must still be read, so the count is 2.
        filterPanel.rebuild("NAME 1 { REFRESH } ID 1");

        assertEquals(2, filterPanel.getAllFilter().size());
    }

    @Test
    void sortOrdersTheRowsByTheChosenColumn() throws Exception {
        // Setting P on the Name row of the sort grid makes NAME the sort column.
        try (AutoCloseable answer = onDialog(w -> w instanceof CnfTableDialog, w -> {
            // the sort grid lists the columns: NAME becomes a sort column
            JTable grid = DialogAnswers.find(w, JTable.class);
            ViewModel model = (ViewModel) grid.getModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                if ("Name".equals(model.getValueAt(row, model.findColumn("Attribut")))) {
                    model.setValueAt(Boolean.TRUE, row, model.findColumn("P"));
                }
            }
            DialogAnswers.button(w, "OK").doClick();
        })) {
            run(panel, StdFunc.ActionType.SORT);
        }
        // Column 1 of the table shows the name; anchor at row 0 and clamp at row 2 means the rows
        // are in ascending name order.
        assertEquals("anchor", panel.getJTable().getValueAt(0, 1));
        assertEquals("clamp", panel.getJTable().getValueAt(2, 1));
    }
}
