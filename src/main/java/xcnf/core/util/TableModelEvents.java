/*
 * Classifies Swing TableModelEvents by type, row range and column so listeners can tell structure
 * changes, whole-table refreshes and row updates apart.
 */
package xcnf.core.util;

import javax.swing.event.TableModelEvent;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;

public final class TableModelEvents {


	private TableModelEvents() {
	}

	public static boolean isStructureChangeEvent(TableModelEvent event) {
		// Matches the event that AbstractTableModel.fireTableStructureChanged sends, whose first
		// row is HEADER_ROW.
		return event.getType()  == TableModelEvent.UPDATE &&
			   event.getFirstRow() == TableModelEvent.HEADER_ROW &&
			   event.getColumn()   == TableModelEvent.ALL_COLUMNS;
	}

	public static boolean isTableDataChangeEvent(TableModelEvent event) {
		// Matches the open range 0 to Integer.MAX_VALUE that fireTableDataChanged uses, unlike the
		// explicit range checked below.
		return event.getType()  == TableModelEvent.UPDATE &&
			   event.getFirstRow() == 0 &&
			   event.getLastRow() == Integer.MAX_VALUE &&
		       event.getColumn()   == TableModelEvent.ALL_COLUMNS;
	}

	public static boolean isTableRowUpdateEventForAllRows(TableModelEvent event, ViewModel updatedModel) {
		return event.getType()  == TableModelEvent.UPDATE &&
			   event.getFirstRow() == 0 &&
		       event.getColumn()   == TableModelEvent.ALL_COLUMNS &&
		       event.getLastRow() == updatedModel.getRowCount()-1;
	}

	public static boolean isCurrentRowUpdated(TableModelEvent event, ViewModel updatedModel) {
		// A single-row update counts only if that row equals the model row JTables reports as
		// selected.
		return event.getType()== TableModelEvent.UPDATE &&
			   event.getFirstRow() == event.getLastRow() &&
			   event.getFirstRow() == JTables.selectedModelRowOf(updatedModel.getViewPanel().getJTable());
	}

}
