/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.functors;

import java.util.Locale;

import org.apache.commons.collections4.Transformer;

/**
 * Converts a source value to Boolean: true, 1, yes, y, ja, j, x give true; false, 0, no, n,
 * nein give false; a number is true unless 0; null or blank gives null; other text throws
 * IllegalArgumentException.
 */
public final class BooleanTransformer implements Transformer<Object, Boolean> {

	private static final BooleanTransformer INSTANCE = new BooleanTransformer();

	private BooleanTransformer() {
	}

	public static BooleanTransformer instance() {
		return INSTANCE;
	}

	@Override
	public Boolean transform(Object input) {
		if (input instanceof Boolean) {
			return (Boolean) input;
		}
		if (input instanceof Number) {
			return ((Number) input).doubleValue() != 0;
		}
		String text = Values.text(input);
		if (text == null) {
			return null;
		}
		switch (text.toLowerCase(Locale.ROOT)) {
			case "true": case "1": case "yes": case "y": case "ja": case "j": case "x":
				return Boolean.TRUE;
			case "false": case "0": case "no": case "n": case "nein":
				return Boolean.FALSE;
			default:
				throw new IllegalArgumentException("Not a boolean value: " + text);
		}
	}
}
