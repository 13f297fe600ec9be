package xcnf.core.view.column.editor;

/**
 * An editor that shows a converted value: the model value is converted before editing and the
 * edited value converted back before it is stored.
 *
 * @param <T> the value type
 */
public interface Converter<T> {

  public T convertValueToEdit(T value);

  public T convertEditedValue(T value);
}
