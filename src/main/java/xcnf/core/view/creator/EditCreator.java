/*
 * Inserts a row into a shown panel and starts editing one configured column. The parameter string
 * is either a mode token followed by a column name or just a column name. "t" means the table cell
 * and "m" means the mask; a bare name keeps the mode at its default of false, meaning the mask.
 * create inserts first, then edits only if a row was really added and the column exists.
 * openAndCreate does nothing, and isExtern, mayIgnore and mustCommit all return false.
 */
package xcnf.core.view.creator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * inserts a row and starts editing the configured column,
 * either directly in the table cell or in the mask.
 *
 * @see    xcnf.core.view.creator.SimpleCreator
 */
public final class EditCreator extends SimpleCreator 
{
	private boolean editTable;
	private String columnName;

    @Override
	public void parseParams(String params)
	{
    	// Without parameters both fields keep their defaults.
    	if (params == null) {
    		return;
    	}
		final StringTokenizer st = new StringTokenizer(params);
    	String token = st.nextToken();
    	// "t price" sets editTable true and columnName "price"; "price" alone sets only the column
    	// and returns before a second token is read.
    	switch (token) {
    	case "t":
    		editTable = true;
    		break;
    	case "m":
    		editTable = false;
    		break;
    	default:
    		columnName = token;
    		return;
    	}
		columnName = st.nextToken();
	} 
	@Override
	public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod)
     {
	}

    @Override
	public void create(ViewPanel panel)
    {
        final ViewModel viewModel = panel.getViewModel();
        int rows = viewModel.getRowCount();
    	panel.doInsert();
    	int row = viewModel.getRowCount();
    	// An unchanged row count means the insert added nothing, so there is no row to edit.
    	if (rows == row) {
    		return;
    	}
    	// The new row is taken to be the last one: with 5 rows before and 6 after, row becomes 5.
    	row -= 1;
    	int column = viewModel.findColumn(columnName);
    	if (column == -1) {
    		return;
    	}
    	if (editTable) {
            JTable table = panel.getJTable();
            // The model index is converted to the table's view index, since view columns can be
            // ordered differently; -1 means the column is not shown, and then nothing is edited.
            int tableIndex = table.convertColumnIndexToView(column);
			// The synthetic event carries a click count of 2, so editors that start only on a
			// double click still begin editing.
			MouseEvent evt = new MouseEvent(table, 0, 0, 0, 0, 0, 2, false);
    		if (tableIndex != -1) {
                table.editCellAt(row, tableIndex, evt);
                TableCellEditor cellEditor = table.getCellEditor(row, tableIndex);
                // Keylist and LOV editors are started through their own startCellEditing; any
                // other editor has its component fetched and focused.
                if (cellEditor instanceof KeylistEditor) {
                    ((KeylistEditor) cellEditor).startCellEditing();
                } else if (cellEditor instanceof LovEditor) {
                	((LovEditor) cellEditor).startCellEditing();
                } else {
                	Component component = cellEditor
                        .getTableCellEditorComponent(table, viewModel.getValueAt(row, column),
                                                     true, row, tableIndex);
                	if (component != null) {
                		component.requestFocus();
                	}
                }
    		}
    	} else {
    		// In mask mode the model column index goes to the tabbed pane's setFocusAt instead of
    		// the table.
    		panel.getXTabbedPane().setFocusAt(-1, column);
    	}
	}
	@Override
	public boolean isExtern()
	{
		return false;
	}
	@Override
	public boolean mayIgnore() {
		return false;
	}
	@Override
	public boolean mustCommit() {
		return false;
	}
}
