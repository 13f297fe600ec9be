/*
 * Returns the second argument when the first evaluates to NULL, and the first argument otherwise.
 */
package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

// Функция для безопасной замены значений.
@Deprecated(forRemoval = false)
public final class Nvl extends FunctionNode {
	public static final String NAME = "nvl";

	public Nvl() {
		super(NAME);
	}

	@Override
	public IDipValue evaluate(final IParams params) throws DipException {
		final IDipValue arg0 = this.args[0].evaluate(params);
		final IDipValue arg1 = this.args[1].evaluate(params);
		// Both arguments are evaluated before the check, so the second is computed even when it is
		// not used.
		return (arg0.getType() == NULL_TYPE) ? arg1 : arg0;
	}

}
