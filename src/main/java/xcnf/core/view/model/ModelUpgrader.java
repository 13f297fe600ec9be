package xcnf.core.view.model;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.view.column.ColumnDescDate;

/**
 * Brings the rows of a view model in line with the key tuples a query returns: rows whose key the
 * query no longer returns are deleted, keys missing in the model are inserted as new rows.
 */
public final class ModelUpgrader {

    private final ColumnDescDate myDateCd = new ColumnDescDate();

    /**
     * @param viewModel the model to upgrade
     * @param keyColumnNames the key columns of the model, in the order of the query's columns
     * @param query the query returning the key tuples the model shall hold
     */
    public void upgrade(ViewModel viewModel, String[] keyColumnNames, String query) {
        final int[] keyIndex = new int[keyColumnNames.length];
        for (int k = 0; k < keyColumnNames.length; k++) {
            keyIndex[k] = viewModel.findColumn(keyColumnNames[k]);
            if (keyIndex[k] == -1) {
                throw new IllegalArgumentException("no column " + keyColumnNames[k]);
            }
        }
        final Map<String, Object[]> result = new LinkedHashMap<>();
        new JdbcTemplate(viewModel.getViewContext().getDataSource()).query(query, rs -> {
            final Object[] keys = new Object[keyIndex.length];
            for (int k = 0; k < keys.length; k++) {
                keys[k] = rs.getObject(k + 1);
            }
            result.put(keyOf(keys), keys);
        });

        final boolean listenersDisabled = viewModel.setListenersDisabled(true);
        try {
            final Set<String> present = new HashSet<>();
            for (int row = viewModel.getRowCount() - 1; row >= 0; row--) {
                final Object[] keys = new Object[keyIndex.length];
                for (int k = 0; k < keys.length; k++) {
                    keys[k] = viewModel.getValueAt(row, keyIndex[k]);
                }
                final String key = keyOf(keys);
                if (result.containsKey(key)) {
                    present.add(key);
                } else {
                    viewModel.deleteRow(row);
                }
            }
            for (final Map.Entry<String, Object[]> entry : result.entrySet()) {
                if (!present.contains(entry.getKey())) {
                    final int row = viewModel.insertRow();
                    for (int k = 0; k < keyIndex.length; k++) {
                        viewModel.setValueAt(entry.getValue()[k], row, keyIndex[k]);
                    }
                }
            }
        } finally {
            viewModel.setListenersDisabled(listenersDisabled);
        }
    }

    private String keyOf(Object[] keys) {
        final StringBuilder key = new StringBuilder();
        for (final Object value : keys) {
            if (value instanceof Date) {
                key.append(myDateCd.formatValue(value));
            } else if (value instanceof Number) {
                key.append(((Number) value).longValue() == ((Number) value).doubleValue()
                        ? String.valueOf(((Number) value).longValue()) : value.toString());
            } else {
                key.append(value);
            }
            key.append('/');
        }
        return key.toString();
    }
}
