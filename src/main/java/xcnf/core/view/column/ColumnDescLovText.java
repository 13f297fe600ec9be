/*
 * Text column with two editors. getEditor lazily builds a basic text editor from editorParams, and
 * the select editor is that same instance. getLovEditor builds a separate editor from editorType
 * when one is configured.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;

public final class ColumnDescLovText extends ColumnDescString {
    private static final long serialVersionUID = 1L;

    private Editor lovEditor;

    @Override
    public Editor getEditor() {
        // Caches in the inherited editor field, so later calls and getSelectEditor share one
        // instance.
        if (editor == null) {
            editor = Editors.createBasicTextEditor(getViewContext(), editorParams);
        }
        return editor;
    }

    public Editor getLovEditor() {
        if (lovEditor != null) { // already created
            return lovEditor;
        }
        // The LOV editor is created once. An EditorFactory gets the column, a legacy factory gets
        // editorParams, and with no editorType the plain text editor is reused.
        if (editorType != null) {
            EditorFactoryLegacy editorFactory = createEditorFactory();
            lovEditor = (editorFactory instanceof EditorFactory)
                    ? ((EditorFactory) editorFactory).getEditor(getViewContext(), this)
                    : editorFactory.getEditor(getViewContext(), editorParams);
        } else {
            lovEditor = getEditor();
        }
        return lovEditor;
    }

    @Override
    public IMaskField createDataField() {
        return new LovTextField();
    }

    @Override
    public IMaskField createSelectField() {
        // The select field is a fresh data field put into multiple-edit and select mode.
        final IMaskField maskField = createDataField();
        maskField.setMultipleEdit(true);
        maskField.setSelectMode(true);

        return maskField;
    }

    @Override
    public Editor getSelectEditor() {
        return getEditor();
    }
}
