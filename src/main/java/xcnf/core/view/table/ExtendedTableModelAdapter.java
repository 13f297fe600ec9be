/*
 * Wraps any Swing TableModel and adds a lookup of columns by name. Every other call, including
 * listener registration, goes unchanged to the wrapped model, so edits and events stay with it.
 */
package xcnf.core.view.table;

import java.util.Objects;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Makes an {@link ExtendedTableModel} of a plain {@link TableModel}.
 */
public final class ExtendedTableModelAdapter implements ExtendedTableModel
{
    private final TableModel tableModel;

    public ExtendedTableModelAdapter(TableModel tableModel)
    {
        this.tableModel = Objects.requireNonNull(tableModel);
    }

    @Override
    public int findColumn(String columnName)
    {
        // Scans from the left and returns the first match, so with duplicate names the lowest
        // index wins.
        for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); columnIndex++) {
            // Objects.equals lets a null name match a column whose name is null, without throwing.
            if (Objects.equals(columnName, tableModel.getColumnName(columnIndex))) {
                return columnIndex;
            }
        }
        // Also returned for a model with no columns.
        return -1;
    }

    @Override
    public int getRowCount()
    {
        return tableModel.getRowCount();
    }

    @Override
    public int getColumnCount()
    {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return tableModel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return tableModel.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return tableModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        tableModel.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public void addTableModelListener(TableModelListener listener)
    {
        // Listeners go to the wrapped model, so they hear its events directly.
        tableModel.addTableModelListener(listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener)
    {
        tableModel.removeTableModelListener(listener);
    }
}
