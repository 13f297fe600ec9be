package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

// Убирает пробелы в начале и конце строки.
@Deprecated(forRemoval = false)
public final class Trim extends FunctionNode {

	public static final String NAME = "trim";

	private final IDipValue result = new DipValue(STRING_TYPE);

	public Trim() {
		super(NAME, 1);
	}

	@Override
	public IDipValue evaluate(final IParams params) throws DipException {
		final IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		final String strValue = (String) str.getValue();
		// trim() removes every character up to U+0020 at both ends, including tabs and newlines. A
		// non-breaking space U+00A0 stays. The result object is shared between calls.
		this.result.setValue(strValue.trim());
		return this.result;
	}

}
