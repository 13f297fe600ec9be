package xcnf.core.util;

/**
 * Wraps an exception thrown by a {@link FunctionThatThrows} or {@link LongFunctionThatThrows}
 * where only unchecked exceptions may pass.
 */
public class UncheckedFunctionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UncheckedFunctionException(Exception cause) {
        super(cause);
    }
}
