package xcnf.core.dip;

/**
 * Thrown when a DIP expression cannot be parsed or evaluated.
 */
public class DipException extends Exception {

    private static final long serialVersionUID = 1L;

    public DipException(String message) {
        super(message);
    }

    public DipException(Throwable cause) {
        super(cause);
    }
}
