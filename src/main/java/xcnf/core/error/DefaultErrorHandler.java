/*
 * Reports errors to the user and the log. The one-argument handle shows a modal error dialog over
 * the main frame, titled with the application name. The two-argument handle logs the message and
 * cause through SLF4J and passes them on to Global.err. fatal does the same and then ends the JVM.
 */
package xcnf.core.error;

import java.util.Objects;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;

/**
 * Default error handler.
 *
 */
public final class DefaultErrorHandler implements ErrorHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultErrorHandler.class);

    /** {@inheritDoc} */
    @Override
    public void handle(final Object message) {
        // The dialog is modal, so this call blocks the calling thread until the user dismisses it.
        JOptionPane.showMessageDialog(Global.getMainFrame(), message, Global.appName, JOptionPane.ERROR_MESSAGE);
    }

    /** {@inheritDoc} */
    @Override
    public void handle(final Object message, final Throwable cause) {
        // Objects.toString turns a null message into the text "null", so the logger and Global.err
        // never receive null.
        final var errorMessage = Objects.toString(message);
        LOGGER.error(errorMessage, cause);
        Global.err(errorMessage, cause);
    }

    /** {@inheritDoc} */
    @Override
    public void fatal(final Object message, final Throwable cause) {
        final var errorMessage = Objects.toString(message);
        LOGGER.error(errorMessage, cause);
        Global.err(errorMessage, cause);
        // Exit status 1 marks abnormal termination.
        System.exit(1);
    }
}
