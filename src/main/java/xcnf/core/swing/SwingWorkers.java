package xcnf.core.swing;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSources;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogUtilities;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;

public final class SwingWorkers {

	private static final Logger LOGGER = LoggerFactory.getLogger(SwingWorkers.class);

	/**
	 * The minimum response time for computations necessitating a progress
	 * dialog.
	 */
	public static final int RESPONSE_TIME_THRESHOLD_MS = 500;

	/**
	 * Together with the interval below: up to 100 × 10 ms, about one second of waiting for focus.
	 */
	private static final int FOCUS_GAINED_POLLING_REPETITIONS = 100;

	private static final int FOCUS_GAINED_POLLING_INTERVAL_MILLIS = 10;

	private SwingWorkers() {
	}

	/**
	 * Invokes {@code backgroundTask} in the background.
	 * 
	 * @param backgroundTask
	 *            the background task represented as function over the empty
	 *            argument
	 * @return the value computed in the background
	 * @throws ExecutionException
	 *             if the background task failed or waiting was interrupted
	 */
	public static <T> T doInBackground(Function<Void, T> backgroundTask) throws ExecutionException {
		SwingWorker<T, Void> worker = new SwingWorker<T, Void>() {

			@Override
			protected T doInBackground() {
				return backgroundTask.apply(null);
			}
		};
		worker.execute();
		try {
			// Blocks the calling thread until the task ends; on the EDT the UI freezes with no
			// dialog. An interrupt while waiting is wrapped as ExecutionException.
			return worker.get();
		} catch (InterruptedException interrupted) {
			throw new ExecutionException(interrupted);
		}
	}

	/**
	 * Invokes {@code backgroundTask} in the background. A progress dialog is
	 * shown if and only if computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds. The
	 * progress dialog is centered to the application's main frame.
	 * 
	 * @param backgroundTask
	 *            the actual background task represented as function over the
	 *            empty argument
	 * 
	 * @return the object returned by {@code backgroundTask} computation
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             if the user canceled the operation
	 */
	public static <T> T doInBackgroundCancellable(Function<Void, T> backgroundTask)
			throws ExecutionException, CancellationException {
		return doInBackgroundCancellable(backgroundTask, Global.getMainFrame(), null);
	}

	/**
	 * Invokes {@code backgroundTask} in the background. A progress
	 * dialog is shown if and only if computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds. The
	 * progress dialog is cetered to the application's main frame.
	 * 
	 * @param backgroundTask
	 *            the transactional job to run in the background
	 * 
	 * @return the object returned by {@code backgroundTask}
	 *         computation
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             if the user canceled the operation
	 */
	public static <T> T doInBackgroundCancellable(
			ViewContexts.TransactionalFunction<Void, T> backgroundTask) throws ExecutionException, CancellationException {
		return doInBackgroundCancellable(backgroundTask, Global.getMainFrame(), null);
	}

	/**
	 * Invokes {@code backgroundTask} in the background. A progress dialog is
	 * shown if and only if computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds.
	 * 
	 * @param backgroundTask
	 *            the actual background task represented as function over the
	 *            empty argument
	 * @param owner
	 *            the owner of the progress dialog
	 * @param title
	 *            the title of the progress dialog
	 * 
	 * @return the object returned by {@code backgroundTask} computation
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             if the user canceled the operation
	 */
	public static <T> T doInBackgroundCancellable(Function<Void, T> backgroundTask, Window owner, String title) throws ExecutionException, CancellationException {
		return doInBackgroundCancellable(backgroundTask, owner, title, RESPONSE_TIME_THRESHOLD_MS);
	}

	/**
	 * Invokes {@code backgroundTask} in the background. A progress
	 * dialog is shown if and only if computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds.
	 * 
	 * @param backgroundTask
	 *            the actual background transaction job represented as function
	 *            over the empty argument
	 * @param owner
	 *            the owner of the progress dialog
	 * @param title
	 *            the title of the progress dialog
	 * 
	 * @return the object returned by {@code backgroundTask} computation
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             if the user canceled the operation
	 */
	public static <T> T doInBackgroundCancellable(ViewContexts.TransactionalFunction<Void, T> backgroundTask,
			Window owner, String title) throws ExecutionException, CancellationException {
		return doInBackgroundCancellable(
				backgroundTask, owner, title, RESPONSE_TIME_THRESHOLD_MS);
	}

