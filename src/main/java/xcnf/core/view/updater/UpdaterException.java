package xcnf.core.view.updater;

/**
 * Thrown by an {@link Updater}; one to be handled as an error stops the save and is reported as
 * an error, the others as a warning.
 */
public class UpdaterException extends Exception {

    private static final long serialVersionUID = 1L;

    private final boolean handleAsError;

    public UpdaterException(Throwable cause) {
        this(cause, false);
    }

    public UpdaterException(Throwable cause, boolean handleAsError) {
        super(cause);
        this.handleAsError = handleAsError;
    }

    public UpdaterException(String message, Throwable cause) {
        this(message, cause, false);
    }

    public UpdaterException(String message, Throwable cause, boolean handleAsError) {
        super(message, cause);
        this.handleAsError = handleAsError;
    }

    public UpdaterException(String message, boolean handleAsError) {
        super(message);
        this.handleAsError = handleAsError;
    }

    /**
     * @return whether the failure is to be handled as an error
     */
    public boolean isHandleAsError() {
        return handleAsError;
    }
}
