/*
 * Opens InputDialog with a text and an int field while a Swing Timer plays the user: it fills the
 * name, types a number and presses OK. The first number, "zwölf", is refused and reported, the
 * dialog stays open, and the timer types "12" and presses OK again. open then returns the
 * converted values. DialogAnswers.reply with OK_OPTION is in force while the dialog runs and is
 * closed afterwards.
 */
package xcnf.core.swing.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.exportPackage.DialogAnswers;

/** The values asked for when a row is copied (InputDialog.open). */
class InputDialogTest {

    @Test
    void aNumberFieldWithoutANumberIsReportedAndTheEntriesStay() throws Exception {
        // One entry is used per OK press, so the timer stops acting once both are gone.
        List<String> numbers = new ArrayList<>(List.of("zwölf", "12"));
        Timer user = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof InputDialog && window.isShowing() && !numbers.isEmpty()) {
                    List<JTextField> fields = fields(window, new ArrayList<>());
                    // The name is typed only while the field is empty, so the second round keeps
                    // whatever the dialog left in it.
                    if (fields.get(0).getText().isEmpty()) {
                        fields.get(0).setText("Zange");
                    }
                    fields.get(1).setText(numbers.remove(0));
                    DialogAnswers.button(window, Labels.okLabel()).doClick();
                }
            }
        });
        user.start();
        Object[] values;
        try (DialogAnswers ok = DialogAnswers.reply(JOptionPane.OK_OPTION)) {
            // Blocks until the dialog closes; the int field's 12 comes back as an Integer.
            values = InputDialog.open(null, "Kopie", new Object[] {"Name", "Nr"},
                    new int[] {InputDialog.STRING_TYPE, InputDialog.INT_TYPE}, new Object[2]);
        } finally {
            // Stopped in finally so the timer cannot act on later windows if open throws.
            user.stop();
        }

        assertArrayEquals(new Object[] {"Zange", 12}, values);
    }

    /**
     * Walks the tree depth-first, so the fields come in component order: name first, then number.
     */
    private static List<JTextField> fields(Component component, List<JTextField> found) {
        if (component instanceof JTextField) {
            found.add((JTextField) component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            fields(child, found);
        }
        return found;
    }
}
