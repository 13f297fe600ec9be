/*
 * Checks that Global.err, run on the event thread with a main frame set, opens a JXErrorPane whose
 * detail text holds the message, the exception and a state section. The test polls the showing
 * windows for the pane, then disposes the pane's window and resets the main frame.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.jupiter.api.Test;

import xcnf.core.Global;

/** Global.err shows the error dialog, and its details hold the message, the stack trace and the state. */
class GlobalErrTest {

    @Test
    void showsTheErrorDialogWithDetails() throws Exception {
        // Skipped without a display, since the dialog needs real windows.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        Global.setMainFrame(frame);
        try {
            // invokeLater keeps the test thread free to poll while the dialog is showing.
            SwingUtilities.invokeLater(() -> Global.err("Speichern fehlgeschlagen", new IllegalStateException("kaputt")));
            JXErrorPane pane = null;
            // Polls up to 200 times at 50 ms, about ten seconds in all.
            for (int i = 0; i < 200 && pane == null; i++) {
                Thread.sleep(50);
                pane = List.of(Window.getWindows()).stream().filter(Window::isShowing)
                        .flatMap(w -> XPasswordChangeDialogTest.componentsOf(w, JXErrorPane.class).stream())
                        .findFirst().orElse(null);
            }
            String details = pane.getErrorInfo().getDetailedErrorMessage();
            assertTrue(details.contains("Speichern fehlgeschlagen"), details);
            assertTrue(details.contains("IllegalStateException: kaputt"), details);
            assertTrue(details.contains("LocalDateTime.now"), details);
            SwingUtilities.getWindowAncestor(pane).dispose();
        } finally {
            // Resetting the shared main frame keeps this frame away from later tests.
            Global.setMainFrame(null);
            frame.dispose();
        }
    }
}
