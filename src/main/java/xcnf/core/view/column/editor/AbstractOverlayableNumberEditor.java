/*
 * Edits numbers on top of the overlayable editor: the mask field is an OverlayableDoubleField, and
 * at the start of editing the subclass's number filter replaces the document filter unless the
 * editor is in select mode. When the value is updated, the text is parsed either as a select value
 * by the column's edit description or as a value of type T. A parse failure is logged and leaves
 * myValue unchanged, and listeners are removed in either case.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import java.text.ParseException;

import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.field.OverlayableDoubleField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Number field: only numbers are accepted
 */
public abstract class AbstractOverlayableNumberEditor<T extends Number> extends AbstractOverlayableEditor {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(AbstractOverlayableNumberEditor.class);


  @Override
  public OverlayableTextComponentField<?> newDataField(int pdfModifier)
  {
    OverlayableTextComponentField<?> maskField = new OverlayableDoubleField();

    maskField.init();

    return maskField;
  }


  @Override
  protected String getNewValue() {
    String textField = editorField.getText();
    // Empty text is reported as null, so a cleared field yields no value rather than an empty
    // string.
    return Strings.emptyToNull(textField);
  }


  @Override
  protected void updateValue() {
    String stringValue = editorField.getText();
    if (stringValue != null) {
      try {
        // A NumberFormatException, including one wrapping a ParseException from parseValue, is
        // caught here, so myValue keeps its previous value and removeListeners still runs.
        myValue = isSelectMode ? parseSelectValue(stringValue) : parseValue(stringValue);
      } catch (NumberFormatException ignored) {
        Loggers.logIgnoredThrowable(logger, ignored);
      }
    }
    removeListeners();
  }


  abstract DocumentFilter getNumberFilter();


  @Override
  public void startCellEditing()
  {
    // In select mode no number filter is set, so select-mode text is not limited to the characters
    // the number filter accepts.
    if (!isSelectMode) {
      AbstractDocument document = (PlainDocument) editorField.getDocument();
      document.setDocumentFilter(getNumberFilter());
    }
    super.startCellEditing();
  }


  private Object parseSelectValue(String stringValue)
  {
    return myModel.getEditDesc(myColumn).parseSelectValue(stringValue);
  }


  private T parseValue(String stringValue)
  {
    try {
      @SuppressWarnings("unchecked")
      T doubleValue = (T) getEditDesc().parseValue(stringValue);
      return doubleValue;
    } catch (ParseException failure) {
      // The ParseException is kept as the cause so that updateValue can handle every parse failure
      // with a single catch.
      throw (NumberFormatException) new NumberFormatException().initCause(failure);
    }
  }


}
