/*
 * Keylist map whose keys are treated as doubles: a present key returns its mapped value, and any
 * other key is returned parsed as a Double, so "3" yields 3.0.
 */
package xcnf.core.view.importer.wizard;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistMapDecorator;

final class DoubleKeylistMapDecorator extends KeylistMapDecorator {

	DoubleKeylistMapDecorator(final Keylist keylist) {

		super(keylist);

	}

	@Override
	protected Object castToKeyClass(final Object key) {

		return Double.valueOf(String.valueOf(key));

	}

	@Override
	public Object get(final Object key) {

		// A null or blank string key short-circuits to null.
		if (null == key || (key instanceof String && key.toString().trim().length() == 0)) {

			return null;

		} else if (this.containsKey(key)) {

			return super.get(key);

		} else {

			try {

				return this.castToKeyClass(key);

			} catch (final NumberFormatException castToKeyClassFailed) {

				// An unparsable key such as "abc" surfaces as IllegalArgumentException wrapping
				// the parse error.
				throw new IllegalArgumentException(castToKeyClassFailed);

			}

		}

	}

}
