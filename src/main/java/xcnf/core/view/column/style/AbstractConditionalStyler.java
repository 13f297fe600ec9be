/*
 * Lets conditional stylers read a cell as a number, so subclasses can compare cell contents
 * numerically whatever type the cell holds.
 */
package xcnf.core.view.column.style;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractConditionalStyler extends AbstractStyler {

	protected AbstractConditionalStyler(final String columnName) {
		super(columnName);
	}

	/**
	 * Gets the result by widening any Number through doubleValue, mapping true to 1.0 and false to
	 * 0.0, and parsing strings; null and every other type give null.
	 */
	public final Double getCellValueAsDouble(final ViewModel viewModel, final int rowIndex) {
		final Object cellValue = getCellValue(viewModel, rowIndex);
		if (cellValue instanceof Double)
			return (Double) cellValue;
		if (cellValue instanceof Number)
			return ((Number) cellValue).doubleValue();
		if (cellValue instanceof Boolean)
			return ((Boolean) cellValue).booleanValue() ? Double.valueOf(1) : Double.valueOf(0);
		// A string that is not a number gives null.
		if (cellValue instanceof String) {
			try {
				return Double.valueOf((String) cellValue);
			} catch (final NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
