package xcnf.core;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a throwable that no one caught and reports it through {@link Global#err(Throwable)} on the
 * event dispatch thread.
 */
public final class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultUncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable failure) {
        LOG.error("Uncaught throwable in thread '{}'.", thread.getName(), failure);
        if (SwingUtilities.isEventDispatchThread()) {
            Global.err(failure);
        } else {
            SwingUtilities.invokeLater(() -> Global.err(failure));
        }
    }
}
