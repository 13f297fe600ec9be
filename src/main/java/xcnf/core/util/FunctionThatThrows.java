package xcnf.core.util;

import java.util.function.Function;

/**
 * A {@link Function} for which {@link #applyThrows(Object)} may throw an exception.
 *
 * @param <T>
 *          the input type of the function
 * @param <R>
 *          the result type of the function
 * @param <E>
 *          the exception type of the function
 */
@FunctionalInterface
public interface FunctionThatThrows<T, R, E extends Exception> extends Function<T, R> {

    R applyThrows(T input) throws E;

    /**
     * Like {@link #applyThrows(Object)} but never throws a checked exception. Instead, exceptions
     * that do occur are wrapped into {@link UncheckedFunctionException}s.
     */
    @Override
    default R apply(T input) {
        try {
            return applyThrows(input);
        } catch (final Exception exception) {
            throw new UncheckedFunctionException(exception);
        }
    }
}
