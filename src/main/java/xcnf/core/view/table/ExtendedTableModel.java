package xcnf.core.view.table;

import javax.swing.table.TableModel;

/**
 * A table model whose columns can be found by name.
 */
public interface ExtendedTableModel extends TableModel
{
    /**
     * @param columnName the column name
     * @return the index of the first column of that name, or -1
     */
    int findColumn(String columnName);
}
