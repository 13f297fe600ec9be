package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import xcnf.core.Labels;

/**
 * Modaler Hinweisdialog mit einem OK-Knopf.
 */
public final class NotifyDialog {

    private NotifyDialog() {
    }

    /**
     * Zeigt den Hinweis, zentriert zum Fenster.
     *
     * @param owner das Fenster, dem der Dialog gehört
     * @param title Titel des Dialoges
     * @param message der Hinweis (auch HTML)
     */
    public static void open(Frame owner, String title, String message) {
        open(owner, title, message, null);
    }

    /**
     * Zeigt den Hinweis, neben der Komponente, auf die er sich bezieht.
     *
     * @param owner das Fenster, dem der Dialog gehört
     * @param title Titel des Dialoges
     * @param message der Hinweis (auch HTML)
     * @param locator die Komponente, zu der der Dialog zentriert wird; {@code null} zentriert ihn
     *                zum Fenster
     */
    public static void open(Frame owner, String title, String message, Component locator) {
        JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[] {Labels.okLabel()});
        JDialog dialog = pane.createDialog(owner, title);
        if (locator != null && locator.isShowing()) {
            dialog.setLocationRelativeTo(locator);
        }
        dialog.setVisible(true);
        dialog.dispose();
    }
}
