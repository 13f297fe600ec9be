package xcnf.core.dip.func;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

@Deprecated(forRemoval = false)
public final class ReplaceFirst extends FunctionNode {

	public static final String NAME = "replaceFirst";

	private final IDipValue result = new DipValue(STRING_TYPE);

	public ReplaceFirst() {
		super(NAME, 3);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		IDipValue src = this.args[1].evaluate(params);
		if ( src.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return src;
		}

		IDipValue dst = this.args[2].evaluate(params);
		if ( dst.getType() == NULL_TYPE ) {
			// Если третий аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return dst;
		}

		String strValue = (String) str.getValue();
		String srcValue = (String) src.getValue();
		String dstValue = (String) dst.getValue();

		// srcValue is a regular expression, and in dstValue '$' and '\' are special.
		// replaceFirst('a.b', '.', '-') gives '-.b', because '.' matches the first character.
		this.result.setValue(strValue.replaceFirst(srcValue, dstValue));
		return this.result;
	}

}
