/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Double; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class DoubleTransformer implements Transformer<Object, Double> {

	private static final DoubleTransformer INSTANCE = new DoubleTransformer();

	private DoubleTransformer() {
	}

	public static DoubleTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Double transform(Object input) {
		Number number = Values.number(input);
		return number == null ? null : Double.valueOf(number.doubleValue());
	}
}
