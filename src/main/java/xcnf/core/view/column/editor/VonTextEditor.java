/*
 * Edits only the "von" part of a DateValue: text is taken with getVon and written back with
 * setVon. Validation runs checkDateValue with true, and ignoreEnter returns true so Enter does not
 * act in this editor.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.DateValue;

@SuppressWarnings("javadoc")
public final class VonTextEditor extends AbstractDateValueTextEditor {
	private static final long serialVersionUID = 1L;

	public VonTextEditor() {
		super();
	}

	@Override
	public VonTextEditor getEditor(ViewContext ctx, String params) {
		return Editors.initalizeEditor(ctx, new VonTextEditor(), params);
	}

	/******************** AbstractDateValueTextEditor ********************/

	@Override
	protected String convertToTextToEdit(final DateValue value) {
		return value.getVon();
	}

	@Override
	protected void updateDateValue(final DateValue dateValue, final String newValue) {
		dateValue.setVon(newValue);
	}

	@Override
	protected String checkValue() {
		return checkDateValue(true);
	}

	@Override
	public boolean ignoreEnter() {
		return true;
	}
}
