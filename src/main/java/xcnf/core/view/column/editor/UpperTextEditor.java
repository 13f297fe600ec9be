/*
 * Text editor that stores the typed text in upper case and turns empty text into null.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;

@SuppressWarnings("javadoc")
public final class UpperTextEditor extends TextEditor {
	private static final long serialVersionUID = 1L;

	public UpperTextEditor() {
		super();
	}

	@Override
	public UpperTextEditor getEditor(ViewContext ctx, String params) {
		return Editors.initalizeEditor(ctx, new UpperTextEditor(), params);
	}

	/******************** BasicTextEditor ********************/

	@Override
	protected void updateValue() {
		// The no-argument toUpperCase uses the default locale.
		myValue = textField.getText().toUpperCase();
		// Cleared text is stored as null rather than an empty string.
		if (myValue instanceof String && ((String) myValue).isEmpty()) {
			myValue = null;
		}
		removeListeners();
	}
}
