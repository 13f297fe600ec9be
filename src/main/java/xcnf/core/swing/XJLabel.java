/*
 * A label that looks up its tooltip once from the view column of its mask item and caches it.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

public class XJLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private IMaskItem item;
	private String fetchedToolTipText;
	
	public XJLabel() {
		super();
	}
	public XJLabel(IMaskItem item) {
		super();
		this.item = item;
	}
	public XJLabel(String text) {
		super(text);
	}

	/**
	 * Returns the cached text if there is one. Otherwise, when the item's data model is a
	 * ViewModel with a view description, it fetches the tooltip for the item's column. Labels
	 * built without an item always return null.
	 */
	public String getToolTipText(MouseEvent evt) {
		if (fetchedToolTipText != null) return fetchedToolTipText;
		if (item != null) {
			IDataModel mm = item.getDataModel();
			if ((mm instanceof ViewModel) && ((ViewModel)mm).getViewDesc() != null) {
				String viewname = ((ViewModel)mm).getViewDesc().getViewName();
				EditDesc cd = mm.getEditDesc(item.getColumn());
				String colname = cd.columnName;
				fetchedToolTipText = AbstractColumnDesc.getToolTip(cd.getViewContext(), viewname, colname);
				// With item cleared, a null lookup result is not fetched again.
				item = null; // for cleaning item
				return fetchedToolTipText;
			}
		}      
		return null;
	}
}
