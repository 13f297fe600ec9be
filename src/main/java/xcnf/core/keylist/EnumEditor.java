/*
 * Keylist combo editor that stores the trimmed text itself rather than a looked-up key. getEditor
 * binds the context, parses the parameters and resolves the first source column as the value
 * column. updateValue turns the text into the value and, outside select mode, passes it to
 * dependent columns. stopEdt closes an open list, validates, and then either cancels the edit or
 * commits the new value.
 */
package xcnf.core.keylist;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

public final class EnumEditor extends KeylistEditor<KeylistField> {
	private static final long serialVersionUID = 1L;

	@Override
	public final Editor getEditor(ViewContext ctx, String params) {
		setViewContext(ctx);		
		parseParams(params);
		String valueColumnName = mySrcColumn.get(0);
		myValueIndex = getKeylist().getModel().findColumn(valueColumnName);
		// A missing column is only reported, so myValueIndex stays -1 for later calls.
		if (myValueIndex == -1) {
			Global.err(getViewContext(), "can't find value column '" + valueColumnName + "'");
		}
		return this;
	}

	@Override
	protected final void updateValue() {
		myValue = editorComponent.getText().trim();
		// Empty or whitespace-only text becomes null.
		if (myValue instanceof String && ((String)myValue).isEmpty())
			myValue = null;
		if (!isSelectMode)
			setDependingValues(myValue, myValueIndex);
	}
	
	@Override	
	public final void stopEdt(boolean rf) {
		if (editorStatus == Editor.Status.OPEN) {
			closeList(rf);
			String err = checkValue();
			int r = 0;
			if (err != null)
				r = showErr(err, myComponent);
			// A result of 1 from the error dialog cancels editing and reselects the cell. Any
			// other result, or no error at all, commits getNewValue.
			if (r == 1) {
				EditorControl.cancelEditing();
				selectCell();
				return;
			} else {
				Object obj = getNewValue();
				myValue = obj;
				updateValue();
			}
		}
		// Reached on every path except the cancel branch, which returns early.
		editorStatus = Editor.Status.FOCUSED;
	}

	@Override
	public final AbstractComboBoxEditor makeClone() {
		KeylistEditor clone = new EnumEditor();
		cloneCopy(clone);
		return clone;
	}
}
