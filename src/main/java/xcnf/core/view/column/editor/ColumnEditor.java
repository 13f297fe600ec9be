/*
 * Edits a cell by opening a ColumnDialog built from the edited model and the editor parameters,
 * seeded with the current value. In select mode, the text editing of BasicTextEditor is used
 * instead.
 */
package xcnf.core.view.column.editor;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * A choice column.
 */
public final class ColumnEditor extends BasicTextEditor {
	
	/** serial version id */
	private static final long serialVersionUID = 1L;
	
	/** width of the column dialog */
	private static final int DIALOG_WIDTH = 120;
	
	/** dialog for the column editor */
	private ColumnDialog myDialog;
	
	/** dialog parameter */
	private String myParams;

	@Override
	public ColumnEditor getEditor(final ViewContext thCtx, final String theParams) {
		return Editors.initalizeEditor(thCtx, this, theParams);
	}
	
	@Override
	public void parseParams(final String theParams) {
		myParams = theParams;
	}

	@Override
	public boolean editOnClick(final boolean theSelectMode) {
		if (!theSelectMode) {
			return true;
		} else {
			return super.editOnClick(theSelectMode);
		}
	}

	@Override
	protected void updateValue() {
		if (isSelectMode) {
			super.updateValue();
			return;
		}
		myValue = myDialog.getValue();
		removeListeners();
	}
	
	@Override
	public void startCellEditing() {
		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		myDialog = new ColumnDialog(getViewContext(), Global.getMainFrame(), textField, DIALOG_WIDTH);
		myDialog.init(myModel, myParams);
		myDialog.setValue(myValue);
		myDialog.setVisible(true);
		myDialog.dispose();
		// The value is read once setVisible returns and the dialog has been disposed. A cancelled
		// dialog ends editing. Otherwise, while stopCellEditing rejects the value, the dialog
		// opens again through a recursive call.
		myValue = myDialog.getValue();
		if (myDialog.isCancelled()) {
			cancelCellEditing();
		} else {
			while (!stopCellEditing()) {
				startCellEditing();
			}
		}
		textField.requestFocus();
	}
}
