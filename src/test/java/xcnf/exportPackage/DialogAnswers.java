package xcnf.exportPackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Answers the modal dialogs that a job opens while it is open, so that no test waits for a person:
 * a file chooser chooses {@code file}, an option pane is answered with {@code option}.
 */
public final class DialogAnswers implements AutoCloseable {

    private final Timer timer;
    private final File file;
    private final Object option;

    private DialogAnswers(File file, Object option) {
        this.file = file;
        this.option = option;
        timer = new Timer(100, e -> answer());
        timer.start();
    }

    public static DialogAnswers choose(File file) {
        return new DialogAnswers(file, JOptionPane.NO_OPTION);
    }

    public static DialogAnswers reply(Object option) {
        return new DialogAnswers(null, option);
    }

    private void answer() {
        for (Window window : Window.getWindows()) {
            if (!(window instanceof JDialog) || !window.isShowing()) {
                continue;
            }
            JFileChooser chooser = find(window, JFileChooser.class);
            if (chooser != null && file != null) {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                continue;
            }
            JOptionPane pane = find(window, JOptionPane.class);
            if (pane != null) {
                pane.setValue(option);
            }
        }
    }

    /** The button with this text in the component. */
    public static AbstractButton button(Component component, String text) {
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
            return (AbstractButton) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                AbstractButton found = button(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first component of this type in the component, itself included. */
    public static <T> T find(Component component, Class<T> type) {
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

    @Override
    public void close() {
        timer.stop();
    }
}
