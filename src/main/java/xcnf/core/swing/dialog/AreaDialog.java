package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.swing.XJTextArea;
import xcnf.core.util.Utilities;

/**
 * Modaler Dialog zum Eingeben eines mehrzeiligen Textes.
 * {@link #open(Component, String, int, int) open} liefert den Text, wenn der OK-Knopf gedrückt
 * wurde, sonst {@code null}.
 */
public final class AreaDialog extends AbstractDialog {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    /** Das Eingabefeld. */
    private final JTextArea myArea;

    /** Der eingegebene Text, {@code null} solange nicht mit OK bestätigt wurde. */
    private String myResult;

    private AreaDialog(Component parent, String title, int rows, int columns) {
        super(JDialogUtilities.windowOf(parent), title, Dialog.ModalityType.APPLICATION_MODAL,
                OK_CANCEL_BUTTON, true);
        myArea = new XJTextArea(rows, columns);
        myArea.setLineWrap(true);
        myArea.setWrapStyleWord(true);
        setContent(new JScrollPane(myArea));
        pack();
        Utilities.centerDialogToReference(this, parent);
    }

    /**
     * Öffnet den Dialog modal.
     *
     * @param parent Komponente, zu der der Dialog zentriert wird
     * @param title Titel des Dialoges
     * @param rows Zeilen des Eingabefeldes
     * @param columns Spalten des Eingabefeldes
     * @return der eingegebene Text (leer, wenn nichts eingegeben wurde), oder {@code null}, wenn
     *         abgebrochen wurde
     */
    public static String open(Component parent, String title, int rows, int columns) {
        AreaDialog dialog = new AreaDialog(parent, title, rows, columns);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.myResult;
    }

    @Override
    public void okClicked(ActionEvent evt) {
        myResult = myArea.getText();
        setVisible(false);
    }

    @Override
    public void cancelClicked(ActionEvent evt) {
        myResult = null;
        setVisible(false);
    }

    @Override
    public void closeClicked(ActionEvent evt) {
        cancelClicked(evt);
    }

    @Override
    public void helpClicked(ActionEvent evt) {
    }

    @Override
    public void acceptClicked(ActionEvent evt) {
    }
}
