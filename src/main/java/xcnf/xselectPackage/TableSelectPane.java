/*
 * Builds a one-column select pane with one SelectMaskItem per row of the column model, each bound
 * to that row's base column of the view model. Non-selectable columns get read-only items.
 * Construction happens in deferredBuild, and the editable flag is remembered so it can be
 * reapplied once the items exist.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public final class TableSelectPane extends MaskSelectPane 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Kept so a setEditable call made before deferredBuild still takes effect after the items are
	 * created.
	 */
	private boolean editable = true;
	
	TableSelectPane(ViewModel gridModel, ViewModel model) {
		super(model, gridModel, 1);
	} 

	@Override
	public void build() {/** done in deferredBuild() **/}

	@Override
	public void deferredBuild() {
		myColumnModel.setExpanded(false);
		myItemCount = myColumnModel.getRowCount();
		myMaskItem = new IMaskItem[myItemCount];
		// With no rows, the pane stays empty: no scroll pane is added and toBeBuild is not
		// cleared.
		if (myItemCount == 0) return;
		
		int displayColumns = 1;
		// Since myItemCount is at least 1 here, the clamp leaves displayColumns at 1.
		if (displayColumns > myItemCount) displayColumns = myItemCount;
		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(displayColumns);

		for (int i = 0; i < myItemCount; i++) {
			int baseRow = myColumnModel.getBaseRow(i);
			AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(baseRow); 
			myMaskItem[i] = new SelectMaskItem(columnDesc.createSelectField(), false, false);
			if (!columnDesc.selectable)
				myMaskItem[i].setReadOnly();
			myMaskItem[i].setSelectMode(columnDesc.selectable);
			myMaskItem[i].setModel(mySelectModel, baseRow);
			myMaskItem[i].setSelectDialogPanel(myDialogPanel);
			myMaskItem[i].setEditColor(XCNFSettings.getInstance().getEnabledColor());
			itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(), myMaskItem[i].getLines());
		}

		itemPane.conclude();
		itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		JScrollPane scrollPane = makeScrollPane(itemPane);
		add(scrollPane, BorderLayout.CENTER);
		toBeBuild = false;
		// Reapplies the stored flag to the newly created items.
		setEditable(editable);
	} 
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		super.setEditable(editable);
	}
	
}
