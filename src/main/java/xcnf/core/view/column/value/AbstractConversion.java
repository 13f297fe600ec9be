package xcnf.core.view.column.value;

import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * A conversion made of a function and its reverse.
 *
 * @param <T> the value type
 */
public abstract class AbstractConversion<T> implements Conversion<T> {

  private final UnaryOperator<T> function;

  private final UnaryOperator<T> reverse;

  protected AbstractConversion(final UnaryOperator<T> function, final UnaryOperator<T> reverse) {
    this.function = Objects.requireNonNull(function, "function must not be null");
    this.reverse = Objects.requireNonNull(reverse, "reverse must not be null");
  }

  protected final UnaryOperator<T> getFunction() {
    return function;
  }

  protected final UnaryOperator<T> getReverse() {
    return reverse;
  }

  /**
   * liefert die Umwandlung mit vertauschter Funktion und Umkehrfunktion
   */
  abstract AbstractConversion<T> toMirrored();

  @Override
  public T convert(final T value) {
    return function.apply(value);
  }

  @Override
  public T reconvert(final T value) {
    return reverse.apply(value);
  }
}
