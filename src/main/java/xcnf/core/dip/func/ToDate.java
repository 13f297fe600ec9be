/*
 * Converts the first argument to DATE. A STRING with a non-NULL second argument is parsed with
 * that pattern in the configured format locale. Every other case, including a NULL pattern, goes
 * through OperationNode.toDate on the argument's own value object. NULL input is returned as is.
 */
package xcnf.core.dip.func;

import java.text.ParseException;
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

@Deprecated(forRemoval = false)
public final class ToDate extends FunctionNode {

	public static final String NAME = "toDate";

	private SimpleDateFormat myDf;
	private final IDipValue myValue = new DipValue(NULL_TYPE);

	public ToDate() {
		super(NAME);
	}

	@Override
	public IDipValue evaluate(final IParams params) throws DipException {
		final IDipValue res = this.args[0].evaluate(params);
		final int type = res.getType();

		if ( type == NULL_TYPE ) {
			return res;
		}

		if ( type == STRING_TYPE  &&  this.args.length == 2 ) {
			final IDipValue format = this.args[1].evaluate(params);
			if ( format.getType() == NULL_TYPE ) {
				OperationNode.toDate(res);
				return res;
			}

			// The parser is kept and rebuilt only when none exists yet or when the pattern comes
			// from a non-constant node, because such a pattern can differ per call.
			if ( (this.myDf == null)  ||  !(this.args[1] instanceof ConstantNode) ) {
				this.myDf = new SimpleDateFormat((String) format.getValue(), XCNFSettings.getInstance().getFormatLocale());
			}

			try {
				final String str = (String) res.getValue();
				final Date date = this.myDf.parse(str);

				// A single held value object is retyped and returned, and the next call overwrites
				// it.
				this.myValue.setType(DATE_TYPE);
				this.myValue.setValue(date);
				return this.myValue;
			} catch ( ParseException exc ) {
				// Text that does not fit the pattern fails the evaluation instead of yielding
				// NULL.
				throw new DipException(exc);
			}

		} else {
			OperationNode.toDate(res);
		}

		return res;
	}
}
