/*
 * Gives every TableColumnModelListener method an empty body, so a subclass overrides only the
 * column-model events it reacts to.
 */
package xcnf.core.swing;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * A {@link TableColumnModelListener} that does nothing; subclasses override the events they need.
 */
public class NullTableColumnModelListener implements TableColumnModelListener {

	@Override
	public void columnAdded(TableColumnModelEvent evt) {
	}

	@Override
	public void columnRemoved(TableColumnModelEvent evt) {
	}

	@Override
	public void columnMoved(TableColumnModelEvent evt) {
	}

	/**
	 * Margin changes arrive as a plain ChangeEvent rather than a TableColumnModelEvent, and are
	 * ignored here as well.
	 */
	@Override
	public void columnMarginChanged(ChangeEvent evt) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent evt) {
	}
}
