/*
 * Converts the single argument's value to LONG through OperationNode.
 */
package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.dip.OperationNode;

// Преобразование значения в тип LONG.
@Deprecated(forRemoval = false)
public final class ToLong extends FunctionNode {

	public static final String NAME = "toLong";

	public ToLong() {
		super(NAME, 1);
	}

	@Override
	public IDipValue evaluate(final IParams params) throws DipException {
		final IDipValue res = this.args[0].evaluate(params);
		// The value object returned by the argument is converted where it is and then returned as
		// the result.
		OperationNode.toLong(res);
		return res;
	}
}
