/*
 * Edit field that shows and edits the bis part of a DateValue cell, building on VonEditField.
 * Loading writes the bis text into the field and keeps the caret in place. Editing opens the cell
 * editor, if needed after clicking the field's button. When editing stops, the date value is
 * converted for the dialog and written back to the model.
 */
package xcnf.core.view.column;

import java.util.EventObject;

import javax.swing.event.ChangeEvent;

import xcnf.xselectPackage.DateSelect;

public final class BisEditField extends VonEditField {

	private static final long serialVersionUID = 1L;

	public BisEditField() {
		super(null);
	}

	@Override
	protected Object loadVal() {
		// Restores the caret afterwards so that reloading does not move the cursor; a null bis
		// shows as empty text.
		final int pos = getCaretPosition();
		final Object value = getDataModel().getValueAt(myRow, getColumn());
		// Values that are not DateValue leave the text unchanged, but are still returned.
		if (value instanceof DateValue) {
			final DateValue dateValue = (DateValue) value;
			final String bisText = dateValue.getBis() != null ? dateValue.getBis() : "";
			setText(bisText);
		}
		setCaretPositionWithFallback(pos);
		return value;
	}

	@Override
	public void doEdit() {
		// Selects the toggle button first, if there is one and it is not yet selected, and then
		// returns focus to this field.
		if (myButton != null && !myButton.isSelected()) {
			myButton.doClick();
			this.requestFocus();
		}

		myEditor.setMultipleEdit(myMEdit);
		myComponent = myEditor.getMaskCellEditorComponent(getDataModel(), getDataModel()
			.getValueAt(myRow, getColumn()), mySelectMode, myRow, getColumn(), this);

		myEditor.addCellEditorListener(this);

		// Passing a null event asks the editor to select the cell without a triggering event.
		myEditor.shouldSelectCell((EventObject) null);
	}

	@Override
	public void editingStopped(final ChangeEvent e) {
		super.editingStopped(e);

		final Object value = getDataModel().getValueAt(myRow, getColumn());

		if (value instanceof DateValue) {
			DateSelect.convert4Dialog((DateValue) value, false);
		}

		// Writes null before storing the same value object again, so the model passes through a
		// different value. It then reloads the field from the model.
		getDataModel().setValueAt(null, myRow, getColumn());
		getDataModel().setValueAt(value, myRow, getColumn());
		loadValue(myRow);
	}

}
