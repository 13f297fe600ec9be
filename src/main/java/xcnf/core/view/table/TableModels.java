/*
 * Static helpers that look up ExtendedTableModel columns by name and read, write or search cells.
 * There are two families. The strict ones go through findColumn here and throw
 * NoSuchElementException when the model reports -1 for a name, while the Quietly variants pass -1
 * on and turn it into a null read or a skipped write. Row searches are linear scans that return
 * the first match or -1.
 */
package xcnf.core.view.table;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

public final class TableModels {

    private TableModels() {
        // static methods
    }


    //
    // Convenience methods for column lookup and value access. 
    // 

    public static int findColumn(ExtendedTableModel tableModel, String columnName) throws NoSuchElementException {
        final int columnIndex = tableModel.findColumn(columnName);
        if (columnIndex == -1)
            throw new NoSuchElementException("Expected column " + columnName + " not found in model: " + tableModel);
        return columnIndex;
    }

    /**
     * Unlike findColumn, missing names are not reported: their slot holds whatever the model
     * returned, e.g. -1, in the same order as columnNames.
     */
    public static int[] findColumns(ExtendedTableModel tableModel, String[] columnNames) {
        final int[] columnIndices = new int[columnNames.length];

        for (int i = 0; i < columnNames.length; i++)
            columnIndices[i] = tableModel.findColumn(columnNames[i]);

        return columnIndices;
    }

    /**
     * Find the first row that contains the given Object in the given column of the table model.
     * 
     * @return Row index if found, otherwise -1.
     */
    public static final int findRowByValue(ExtendedTableModel tableModel, String columnName, Object value) {
        final int columnIndex = TableModels.findColumn(tableModel, columnName);
        return findRowByValue(tableModel, columnIndex, value);
    }

    /**
     * Compares with Objects.equals, so a null value matches the first null cell; an empty model
     * returns -1.
     */
    public static final int findRowByValue(ExtendedTableModel tableModel, int columnIndex, Object value) {
        final int rowCount = tableModel.getRowCount();
        
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Object cellValue = tableModel.getValueAt(rowIndex, columnIndex);
            if (Objects.equals(value, cellValue))
                return rowIndex;
        }

        return -1;
    }

    /**
     * Find the first row that contains the given String in the given column of the table model.
     * 
     * @return Row index if found, otherwise -1.
     */
    public static final int findRowByStringValue(ExtendedTableModel tableModel, int columnIndex, String value) {

        final int rowCount = tableModel.getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Object cellValue = tableModel.getValueAt(rowIndex, columnIndex);

            // Compare using string representation of values
            String cellString = (cellValue == null ? null : cellValue.toString());
            // Matching is by toString, so an Integer cell 42 matches the string "42", and a null
            // value matches a null cell.
            if (Objects.equals(value, cellString))
                return rowIndex;
        }

        return -1;
    }

    public static Object getValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName) {
        return tableModel.getValueAt(rowIndex, TableModels.findColumn(tableModel, columnName));
    }

    public static <T> T getValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        // The cast throws ClassCastException if the cell holds another type; a null cell passes
        // the cast and is returned as null.
        return requiredType.cast(tableModel.getValueAt(rowIndex, TableModels.findColumn(tableModel, columnName)));
    }

    public static <T> Optional<T> getOptionalValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        // A null cell gives an empty Optional; a missing column still throws
        // NoSuchElementException through getValueAt.
        return Optional.ofNullable(requiredType.cast(getValueAt(tableModel, rowIndex, columnName)));
    }

    public static <T> Optional<T> getOptionalValueAt(ExtendedTableModel tableModel, int rowIndex, int columnIndex, Class<T> requiredType) {
        return Optional.ofNullable(requiredType.cast(tableModel.getValueAt(rowIndex, columnIndex)));
    }

    public static Object getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, String columnName) {
        return getValueAtQuietly(tableModel, rowIndex, tableModel.findColumn(columnName));
    }

    public static <T> T getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        return requiredType.cast(getValueAtQuietly(tableModel, rowIndex, tableModel.findColumn(columnName)));
    }

    public static Object getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, int columnIndex) {
        // A column index of -1 reads as null instead of reaching the model, which is how the
        // name-based overloads tolerate unknown columns.
        return columnIndex == -1 ? null : tableModel.getValueAt(rowIndex, columnIndex);
    }

    public static void setValueAt(ExtendedTableModel tableModel, Object aValue, int rowIndex, String columnName) throws NoSuchElementException {
        tableModel.setValueAt(aValue, rowIndex, TableModels.findColumn(tableModel, columnName));
    }

    public static void setValueAtQuietly(ExtendedTableModel tableModel, Object value, int rowIndex, String columnName) {
        setValueAtQuietly(tableModel, value, rowIndex, tableModel.findColumn(columnName));
    }

    public static void setValueAtQuietly(ExtendedTableModel tableModel, Object value, int rowIndex, int columnIndex) {
        // A -1 index, as produced for an unknown column name, makes the write a no-op.
        if (columnIndex == -1)
            return;
        tableModel.setValueAt(value, rowIndex, columnIndex);
    }

    public static boolean isColumnIndexAnyOf(ExtendedTableModel tableModel, int columnIndex, String... columnNames) {
        // Resolves every name on each call and returns false when no names are given. A
        // columnIndex of -1 counts as a match when any listed name is absent from the model.
        return Arrays.stream(columnNames).anyMatch(columnName -> columnIndex == tableModel.findColumn(columnName));
    }

}
