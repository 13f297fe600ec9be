/*
 * Edits a cell holding either a DateValue or a plain String as text. getTextToEdit renders a
 * DateValue through the subclass's convertToTextToEdit, passes a String through and shows "" for
 * anything else. updateValue writes the trimmed text back into an existing DateValue through
 * updateDateValue, or stores the text itself for any other current value. setNewValue ignores its
 * argument and redisplays that rendering of myValue.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.DateValue;
import xcnf.xselectPackage.DateSelect;

/**
 * Editor für {@link DateValue}'s
 *
 */
public abstract class AbstractDateValueTextEditor<M extends IMaskField> extends BasicTextEditor<M> {

  private static final long serialVersionUID = 1L;

  /**
   * erzeugt den zu editierenden String
   */
  protected abstract String convertToTextToEdit(DateValue value);

  /**
   * Aktualisiert den alten Wert mit neuen Daten
   *
   * @param oldValue alter Wert
   * @param newValue neuer Wert
   */
  protected abstract void updateDateValue(DateValue oldValue, String newValue);

  /**
   * Ueberprueft die Syntax des Datums
   */
  protected String checkDateValue(boolean von) {
    // The editor text, trimmed and possibly null, is checked by DateSelect with the von flag.
    // ignoreEnter is also refreshed for the Enter handler.
    String value = (String) getNewValue();
    ignoreEnter = ignoreEnter();
    return DateSelect.checkSyntax(value, von);
  }

  @Override
  protected void updateValue() {
    String value = textField.getText();
    value = value.trim();
    value = Strings.emptyToNull(value);
    // A DateValue is updated in place and keeps its identity, with blank text passed on as null.
    // Only non-DateValue cells get the plain string.
    if (myValue instanceof DateValue) {
      updateDateValue((DateValue) myValue, value);
    } else {
      myValue = value;
    }
    removeListeners();
  }

  @Override
  protected void setNewValue(Object value) {
    textField.setText(getTextToEdit());
  }

  @Override
  protected String getTextToEdit() {
    if (myValue instanceof DateValue) {
      return convertToTextToEdit((DateValue) myValue);
    } else if (myValue instanceof String) {
      return (String) myValue;
    } else {
      return "";
    }
  }

}
