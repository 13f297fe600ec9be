/*
 * String column description for enumerated values: it uses the EnumEditor editor type, a
 * KeylistField as data field, and a plain text editor in select mode.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.EnumEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;

public final class CdEnum extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	@Override
	public void parseParams() {
		// The editor type is assigned after parseClasses, so it is EnumEditor whatever the
		// parameters set.
		parseClasses();
		editorType = EnumEditor.class.getName();
	}

	@Override
	public IMaskField createDataField() {
		return new KeylistField();
	}

	@Override
	public Editor<?> getSelectEditor() {
		return Editors.createBasicTextEditor(getViewContext(), null);
	}

}
