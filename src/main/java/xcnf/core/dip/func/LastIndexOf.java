package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class LastIndexOf extends FunctionNode {

	public static final String NAME = "lastIndexOf";

	private final IDipValue result = new DipValue(INTEGER_TYPE);

	public LastIndexOf() {
		super(NAME, 3);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		// Arguments are evaluated left to right, and the first type 0 value is returned. Later
		// arguments are never evaluated.
		IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		IDipValue sub = this.args[1].evaluate(params);
		if ( sub.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return sub;
		}

		String strValue = (String) str.getValue();
		String subValue = (String) sub.getValue();

		Integer res;
		// The search runs backward from the start index. lastIndexOf('abcabc', 'c', 4) gives 2. A
		// negative start gives -1, and a start at or past the length searches the whole string.
		if ( this.args.length == 2 ) {
			//  индекс последнего вхождения подстроки
			res = strValue.lastIndexOf(subValue);
		} else {
			IDipValue from = this.args[2].evaluate(params);
			if ( from.getType() == NULL_TYPE ) {
				// Если третий аргумент имеет значение NULL, то она же возвращается и в качестве результата.
				return from;
			}
			int fromValue = ((Integer) from.getValue()).intValue();

			//  индекс шаблона + from
			res = strValue.lastIndexOf(subValue, fromValue);
		}

		this.result.setValue(res);
		return this.result;
	}

}
