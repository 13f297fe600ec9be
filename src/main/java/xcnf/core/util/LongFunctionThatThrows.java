package xcnf.core.util;

import java.util.function.LongFunction;

/**
 * A {@link LongFunction} for which {@link #apply(long)} may throw an exception.
 *
 * @param <R>
 *          the result type of the function
 * @param <E>
 *          the exception type of the function
 */
@FunctionalInterface
public interface LongFunctionThatThrows<R, E extends Exception> extends LongFunction<R> {
  /**
   * Function to apply to a long value that returns a result but may throw an exception.
   *
   * @param value
   *          the value on which to apply the function
   * @return the result
   * @throws E
   *           the exception that may be thrown by the function
   */
  R applyThrows(long value) throws E;

  /**
   * Like {@link #applyThrows(long)} but never throws a checked exception. Instead,
   * exceptions that do occur are wrapped into {@link UncheckedFunctionException}s.
   */
  @Override
  default R apply(long value) {
    // Any Exception, unchecked ones included, reaches LongFunction callers wrapped in
    // UncheckedFunctionException. Errors are not caught.
    try {
      return applyThrows(value);
    } catch (final Exception exception) {
      throw new UncheckedFunctionException(exception);
    }
  }
}
