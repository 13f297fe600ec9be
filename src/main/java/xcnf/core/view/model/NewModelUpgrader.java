/*
 * Merges source model rows into a destination model, matching rows by a string key built from
 * paired key columns. upgrade runs fixed steps: collect the source keys, delete destination rows
 * whose key occurs among them, index the remaining destination rows by key, optionally copy mapped
 * columns into matched rows, then insert each source row whose key is not indexed. The key tables
 * are instance fields rebuilt on every call.
 */
package xcnf.core.view.model;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import xcnf.core.view.column.ColumnDescDate;

public final class NewModelUpgrader {

    /**
     * Built after deletion so the stored row indices still point at existing rows; for a duplicate
     * key the last row wins.
     */
    private Map<String, Integer> modelTable;
    /**
     * Must be filled before deleteFromModel, which reads it.
     */
    private Set<String> resultTable;

    private final ColumnDescDate myDateCd = new ColumnDescDate();

    /**
     * Key arrays are paired by position, as are srcIndex and dstIndex; a null dstIndex skips the
     * update step and copies only key columns into new rows.
     */
    public void upgrade(ViewModel dstModel, int[] dstKeyIndex, int[] dstIndex, ViewModel srcModel, int[] srcKeyIndex,
            int[] srcIndex) {
        try {
            // Turned back on in finally, even if a step throws.
            dstModel.setListenersDisabled(true);

            makeResultTable(srcModel, srcKeyIndex);
            deleteFromModel(dstModel, dstKeyIndex);
            makeModelTable(dstModel, dstKeyIndex);
            if (dstIndex != null) {
                updateModel(dstModel, dstIndex, srcModel, srcKeyIndex, srcIndex);
            }
            insertIntoModel(dstModel, dstKeyIndex, dstIndex, srcModel, srcKeyIndex, srcIndex);
        } finally {
            dstModel.setListenersDisabled(false);
        }
    }

    private void makeResultTable(ViewModel srcModel, int[] srcKeyIndex) {
        resultTable = new HashSet<>();
        int rows = srcModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String key = getResultKey(srcModel, i, srcKeyIndex);
            resultTable.add(key);
        }
    }

    /**
     * Joins formatted key values with '/' and drops the trailing one: values "A", null and 5 give
     * "A/<null>/5". Must build keys exactly as getModelKey does, or no rows would match.
     */
    private String getResultKey(ViewModel srcModel, int row, int[] keyIndexes) {
        StringBuilder resultKeyBuilder = new StringBuilder();
        for (int column : keyIndexes) {
            resultKeyBuilder.append(format(srcModel.getValueAt(row, column))).append('/');
        }
        if (keyIndexes.length > 0) {
            resultKeyBuilder.setLength(resultKeyBuilder.length() - 1);
        }
        return resultKeyBuilder.toString();
    }

    private String format(Object value) {
        if (value instanceof Date) {
            return myDateCd.formatValue(value);
        } else if (value != null) {
            return value.toString();
        } else {
            return "<null>";
        }
    }

    private void deleteFromModel(ViewModel dstModel, int[] dstKeyIndex) {
        int rows = dstModel.getRowCount();
        // Runs backwards so deleting row i does not shift the rows still to be visited.
        for (int i = rows - 1; i >= 0; i--) {
            String key = getModelKey(dstModel, i, dstKeyIndex);
            if (resultTable.contains(key)) {
                dstModel.deleteRow(i);
            }
        }
    }

    private void makeModelTable(ViewModel viewModel, int[] keyIndex) {
        modelTable = new HashMap<>();
        int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String key = getModelKey(viewModel, i, keyIndex);
            modelTable.put(key, i);
        }
    }

    private String getModelKey(ViewModel viewModel, int row, int[] keyIndexes) {
        StringBuilder modelKeyBuilder = new StringBuilder();
        for (int column : keyIndexes) {
            modelKeyBuilder.append(format(viewModel.getValueAt(row, column))).append('/');
        }
        if (keyIndexes.length > 0) {
            modelKeyBuilder.setLength(modelKeyBuilder.length() - 1);
        }
        return modelKeyBuilder.toString();
    }

    private void insertIntoModel(ViewModel dstModel, int[] dstKeyIndex, int[] dstIndex, ViewModel srcModel,
            int[] srcKeyIndex, int[] srcIndex) {
        int rows = srcModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String key = getResultKey(srcModel, i, srcKeyIndex);
            // modelTable is not updated on insert, so source rows sharing a key each become a new
            // row.
            if (modelTable.get(key) == null) {
                int row = dstModel.insertRow();
                // dstKeyIndex needs at least as many entries as srcKeyIndex, since entries are
                // paired by k.
                for (int k = 0; k < srcKeyIndex.length; k++) {
                    Object value = srcModel.getValueAt(i, srcKeyIndex[k]);
                    dstModel.setValueAt(value, row, dstKeyIndex[k]);
                }
                if (dstIndex != null) {
                    for (int k = 0; k < dstIndex.length; k++) {
                        // A -1 on either side means the column has no counterpart and is skipped.
                        if (dstIndex[k] != -1 && srcIndex[k] != -1) {
                            Object value = srcModel.getValueAt(i, srcIndex[k]);
                            dstModel.setValueAt(value, row, dstIndex[k]);
                        }
                    }
                }
            }
        }
    }

    private void updateModel(ViewModel dstModel, int[] dstIndex, ViewModel srcModel, int[] srcKeyIndex, int[] srcIndex) {
        int rows = srcModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            String key = getResultKey(srcModel, i, srcKeyIndex);
            // Source rows with no destination row under their key are skipped here.
            Integer row = modelTable.get(key);
            if (row != null) {
                for (int k = 0; k < dstIndex.length; k++) {
                    if (dstIndex[k] != -1 && srcIndex[k] != -1) {
                        Object value = srcModel.getValueAt(i, srcIndex[k]);
                        dstModel.setValueAt(value, row, dstIndex[k]);
                    }
                }
            }
        }
    }
}
