/*
 * Builds a select pane from a template model. Only the rows whose CRITERIA_NAME matches a selector
 * description get an item. A first pass records each row's selector index and counts the matches,
 * so the item array is sized exactly. A second pass then creates an item for each match. build
 * runs deferredBuild at once.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;

public final class TemplateSelectPane extends MaskSelectPane 
{
	private static final long serialVersionUID = 1L;

	public TemplateSelectPane(ViewModel model, ViewModel columnModel, int columns) {
		super(model, columnModel, columns);
	} 

	@Override
	public void build() {
		deferredBuild();
	}

	@Override
	public void deferredBuild() {
		
		AbstractColumnDesc[] cds = myViewModel.getAllColumnDescs();
		final SelectorDesc sds[] = myViewModel.getAllSelectorDescs();
		// Holds the selector index for each column-model row, or -1 when the name matches no
		// selector, and is read again in the second pass.
		int selIndex[] = new int[myColumnModel.getRowCount()];

		ViewModel templateModel = myColumnModel.getBaseModel();
		
		int nameIndex = templateModel.findColumn("CRITERIA_NAME");

		//------------------------------------------------ compute myItemCount
		
		myItemCount = 0;
		int rows = myColumnModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			String critName = (String)templateModel.getValueAt(myColumnModel.getBaseRow(i), nameIndex);
			selIndex[i] = EditDesc.getIndexByName(sds, critName); // selector index, -1 if unknown
			if (selIndex[i] != -1) myItemCount++;
		}
		
		int displayColumns = myDisplayColumns;
		myMaskItem = new IMaskItem[myItemCount];
		// Clamping keeps the grid from having more columns than items; with no matches it becomes
		// 0.
		if (displayColumns > myItemCount) displayColumns = myItemCount;
		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(displayColumns);

		int item = 0;
		for (int i = 0; i < rows; i++) 
		if (selIndex[i] != -1) {
			SelectorDesc selectorDesc = myViewModel.getSelectorDesc(selIndex[i]); 
			myMaskItem[item] = new SelectMaskItem(selectorDesc.createSelectField(), true, true);
			
			myMaskItem[item].setSelectMode(selectorDesc.selectable);
			// Selector columns follow all column descriptions in the select model, so with 3
			// column descriptions, selector 2 binds to column 5.
			myMaskItem[item].setModel(mySelectModel, cds.length + selIndex[i]);
			myMaskItem[item].setSelectDialogPanel(myDialogPanel);
			myMaskItem[item].setEditColor(XCNFSettings.getInstance().getEnabledColor());
			itemPane.addItem(myMaskItem[item].getLabel(), myMaskItem[item].getField(), myMaskItem[item].getLines());
			item++;
		}

		itemPane.conclude();
		itemPane.setBorder(new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		JScrollPane scrollPane = makeScrollPane(itemPane);
		add(scrollPane, BorderLayout.CENTER);
		toBeBuild = false;
	} 
	
}
