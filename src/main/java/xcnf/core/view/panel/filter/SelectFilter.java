/*
 * A list filter that does not add a selector to the filter model. It keeps the column's EditDesc
 * and copies into it the enabled flag and the value in cell (0, 0) of the single value model. Then
 * it asks the ViewPanel to select again. setModel and setViewPanel must both run before a toggle
 * or select, since those use the stored selector and panel.
 */
package xcnf.core.view.panel.filter;

import javax.swing.JTable;

import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

public final class SelectFilter extends ListFilter {
	private static final long serialVersionUID = 1L;
	private EditDesc mySelector;
	private ViewPanel myViewPanel;

	public SelectFilter(final String label) {
		super(label);
	}

	@Override
	public void setModel(final JTable table, final FilterModel model, final EditDesc editDesc) {
		super.setModel(table, model, editDesc);
		mySelector = editDesc;
		mySelector.selectEnabled = myEnabled;
		mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
	}

	@Override
	protected int addSelector() {
		// -1 stands for no model selector, because filtering is done through the EditDesc instead.
		return -1;
	}

	@Override
	public void setViewPanel(final ViewPanel viewPanel) {
		myViewPanel = viewPanel;
		myViewPanel.select();
	}

	@Override
	protected int doToggle() {
		mySelector.selectEnabled = toggleButton.isSelected();
		mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
		myViewPanel.select();
		return -1;
	}

	@Override
	protected void doSelect() {
		// Reselects only when the value was edited, so an unchanged value does not trigger another
		// select.
		if (singleValueModel.isModified()) {
			mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
			singleValueModel.confirm();
			myViewPanel.select();
		}
	}
}
