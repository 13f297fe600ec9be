/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import java.text.DateFormat;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to java.sql.Timestamp the way DateTransformer reads dates.
 */
public final class SQLTimestampTransformer implements Transformer<Object, java.sql.Timestamp> {

	private final DateTransformer dateTransformer;

	public SQLTimestampTransformer(ThreadLocal<DateFormat> dateFormat) {
		this.dateTransformer = new DateTransformer(dateFormat);
	}

	@Override
	public java.sql.Timestamp transform(Object input) {
		if (input instanceof java.sql.Timestamp) {
			return (java.sql.Timestamp) input;
		}
		java.util.Date date = dateTransformer.toDate(input);
		return date == null ? null : new java.sql.Timestamp(date.getTime());
	}
}
