package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class Substr extends FunctionNode {

	public static final String NAME = "substr";

	private final IDipValue result = new DipValue(STRING_TYPE);

	public Substr() {
		super(NAME, 3);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		IDipValue from = this.args[1].evaluate(params);
		if ( from.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return from;
		}

		String strValue = (String) str.getValue();
		Integer fromIndex = (Integer) from.getValue();

		// The end index is exclusive, so substr('abcdef', 1, 3) gives 'bc'. An index out of range
		// throws StringIndexOutOfBoundsException. A type 0 third argument is checked only after
		// the start index.
		if (  this.args.length == 2 ) {
			//  strValue.substring(from)
			this.result.setValue(strValue.substring(fromIndex.intValue()));
		} else {
			IDipValue to = this.args[2].evaluate(params);
			if ( to.getType() == NULL_TYPE ) {
				// Если третий аргумент имеет значение NULL, то она же возвращается и в качестве результата.
				return to;
			}

			Integer toIndex = (Integer) to.getValue();

			// substring(from, to)
			this.result.setValue(strValue.substring(fromIndex.intValue(), toIndex.intValue()));
		}

		return this.result;
	}
}
