/*
 * Supplies the DienststelleNr of the generator's view context, as the returned text when any
 * parameter is given and as an Integer otherwise.
 */
package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;

public final class DstValueGenerator implements ValueGeneratorFactory, ValueGenerator {

	private boolean asString;

	private ViewContext context;

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		this.context = ctx;
		this.asString = params != null;
		return this;
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int col, final Object value) {
		// In the Integer form, text that does not parse throws NumberFormatException.
		return asString ? ViewContexts.getDienststelleNrFor(context)
				: Integer.valueOf(ViewContexts.getDienststelleNrFor(context));
	}
}
