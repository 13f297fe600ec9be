package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.error.ErrorInfo;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJTextArea;

/**
 * A progress dialog for a {@link SwingWorker}: the news ticker, a meter, a details check box that
 * shows the messages, and a cancel button that cancels the worker. When the worker is done the
 * button closes the dialog; a failure is reported in the messages and keeps the dialog open until
 * the user closes it.
 *
 * @param <T> result type of the worker
 * @param <V> progress type of the worker
 */
public class JVerboseCancellableProgressDialog<T, V> extends AbstractVerboseProgressDialog {

    private static final long serialVersionUID = 1L;

    private final DialogContext dialogContext;
    private final transient SwingWorker<T, V> worker;

    private final JLabel newsticker = new JLabel(" ");
    private final JProgressBar meter = new JProgressBar();
    private final JTextArea messageArea = new XJTextArea(10, 50);
    private final JScrollPane messagePane = new JScrollPane(messageArea);
    private final JCheckBox detailsBox = new JCheckBox("Details");
    private final JButton button;

    /** Set on the worker's thread by handleFailure and read there by confirmClose. */
    private volatile boolean failed;

    public JVerboseCancellableProgressDialog(DialogContext dialogContext, SwingWorker<T, V> worker) {
        super(dialogContext.getOwner(), dialogContext.getTitle(), dialogContext.getModalityType());
        this.dialogContext = dialogContext;
        this.worker = worker;
        if (dialogContext.getOwner() == null) {
            Frame rootFrame = Global.getMainFrame();
            if (rootFrame != null) {
                setIconImage(rootFrame.getIconImage());
            }
        }
        // Closing the window is the same as the button: cancel while running, close when done.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                buttonClicked();
            }
        });

        meter.setIndeterminate(true);
        meter.setPreferredSize(new Dimension(400, 20));
        messageArea.setEditable(false);
        messagePane.setVisible(false);
        detailsBox.addActionListener(evt -> showDetails(detailsBox.isSelected()));

        button = new XJButton(Labels.cancelLabel());
        button.addActionListener(evt -> buttonClicked());

        JPanel north = new JPanel(new BorderLayout(0, 5));
        north.add(newsticker, BorderLayout.NORTH);
        north.add(meter, BorderLayout.CENTER);

        JPanel south = new JPanel(new BorderLayout());
        south.add(detailsBox, BorderLayout.WEST);
        south.add(button, BorderLayout.EAST);

        JPanel content = new JPanel(new BorderLayout(0, 7));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(north, BorderLayout.NORTH);
        content.add(messagePane, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        setContentPane(content);
        pack();

        worker.addPropertyChangeListener(this::workerChanged);
    }

    @Override
    public JProgressBar getProgressMeter() {
        return meter;
    }

    @Override
    public JLabel getProgressNewsticker() {
        return newsticker;
    }

    @Override
    public JTextArea getProgressMessageArea() {
        return messageArea;
    }

    @Override
    public void handleFailure(Throwable failure) {
        failed = true;
        final String message = ErrorInfo.dresserr(failure) + System.lineSeparator() + failure
                + System.lineSeparator();
        SwingUtilities.invokeLater(() -> {
            messageArea.append(message);
            newsticker.setText(ErrorInfo.dresserr(failure));
            detailsBox.setSelected(true);
            showDetails(true);
        });
    }

    /**
     * True after a failure, or when the dialog context asks for it with the confirm close option.
     */
    @Override
    public boolean confirmClose() {
        return failed || Boolean.TRUE.equals(dialogContext.getOption(DialogContext.CONFIRM_CLOSE).orElse(null));
    }

    private void showDetails(boolean show) {
        messagePane.setVisible(show);
        pack();
    }

    private void buttonClicked() {
        if (worker.isDone()) {
            setVisible(false);
            dispose();
        } else {
            // cancel(true) may interrupt the work; the dialog closes when the worker is done.
            worker.cancel(true);
        }
    }

    private void workerChanged(PropertyChangeEvent evt) {
        if ("state".equals(evt.getPropertyName()) && evt.getNewValue() == SwingWorker.StateValue.DONE) {
            meter.setIndeterminate(false);
            if (worker.isCancelled()) {
                newsticker.setText("Abgebrochen");
            } else if (!failed) {
                meter.setValue(meter.getMaximum());
            }
            button.setText(Labels.closeLabel());
        }
    }
}
