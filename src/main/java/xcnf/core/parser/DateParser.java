/*
 * Turns a date term into an SQL date expression. A signed count with a unit letter becomes
 * arithmetic on sysdate; anything else is read as day.month.year with an optional time and wrapped
 * in to_date. isWildcard only looks ahead and rewinds the stream, so a caller can test for a
 * pattern before choosing parse or a like expression. The static year and padding helpers are also
 * used by DateTermParser to format integers inside date patterns.
 */
package xcnf.core.parser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public final class DateParser extends SqlTermParser implements ISqlWildcardParser {
	
	/**
	 * Used only to log a year that fails to parse in calendar.
	 */
	private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * When true, absolute dates use 'dd.mm.yyyy' and no time is read; otherwise pTime runs and
	 * 'dd.mm.yyyy hh24:mi:ss' is used.
	 */
	private final boolean isDateOnly;

	public DateParser(boolean dateOnly) {
		this.isDateOnly = dateOnly;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(Stream stream, StringBuilder buf) throws LexException {
		Symbol sym = stream.getResetSym();
		// offset relative to sysdate, e.g. a number of units followed by a unit letter
		if (sym.getType() == Symbol.HYPHEN_SYM || sym.getType() == Symbol.PLUS_SYM) {
			// The sign text is copied into the SQL, so '+' adds and '-' subtracts. The first
			// nextSymbol call is discarded and the second must be the integer count.
			String plusOrMinus = sym.getValue();
			stream.nextSymbol();
			sym = stream.nextSymbol();
			if (sym.getType() != Symbol.INT_SYM)
				error(stream, sym);
			String units = sym.getValue();
			sym = stream.nextSymbol();
			if (sym.getType() != Symbol.NAME_SYM && sym.getValue().length() > 1)
				error(stream, sym);
			// Lower-case letters shift sysdate by days, weeks, months, quarters, years or hours,
			// and upper-case letters also truncate. For example '-3m' gives
			// add_months(sysdate,-3), '+2w' gives (sysdate+7*2) and '-1M' gives
			// trunc(add_months(sysdate,-1),'MM').
			switch (sym.getValue().charAt(0)) {
			case 'd':
				buf.append("(sysdate").append(plusOrMinus).append(units).append(')');
				break;
			case 'w':
				buf.append("(sysdate").append(plusOrMinus).append("7*").append(units).append(')');
				break;
			case 'm':
				buf.append("add_months(sysdate,").append(plusOrMinus).append(units).append(')');
				break;
			case 'q':
				buf.append("add_months(sysdate,").append(plusOrMinus).append("3*").append(units).append(')');
				break;
			case 'y':
				buf.append("add_months(sysdate,").append(plusOrMinus).append("12*").append(units).append(')');
				break;
			case 'h':
				buf.append("(sysdate").append(plusOrMinus).append("(1/24)*").append(units).append(')');
				break;
			case 'D':
				buf.append("trunc(sysdate").append(plusOrMinus).append(units).append(')');
				break;
			case 'W':
				buf.append("trunc(sysdate").append(plusOrMinus).append("7*").append(units).append(",'D')");
				break;
			case 'M':
				buf.append("trunc(add_months(sysdate,").append(plusOrMinus).append(units).append("),'MM')");
				break;
			case 'Q':
				buf.append("trunc(add_months(sysdate,").append(plusOrMinus).append("3*").append(units)
						.append("),'Q')");
				break;
			case 'Y':
				buf.append("trunc(add_months(sysdate,").append(plusOrMinus).append("12*").append(units)
						.append("),'YYYY')");
				break;
			case 'H':
				buf.append("trunc(sysdate").append(plusOrMinus).append("(1/24)*").append(units)
						.append(",'HH')");
				break;
			default:
				error(stream, sym);
			}
		} else {
			// calendar writes the normalised day.month.year text inside the quoted literal, and
			// pTime adds ' hh:mi:ss' for full dates.
			buf.append("to_date('");
			calendar(stream, buf);
			if (isDateOnly)
				buf.append("','dd.mm.yyyy')");
			else {
				pTime(stream, buf);
				buf.append("','dd.mm.yyyy hh24:mi:ss')");
			}
		}
	}
	
	/**
	 * Checks the syntax of a relative date term with its unit identifier (day, month ...).
	 * @param stream   instance-of Stream for checking
	 * @throws LexException 
	 */
	public void parseCheck(Stream stream) throws LexException {
		// Only a hyphen-led term is checked, and it must end right after the unit letter. Any
		// other start returns without reading symbols or writing output.
		Symbol sym = stream.getResetSym();
		if (sym.getType() == Symbol.HYPHEN_SYM) {
			stream.nextSymbol();
			sym = stream.nextSymbol();
			if (sym.getType() != Symbol.INT_SYM)
				error(stream, sym);
			sym = stream.nextSymbol();
			if (sym.getType() != Symbol.NAME_SYM  && sym.getValue().length() > 1)
				error(stream, sym);
			switch (sym.getValue().charAt(0)) {
			case 'd':
			case 'w':
			case 'm':
			case 'q':
			case 'y':
			case 'h':
			case 'D':
			case 'W':
			case 'M':
			case 'Q':
			case 'Y':
			case 'H':
				break;
			default:
				error(stream, sym);
			}
			sym = stream.nextSymbol();
			if (sym.getType() != Symbol.EOF_SYM)
				error(stream, sym);
		}
	}

	private StringBuilder calendar(Stream stream, StringBuilder buf) throws LexException {
		Symbol sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM)
			error(stream, sym);
		// A single-digit value gets a leading zero unless it was typed with one. For example
		// '5.3.24' is written as '05.03.2024'.
		if (Integer.parseInt(sym.getValue()) < 10 && sym.getValue().charAt(0) != '0')
			buf.append('0');
		buf.append(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.PERIOD_SYM)
			error(stream, sym);
		buf.append(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM)
			error(stream, sym);
		if (Integer.parseInt(sym.getValue()) < 10 && sym.getValue().charAt(0) != '0')
			buf.append('0');
		buf.append(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.PERIOD_SYM)
			error(stream, sym);
		buf.append(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM)
			error(stream, sym);
		int year = 0;
		try {
			// An integer symbol too large for int is logged and leaves year at 0, which adjustYear
			// turns into 2000.
			year = Integer.parseInt(sym.getValue());
		} catch (NumberFormatException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
		year = adjustYear(year);
		buf.append(paddYear(year));

		return buf;
	}

	/**
	 * Computes correct year number starting from 0 until 9999.<br/>
	 * For example: adjustYear(1234) gives back 1234, adjustYear(4) gives back 2004.
	 * @param year
	 * @return proper year number
	 */
	static int adjustYear(int year) {
		// Two-digit years pivot at 45: 0 to 44 become 2000 to 2044, and 45 to 99 become 1945 to
		// 1999. Years from 100 up pass unchanged.
		if (year < 45) {
			year = 2000 + year;
		}
		if (year < 100 && year >= 45) {
			year = 1900 + year;
		}
		return year;
	}

	/**
	 * Adds padding to a three digit year, e.g. {@code paddYear(123)} will return {@code 0123}.<br/>
	 * @param year
	 * @return padded year String
	 */
	static String paddYear(int year) {
		// Only years 100 to 999 get a leading zero, so the result fills the yyyy field.
		return (year >= 100 && year < 1000 ? "0" : "") + year;
	}

	/**
	 * Adds a leading zero to an element below 10, e.g.
	 * paddElement(4) will return 04.
	 * 
	 * @param element
	 * @return padded String
	 */
	static String paddElement(int element) {
		return (element < 10 ? "0" : "") + element;
	}

	private void pTime(Stream stream, StringBuilder buf) throws LexException {
		// Each missing trailing part is filled with zeros, and the symbol that ended the time is
		// pushed back. No hour gives ' 00:00:00', '10' gives ' 10:00:00' and '10:30' gives '
		// 10:30:00'.
		Symbol sym = stream.nextSymbol();	// hours
		if (sym.getType() != Symbol.INT_SYM) {
			stream.pushbSym();
			buf.append(" 00:00:00");
			return;
		} else
			buf.append(' ').append(sym.getValue());
		sym = stream.nextSymbol();			//	time separator
		if (sym.getType() != Symbol.COLON_SYM) {
			stream.pushbSym();
			buf.append(":00:00");
			return;
		} else
			buf.append(':');
		sym = stream.nextSymbol();			// minutes
		if (sym.getType() != Symbol.INT_SYM)
			error(stream, sym);
		buf.append(sym.getValue());

		sym = stream.nextSymbol();			//	time separator
		if (sym.getType() != Symbol.COLON_SYM) {
			stream.pushbSym();
			buf.append(":00");
			return;
		} else
			buf.append(':');

		sym = stream.nextSymbol();			// seconds
		if (sym.getType() != Symbol.INT_SYM)
			error(stream, sym);
		buf.append(sym.getValue());
	}

	/** {@inheritDoc} */
	@Override
	public boolean isWildcard(Stream stream, StringBuilder buf) throws LexException {
		// Every exit rewinds to this symbol, so the lookahead leaves the stream where it started.
		Symbol resetSym = stream.getResetSym();
		
		Symbol sym = stream.nextSymbol();
		if (sym.getType() == Symbol.HYPHEN_SYM) {
			sym = stream.nextSymbol();
		}
		// A symbol starting with '_' or of type wildCardSym makes the term a pattern. The same
		// test is repeated after the day, the month and the year.
		if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
			stream.reset(resetSym);
			return true;
		}
		
		if (sym.getType() != Symbol.INT_SYM) {
			stream.reset(resetSym);
			return false;
		}	

		//	month
		sym = stream.nextSymbol();
		if (sym.getType() == Symbol.COMMA_SYM || sym.getType() == Symbol.PERIOD_SYM) {
			sym = stream.nextSymbol();
		}
		if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
			stream.reset(resetSym);
			return true;
		}
		
		if (sym.getType() != Symbol.INT_SYM) {
			stream.reset(resetSym);
			return false;
		}	
		
		//	year
		sym = stream.nextSymbol();
		if (sym.getType() == Symbol.COMMA_SYM || sym.getType() == Symbol.PERIOD_SYM) 
			sym = stream.nextSymbol();
		if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
			stream.reset(resetSym);
			return true;
		}
		
		if (sym.getType() != Symbol.INT_SYM) {
			stream.reset(resetSym);
			return false;
		}	
		
		//	symbol following the year
		sym = stream.nextSymbol();
		// After a complete day, month and year, only a wildcard directly after the year still
		// makes a pattern, e.g. '1.2.2024%'.
		stream.reset(resetSym);
		return sym.getValue().startsWith("_") || sym.getType() == wildCardSym;
	}

}
