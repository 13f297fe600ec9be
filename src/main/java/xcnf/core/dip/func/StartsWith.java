package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class StartsWith extends FunctionNode {

	public static final String NAME = "startsWith";

	private final IDipValue result = new DipValue(BOOLEAN_TYPE);

	public StartsWith() {
		super(NAME);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		IDipValue prefix = this.args[1].evaluate(params);
		if ( prefix.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return prefix;
		}

		String strValue = (String) str.getValue();
		String prefixValue = (String) prefix.getValue();

		// An empty prefix gives true. The same result object is returned on every call, so a kept
		// reference is overwritten by the next evaluation.
		this.result.setValue(strValue.startsWith(prefixValue));
		return this.result;
	}
}
