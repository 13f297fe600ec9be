/*
 * Base for mask items that wrap one mask field and pass most calls straight to it, leaving only
 * the label component to subclasses. The select-mode flag is kept on the item and decides which
 * editor setModel installs. Because of this, setSelectMode must be called before setModel to
 * affect that choice.
 */
package xcnf.core.view.column;

import java.awt.Color;

import javax.swing.JComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.editor.Editor;

public abstract class AbstractMaskItem<M extends IMaskField, L extends JComponent> implements IMaskItem {

	private final M maskField;

	/**
	 * Set by setSelectMode and read only when setModel picks the editor.
	 */
	protected boolean mySelectMode;

	AbstractMaskItem(final M maskField) {
		this.maskField = maskField;
	}

	@Override
	public final M getMaskField() {
		return maskField;
	}

	@Override
	public abstract L getLabel();

	/**
	 * Binds the field to the model and column first, then installs either the select editor or the
	 * normal editor from that column's EditDesc.
	 */
	@Override
	public void setModel(final IDataModel model, final int column) {
		maskField.setModel(model, column);
		final EditDesc editDesc = model.getEditDesc(column);
		final Editor<?> editor = mySelectMode ? editDesc.getSelectEditor() : editDesc.getEditor();
		maskField.setEditor(editor);
	}

	@Override
	public void setSelectDialogPanel(final ISelectDialogPanel selectDialogPanel) {
		maskField.setSelectDialogPanel(selectDialogPanel);
	}

	@Override
	public void setEditColor(final Color color) {
		maskField.setEditColor(color);
	}

	@Override
	public int getLines() {
		return maskField.getLines();
	}

	@Override
	public void loadValue(final int row) {
		maskField.loadValue(row);
	}

	@Override
	public boolean isEmpty(final int row) {
		return maskField.isEmpty(row);
	}

	@Override
	public void clearValue() {
		maskField.clearValue();
	}

	/**
	 * Goes through clearValue, so a subclass override of clearValue also applies here.
	 */
	@Override
	public void clearItem() {
		clearValue();
	}

	public void setEditor(final Editor<? extends IMaskField> editor) {
		maskField.setEditor(editor);
	}

	@Override
	public int getColumn() {
		return maskField.getColumn();
	}

	@Override
	public IDataModel getDataModel() {
		return maskField.getDataModel();
	}

	@Override
	public void setSelectMode(final boolean selectMode) {
		mySelectMode = selectMode;
	}
}
