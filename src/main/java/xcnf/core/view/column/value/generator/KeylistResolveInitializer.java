/*
 * Resolves one constant column value when the generator is created. The parameters must be exactly
 * a keylist name and an integer key. The value found for that key is what every later makeValue
 * call returns, whatever the row or the input.
 */
package xcnf.core.view.column.value.generator;

import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;

/**
 * Übernimmt den Wert zu einem Schlüssel aus einem Katalog (Keylist) als konstanten Spaltenwert,
 * statt des menschenlesbaren Textes.
 */
public final class KeylistResolveInitializer implements ValueGeneratorFactory, ValueGenerator {

	private Object value;

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {

		// The token count is checked on the text after ViewContexts.expandProperty, not on the raw
		// parameters.
		final String expanded = ViewContexts.expandProperty(ctx, params);
		final StringTokenizer tok = new StringTokenizer(expanded);
		if (2 != tok.countTokens()) {
			throw new IllegalArgumentException("Invalid number of tokens != 2.");
		}

		final String listName = tok.nextToken();
		final String key = tok.nextToken();

		final Keylist keylist = ctx.getInstance(KeylistManager.class).getKeylist(listName);
		// A key that is not an integer throws NumberFormatException; the lookup runs here once,
		// not for each row.
		this.value = keylist.getValue(Integer.valueOf(key));

		return this;
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int column, final Object value) {
		return this.value;
	}
}
