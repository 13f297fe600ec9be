/*
 * Builds XJTabbedPane instances on the event thread and simulates mouse presses on tab bounds,
 * with EditorControl's current editor replaced by a dynamic proxy that logs "stop" and answers
 * true or false. The shared events list records the order of the stop request and of the tab
 * listener's "changed" call, showing that the editor is asked before the tab switches and that the
 * listener fires once. noEditor clears the current editor after each test so a proxy does not
 * reach the next one.
 */
package xcnf.core.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

/** A click on a tab of a mask asks the open editor to stop before the tab changes. */
class XJTabbedPaneTest {

    /**
     * Written by both the proxy editor and the tab listeners; it starts empty for each test, as
     * JUnit makes a new instance per test method.
     */
    private final List<String> events = new ArrayList<>();

    @AfterEach
    void noEditor() {
        EditorControl.setCurrent(null);
    }

    @Test
    void aClickOnATabNotifiesOnceAfterTheEditorStopped() throws Exception {
        List<Integer> selected = new ArrayList<>();
        // The components are built and clicked on the event dispatch thread; invokeAndWait returns
        // only after the block ran, so the lists are complete when asserted.
        SwingUtilities.invokeAndWait(() -> {
            XJTabbedPane pane = tabs("A", "B");
            editor(true);

            click(pane, 1);
            // After the granted stop the click has selected tab 1.
            selected.add(pane.getSelectedIndex());
        });

        assertEquals(List.of("stop", "changed"), events);
        assertEquals(List.of(1), selected);
    }

    @Test
    void aRefusedClickKeepsTheTabSelectedNow() throws Exception {
        List<Integer> selected = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            XJTabbedPane byProgram = tabs("A", "B", "C");
            // Selecting tab 2 by program involves no editor; the refused click that follows must
            // leave 2 selected.
            byProgram.setSelectedIndex(2);
            editor(false);
            click(byProgram, 1);
            selected.add(byProgram.getSelectedIndex());

            // Second case: a granted click selects tab 2, which is then removed, so tab 1 becomes
            // selected; the refused click on tab 0 must leave it at 1.
            XJTabbedPane removed = tabs("A", "B", "C");
            editor(true);
            click(removed, 2);
            removed.removeTabAt(2);
            editor(false);
            click(removed, 0);
            selected.add(removed.getSelectedIndex());
        });

        assertEquals(List.of(2, 1), selected);
    }

    private XJTabbedPane tabs(String... titles) {
        XJTabbedPane pane = new XJTabbedPane();
        for (String title : titles) {
            pane.add(title, new JPanel());
        }
        // A size gives the tabs bounds that click can aim at.
        pane.setSize(300, 200);
        pane.addTabListener(e -> events.add("changed"));
        return pane;
    }

    /** An open editor that records the request to stop and grants it or not. */
    private void editor(boolean stops) {
        EditorControl.setCurrent((Editor<?>) Proxy.newProxyInstance(Editor.class.getClassLoader(),
                new Class<?>[] {Editor.class}, (proxy, method, args) -> {
                    events.add("stop");
                    return stops;
                }));
    }

    private static void click(XJTabbedPane pane, int tab) {
        Rectangle bounds = pane.getBoundsAt(tab);
        // Only MOUSE_PRESSED is sent, 5 pixels inside the tab, with button 1 and a click count of
        // one; no release follows.
        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                bounds.x + 5, bounds.y + 5, 1, false, MouseEvent.BUTTON1));
    }
}
