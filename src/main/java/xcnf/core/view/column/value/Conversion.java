package xcnf.core.view.column.value;

/**
 * Converts a value into another value of the same type and back: {@code convert} goes from the
 * stored to the shown value, {@code reconvert} back from the shown to the stored value.
 *
 * @param <T> the value type
 */
public interface Conversion<T> {

  public T convert(T value);

  public T reconvert(T value);

  /**
   * liefert die Umwandlung, die nichts ändert
   */
  public static <T> Conversion<T> identity() {
    return new Conversion<T>() {

      @Override
      public T convert(final T value) {
        return value;
      }

      @Override
      public T reconvert(final T value) {
        return value;
      }
    };
  }
}
