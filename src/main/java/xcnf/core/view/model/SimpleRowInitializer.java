/*
 * Fills the cells of a new row from a list of column rules, each holding a column name, an
 * optional value generator and a value. The three lists are kept parallel by index, and column
 * names are resolved against the model on every call. initRow applies generators and literal
 * values; initRowAfterLinkInitialization runs a second pass for IInitGenerator generators only.
 * Excluded model column indices are skipped in both passes.
 */
package xcnf.core.view.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xcnf.basicPackage.IInitGenerator;
import xcnf.core.view.column.value.generator.ValueGenerator;

public final class SimpleRowInitializer implements RowInitializer {

    private final List<String> myColumns = new ArrayList<>();
    private final List<ValueGenerator> myGenerators = new ArrayList<>();
    private final List<Object> myValues = new ArrayList<>();

    /**
     * Holds model column indices, not names, so exclusion follows column position.
     */
    private final Set<Integer> excludeColumns = new HashSet<>();

    @Override
    public void initRow(ViewModel model, int row) {
        int size = myColumns.size();
        for (int i = 0; i < size; i++) {
            // Names the model lacks (-1) are skipped silently.
            int columnIndex = model.findColumn(myColumns.get(i));
            if (columnIndex != -1 && !excludeColumns.contains(columnIndex)) {
                ValueGenerator valueGenerator = myGenerators.get(i);
                if (valueGenerator != null) {
                    try {
                        Object value =
                                valueGenerator.makeValue(model, row, columnIndex, myValues.get(i));
                        // A null generated value leaves the cell as it was.
                        if (value != null) {
                            model.setValueAt(value, row, columnIndex);
                        }
                    } catch (Exception exc) {
                        // Any generator failure is rethrown with the column name, and the
                        // remaining columns are not filled.
                        throw new IllegalArgumentException(
                                "can't initialize attribute '" + myColumns.get(i) + "'", exc);
                    }
                } else { // literal
                    // A literal value is written even when it is null.
                    model.setValueAt(myValues.get(i), row, columnIndex);
                }
            }
        }
    }

    @Override
    public void initRowAfterLinkInitialization(ViewModel model, int row) {
        int size = myColumns.size();
        for (int i = 0; i < size; i++) {
            String column = myColumns.get(i);
            int columnIndex = model.findColumn(column);
            if (columnIndex != -1 && !excludeColumns.contains(columnIndex)) {
                ValueGenerator valueGenerator = myGenerators.get(i);
                if (valueGenerator instanceof IInitGenerator) {
                    try {
                        Object value =
                                ((IInitGenerator)valueGenerator).makeValueAl(model, row, columnIndex, myValues.get(i));
                        // Unlike initRow, a null result is written too.
                        model.setValueAt(value, row, columnIndex);
                    } catch (Exception exc) {
                        throw new IllegalArgumentException(
                                "can't initialize attribute '" + myColumns.get(i) + "'", exc);
                    }
                }
            }
        }
    }

    @Override
    public void setColumn(String column, ValueGenerator generator, Object value) {
        // Appends without checking for an existing entry, so a name added twice is applied twice,
        // in order.
        myColumns.add(column);
        myGenerators.add(generator);
        myValues.add(value);
    }

    @Override
    public void updateColumn(String column, ValueGenerator generator, Object value) {
        int index = -1;
        int size = myColumns.size();
        for (int i = 0; i < size; i++) {
            // Only the first matching entry is replaced; if there is none, a new one is appended.
            if (column.equals(myColumns.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            myGenerators.set(index, generator);
            myValues.set(index, value);
        } else {
            setColumn(column, generator, value);
        }
    }

    @Override
    public void removeColumn(String column) {
        int index = -1;
        int size = myColumns.size();
        for (int i = 0; i < size; i++) {
            if (column.equals(myColumns.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // Removes only the first entry with that name, from all three lists together.
            myColumns.remove(index);
            myGenerators.remove(index);
            myValues.remove(index);
        }
    }

    @Override
    public void setExcludeColumns(int... excludeColumns) {
        this.excludeColumns.clear();

        // A null argument leaves the set empty.
        if (excludeColumns == null) {
            return;
        }

        for (int excludeColumn : excludeColumns) {
            this.excludeColumns.add(excludeColumn);
        }
    }

}
