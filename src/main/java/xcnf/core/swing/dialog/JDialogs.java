package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;

/**
 * Static helpers for building dialogs; not instantiable.
 */
public final class JDialogs {
    private JDialogs() {}

    /**
     * Creates one dialog per call from the given parameter, for example a SwingWorker for the
     * progress dialogs below.
     */
    public static interface Factory<P, T extends JDialog> {
        public T newInstance(P p);
    }

    public static JPanel newOkCancelOptionPane(JComponent okOption,
            JComponent cancelOption) {
        return addOkCancelOption(new JPanel(), okOption, cancelOption);
    }

    public static JPanel addOkCancelOption(JPanel optionPane,
            JComponent okOption, JComponent cancelOption) {
        if (isOptionYesLast()) {
            // look and feel places the confirming option last: Cancel first, OK last
            optionPane.add(cancelOption);
            optionPane.add(okOption);
        }
        else {
            optionPane.add(okOption);
            optionPane.add(cancelOption);
        }
        return optionPane;
    }

    public static boolean isOptionYesLast() {
        // A look and feel that does not define this key yields false, so OK is placed first.
        return UIManager.getDefaults().getBoolean("OptionPane.isYesLast");
    }




    /**
     * Creates a dialog containing an indeterminate progress bar and a
     * cancel button. Specified cancellable object is tied to this
     * cancel button so it also reports any status changes derived by
     * cancellation.
     *
     * @param <T> type of cancellable
     * @param cancellable a cancellable object to be cancelled when
     * cancel button is hit
     * @param owner the owner of the created dialog
     * @param title title of dialog to create
     * @return a dialog containing an indeterminate progress bar and a
     * cancel button
     *
     */
    public static <T> JDialog newCancellableProgressDialog(
            final Future<T> cancellable, Window owner, String title) {
        // Defaults to APPLICATION_MODAL, which blocks every other window of the application while
        // shown.
        return newCancellableProgressDialog(cancellable, owner, title,
                Dialog.ModalityType.APPLICATION_MODAL);
    }

    /**
     * Creates a dialog containing an indeterminate progress bar and a
     * cancel button. Specified cancellable object is tied to this
     * cancel button so it also reports any status changes derived by
     * cancellation.
     *
     * @param <T> type of cancellable
     * @param cancellable a cancellable object to be cancelled when
     * cancel button is hit
     * @param owner the owner of the created dialog
     * @param modalityType the modality type of new dialog
     * @param title title of dialog to create
     * @return a dialog containing an indeterminate progress bar and a
     * cancel button
     *
     */
    public static <T> JDialog newCancellableProgressDialog(
            final Future<T> cancellable, Window owner, String title,
            Dialog.ModalityType modalityType) {
        // Defaults to a decorated dialog.
        return newCancellableProgressDialog(cancellable, owner, title,
                modalityType, false);
    }

    /**
     * Creates a dialog containing an indeterminate progress bar and a
     * cancel button. Specified cancellable object is tied to this
     * cancel button so it also reports any status changes derived by
     * cancellation.
     *
     * @param <T> type of cancellable
     * @param cancellable a cancellable object to be cancelled when
     * cancel button is hit
     * @param owner the owner of the created dialog
     * @param modalityType the modality type of new dialog
     * @param title title of dialog to create
     * @param undecorated <code>true</code> if new dialog should not have
     * any decoration
     * @return a dialog containing an indeterminate progress bar and a
     * cancel button
     *
     */
    public static <T> JDialog newCancellableProgressDialog(
            final Future<T> cancellable, Window owner, String title,
            Dialog.ModalityType modalityType, boolean undecorated) {
        // Defaults to showing the cancel button.
        return newCancellableProgressDialog(cancellable, owner, title,
                modalityType, undecorated, true);
    }

