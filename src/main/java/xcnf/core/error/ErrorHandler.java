package xcnf.core.error;

/**
 * Error handler.
 *
 */
public interface ErrorHandler {

    /**
     * Handle given user message.
     *
     * @param message A user message.
     */
    void handle(Object message);

    /**
     * Handle given throwable.
     *
     * @param message A user message.
     * @param cause   An throwable.
     */
    void handle(Object message, Throwable cause);

    /**
     * Visualize an fatal error and exit.
     *
     * @param message A user message.
     * @param cause   An throwable.
     */
    void fatal(Object message, Throwable cause);
}
