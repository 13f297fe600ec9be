/*
 * A text filter whose parameters start from an empty string and whose selector is registered with
 * the filter model for its column with the fixed argument 12.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

public final class NumberFilter extends TextFilter {
	private static final long serialVersionUID = 1L;

	public NumberFilter(final String label) {
		super(label);
	}

	@Override
	public void parseParams(final List<Object> params) {
		final String initValue = "";
		parseP(params, initValue);
	}

	@Override
	protected int addSelector() {
		return filterModel
			.addSelector(columnIndex
			           , 12
			           , null);
	}
}
