/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import java.text.DateFormat;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to java.sql.Date the way DateTransformer reads dates.
 */
public final class SQLDateTransformer implements Transformer<Object, java.sql.Date> {

	private final DateTransformer dateTransformer;

	public SQLDateTransformer(ThreadLocal<DateFormat> dateFormat) {
		this.dateTransformer = new DateTransformer(dateFormat);
	}

	@Override
	public java.sql.Date transform(Object input) {
		if (input instanceof java.sql.Date) {
			return (java.sql.Date) input;
		}
		java.util.Date date = dateTransformer.toDate(input);
		return date == null ? null : new java.sql.Date(date.getTime());
	}
}
