package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;

import xcnf.core.util.Utilities;

/**
 * Modaler Dialog, der eine Meldung zeigt und mit OK bestätigt oder abgebrochen wird.
 */
public final class OkDialog extends AbstractDialog {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    /** Retourwert. Signal, dass "OK" gedrückt wurde. */
    public static final int OK_ANSWER = 1;
    /** Retourwert. Signal, dass abgebrochen oder das Fenster geschlossen wurde. */
    public static final int CANCEL_ANSWER = 3;

    /** Gespeicherte Information über das Drücken des OK- bzw. Abbrechen-Knopfes. */
    private int myReturn = CANCEL_ANSWER;

    private OkDialog(Component parent, String title, String text) {
        super(JDialogUtilities.windowOf(parent), title, Dialog.ModalityType.APPLICATION_MODAL, OK_CANCEL_BUTTON, true);
        setContent(new JLabel(text));
        getRootPane().setDefaultButton(getOkButton());
        pack();
        Utilities.centerDialogToReference(this, parent);
    }

    /**
     * Öffnet den Dialog modal.
     *
     * @param parent Komponente, zu der der Dialog zentriert wird
     * @param title Titel des Dialoges
     * @param text die Meldung
     * @return {@link #OK_ANSWER} oder {@link #CANCEL_ANSWER}
     */
    public static int open(Component parent, String title, String text) {
        OkDialog dialog = new OkDialog(parent, title, text);
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.myReturn;
    }

    @Override
    public void okClicked(ActionEvent evt) {
        myReturn = OK_ANSWER;
        setVisible(false);
    }

    @Override
    public void cancelClicked(ActionEvent evt) {
        myReturn = CANCEL_ANSWER;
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
