/*
 * Renders a cell with String.format and the configured format string. When the configuration names
 * columns, the values of those columns in the current row become the arguments, in the listed
 * order, in place of the cell value.
 */
package xcnf.exportPackage.renderer;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.model.SequentialViewModel;

public final class FormatStringRenderer extends PlainExportRenderer {
	private String formatString;
	private List<String> sourceColumns;

	@Override
	public void setConfigurationString(String configurationString) {
		ExtendedConfigurationString config = ExtendedConfigurationString.parse(configurationString);
		formatString = config.getConfigurationString();
		sourceColumns = config.getColumnNames();
	}

	@Override
	public String renderString(SequentialViewModel model, Object value, int column) {

		if (sourceColumns.isEmpty()) {
			return String.format(formatString, value);
		} else {
			List<Object> values = new ArrayList<>(sourceColumns.size());
			for (String colName : sourceColumns) {
				int idx = model.findColumn(colName);
				if (idx < 0) {
					throw new IllegalArgumentException(
							"Spalte '" + colName + "' existiert nicht." + "Renderer Konfiguration für Spalte '"
									+ model.getColumnName(column) + "' ist fehlerhaft.");
				}
				Object val = model.getValueAt(idx);
				values.add(val);
			}
			// With "A B {%s-%s}", A=1 and B=x, the result is "1-x".
			return String.format(formatString, values.toArray());

		}

	}

}
