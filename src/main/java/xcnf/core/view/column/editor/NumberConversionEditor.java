package xcnf.core.view.column.editor;

import xcnf.core.view.column.value.Conversion;

/**
 * Number editor that edits a converted value: the stored value is converted for editing and the
 * edited number converted back before it is stored (e.g. milliseconds edited as days).
 *
 * @param <T> the number type
 */
public abstract class NumberConversionEditor<T extends Number> extends NumberEditor<T> implements Converter<T> {

  private static final long serialVersionUID = 1L;

  private final transient Conversion<T> conversion;

  protected NumberConversionEditor(final Conversion<T> conversion) {
    super();
    this.conversion = conversion;
  }

  protected NumberConversionEditor(final NumberEditorConfiguration configuration, final Conversion<T> conversion) {
    super(configuration);
    this.conversion = conversion;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected String getTextToEdit() {
    return myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, convertValueToEdit((T) myValue));
  }

  @Override
  protected T parseValue(final String value) {
    return convertEditedValue(super.parseValue(value));
  }

  @Override
  public T convertValueToEdit(final T value) {
    return conversion.convert(value);
  }

  @Override
  public T convertEditedValue(final T value) {
    return conversion.reconvert(value);
  }
}
