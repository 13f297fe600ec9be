/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import java.math.BigDecimal;

/**
 * Shared conversions of the transformers.
 */
final class Values {

	private Values() {
	}

	/**
	 * The trimmed text of a value; null for null or blank.
	 */
	static String text(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		return text.isEmpty() ? null : text;
	}

	/**
	 * A Number as it is, Boolean as 1/0, text parsed as a decimal number (a decimal comma is
	 * taken as point); null for null or blank. Text that is no number throws
	 * NumberFormatException.
	 */
	static Number number(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String text = text(value);
		if (text == null) {
			return null;
		}
		return new BigDecimal(text.indexOf('.') < 0 ? text.replace(',', '.') : text);
	}
}
