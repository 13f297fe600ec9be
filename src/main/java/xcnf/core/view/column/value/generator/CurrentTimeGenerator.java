/*
 * Supplies the current time as a Date, a formatted string or epoch milliseconds; newGenerator
 * chooses the form and returns this same instance.
 */
package xcnf.core.view.column.value.generator;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

public class CurrentTimeGenerator implements ValueGeneratorFactory, ValueGenerator {

	private static final int TIME_DATE = 1;
	private static final int TIME_STRING = 2;
	private static final int TIME_LONG = 3;

	private int type;

	public CurrentTimeGenerator() {
		type = TIME_DATE;
	}

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		// Null parameters keep the Date form; "Long" selects milliseconds, and any other text,
		// even empty, selects the formatted string.
		if (params != null) {
			// DATE ist Default
			if ("Long".equals(params)) {
				type = TIME_LONG;
			} else {
				type = TIME_STRING;
			}
		}
		return this;
	}

	@Override
	public Object makeValue(final ViewModel vm, final int row, final int col, final Object value) {

		final Date val = Calendar.getInstance().getTime();

		switch (type) {
		case TIME_STRING:
			return XCNFSettings.getDateTimeFormat().format(val);

		case TIME_LONG:
			return val.getTime();

		case TIME_DATE:
		default:
			return val;
		}
	}
}
