/*
 * A table header that shows a per-column tooltip taken from a ViewModel's column descriptions.
 * Each fetched text is cached by model column until resetToolTips drops the cache.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

public final class XJTableHeader extends JTableHeader
{
	private static final long serialVersionUID = 1L;
	private String[] myToolTip;

	public XJTableHeader()
	{
	}

	public void resetToolTips()
	{
		// The next hover recreates the cache and fetches every column again.
		myToolTip = null;
	}

	public String getToolTipText(MouseEvent evt)
	{
		// Returns null off any column, for a model that is not a ViewModel, or when the model has
		// no view description.
		if (evt == null) {
			return null;
		}
		final int tableColumn = columnAtPoint(evt.getPoint());
		if (tableColumn == -1) {
			return null;
		}
		final TableModel tbm = getTable().getModel();
		if (!(tbm instanceof ViewModel)) {
			return null;
		}

		final ViewModel mm = (ViewModel) tbm;
		if (mm.getViewDesc() == null) {
			return null;
		}
		// The cache is keyed by model index, so moving columns in the view does not mix up their
		// tooltips.
		final int column = table.convertColumnIndexToModel(tableColumn);
		if (column < 0 || column > mm.getColumnCount()) {
			return null;
		}
		// The cache is created lazily with one slot per model column. resetToolTips empties it so
		// it is rebuilt.
		if (myToolTip == null) {
			myToolTip = new String[mm.getColumnCount()];
		}
		if (myToolTip[column] == null) {
			final String colname = mm.getColumnDesc(column).columnName;
			final String viewname = mm.getViewDesc().getViewName();
			myToolTip[column] = AbstractColumnDesc.getToolTip(mm.getViewContext(), viewname, colname);
			if (myToolTip[column] == null) {
				myToolTip[column] = "*"; // marks a missing tooltip so it is not fetched again
			}
		}
		// The "*" marker is turned back into no tooltip.
		return "*".equals(myToolTip[column]) ? null : myToolTip[column];
	}
}
