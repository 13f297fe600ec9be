/*
 * Drives the password change dialog through Swing. It opens the dialog on the event thread, polls
 * until it shows, fills its three password fields and clicks the default button. It then waits for
 * the confirmation JOptionPane, closes it, and checks that the new password logs in and the old
 * one no longer does. componentsOf is package-visible, and GlobalErrTest uses it too.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import xcnf.core.context.LoginDatabase;

/** The password change dialog changes the stored password: the new one logs in, the old one no longer. */
class XPasswordChangeDialogTest {

    @Test
    void changesThePassword() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        LoginDatabase.use("passwordchange");

        // Constructing the dialog is enough to show it, since waitFor only finds windows that are
        // showing.
        SwingUtilities.invokeLater(() -> new XPasswordChangeDialog(1, "xcnf"));
        Window dialog = waitFor(XPasswordChangeDialog.class::isInstance);
        List<JPasswordField> fields = componentsOf(dialog, JPasswordField.class);
        // invokeAndWait makes sure the texts are set before the click queued next runs.
        SwingUtilities.invokeAndWait(() -> {
            // The fields are taken in the order componentsOf finds them: current password, new
            // password, then its repetition.
            fields.get(0).setText("xcnf");
            fields.get(1).setText("geheim");
            fields.get(2).setText("geheim");
        });
        SwingUtilities.invokeLater(() -> ((XPasswordChangeDialog) dialog).getRootPane().getDefaultButton().doClick());

        // Waits for any showing window that holds a JOptionPane and takes the first pane in it.
        JOptionPane message = componentsOf(waitFor(w -> !componentsOf(w, JOptionPane.class).isEmpty()), JOptionPane.class).get(0);
        assertEquals("Kennwort des Benutzers xcnf wurde geändert.", message.getMessage());
        // Setting the value to OK closes the message as a user's OK click would.
        SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
        // An empty task run with invokeAndWait lets the event thread finish its queued work before
        // the logins are checked.
        SwingUtilities.invokeAndWait(() -> { });

        assertNotNull(XLogin.doLogin(1, "xcnf", "geheim"));
        assertNull(XLogin.doLogin(1, "xcnf", "xcnf"));
    }

    /**
     * Returns the first showing window that matches, checking up to 200 times at 50 ms, so it
     * fails with an AssertionError after about ten seconds.
     */
    private static Window waitFor(java.util.function.Predicate<Window> wanted) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Optional<Window> window = List.of(Window.getWindows()).stream().filter(Window::isShowing).filter(wanted).findFirst();
            if (window.isPresent()) {
                return window.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * Searches depth first and in getComponents order, with each parent listed before its
     * children; a matching container is also searched.
     */
    static <T extends Component> List<T> componentsOf(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(componentsOf((Container) component, type));
            }
        }
        return found;
    }
}
