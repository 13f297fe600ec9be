/*
 * Tells whether the date selections of a view yield a usable interval. For each given column with
 * an enabled date description, getCdInterval turns the select value into from/to bounds in the
 * shared Result. The select value may be range text, a single date, one or two comparison bounds,
 * a variable comparison or a DateValue. Negated selections swap the bounds, and verifyInterval
 * rejects empty or unparsable ones; enabled selector descriptions are then read by reflection.
 * Every candidate overwrites the same Result, so after a true return it holds the bounds that
 * decided it.
 */
package xcnf.xselectPackage;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.DateValue;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.DateSelect.Result;

public final class SelectAnalyzer {

	/**
	 * Static class.
	 */
	private SelectAnalyzer() {
	}
	private static final Logger LOGGER =
		LoggerFactory.getLogger(SelectAnalyzer.class);

	/**
	 * Operator kinds returned by getType; UNKNOWN means the text does not start with a comparison
	 * operator.
	 */
	private static final int UNKNOWN    = 0;
	private static final int EQUAL      = 1;
	private static final int LESS       = 2;
	private static final int LESS_EQUAL = 3;
	private static final int GREATER       = 4;
	private static final int GREATER_EQUAL = 5;

	/**
	 * Returns true at the first column whose bounds are open on one side or non-empty, or at the
	 * first enabled selector with any bound. Selector bounds are not checked by verifyInterval.
	 */
	public static boolean hasDateInterval(
			ViewModel viewModel,
			int[] columns,
			Result result)
			throws NoSuchFieldException, IllegalAccessException {

		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();

		for (int column: columns) {
			if (getCdInterval(cds[column], result)) {
				// Negation moves each bound to the opposite side and flips its inclusion. For
				// example, '>= A' alone (from A, included) becomes to A, excluded, i.e. '< A'. A
				// missing bound stays missing and excluded.
				if (cds[column].selectNegated) {
					//hier werden Rollen von von und bis vertauscht
					String  datumVon     = result.datumVon;
					boolean vonIncluded  = result.vonIncluded;
					result.datumVon      = result.datumBis;
					result.vonIncluded   = result.datumVon != null && !result.bisIncluded;
					result.datumBis      = datumVon;
					result.bisIncluded   = result.datumBis != null && !vonIncluded;
				}
				if (verifyInterval(result) == false) {
					return true;
				}
			}
		}
		SelectorDesc[] selectorDescs = viewModel.getAllSelectorDescs();

		for (SelectorDesc selctorDesc : selectorDescs) {
			if (hasSelectorDescInterval(selctorDesc, result)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True when the bounds describe an empty interval or cannot be parsed; a missing bound counts
	 * as open and gives false. For example, equal dates with one end excluded, or a from date
	 * after the to date, give true.
	 */
	private static boolean verifyInterval(Result result) {
		if (result.datumVon == null || result.datumBis == null) {
			return false;
		}
		try {
			Date von = XCNFSettings.getDateTimeFormat().parse(result.datumVon);
			Date bis = XCNFSettings.getDateTimeFormat().parse(result.datumBis);

			int cmp = von.compareTo(bis);

			return cmp == 0 && (result.vonIncluded == false || result.bisIncluded == false) || cmp > 0;

		} catch (ParseException exc) {
			LOGGER.debug("", exc);
			return true;
		}
	}

	/**
	 * Versucht ein Date-Interval in den ColumnDesc zu finden.
	 *
	 * @return true, wenn ein Interval gefunden wurde
	 */
	private static boolean getCdInterval(
			AbstractColumnDesc columnDesc,
			Result res) {

		// Rejected columns return before the Result is reset, so these checks leave earlier bounds
		// untouched.
		if (res == null) return false;
		if (!(columnDesc instanceof ColumnDescDate)) return false;
		if (columnDesc.selectEnabled == false) return false;
		if (columnDesc.selectValue == null) return false;

		res.datumVon = null;
		res.vonIncluded = false;
		res.datumBis = null;
		res.bisIncluded = false;

		if (columnDesc.selectValue instanceof String) {

			String sel = (String)columnDesc.selectValue;
			sel = sel.trim();

			//es ist ein Range
			if (DateSelect.isRange(sel)) {
				DateSelect.convert2Select(columnDesc.getViewContext(),
					sel, false, res);
			}
			// es kann reines Value sein
			else {
				try {
					// macht nur einen Sinn wenn es komplett geparst werden kann
					Date date =
						(Date)columnDesc.silentlyLoadInitialValue(sel);

					// dateOnly is switched off just for formatting, so the bound carries the full
					// date-time, and is then restored. A single date becomes a closed one-point
					// interval.
					ColumnDescDate dcd = (ColumnDescDate)columnDesc;
					boolean save = dcd.isDateOnly();
					dcd.setDateOnly(false);
					res.datumVon = dcd.formatValue(date);
					res.vonIncluded = true;
					res.datumBis = res.datumVon;
					res.bisIncluded = true;
					dcd.setDateOnly(save);
				}
				catch (Exception exc) {
					LOGGER.debug("", exc);

					// Half-filled bounds from a failed comparison parse are cleared before the
					// text is tried as a variable comparison.
					if (!hasDateInterval(sel, columnDesc.selectNegated, res)) {
						res.datumVon = null;
						res.vonIncluded = false;
						res.datumBis = null;
						res.bisIncluded = false;
						// Reste von of zk-SqlTemplate sind Variablen.
						getVariable(columnDesc.getViewContext(), sel, res);
					}
				}
			}
		}
		else if (columnDesc.selectValue instanceof DateValue) {
			DateValue dateValue = (DateValue)columnDesc.selectValue;
			getRange(columnDesc.getViewContext(), dateValue, res);
		}

		return res.datumVon != null || res.datumBis != null;
	}

	private static void getRange(
			ViewContext ctx,
			DateValue dateValue,
			Result res) {

			// Each inclusion flag is read from DateSelect right after its own conversion and
			// before the next one. A null bound keeps the flags as the caller reset them.
			res.datumVon = DateSelect.convert2SelectTerm(ctx, dateValue.getVon(), true, false);
			if (res.datumVon != null) {
				res.vonIncluded = DateSelect.isIncluded();
			}
			res.datumBis = DateSelect.convert2SelectTerm(ctx, dateValue.getBis(), false, false);
			if (res.datumBis != null) {
				res.bisIncluded = DateSelect.isIncluded();
			}
	}

	/**
	 * Analysiert, ob ein Ausdruck in zk-SqlTemplate ein Vergleichsoperator von
	 * LessThan, LessEqual, GreaterThan, GreaterEqual, Equal vorkommt.
	 *
	 * @param sel auszuwertender Ausdruck
	 * @param res Result
	 */
	private static void getVariable(
			ViewContext ctx, String sel, Result res) {

		// Only an operator followed by a HYPHEN_SYM symbol is handled here. The text after that
		// symbol is resolved through DateSelect and used as the bound: LESS_EQUAL, for example,
		// sets only an inclusive to bound, and EQUAL sets both ends to the same inclusive value.
		Stream stream = new Stream("v");
		stream.parse(sel);

		int type = getType(stream);
		if (type == UNKNOWN) return;

		Symbol sym = stream.getResetSym();
		// 25: Bezeichner
		if (sym.getType() != Symbol.HYPHEN_SYM) return;

		String remainder = stream.getRemainder(sym);
		String resolvedRemainder =
			DateSelect.resolveVariable(ctx, remainder, true, false);

		switch (type) {
			case EQUAL:
				res.datumVon   = resolvedRemainder;
				res.vonIncluded = true;
				res.datumBis   = resolvedRemainder;
				res.bisIncluded = true;
				break;

			case LESS:
				res.datumVon   = null;
				res.vonIncluded = false;
				res.datumBis   = resolvedRemainder;
				res.bisIncluded = false;
				break;

			case LESS_EQUAL:
				res.datumVon   = null;
				res.vonIncluded = false;
				res.datumBis   = resolvedRemainder;
				res.bisIncluded = true;
				break;

			case GREATER:
				res.datumVon   = resolvedRemainder;
				res.vonIncluded = false;
				res.datumBis   = null;
				res.bisIncluded = false;
				break;

			case GREATER_EQUAL:
				res.datumVon   = resolvedRemainder;
				res.vonIncluded = true;
				res.datumBis   = null;
				res.bisIncluded = false;
				break;
		}
	}

	// Symboltypen: 17 '<', 18 '>', 42 '='
	private static int getType(Stream stream) {
		// For '<' or '>', the next symbol is checked with getResetSym and consumed with nextSymbol
		// only when it is '=', so the stream ends up after the whole operator. Any other first
		// symbol gives UNKNOWN.
		int type = UNKNOWN;

		Symbol sym = stream.nextSymbol();
		switch (sym.getType()) {
			case Symbol.LESS_SYM: {
				sym = stream.getResetSym();
				if (sym.getType() == Symbol.EQUAL_SYM) {
					stream.nextSymbol();
					type = LESS_EQUAL;
				}
				else {
					type = LESS;
				}
			}
			break;

			case Symbol.GREATER_SYM: {
				sym = stream.getResetSym();
				if (sym.getType() == Symbol.EQUAL_SYM) {
					stream.nextSymbol();
					type = GREATER_EQUAL;
				}
				else {
					type = GREATER;
				}
			}
			break;

			case Symbol.EQUAL_SYM: {
				type = EQUAL;
			}
			break;
		}

		return type;
	}

	private static boolean hasDateInterval(String sel, boolean negated, Result res) {

		// Accepts one bound, or two joined by 'and' ('or' when negated), e.g. '>= D1 and < D2'. A
		// second bound on a side that is already set makes getDateBoundary return null. Any text
		// left after the second bound rejects the selection.
		String rem = getDateBoundary(sel, res);
		if (rem == null) return false;

		rem = rem.trim();

		if ((negated && rem.startsWith("and")) || (!negated && rem.startsWith("or"))) {
			return false;
		}
		if (rem.isEmpty()) {
			return true;
		}

		if (rem.startsWith("and")) {
			rem = rem.substring(3);
		}
		else if (rem.startsWith("or")) {
			rem = rem.substring(2);
		}

		rem = getDateBoundary(rem, res);
		if (rem == null) {
			return false;
		}

		return rem.isEmpty();
	}
	private static String getDateBoundary(String selection, Result result) {

		// Parses 'operator date'. A HYPHEN_SYM right after the operator is left to getVariable.
		// The symbol values up to the end or an and/or keyword are joined into the date text, and
		// text that does not parse in the date-time format gives null.
		Stream stream = new Stream("v");
		stream.parse(selection);

		int type = getType(stream);
		if (type == UNKNOWN) return null;

		Symbol sym = stream.nextSymbol();
		// 25: Bezeichner
		if (sym.getType() == Symbol.HYPHEN_SYM) return null;

		StringBuilder dateBuilder = new StringBuilder();
		Symbol remainder = null;
		boolean orAnd =false;
		// 38: Ende, 109/110: Verknüpfung mit and/or
		while(sym.getType() != Symbol.EOF_SYM) {
			if (sym.getType() == Symbol.AND_KEYW || sym.getType() == Symbol.OR_KEYW) {
				orAnd = true;
				remainder = sym;
				break;
			}
			dateBuilder.append(sym.getValue());
			sym = stream.nextSymbol();
		}
		String datumBis = ColumnDescDate.parseDate(dateBuilder.toString());
		try {
			XCNFSettings.getDateTimeFormat().parse(datumBis );
		} catch (ParseException exc) {
			LOGGER.debug("", exc);
			return null;
		}
		// '=' falls to default and is not a boundary here; each side may be set only once per
		// Result.
		switch (type) {
		case LESS:
			if (result.datumBis != null) return null;
			result.datumBis = datumBis;
			result.bisIncluded = false;
			break;
		case LESS_EQUAL:
			if (result.datumBis != null) return null;
			result.datumBis = datumBis;
			result.bisIncluded = true;
			break;

		case GREATER:
			if (result.datumVon != null) return null;
			result.datumVon = datumBis;
			result.vonIncluded = false;
			break;

		case GREATER_EQUAL:
			if (result.datumVon != null) return null;
			result.datumVon = datumBis;
			result.vonIncluded = true;
			break;
		default:
			return null;
		}
		// An empty string means the whole text was consumed; otherwise the stream remainder at the
		// and/or symbol is returned for the caller to inspect.
		return orAnd ? stream.getRemainder(remainder) : "";
	}

	private static boolean hasSelectorDescInterval(
				SelectorDesc selectorDesc, Result result)
				throws NoSuchFieldException, IllegalAccessException {

		// Reads the public fields datumVonEnabled, datumBisEnabled, datumVon and datumBis of the
		// select value by reflection; a missing field throws NoSuchFieldException to the caller.
		// Enabled bounds are inclusive, and an enabled flag with a null date leaves that bound
		// empty.
		if (!selectorDesc.isEnabled() || selectorDesc.selectValue == null) {
			return false;
		}

		result.datumVon = null;
		result.vonIncluded = false;
		result.datumBis = null;
		result.bisIncluded = false;

		Object selectValue = selectorDesc.selectValue;

		Field von = selectValue.getClass().getField("datumVonEnabled");
		Field bis = selectValue.getClass().getField("datumBisEnabled");

		boolean vonEnabled = von.getBoolean(selectValue);
		boolean bisEnabled = bis.getBoolean(selectValue);

		if (!vonEnabled && !bisEnabled) {
			return false;
		}

		if (vonEnabled) {
			Field field = selectValue.getClass().getField("datumVon");
			Date datumVon = (Date)field.get(selectValue);
			result.datumVon =
				datumVon != null
					? XCNFSettings.getDateTimeFormat().format(datumVon)
					: null;
			result.vonIncluded = true;
		}
		if (bisEnabled) {
			Field field = selectValue.getClass().getField("datumBis");
			Date datumBis = (Date)field.get(selectValue);
			result.datumBis =
				datumBis != null
					? XCNFSettings.getDateTimeFormat().format(datumBis)
					: null;
			result.bisIncluded = true;
		}

		return result.datumVon != null || result.datumBis != null;
	}
}
