package xcnf.core.swing.dialog;

import java.awt.event.ActionEvent;

/**
 * Empfänger der Klicks auf die Standard-Buttons eines Dialoges
 * (OK/Abbrechen/Schließen/Hilfe/Übernehmen).
 */
public interface DialogButtonEventListener {

    /** Der OK-Button wurde gedrückt. */
    void okClicked(ActionEvent evt);

    /** Der Abbrechen-Button wurde gedrückt. */
    void cancelClicked(ActionEvent evt);

    /** Der Schließen-Button wurde gedrückt oder das Fenster geschlossen. */
    void closeClicked(ActionEvent evt);

    /** Der Hilfe-Button wurde gedrückt. */
    void helpClicked(ActionEvent evt);

    /** Der Übernehmen-Button wurde gedrückt. */
    void acceptClicked(ActionEvent evt);
}
