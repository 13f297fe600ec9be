/*
 * Text editor that stores the typed text in lower case, using the default locale, and then
 * detaches its listeners.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;

/**
 * text editor for strings which converts the input to lower case.
 *
 */
public final class LowerTextEditor extends TextEditor {
  private static final long serialVersionUID = 1L;

  @Override
  public LowerTextEditor getEditor(ViewContext ctx, String params) {
    return Editors.initalizeEditor(ctx, new LowerTextEditor(), params);
  }

  @Override
  protected void updateValue() {
    myValue = textField.getText().toLowerCase();
    // Empty input is stored as null rather than as an empty string.
    if (myValue instanceof String && ((String) myValue).isEmpty()) {
      myValue = null;
    }
    removeListeners();
  }
}
