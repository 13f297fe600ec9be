package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJTextArea;
import xcnf.core.util.Utilities;

/**
 * Modaler Dialog, der den Fortschritt einer Hintergrundarbeit zeigt: ein Fortschrittsbalken, ein
 * Textbereich für Meldungen, ein OK- und ein Abbrechen-Knopf. Beide Knöpfe sind zu Beginn
 * gesperrt; der Aufrufer gibt sie frei. Abbrechen bricht die mit {@link #setFuture(Future)}
 * übergebene Arbeit ab, OK schließt den Dialog.
 *
 * @param <T> Ergebnistyp der Arbeit
 */
public class ProgressDialog<T> extends JDialog {
    /** Serial Version UID der Klasse. */
    private static final long serialVersionUID = 1L;

    private final JProgressBar progressBar = new JProgressBar();
    private final JTextArea taskOutput = new XJTextArea(8, 40);
    private final Action okAction;
    private final Action cancelAction;

    /** Die abzubrechende Arbeit, {@code null} solange keine gesetzt ist. */
    private transient Future<T> future;

    public ProgressDialog(String title) {
        super(Global.getMainFrame(), title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        okAction = new AbstractAction(Labels.okLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
                dispose();
            }
        };
        okAction.setEnabled(false);
        cancelAction = new AbstractAction(Labels.cancelLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                // cancel(true) may interrupt the running work; the worker's done() reports it.
                if (future != null) {
                    future.cancel(true);
                }
                setEnabled(false);
            }
        };
        cancelAction.setEnabled(false);

        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(300, 20));
        taskOutput.setEditable(false);
        taskOutput.setLineWrap(true);

        JPanel buttonPanel = JDialogs.newOkCancelOptionPane(new XJButton(okAction), new XJButton(cancelAction));

        JPanel content = new JPanel(new BorderLayout(0, 7));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(progressBar, BorderLayout.NORTH);
        content.add(new JScrollPane(taskOutput), BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        Utilities.centerDialogToReference(this, Global.getMainFrame());
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JTextArea getTaskOutput() {
        return taskOutput;
    }

    public Action getOkAction() {
        return okAction;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    /**
     * Die Arbeit, die der Abbrechen-Knopf abbricht.
     */
    public void setFuture(Future<T> future) {
        this.future = future;
    }
}
