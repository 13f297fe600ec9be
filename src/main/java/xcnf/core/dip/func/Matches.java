package xcnf.core.dip.func;

import java.util.regex.Pattern;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.filter.TextSelector;

/**
 * Boolean test of a whole string against a template. TextSelector.translateTpl converts the
 * template before it is compiled as a regular expression.
 */
@Deprecated(forRemoval = false)
public final class Matches extends FunctionNode {

	public static final String NAME = "matches";

	private final IDipValue result = new DipValue(BOOLEAN_TYPE);

	public Matches() {
		super(NAME);
	}

	/**
	 * The pattern is compiled on every call. matches() needs the entire string to match, not a
	 * part of it. A bad pattern throws PatternSyntaxException, not DipException.
	 */
	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		// Вычисление значения первого операнда.
		final IDipValue str = this.args[0].evaluate(params);
		if ( str.getType() == NULL_TYPE ) {
			// Если первый аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return str;
		}

		// Вычисление значения второго операнда.
		final IDipValue tpl = this.args[1].evaluate(params);
		if ( tpl.getType() == NULL_TYPE ) {
			// Если второй аргумент имеет значение NULL, то она же возвращается и в качестве результата.
			return tpl;
		}

		// Объект сопоставления с шаблоном.
		final Pattern pattern = Pattern.compile( TextSelector.translateTpl((String) tpl.getValue()) );

		// Выполнение операции сравнения и проверка результата.
		this.result.setValue( pattern.matcher((String) str.getValue()).matches() );

		// Формирование результата.
		return this.result;
	}

}
