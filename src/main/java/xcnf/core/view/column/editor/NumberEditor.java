package xcnf.core.view.column.editor;

import java.text.ParseException;

import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * Text editor of numbers: while editing, a document filter lets only the characters of a number
 * in (unless the configuration is unfiltered); the text is checked by the column and stored as
 * number of type T.
 *
 * @param <T> the number type
 */
public abstract class NumberEditor<T extends Number> extends AbstractBasicNumberEditor<T> {

  private static final long serialVersionUID = 1L;

  private final NumberEditorConfiguration configuration;

  protected NumberEditor() {
    this(NumberEditorFactory.getDefaultNumberEditorConfiguration());
  }

  protected NumberEditor(final NumberEditorConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * liefert den Filter der erlaubten Zeichen
   *
   * @param unsigned ob ein Vorzeichen verboten ist
   */
  protected abstract DocumentFilter newNumberFilter(boolean unsigned);

  @Override
  final DocumentFilter getNumberFilter() {
    // An unfiltered editor lets every input through; the column check still applies on stop.
    return configuration.isUnfiltered() ? new DocumentFilter() : newNumberFilter(configuration.isUnsigned());
  }

  @Override
  public void startCellEditing() {
    // In select mode no filter is set, so search terms such as "> 3" can be typed.
    final AbstractDocument document = (AbstractDocument) textField.getDocument();
    document.setDocumentFilter(isSelectMode ? null : getNumberFilter());
    super.startCellEditing();
  }

  /**
   * liest den Text mit dem Format der Spalte als Zahl
   */
  @Override
  @SuppressWarnings("unchecked")
  protected T parseValue(final String value) {
    try {
      return (T) getEditDesc().parseValue(value);
    } catch (ParseException failure) {
      throw (NumberFormatException) new NumberFormatException(value).initCause(failure);
    }
  }

  @Override
  protected void updateValue() {
    final String text = (String) getNewValue();
    // A blank text is stored as null; in select mode the text is kept as search term.
    if (text == null) {
      myValue = null;
    } else {
      myValue = isSelectMode ? myModel.getEditDesc(myColumn).parseSelectValue(text) : parseValue(text);
    }
    // The filter belongs to the edit only; the mask field is typed into freely afterwards.
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(null);
    removeListeners();
  }
}
