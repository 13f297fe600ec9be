/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Integer; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class IntegerTransformer implements Transformer<Object, Integer> {

	private static final IntegerTransformer INSTANCE = new IntegerTransformer();

	private IntegerTransformer() {
	}

	public static IntegerTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Integer transform(Object input) {
		Number number = Values.number(input);
		return number == null ? null : Integer.valueOf(number.intValue());
	}
}
