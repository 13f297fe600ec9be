/*
 * Converts the first argument to STRING. With a non-NULL second argument, DATE values are
 * formatted by a date pattern and INTEGER, LONG or DOUBLE values by a decimal pattern. Other
 * types, a NULL pattern or an argument count other than two go through OperationNode.toString on
 * the argument's own object. NULL input is returned unchanged.
 */
package xcnf.core.dip.func;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import xcnf.core.app.XCNFSettings;
import xcnf.core.dip.ConstantNode;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.dip.OperationNode;

// Преобразование значения в тип STRING.
@Deprecated(forRemoval = false)
public final class ToString extends FunctionNode {

	public static final String NAME = "toString";

	/**
	 * This holds the formatted output; it is retyped to STRING and overwritten on each formatting
	 * call.
	 */
	private final IDipValue myValue = new DipValue(NULL_TYPE);
	private DecimalFormat myDec;
	private SimpleDateFormat myDf;

	public ToString() {
		super(NAME, 2);
	}

	@Override
	public IDipValue evaluate(final IParams params) throws DipException {
		final IDipValue res = this.args[0].evaluate(params);
		final int type = res.getType();

		if ( type == NULL_TYPE ) {
			return res;
		}

		if ( this.args.length != 2 ) {
			OperationNode.toString(res);
			return res;
		}

		final IDipValue format = this.args[1].evaluate(params);
		if ( format.getType() == NULL_TYPE ) {
			OperationNode.toString(res);
			return res;
		}

		String str;
		switch (type) {
		case DATE_TYPE :
			str = formatDate(res, format);
			break;

		case INTEGER_TYPE :
		case LONG_TYPE :
		case DOUBLE_TYPE :
			str = formatNumber(res, format);
			break;

		default:
			OperationNode.toString(res);
			return res;
		}

		this.myValue.setType(STRING_TYPE);
		this.myValue.setValue(str);

		return this.myValue;
	}

	private String formatNumber(final IDipValue res, final IDipValue format) {
		// The formatter is reused only when the pattern node is a constant; otherwise a new one is
		// built on every call from the current pattern.
		if ( (this.myDec == null)  ||  !(this.args[1] instanceof ConstantNode) ) {
			this.myDec = new DecimalFormat((String) format.getValue());
			// Halves round up, so the pattern "0" turns 2.5 into "3" instead of the half-even
			// result "2".
			this.myDec.setRoundingMode(RoundingMode.HALF_UP);
		}

		return this.myDec.format(res.getValue());
	}

	private String formatDate(final IDipValue res, final IDipValue format) {
		if ( (this.myDf == null)  ||  !(this.args[1] instanceof ConstantNode) ) {
			this.myDf = new SimpleDateFormat((String) format.getValue(), XCNFSettings.getInstance().getFormatLocale());
		}

		return this.myDf.format((Date) res.getValue());
	}
}
