/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Long; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class LongTransformer implements Transformer<Object, Long> {

	private static final LongTransformer INSTANCE = new LongTransformer();

	private LongTransformer() {
	}

	public static LongTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Long transform(Object input) {
		Number number = Values.number(input);
		return number == null ? null : Long.valueOf(number.longValue());
	}
}