    /**
     * Creates a dialog containing an indeterminate progress bar and a
     * cancel button. Specified cancellable object is tied to this
     * cancel button so it also reports any status changes derived by
     * cancellation.
     *
     * @param <T> type of cancellable
     * @param cancellable a cancellable object to be cancelled when
     * cancel button is hit
     * @param owner the owner of the created dialog
     * @param modalityType the modality type of new dialog
     * @param title title of dialog to create
     * @param undecorated <code>true</code> if new dialog should not have
     * any decoration
     * @param isProgressCancellable <code>true</code> if progress represents
     * work that can be cancelled (ie still in execution), otherwise
     * <code>false</code>
     * @return a dialog containing an indeterminate progress bar and a
     * cancel button
     *
     */
    public static <T> JDialog newCancellableProgressDialog(
            final Future<T> cancellable, Window owner, String title,
            Dialog.ModalityType modalityType, boolean undecorated,
            boolean isProgressCancellable) {
        JDialog dialog = new JDialog(owner, title, modalityType);
        // Without an owner the dialog would get a default icon, so it borrows the main frame's
        // icon when there is one.
        if (owner == null) {
            Frame rootFrame = Global.getMainFrame();
            if (rootFrame != null) {
                dialog.setIconImage(rootFrame.getIconImage());
            }
        }
        JPanel dialogPanel = new JPanel();
        // An undecorated dialog has no title bar, so the title is shown in a titled border
        // instead. A decorated dialog gets a plain 10 pixel margin.
        dialogPanel.setBorder(undecorated?
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(title),
                        BorderFactory.createRaisedSoftBevelBorder()):
                BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(300, 20));
        JButton cancelButton = new XJButton(new AbstractAction(Labels.cancelLabel()) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent cancel) {
                // cancel(true) may interrupt the running task. It does not hide the dialog.
                cancellable.cancel(true);
            }
        });
        dialogPanel.add(progressBar);
        // The button is always created, but it is only added when the work can still be cancelled.
        if (isProgressCancellable) {
            dialogPanel.add(cancelButton);
        }
        dialog.getContentPane().add(dialogPanel);
        // Closing the window does nothing, so the user cannot dismiss the dialog except through
        // the cancel button.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setUndecorated(undecorated);
        // pack sizes the dialog around the 300 by 20 progress bar and the button. The caller
        // positions and shows it.
        dialog.pack();
        return dialog;
    }

    /**
     * Creates a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button. Specified cancellable object is tied to this cancel button
     * so it also reports any status changes derived by cancellation.
     *
     * @param <T> type of cancellable
     * @param <V> type of progress values
     * @param viewContext the currently active view context
     * @return a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button
     *
     */
    public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(
            ViewContext viewContext) {
        // The String cast selects the overload with a title and options; here the title is null
        // and there are no options.
        return newVerboseCancellableProgressDialogFactory(viewContext,
                (String) null);
    }

    /**
     * Creates a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button. Specified cancellable object is tied to this cancel button
     * so it also reports any status changes derived by cancellation.
     *
     * @param <T> type of cancellable
     * @param <V> type of progress values
     * @param viewContext the currently active view context
     * @param title title of dialog to create
     * @param dialogOption a list of variable number of
     * <code>DialogOption</code> to refine progress dialog rendering
     * @return a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button
     *
     */
    public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(
            ViewContext viewContext, String title,
            DialogContext.DialogOption<?>...dialogOption) {
        // Uses the main frame as owner.
        return newVerboseCancellableProgressDialogFactory(viewContext,
                Global.getMainFrame(), title, dialogOption);
    }

    /**
     * Returns a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button. Specified cancellable object is tied to this cancel button
     * so it also reports any status changes derived by cancellation.
     *
     * @param <T> type of cancellable
     * @param <V> type of progress values
     * @param viewContext the currently active view context
     * @param owner the owner of the created dialog
     * @param title title of dialog to create
     * @param dialogOption a list of variable number of
     * <code>DialogOption</code> to refine progress dialog rendering
     * @return a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button
     *
     */
    public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(
            ViewContext viewContext, Window owner, String title,
            DialogContext.DialogOption<?>...dialogOption) {
        // Defaults to DOCUMENT_MODAL, which blocks only the windows of the owner's document,
        // unlike the APPLICATION_MODAL default of newCancellableProgressDialog.
        return newVerboseCancellableProgressDialogFactory(viewContext, owner, title, Dialog.ModalityType.DOCUMENT_MODAL,
                dialogOption);
    }

    /**
     * Returns a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button. Specified cancellable object is tied to this cancel button
     * so it also reports any status changes derived by cancellation.
     *
     * @param <T> type of cancellable
     * @param <V> type of progress values
     * @param viewContext the currently active view context
     * @param owner the owner of the created dialog
     * @param modalityType the modality type of new dialog
     * @param title title of dialog to create
     * @param dialogOption a list of variable number of
     * <code>DialogOption</code> to refine progress dialog rendering
     * @return a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button
     *
     */
    public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(
            ViewContext viewContext, Window owner, String title, Dialog.ModalityType modalityType,
            DialogContext.DialogOption<?>...dialogOption) {
        // dialogOption may be empty. All settings go into one DialogContext that is shared by
        // every dialog the factory creates.
        return newVerboseCancellableProgressDialogFactory(DialogContext.builder(
                viewContext)
            .owner(owner)
            .title(title)
            .modalityType(modalityType)
            .addOptions( dialogOption).build()
        );
    }


    /**
     * Returns a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button. Specified cancellable object is tied to this cancel button
     * so it also reports any status changes derived by cancellation.
     *
     * @param <T> type of cancellable
     * @param <V> type of progress values
     * @param dialogContext the context describing the dialog to create
     * @return a factory to create dialogs containing an indeterminate
     * progress bar, a details area, a details checkbox and a cancel
     * button
     *
     */
    public static <T, V> Factory<SwingWorker<T, V>, AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(
            DialogContext dialogContext) {

        // The context is shared, but each call builds a new dialog bound to the given worker.
        return cancellable -> {
            return new JVerboseCancellableProgressDialog<>(dialogContext, cancellable);
        };
    }


}
