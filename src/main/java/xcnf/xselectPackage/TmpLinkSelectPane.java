/*
 * Acts as a placeholder for a linked selection. It forwards reload, restore, save and load to a
 * dialog panel that is set later, and does nothing while that panel is null. It also keeps the
 * link's negation flag in a criteria row named "$negated." plus the link name, stored as "true" or
 * "false".
 */
package xcnf.xselectPackage;

import javax.swing.JPanel;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModels;

public class TmpLinkSelectPane extends EmptySelectPane 
{
	private static final long serialVersionUID = 1L;

	private String linkName; 
	private LinkDesc linkDesc; 
	private ISelectDialogPanel selectDialogPanel; 
	private long context; 
	private int columns;
	
	@Override
	public void parseParams(String params) {
		// The whole parameter string is taken as the link name.
		linkName = params;
	}
	
	String getLinkName() {return linkName;} 
	
	void setPanel(ISelectDialogPanel dialogPanel) {
		selectDialogPanel = dialogPanel;
	}
	
	@Override
	public ISelectDialogPanel getDialogPanel() {
		return selectDialogPanel;
	}

	void setLinkDesc(LinkDesc linkDesc) {
		this.linkDesc = linkDesc;
	}

	void setColumns(int columns) {
		this.columns = columns;
	}

	int getColumns() {
		return columns;
	}
	
	@Override
	public void reload() {
		if (selectDialogPanel != null) selectDialogPanel.reload();
	}
	
	@Override
	public void restore() {
		if (selectDialogPanel != null) selectDialogPanel.restore();
	}

	@Override
	public void saveLastValues() {
		if (selectDialogPanel != null) selectDialogPanel.saveLastValues();
	}

	@Override
	public boolean isAnyOn() {
		if (selectDialogPanel != null) 
			return selectDialogPanel.isOn();
			else return false;
	}

	@Override
	public boolean load(ICriteriaSaveModel csm) {
		if (selectDialogPanel != null) {
		    selectDialogPanel.setContext(context, true);
			// The context given earlier through setContext is applied before the panel loads.
			boolean result = selectDialogPanel.load();
			String columnName = "$negated." + linkDesc.linkName; 
			int row = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", columnName);
			String value = null;
			if (row != -1)
				value = ViewModels.getValueAt(csm, row, "CRITERIA_VALUE", String.class);
			// A missing row leaves value null, which resets the flag to not negated.
			linkDesc.selectNegated = "true".equals(value);
			return result;
		} else 
			return false;
	}
	
	@Override
	public void save(ICriteriaSaveModel csm, String viewName, long context) {
		if (selectDialogPanel != null) {
			selectDialogPanel.save();
			// Without a link description, only the panel's own values are saved.
			if (linkDesc != null) {
				String columnName = "$negated." + linkDesc.linkName; 
				String value = linkDesc.selectNegated ? "true" : "false";
				int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", columnName);
				if (index == -1)
					csm.insertRow(viewName, columnName, context, value, true, false, null);
				else
					csm.updateRow(index, value, true, false, null);
			}
		}
	}

	void setContext(long context) {this.context = context; }

	boolean isUnbuild() {return selectDialogPanel == null;}
	
	@Override
	public int getType() {
		// Returns 0 when no link name was parsed, 1 for a plain link (or one with no description
		// yet), and 2 when the link is negated.
		if (linkName != null) {
			if (linkDesc != null) {
				return linkDesc.selectNegated ? 2 : 1;
			} else return 1;
		} else return 0;
	}

	@Override
	public void switchType() {
		if (linkDesc != null) {
			linkDesc.selectNegated = !linkDesc.selectNegated;
		}
	}
	
	public void rebuild(JPanel panel) {}

}