	private static <T> T doInBackgroundCancellable(Function<Void, T> backgroundTask,
			Window owner, String title,
			long feedbackDelayTimeUntilDoneMillis) throws ExecutionException, CancellationException {
		// The factory is called only if the task outlasts the delay; the dialog is document-modal.
		return doInBackgroundCancellable(backgroundTask, feedbackDelayTimeUntilDoneMillis, (Future<T> computation) -> {
			return JDialogs.newCancellableProgressDialog(computation, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true);
		});
	}

	private static <T> T doInBackgroundCancellable(
			ViewContexts.TransactionalFunction<Void, T> backgroundTask,
			Window owner, String title,
			long feedbackDelayTimeUntilDoneMillis) throws ExecutionException, CancellationException {

		return doInBackgroundCancellable(
				backgroundTask, feedbackDelayTimeUntilDoneMillis, (Future<T> computation) -> {
					// Whether cancelling may interrupt the running transaction depends on the data
					// source.
					return JDialogs.newCancellableProgressDialog(computation, owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true,
							XCNFDataSources.isInterruptingTransactionsSupported(backgroundTask.getDataSource()));
				});
	}

	/**
	 * In order to avoid race conditions due to focus changes of popup dialog
	 * windows active waiting for focus gained is utilized.
	 * 
	 * @param optionalDialog
	 *            the reference to the dialog to wait for; the referenced
	 *            dialog may be {@code null}
	 */
	public static void waitForDialogFocus(AtomicReference<? extends JDialog> optionalDialog) throws InterruptedException {
		JDialog dialog = optionalDialog.get();
		// Nothing to wait for when no dialog was created or it is not shown.
		if (dialog == null || !dialog.isVisible()) {
			return;
		}

		int count = 0;
		// At most 100 polls; the loop ends early once the dialog is focused.
		while (!dialog.isFocused() && count++ < FOCUS_GAINED_POLLING_REPETITIONS) {
			Thread.sleep(FOCUS_GAINED_POLLING_INTERVAL_MILLIS);
		}
	}

