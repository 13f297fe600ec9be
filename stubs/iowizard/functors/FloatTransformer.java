/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Float; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class FloatTransformer implements Transformer<Object, Float> {

	private static final FloatTransformer INSTANCE = new FloatTransformer();

	private FloatTransformer() {
	}

	public static FloatTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Float transform(Object input) {
		Number number = Values.number(input);
		return number == null ? null : Float.valueOf(number.floatValue());
	}
}
