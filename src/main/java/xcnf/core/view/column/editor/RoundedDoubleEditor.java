/*
 * Double editor factory whose editor rounds parsed input to the nearest whole number; the same
 * editor is used for normal and select editing.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;

/**
 * a number editor which rounds the input number
 */
public final class RoundedDoubleEditor implements EditorFactoryLegacy<EditField, EditField> {
  @Override
  public Editor getEditor(ViewContext ctx, String params) {
    return Editors.initalizeEditor(ctx, new Editor(), params);
  }

  @Override
  public Editor getSelectEditor(ViewContext ctx, String params) {
    // number editor can be used at filter
    return getEditor(ctx, params);
  }


  private static class Editor extends DoubleEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected Double parseValue(String string) {
      Double parsedValue = super.parseValue(string);
      // Math.round rounds halves upward: 2.5 gives 3.0 and -2.5 gives -2.0.
      return (double) Math.round(parsedValue);
    }
  }
}
