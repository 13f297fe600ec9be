package xcnf.core.context;

/**
 * A view context could not be supplied.
 */
public class ViewContextSupplierException extends Exception {

    private static final long serialVersionUID = 1L;

    public ViewContextSupplierException(String message, Throwable cause) {
        super(message, cause);
    }
}
