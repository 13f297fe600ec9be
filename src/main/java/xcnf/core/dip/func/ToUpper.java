package xcnf.core.dip.func;

import xcnf.core.app.XCNFSettings;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;

// Переводит содержимое первого аргумента функции в верхний регистр.
@Deprecated(forRemoval = false)
public final class ToUpper extends FunctionNode {

	public static final String NAME = "toUpper";

	private final IDipValue result = new DipValue(STRING_TYPE);

	public ToUpper() {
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
		// The configured format locale is used, not the JVM default. Under a Turkish locale 'i'
		// becomes 'İ'. 'ß' becomes 'SS', so the length can grow.
		this.result.setValue(strValue.toUpperCase(XCNFSettings.getInstance().getFormatLocale()));
		return this.result;
	}
}