	/**
	 * Hidden before disposal; a dialog never created is null and ignored.
	 */
	private static final void hideAndDisposeNullable(JDialog dialog) {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	/**
	 * Invokes {@code backgroundTask} in the background, controlled by the
	 * {@link Future} passed to {@code lazilyInvokedFeedbackDialogFactory}.
	 * A progress dialog is shown if and only if computation takes more than
	 * {@code feedbackDelayTimeUntilDoneMillis} milliseconds.
	 * 
	 * @param backgroundTask
	 *            the actual background task represented as function over the
	 *            empty argument
	 * @param feedbackDelayTimeUntilDoneMillis
	 *            the maximum time to wait until computation finished in EDT
	 * @param lazilyInvokedFeedbackDialogFactory
	 *            the cancellable progress dialog factory to invoke when
	 *            {@code feedbackDelayTimeUntilDoneMillis} milliseconds passed
	 *
	 * @return the object computed by {@code backgroundTask}
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             iff {@code progressDialog} is cancelled by user
	 */
	public static <T> T doInBackgroundCancellable(
			Function<Void, T> backgroundTask, long feedbackDelayTimeUntilDoneMillis,
			JDialogs.Factory<Future<T>, ? extends JDialog> lazilyInvokedFeedbackDialogFactory) throws ExecutionException, CancellationException {

		// assert to detect implementations that do not run in EDT
		assert SwingUtilities.isEventDispatchThread();

		// Set on the EDT, read by the worker thread in finally and in done(); the AtomicReference
		// makes the value visible across threads. It stays null when the task finishes within the
		// delay.
		AtomicReference<JDialog> optionalProgressDialog = new AtomicReference<>();
		// Lets the worker wake the EDT before the delay ends when the task finishes early.
		Object lockEDT = new Object();
		SwingWorker<T, Void> worker = new SwingWorker<T, Void>() {

			@Override
			protected T doInBackground() throws Exception {
				try {
					return backgroundTask.apply(null);
				} finally {
					// In finally so the EDT also wakes early on failure. The focus wait holds off
					// completion, and thus done() hiding the dialog, until the dialog has focus.
					unlockEDT();
					waitForDialogFocus(optionalProgressDialog);
				}
			}

			@Override
			protected void done() {
				super.done();

				hideAndDisposeNullable(optionalProgressDialog.get());
			}

			private void unlockEDT() {
				synchronized (lockEDT) {
					lockEDT.notifyAll();
				}
			}

		};

		worker.execute();
		synchronized (lockEDT) {
			try {
				// Returns on notify from the worker or after the delay, whichever comes first. A
				// delay of 0 waits without timeout; a negative one throws
				// IllegalArgumentException.
				lockEDT.wait(feedbackDelayTimeUntilDoneMillis);
			} catch (InterruptedException ignored) {
				Loggers.logIgnoredThrowable(LOGGER, ignored);
			}
		}

		if (!worker.isDone()) { // if current worker not yet done,
			optionalProgressDialog.set(lazilyInvokedFeedbackDialogFactory.newInstance(worker));
			// Checked again because the task may finish while the factory builds the dialog; such
			// a dialog is not shown.
			if (!worker.isDone()) {
				JDialog progressDialog = optionalProgressDialog.get();

				Utilities.centerDialogToReference(progressDialog, Global.getMainFrame());
				if (progressDialog.isUndecorated()) {
					JDialogUtilities.fadeIn(progressDialog, 0);
				} else {
					// For a modal dialog this call blocks while events keep being dispatched, and
					// returns once done() hides it.
					progressDialog.setVisible(true);
				}
			}
		}

		try {
			return worker.get();
		} catch (ExecutionException executionFailed) {
			// A plain cancel makes get() throw CancellationException directly. This branch covers
			// a failure together with a cancel or an interrupted calling thread, reported as
			// cancellation with the failure as cause.
			if (worker.isCancelled() || Thread.currentThread().isInterrupted()) {
				CancellationException cancelled = new CancellationException();
				cancelled.initCause(executionFailed);
				throw cancelled;
			}
			throw executionFailed;
		} catch (InterruptedException interrupted) {
			// Only reached if the calling thread is interrupted while blocked in get().
			if (!worker.isCancelled()) {
				LOGGER.error("Interrupted exception shall only occurre if worker was cancelled.", interrupted);
			}
			CancellationException cancelled = new CancellationException();
			cancelled.initCause(interrupted);
			throw cancelled;
		}
	}

	/**
	 * Creates an action that invokes {@code backgroundTask} in the background
	 * upon {@link ActionEvent}s. A progress dialog is shown if and only if
	 * computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds.
	 * 
	 * @param name
	 *            the name of the action
	 * @param icon
	 *            the icon of the action
	 * @param backgroundTask
	 *            the background task to be invoked
	 * @return an {@link Action} invoking {@code backgroundTask} in the
	 *         background when proceeded
	 */
	public static <T> Action newCancellableBackgroundAction(String name, Icon icon, Function<Void, T> backgroundTask) {
		return newCancellableBackgroundAction(name, icon, backgroundTask, failure -> LOGGER.error("unexpected error encountered", failure));
	}

	/**
	 * Creates an action that invokes {@code backgroundTask} in the background
	 * upon {@link ActionEvent}s. A progress dialog is shown if and only if
	 * computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds.
	 * 
	 * @param name
	 *            the name of the action
	 * @param icon
	 *            the icon of the action
	 * @param backgroundTask
	 *            the background task to be invoked
	 * @param failureHandler
	 *            the action to take on failure
	 * @return an {@link Action} invoking {@code backgroundTask} in the
	 *         background when proceeded
	 */
	public static <T> Action newCancellableBackgroundAction(String name, Icon icon, Function<Void, T> backgroundTask, Consumer<ExecutionException> failureHandler) {
		return new AbstractAction(name, icon) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					// Action events arrive on the EDT, which the called method asserts. The result
					// is discarded.
					doInBackgroundCancellable(backgroundTask);
				} catch (CancellationException cancelled) {
					// Cancellation is a user choice, logged at trace level only.
					LOGGER.trace("", cancelled);
				} catch (ExecutionException failure) {
					failureHandler.accept(failure);
				}

			}
		};
	}

	private static boolean mustBeClosed(AtomicReference<AbstractVerboseProgressDialog> verboseProgressDialogReference) {
		// True when the dialog needs no confirmation of closing and is therefore closed
		// automatically. get() is non-null here because the worker's initializer sets it.
		return verboseProgressDialogReference != null && !verboseProgressDialogReference.get().confirmClose();
	}

	/**
	 * Invokes {@code backgroundTask} in the background, controlled by the
	 * {@link SwingWorker} passed to {@code eagerlyInvokedFeedbackDialogFactory}.
	 * A progress dialog is shown if computation takes more than
	 * {@link SwingWorkers#RESPONSE_TIME_THRESHOLD_MS} milliseconds or if the
	 * dialog requires confirmation of its closing.
	 * 
	 * @param backgroundTask
	 *            the actual background task represented as function over
	 *            {@code ProgressTracker} argument
	 * @param eagerlyInvokedFeedbackDialogFactory
	 *            the verbose progress dialog factory; must not be {@code null}; all
	 *            its property (except the argument) shall have been set; the
	 *            minimum involves setting the title, the owner, and the
	 *            modality type
	 * 
	 * @return the object computed by {@code backgroundTask}
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             iff {@code progressDialog} is cancelled by user during
	 *             computation or if current thread is interrupted
	 */
	public static <T> T doInBackgroundVerboseCancellable(Function<ProgressTracker, T> backgroundTask, JDialogs.Factory<SwingWorker<T, String>, ? extends AbstractVerboseProgressDialog> eagerlyInvokedFeedbackDialogFactory)
			throws ExecutionException, CancellationException {
		return doInBackgroundVerboseCancellable(backgroundTask, RESPONSE_TIME_THRESHOLD_MS, eagerlyInvokedFeedbackDialogFactory);
	}

	/**
	 * Invokes {@code backgroundTask} in the background, controlled by the
	 * {@link SwingWorker} passed to {@code eagerlyInvokedFeedbackDialogFactory}.
	 * A progress dialog is shown if computation takes more than
	 * {@code feedbackDelayTimeUntilDoneMillis} milliseconds or if the dialog
	 * requires confirmation of its closing.
	 * 
	 * @param backgroundTask
	 *            the actual background task represented as function over
	 *            {@code ProgressTracker} argument
	 * @param feedbackDelayTimeUntilDoneMillis
	 *            the maximum time to wait until computation finished in EDT
	 * @param eagerlyInvokedFeedbackDialogFactory
	 *            the verbose progress dialog factory; must not be {@code null}; all
	 *            its property (except the argument) shall have been set; the
	 *            minimum involves setting the title, the owner, and the
	 *            modality type
	 * 
	 * @return the object computed by {@code backgroundTask}
	 * 
	 * @throws ExecutionException
	 *             if an error is thrown during the background call
	 * @throws CancellationException
	 *             iff {@code progressDialog} is cancelled by user during
	 *             computation or if current thread is interrupted
	 */
	private static <T> T doInBackgroundVerboseCancellable(Function<ProgressTracker, T> backgroundTask, long feedbackDelayTimeUntilDoneMillis,
			JDialogs.Factory<SwingWorker<T, String>, ? extends AbstractVerboseProgressDialog> eagerlyInvokedFeedbackDialogFactory)
			throws ExecutionException, CancellationException {

		// assert to detect implementations that do not run in EDT
		assert SwingUtilities.isEventDispatchThread();

		AtomicReference<AbstractVerboseProgressDialog> verboseProgressDialogReference = new AtomicReference<>();
		Object lockEDT = new Object();
		SwingWorker<T, String> worker = new SwingWorker<T, String>() {

			{
				// Runs in the worker's constructor on the EDT, so the dialog exists before
				// doInBackground reads it, unlike the lazily created dialog above.
				verboseProgressDialogReference.set(eagerlyInvokedFeedbackDialogFactory.newInstance(this));
			}

			@Override
			protected T doInBackground() throws InterruptedException {
				AbstractVerboseProgressDialog progressDialog = verboseProgressDialogReference.get();

				try {
					return backgroundTask.apply(new ProgressTracker() {
						final JProgressBar progressMeter = progressDialog.getProgressMeter();
						final JLabel progressNewsticker = progressDialog.getProgressNewsticker();

						@Override
						public double getPercentComplete() {
							return progressMeter.getPercentComplete();
						}

						@Override
						public int getValue() {
							return progressMeter.getValue();
						}

						@Override
						public int getMinimum() {
							return progressMeter.getMinimum();
						}

						@Override
						public int getMaximum() {
							return progressMeter.getMaximum();
						}

						@Override
						public void setValue(int current) {
							progressMeter.setValue(current);
						}

						@Override
						public void setMinimum(int min) {
							progressMeter.setMinimum(min);
						}

						@Override
						public void setMaximum(int max) {
							progressMeter.setMaximum(max);
						}

						@Override
						public void setPercentPainted(boolean enable) {
							progressMeter.setStringPainted(enable);
						}

						@Override
						public void setIndeterminate(boolean newValue) {
							progressMeter.setIndeterminate(newValue);
						}

						@Override
						public boolean isIndeterminate() {
							return progressMeter.isIndeterminate();
						}

						@Override
						public void info(String message, boolean continued) {
							// continued true leaves the line open so the next message continues
							// it; otherwise a platform line separator ends it.
							String optionallyTerminatedMessage = (continued) ? message : message + System.lineSeparator();
							// publish hands the message to process(), which appends it on the EDT;
							// messages may arrive batched.
							publish(optionallyTerminatedMessage);
						}

						@Override
						public void issue(String news) {
							progressNewsticker.setText(news);
						}
					});
				} catch (Throwable failure) {
					// An interrupted worker means cancellation, so the failure is not reported in
					// the dialog; it is rethrown either way.
					if (!Thread.currentThread().isInterrupted()) {
						progressDialog.handleFailure(failure);
					}
					throw failure;
				} finally {
					unlockEDT();
					// Only dialogs that done() will close need the focus wait.
					if (mustBeClosed(verboseProgressDialogReference)) {
						waitForDialogFocus(verboseProgressDialogReference);
					}
				}

			}

			private void unlockEDT() {
				synchronized (lockEDT) {
					lockEDT.notifyAll();
				}
			}

			@Override
			protected void process(List<String> messages) {
				JTextArea messagesTextArea = verboseProgressDialogReference.get().getProgressMessageArea();
				for (String msg : messages) {
					messagesTextArea.append(msg);
				}
			}

			@Override
			protected void done() {
				super.done();

				// Dialogs that need confirmation stay open after completion so the user closes
				// them.
				if (mustBeClosed(verboseProgressDialogReference)) {
					hideAndDisposeNullable(verboseProgressDialogReference.get());
				}
			}

		};

		worker.execute();
		synchronized (lockEDT) {
			try {
				lockEDT.wait(feedbackDelayTimeUntilDoneMillis);
			} catch (InterruptedException ignored) {
				Loggers.logIgnoredThrowable(LOGGER, ignored);
			}
		}

		// Shown if still running, or if finished but the dialog asks for confirmation of closing,
		// so the user can read the outcome first.
		if (!worker.isDone() || verboseProgressDialogReference.get().confirmClose()) {
			JDialog progressDialog = verboseProgressDialogReference.get();

			Utilities.centerDialogToReference(progressDialog, Global.getMainFrame());
			if (progressDialog.isUndecorated()) {
				JDialogUtilities.fadeIn(progressDialog, 0);
			} else {
				progressDialog.setVisible(true);
			}
		}

		try {
			return worker.get();
		} catch (ExecutionException executionFailed) {
			// Same mapping as in the lazy variant: failure plus cancel or interrupt becomes a
			// cancellation.
			if (worker.isCancelled() || Thread.currentThread().isInterrupted()) {
				CancellationException cancelled = new CancellationException();
				cancelled.initCause(executionFailed);
				throw cancelled;
			}
			throw executionFailed;
		} catch (InterruptedException interrupted) {
			// Interruption of the calling thread during get() becomes a cancellation.
			if (!worker.isCancelled()) {
				LOGGER.error("Interrupted exception shall only occurr if worker was cancelled.", interrupted);
			}
			CancellationException cancelled = new CancellationException();
			cancelled.initCause(interrupted);
			throw cancelled;
		}
	}

}
