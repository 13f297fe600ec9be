/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Byte; null or blank gives null, text that is no number throws
 * NumberFormatException.
 */
public final class ByteTransformer implements Transformer<Object, Byte> {

	private static final ByteTransformer INSTANCE = new ByteTransformer();

	private ByteTransformer() {
	}

	public static ByteTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Byte transform(Object input) {
		Number number = Values.number(input);
		return number == null ? null : Byte.valueOf(number.byteValue());
	}
}
