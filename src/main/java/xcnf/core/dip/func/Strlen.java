/*
 * Returns the character count of its single string argument as an INTEGER, and passes NULL through
 * unchanged.
 */
package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class Strlen extends FunctionNode {

	public static final String NAME = "strlen";

	private final IDipValue result = new DipValue(INTEGER_TYPE);

	public Strlen() {
		super(NAME, 1);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		IDipValue arg = this.args[0].evaluate(params);
		if ( arg.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return arg;
		}

		String argValue = (String) arg.getValue();

		// The same result object is refilled and returned on each call, so a caller holding an
		// earlier result sees it change.
		this.result.setValue(argValue.length());
		return this.result;
	}

}
