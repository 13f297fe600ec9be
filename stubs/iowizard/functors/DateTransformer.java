/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to java.util.Date: a Date as it is, a number as milliseconds, text
 * with the thread's date format (the whole text must match); null or blank gives null.
 */
public class DateTransformer implements Transformer<Object, Date> {

	private final ThreadLocal<DateFormat> dateFormat;

	public DateTransformer(ThreadLocal<DateFormat> dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public Date transform(Object input) {
		return toDate(input);
	}

	final Date toDate(Object input) {
		if (input instanceof Date) {
			return (Date) input;
		}
		if (input instanceof Number) {
			return new Date(((Number) input).longValue());
		}
		String text = Values.text(input);
		if (text == null) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Date date = dateFormat.get().parse(text, position);
		if (date == null || position.getIndex() != text.length()) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
		return date;
	}
}
