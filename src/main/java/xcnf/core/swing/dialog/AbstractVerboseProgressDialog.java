package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * A dialog showing the progress of background work in detail: a meter, a one-line news ticker and
 * an area of messages. {@link xcnf.core.swing.SwingWorkers} feeds it from the work's
 * {@link xcnf.core.swing.progress.ProgressTracker}.
 */
public abstract class AbstractVerboseProgressDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    protected AbstractVerboseProgressDialog(Window owner, String title, Dialog.ModalityType modalityType) {
        super(owner, title, modalityType);
    }

    /** The meter of the progress. */
    public abstract JProgressBar getProgressMeter();

    /** The label showing the latest news. */
    public abstract JLabel getProgressNewsticker();

    /** The area the messages are appended to. */
    public abstract JTextArea getProgressMessageArea();

    /**
     * Reports the failure of the work in the dialog. May be called off the event dispatch thread.
     */
    public abstract void handleFailure(Throwable failure);

    /**
     * Whether the dialog stays open when the work is done, until the user closes it.
     */
    public abstract boolean confirmClose();
}
