/*
 * Keylist map decorator that converts keys to Integer by parsing their string form as a double and
 * truncating, so "2.7" becomes 2.
 */
package xcnf.core.view.importer.wizard;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistMapDecorator;

final class IntegerKeyListMapDecorator extends KeylistMapDecorator {

	IntegerKeyListMapDecorator(final Keylist keyList) {

		super(keyList);

	}

	@Override
	protected Object castToKeyClass(final Object key) {

		return Double.valueOf(String.valueOf(key)).intValue();

	}

}
