/*
 * Formats dates for export with a pattern from the configuration string. When that string also
 * names columns, the value of the first named column in the current row is formatted instead of
 * the passed cell value.
 */
package xcnf.exportPackage.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.SequentialViewModel;

public final class DateFormatRenderer extends PlainExportRenderer {

	private DateFormat dateFormat;
	private String sourceColumn;

	@Override
	public void setConfigurationString(String configurationString) {
		// "Start {dd.MM.yyyy}" yields the pattern dd.MM.yyyy and the source column Start. A string
		// that does not match is used as the pattern itself.
		ExtendedConfigurationString config = ExtendedConfigurationString.parse(configurationString);
		String datePattern = config.getConfigurationString();
		dateFormat = new SimpleDateFormat(datePattern, XCNFSettings.getInstance().getFormatLocale());
		if (!config.getColumnNames().isEmpty()) {
			sourceColumn = config.getColumnNames().get(0);
		}
	}

	@Override
	public String renderString(SequentialViewModel model, Object value, int column) {
		if (sourceColumn == null) {
			return value == null ? "" : dateFormat.format(value);
		} else {
			// The index is looked up on every call. A negative result means the configured name is
			// not a column of the exported model.
			int columnIdx = model.findColumn(sourceColumn);
			if (columnIdx < 0) {
				throw new IllegalArgumentException(
						"Spalte '" + sourceColumn + "' existiert nicht." + "Renderer Konfiguration für Spalte '"
								+ model.getColumnName(column) + "' ist fehlerhaft.");
			}
			Object dateValue = model.getValueAt(columnIdx);
			return dateFormat.format(dateValue);
		}
	}

}
