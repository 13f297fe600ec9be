package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJLabel;
import xcnf.core.swing.XJTextField;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.Editors;

/**
 * Dialog zum Eingeben von Zeichenketten.
 * Für jeden Wert, der noch {@code null} ist, wird ein Textfeld angezeigt.
 * {@link #open(Frame, String, Object[], int[], Object[]) open} liefert die
 * Werte, umgewandelt gemäß den angegebenen Typen, wenn der OK-Knopf gedrückt
 * wurde, sonst {@code null}.
 */
public final class InputDialog extends JDialog {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    /** Retourobjekt. Signal, dass "OK" gedrückt wurde. */
    static final int OK_ANSWER = 1;
    /** Retourobjekt. Signal, dass "Abbrechen" gedrückt wurde. */
    static final int CANCEL_ANSWER = 3;

    /** Types  */
    public static final int STRING_TYPE = 1;
    public static final int INT_TYPE = 2;
    public static final int LONG_TYPE = 3;

    /** Textfelder, in welche die Zeichenketten einzugeben sind. */
    private JTextField[] myTextField;

    /** Typen der Werte, von open gesetzt; OK prüft danach die Zahlenfelder. */
    private int[] myTypes;

    /** Gespeicherte Information über das Drücken des OK- bzw. Cancel-Knopfes. */
    private int myReturn;

    /**
     * Erzeugt den Dialog und zentriert ihn zum übergebenen Fenster.
     *
     * @param parent Fenster, zu dem der Dialog zentriert wird
     * @param title Titel des Dialoges
     * @param labels Beschriftungen der Eingabefelder
     * @param values Werte; für jeden {@code null}-Wert wird ein Eingabefeld angezeigt
     */
    public InputDialog(Frame parent, String title, Object[] labels, Object[] values) {
        // The owner is always the main frame; parent is only used for centering. The dialog is
        // modal, so setVisible(true) in open blocks until a button hides it.
        super(Global.getMainFrame(), true);
        init(title, labels, values);
        Utilities.centerDialogToReference(this, parent);
    }

    /**
     * Baut Oberfläche zusammen.
     *
     * @param title Titel des Dialoges
     * @param labels Beschriftungen der Eingabefelder
     * @param values Werte; für jeden {@code null}-Wert wird ein Eingabefeld angezeigt
     */
    private void init(String title, Object[] labels, Object[] values) {
        JButton okButton = new XJButton(Labels.okLabel());
        okButton.addActionListener(evt -> {
            // A number field whose text is no number is reported and the dialog stays open, so
            // the entries are kept and openResult converts only numbers.
            for (int i = 0; myTypes != null && i < myTextField.length; i++) {
                try {
                    if (myTextField[i] != null && myTypes[i] == INT_TYPE) {
                        Integer.valueOf(myTextField[i].getText());
                    } else if (myTextField[i] != null && myTypes[i] == LONG_TYPE) {
                        Long.valueOf(myTextField[i].getText());
                    }
                } catch (NumberFormatException exc) {
                    Editors.showError(labels[i] + ": keine gültige Zahl", this, true);
                    myTextField[i].requestFocusInWindow();
                    return;
                }
            }
            // Hiding rather than disposing keeps the text fields readable by openResult after
            // setVisible returns.
            myReturn = OK_ANSWER;
            setVisible(false);
        });

        JButton cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(evt -> {
            myReturn = CANCEL_ANSWER;
            setVisible(false);
        });


        // add them to the dialogue
        Dimension dim = new Dimension(93, 27);
        // Both buttons share the preferred size 93 by 27, so they match regardless of label
        // length.
        cancelButton.setPreferredSize(dim);
        okButton.setPreferredSize(dim);

        JPanel buttonPanel = new JPanel();

        dim = new Dimension(40, 27);
        buttonPanel.add(okButton);
        buttonPanel.add(new Box.Filler(dim, dim, dim));
        buttonPanel.add(cancelButton);

        // build the object layout
        this.getContentPane().setLayout(new VerticalFlowLayout());

        dim = new Dimension(40, 15); // height
        this.getContentPane().add(new Box.Filler(dim, dim, dim));

        // labels decides the number of rows, and values must have at least as many entries. An
        // entry with a non-null value gets no row, and its text field slot stays null.
        int fields = labels.length;
        myTextField = new XJTextField[fields];
        for (int i = 0; i < fields; i++) {
            if (values[i] == null) {
                JPanel textPanel = new JPanel(new BorderLayout());
                JLabel label = new XJLabel((String) labels[i] + " ");
                textPanel.add(label, BorderLayout.WEST);
                myTextField[i] = new XJTextField();
                textPanel.add(myTextField[i], BorderLayout.CENTER);

                this.getContentPane().add(textPanel);
                dim = new Dimension(40, 10); // height
                this.getContentPane().add(new Box.Filler(dim, dim, dim));
            }
        }

        dim = new Dimension(40, 15); // height
        this.getContentPane().add(new Box.Filler(dim, dim, dim));
        this.getContentPane().add(buttonPanel);

        this.setTitle(title);
        pack();
    }

    /**
     * Öffnet den Dialog modal und liefert die eingegebenen Werte.
     *
     * @param parent Fenster, zu dem der Dialog zentriert wird
     * @param title Titel des Dialoges
     * @param labels Beschriftungen der Eingabefelder
     * @param types Typen der Werte ({@link #STRING_TYPE}, {@link #INT_TYPE}, {@link #LONG_TYPE})
     * @param values Werte; für jeden {@code null}-Wert wird ein Eingabefeld angezeigt
     * @return die ergänzten Werte, oder {@code null}, wenn nicht mit OK bestätigt wurde
     */
    public static Object[] open(Frame parent, String title, Object[] labels, int[] types, Object[] values) {
        // myReturn starts at 0. Closing the window through its frame leaves it at 0, so open
        // returns null just as for Cancel.
        InputDialog dialog = new InputDialog(parent, title, labels, values);
        dialog.myTypes = types;
        try {
            dialog.setVisible(true);
            return openResult(dialog, types, values);
        } finally {
            dialog.dispose();
        }
    }

    /**
     * Überträgt die Eingaben des Dialoges in die fehlenden Werte.
     *
     * @param dialog der geschlossene Dialog
     * @param types Typen der Werte
     * @param values Werte; {@code null}-Einträge werden aus den Eingabefeldern gefüllt
     * @return die ergänzten Werte, oder {@code null}, wenn nicht mit OK bestätigt wurde
     */
    private static Object[] openResult(InputDialog dialog, int[] types, Object[] values) {
        // values is filled in place and returned, so the caller's array is modified. Only null
        // entries are read from the text fields, so values must hold the same nulls as when the
        // dialog was built.
        if (dialog.myReturn == OK_ANSWER) {
            int length = values.length;
            for (int i = 0; i < length; i++) {
                if (values[i] == null) {
                    String text = dialog.myTextField[i].getText();
                    switch(types[i]) {
                        case STRING_TYPE:
                            values[i] = text;
                            break;
                        case INT_TYPE:
                            // OK has checked that the text is a number.
                            values[i] = Integer.valueOf(text);
                            break;
                        case LONG_TYPE:
                            values[i] = Long.valueOf(text);
                            break;
                        // Unknown type codes fall back to the raw text, like STRING_TYPE.
                        default:
                            values[i] = text;
                    }
                }
            }
            return values;
        }
        return null;
    }
}
