package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class EndsWith extends FunctionNode {

	public static final String NAME = "endsWith";

	private final IDipValue result = new DipValue(BOOLEAN_TYPE);

	public EndsWith() {
		super(NAME, 2);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		// Arguments are evaluated left to right. A type 0 string stops the call before the suffix
		// is evaluated.
		IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		IDipValue suffix = this.args[1].evaluate(params);
		if ( suffix.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return suffix;
		}

		String strValue = (String) str.getValue();
		String suffixValue = (String) suffix.getValue();

		// An empty suffix gives true. The same result object is returned on every call, so a kept
		// reference is overwritten by the next evaluation.
		this.result.setValue(strValue.endsWith(suffixValue));
		return this.result;
	}
}
