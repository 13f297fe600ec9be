/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Number; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class NumberTransformer implements Transformer<Object, Number> {

	private static final NumberTransformer INSTANCE = new NumberTransformer();

	private NumberTransformer() {
	}

	public static NumberTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Number transform(Object input) {
		return Values.number(input);
	}
}
