/*
 * Keylist string column that uses a LovField for data entry. Its select editor is always a
 * KeylistEditor built from the resolved keylist's name, whatever editorType says.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;

public final class ColumnDescKeylistStringLov extends ColumnDescKeylistString {
    private static final long serialVersionUID = 1L;

    @Override
    public IMaskField createDataField() {
        return new LovField();
    }

    @Override
    public Editor getSelectEditor() {
        EditorFactoryLegacy factory = new KeylistEditor<>();
        return factory.getSelectEditor(getViewContext(), myKeyList.getKeylistName());
    }
}
