/*
 * Factory for a password editor that never shows the stored value and stores typed text in encoded
 * form.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.value.Conversion;

public final class PasswordEditor implements EditorFactory<EditField, EditField> {
  @Override
  public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
    return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
  }

  @Override
  public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
    return getEditor(ctx, editDesc);
  }

  static final class Editor extends AbstractBasicTextEditor<EditField> implements Conversion<String> {
    private static final long serialVersionUID = 1L;

    /**
     * update the value when we leave the editor
     */
    @Override
    protected void updateValue() {
      String value = textField.getText();
      // Empty input keeps the value already in the model, so leaving the field blank leaves the
      // password unchanged; any other text is encoded.
      myValue = Strings.isNullOrEmpty(value)
          ? myModel.getValueAt(myRow, myColumn)
              : convert(value);
      removeListeners();
    }

    @Override
    protected String getTextToEdit() {
      // reconvert always yields null, so editing starts from an empty field rather than the stored
      // encoded value.
      return reconvert((String) myModel.getValueAt(myRow, myColumn));
    }

    @Override
    public String convert(String value) {
      // Reached from updateValue only with non-empty text, so the null branch serves direct
      // callers.
      return value.isEmpty() ? null : XCNFPasswordEncoder.encode(value);
    }

    @Override
    public String reconvert(String value) {
      return null;
    }
  }
}
