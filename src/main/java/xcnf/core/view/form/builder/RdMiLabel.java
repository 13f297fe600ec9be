/*
 * Shows the label of a mask item in the form editor with a tooltip "maskLabel(columnName)", for
 * example "Name(NAME)", that appears only while Control is held; startEditing opens an RdMiEditor
 * for it.
 */
package xcnf.core.view.form.builder;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.EditDesc;

final class RdMiLabel extends RdLabel {

	private static final long serialVersionUID = 1L;
	
	RdMiLabel(JLabel label, IMaskItem maskItem) {
		super(label);
		initToolTip(maskItem);
	}
	
	private void initToolTip(IMaskItem maskItem) {
		IDataModel dataModel = maskItem.getDataModel();
		// Without a data model no tooltip is set.
		if (dataModel == null) {
			return;
		}
		int column = maskItem.getColumn();
		EditDesc editDesc = dataModel.getEditDesc(column);
		setToolTipText(editDesc.maskLabel + "(" + editDesc.columnName + ")");
	}
	
	/**
	 * Same text as initToolTip, for callers that only need the string; returns "" when there is no
	 * data model.
	 */
	static String getTipText(IMaskItem maskItem) {
		IDataModel dataModel = maskItem.getDataModel();
		if (dataModel == null) {
			return "";
		}
		int column = maskItem.getColumn();
		EditDesc editDesc = dataModel.getEditDesc(column);
		return editDesc.maskLabel + "(" + editDesc.columnName + ")";
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		// Returning null keeps Swing from showing a tooltip unless Control is down.
		if (event.isControlDown()) {
			return super.getToolTipText(event);
		}
		return null;
	}

	@Override
	public void startEditing(RdTableLayout layout) {
		RdEditor editor = new RdMiEditor(this, layout);
		editor.startEditing();
	}

}
