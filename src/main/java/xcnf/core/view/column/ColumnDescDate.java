/*
 * Describes a date column of a view: it checks that the SQL type is a date or timestamp, loads
 * values from result sets, turns dates into SQL literals for writes, parses and formats user text,
 * and builds WHERE-clause parts from select values. Text input goes through the static parse
 * method, which reads day, month and year with an optional time and checks ranges before building
 * a Date. parseDate, parseDateValue and the load methods re-format that Date with the global
 * date-time format and parse it back. Select values are either a DateValue range or plain text:
 * storeSelectValue and loadSelectValue move them to and from a criteria model as small von/bis
 * markup, and getSql turns them into SQL. The renderer, the cached date format and the date-only
 * flag are set by parameter parsing or setDateOnly and read by the rendering and formatting
 * methods.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.DateParser;
import xcnf.core.parser.DateTermParser;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.parser.XmlIn;
import xcnf.core.util.Dates;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LegacyDateEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.FormattingDateRenderer;
import xcnf.core.view.column.renderer.LegacyDateRenderer;
import xcnf.core.view.model.ViewModels;
import xcnf.xselectPackage.DateSelect;
import xcnf.xselectPackage.SelectDateField;

/**
 * ColumnDesc for Date Values.
 */
public class ColumnDescDate extends AbstractColumnDesc {
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ColumnDescDate.class);

	/**
	 * Bounds checked by parse. MAX_HOUR is 24 because parse accepts 24:00:00 exactly, and
	 * MAX_DAY_FEB is 29 so that a leap day passes the range check and is settled later by the
	 * calendar.
	 */
	private static final int ORACLE_YEAR_MIN = -4713, ORACLE_YEAR_MAX = 9999, MAX_MONTH = 12, MAX_DAY = 31,
			MAX_DAY_FEB = 29, MAX_DAY_APR = 30, MAX_HOUR = 24, MAX_MINUTE = 59, MAX_SECOND = 59;

	/**
	 * Extra type codes, besides the standard TIMESTAMP and DATE, that check accepts and that
	 * getSQLDate writes as literals carrying a zone offset.
	 */
	private static final int ORACLE_TS_TIMEZONE_TYPE = -101;
	private static final int ORACLE_TS_LOCALZONE_TYPE = -102;

	/**
	 * Each format is created on first use and then reused by this instance; the XXX offset part is
	 * post-processed by formatTZ.
	 */
	private final Supplier<SimpleDateFormat> sqlTZFormat = Suppliers
			.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS XXX"));

	private final Supplier<SimpleDateFormat> sqlTSFormat = Suppliers
			.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

	private final Supplier<SimpleDateFormat> sqlDateFormat = Suppliers
			.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * If true, columns only stores date values.
	 */
	protected boolean myDateOnly;

	/**
	 * If true, columns uses two fields for two dates (von Bis).
	 */
	protected boolean myDateBis;

	/**
	 * Format used by formatValue. It is set from a FormattingDateRenderer during parameter
	 * parsing, or from the global settings on the first formatValue call, and is kept after that
	 * even if myDateOnly changes.
	 */
	protected DateFormat myDateFormat;

	/**
	 * Output holder that DateSelect.convert2Select fills and getSqlRange reads; each getSql call
	 * overwrites it.
	 */
	private final DateSelect.Result myRes = new DateSelect.Result();

	/**
	 * Constructor.
	 */
	public ColumnDescDate() {
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param columnName
	 *            name of the column.
	 */
	public ColumnDescDate(String columnName) {
		super(columnName);
	}

	/**
	 * Constructor.
	 * 
	 * @param dateOnly
	 *            If true, columns only stores date values.
	 */
	public ColumnDescDate(boolean dateOnly) {
		// Goes through setDateOnly so that a LegacyDateRenderer matching the flag is installed; no
		// column name is passed.
		setDateOnly(dateOnly);
	}

	@Override
	public final Class<?> getColumnClass() {
		return Date.class;
	}

	/**
	 * Parse parameters. Use superclass to do common parsing and then parse member-specific
	 * parameters.
	 */
	@Override
	public void parseParams() {
		// A null result ends parameter parsing and leaves the defaults in place.
		String params = parseClasses();
		if (params == null) {
			return;
		}

		// Tokens are the whitespace-separated words of typeParams; unknown words are ignored.
		StringTokenizer tokenizer = new StringTokenizer(typeParams);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if ("dateOnly".equals(token)) {
				myDateOnly = true;
				// The dd.MM.yyyy renderer is installed only when no renderer is set, so an
				// existing one is kept. The new renderer's format is stored for formatValue.
				if (getCellRenderer() == null) {
					setCellRenderer(new FormattingDateRenderer("dd.MM.yyyy"));
					myDateFormat = ((FormattingDateRenderer)getCellRenderer()).getDateFormat();
				}
			} else if ("dateBis".equals(token)) {
				myDateBis = true;
			}
		}
	}

	/**
	 * Parse parameters with tag and pattern. Example: #f=dd.MM.yyyy#
	 * 
	 * @param tag
	 *            Tag parameter.
	 * @param pattern
	 *            pattern after tag parameter.
	 */
	@Override
	protected void parseSpecificClass(char tag, String pattern) {
		if (tag == 'f') {
			setCellRenderer(new FormattingDateRenderer(pattern));
			myDateFormat = ((FormattingDateRenderer)getCellRenderer()).getDateFormat();
		}
	}

	/**
	 * Checks that the SQL type is a date or timestamp type.
	 * 
	 * @return always false.
	 */
	@Override
	public boolean check() {
		// Any other type throws a mapping error; a passing check always returns false.
		if (sqlType != Types.TIMESTAMP && sqlType != Types.DATE && sqlType != ORACLE_TS_TIMEZONE_TYPE
				&& sqlType != ORACLE_TS_LOCALZONE_TYPE) {
			throw ColumnDescs.mapError(this, SqlTypes.typeName(sqlType), "Date");
		}
		return false;
	}

	@Override
	public IMaskField createSelectField() {
		SelectDateField selectField = new SelectDateField();
		selectField.setMultipleEdit(true);
		selectField.setSelectMode(true);
		return selectField;
	}

	@Override
	public String xmlValue(IDataModel model, int row, Object value, boolean rendering) {
		if (value == null) {
			return "";
		}

		// Non-rendered XML always uses the global date-time format, and rendered XML uses the
		// column renderer's text.
		if (!rendering) {
			return XCNFSettings.getDateTimeFormat().format((Date)value);
		}

		CellRenderer renderer = getRenderer();
		if (renderer != null) {
			return renderer.getText(model, value, row, columnIndex);
		}

		return XCNFSettings.getDateTimeFormat().format((Date)value);
	}

	@Override
	public String xmlType() {
		return "Date";
	}

	@Override
	public Editor<?> newEditor() {
		return new LegacyDateEditor<>().getEditor(getViewContext(), "");
	}

	@Override
	public Editor<?> newSelectEditor() {
		return newEditor();
	}

	/**
	 * Load value from result set.
	 * 
	 * @param resultSet
	 *            An instance resultSet loaded from database
	 * @param columnIndex
	 *            Fetch value from this column.
	 * @return Return value loaded from database.
	 */
	@Override
	public Object getResultSetValue(ResultSet resultSet, int columnIndex) throws SQLException {
		// Reads the column as a timestamp, converts it via Dates.toDate, and passes the result
		// through loadValue, which only logs a non-Date value.
		return loadValue(Dates.toDate(resultSet.getTimestamp(columnIndex)));
	}

	@Override
	public Object loadValue(Object value) {
		if (value != null && !(value instanceof Date)) {
			LOGGER.warn("data value with unexpected type encountered: {}", value.getClass());
		}
		return value;
	}

	@Override
	public String storeValue(Object value) {
		if (value == null) {
			// A null date becomes the unquoted SQL literal null.
			return "null";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date)value);

		return getSQLDate(cal);
	}

	private String getSQLDate(Calendar calendar) {
		// Chooses the literal by sqlType. The two zone-aware codes use TO_TIMESTAMP_TZ with
		// milliseconds and offset, and the local-zone one is cast afterwards. TIMESTAMP uses
		// to_timestamp with milliseconds. Every other type, including DATE, uses to_date with
		// whole seconds, so milliseconds are dropped.
		switch (sqlType) {
		case ORACLE_TS_LOCALZONE_TYPE:
			return "CAST(TO_TIMESTAMP_TZ('" + formatTZ(calendar.getTime())
					+ "', 'YYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM') AS TIMESTAMP WITH LOCAL TIME ZONE)";
		case ORACLE_TS_TIMEZONE_TYPE:
			return "TO_TIMESTAMP_TZ('" + formatTZ(calendar.getTime())
					+ "', 'YYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM')";
		case Types.TIMESTAMP:
			return "to_timestamp('" + sqlTSFormat.get().format(calendar.getTime())
					+ "', 'yyyy-mm-dd hh24:mi:ss.ff3')";
		default:
			return "to_date('" + sqlDateFormat.get().format(calendar.getTime())
					+ "', 'yyyy-mm-dd hh24:mi:ss')";
		}
	}

	private String formatTZ(Date date) {
		String text = sqlTZFormat.get().format(date);
		// The XXX pattern prints Z for a zero offset, and Z is replaced with +00:00 so the text
		// matches the TZH:TZM part of the SQL format; for example, 10:15:00.000 Z becomes
		// 10:15:00.000 +00:00.
		return text.endsWith("Z") ? text.substring(0, text.length() - 1) + "+00:00" : text;
	}

	@Override
	public Object parseValue(Object value) throws ParseException {
		// Expects a String; any other type fails the cast.
		String dateText = (String)value;
		return parse(dateText);
	}

	/**
	 * Check and parse value.
	 * 
	 * @param value
	 *            checked value
	 * @return the unchanged value
	 * @throws Exception
	 *             if error occurred
	 */
	@Override
	public Object checkValue(Object value) throws Exception {
		// Parses only to validate. The parsed Date is discarded and the original value is
		// returned, so bad text shows up only as a ParseException.
		validate(value);
		return value;
	}

	private void validate(Object value) throws ParseException {
		parseValue(value);
	}

	/**
	 * Parse Date from string.
	 */
	public static Date parse(String date) throws ParseException {
		// Null or empty text means no date, not an error.
		if (date == null || date.isEmpty()) {
			return null;
		}

		int day, month, year, hour, minute, second;
		// The accepted form is day, month and year separated by periods or commas, then an
		// optional hour[:minute[:second]] time with colon or comma separators, optionally after a
		// comma. For example, 5.3.99 14:30 gives day 5, month 3, year 1999 and 14:30:00.
		Stream stream = new Stream("");
		stream.parse(date);
		Symbol sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM) {
			throw newParseException();
		}
		day = Integer.parseInt(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.PERIOD_SYM && sym.getType() != Symbol.COMMA_SYM) {
			throw newParseException();
		}
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM) {
			throw newParseException();
		}
		month = Integer.parseInt(sym.getValue());
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.PERIOD_SYM && sym.getType() != Symbol.COMMA_SYM) {
			throw newParseException();
		}
		sym = stream.nextSymbol();
		if (sym.getType() != Symbol.INT_SYM) {
			throw newParseException();
		}
		year = Integer.parseInt(sym.getValue());
		// Two-digit years pivot at 45. Values below 45 get 2000 added (7 becomes 2007), and 45 to
		// 99 get 1900 added (99 becomes 1999). Larger years are kept, because after the first
		// addition the second test no longer matches.
		if (year < 45) {
			year += 2000;
		}
		if (year >= 45 && year < 100) {
			year += 1900;
		}
		hour = 0;
		minute = 0;
		second = 0;
		sym = stream.nextSymbol();
		// A comma may separate the date from the time.
		if (sym.getType() == Symbol.COMMA_SYM) {
			sym = stream.nextSymbol();
		}
		// Minutes need a preceding hour and seconds need minutes, and a separator that is not
		// followed by a number is an error.
		if (sym.getType() == Symbol.INT_SYM) {
			hour = Integer.parseInt(sym.getValue());
			sym = stream.nextSymbol();
			if (sym.getType() == Symbol.COLON_SYM || sym.getType() == Symbol.COMMA_SYM) {
				sym = stream.nextSymbol();
				if (sym.getType() != Symbol.INT_SYM) {
					throw newParseException();
				}
				minute = Integer.parseInt(sym.getValue());
				sym = stream.nextSymbol();
				if (sym.getType() == Symbol.COLON_SYM || sym.getType() == Symbol.COMMA_SYM) {
					sym = stream.nextSymbol();
					if (sym.getType() != Symbol.INT_SYM) {
						throw newParseException();
					}
					second = Integer.parseInt(sym.getValue());
					sym = stream.nextSymbol();
				}
			}
		}
		// Any token left after the last accepted one fails here, as does a month outside 1 to 12.
		if (sym.getType() != Symbol.EOF_SYM || month < 1 || month > MAX_MONTH) {
			throw newParseException();
		}
		if (year < ORACLE_YEAR_MIN || year > ORACLE_YEAR_MAX) {
			throw newParseException();
		}
		if (month < 1 || month > MAX_MONTH) {
			throw newParseException();
		}

		// February allows 29 here; whether the year actually has that day is checked after the
		// Calendar is filled.
		int maxDay;
		switch (month) {
		case 2:
			maxDay = MAX_DAY_FEB;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = MAX_DAY_APR;
			break;
		default:
			maxDay = MAX_DAY;
		}
		if (day < 1 || day > maxDay) {
			throw newParseException();
		}
		// Hour 24 is allowed only as 24:00:00, which the lenient default Calendar rolls into the
		// next day.
		if (hour < 0 || hour > MAX_HOUR || (hour == MAX_HOUR && (minute > 0 || second > 0))) {
			throw newParseException();
		}
		if (minute < 0 || minute > MAX_MINUTE) {
			throw newParseException();
		}
		if (second < 0 || second > MAX_SECOND) {
			throw newParseException();
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		// Clearing milliseconds leaves a value with whole seconds only, instead of the
		// milliseconds of the current time.
		cal.clear(Calendar.MILLISECOND);
		// A lenient Calendar turns 29 February of a non-leap year into 1 March, so reading the
		// month back, which forces recomputation, reveals the roll. The value is also
		// round-tripped through the global date-time format and checked again.
		if (month == 2 && day == 29) {
			int calMonth = cal.get(Calendar.MONTH);
			if (calMonth > month - 1) {
				throw newParseException("29. Feb. nicht in " + year);
			}
			String tmpStr = XCNFSettings.getDateTimeFormat().format(cal.getTime());
			Date tmpDate = XCNFSettings.getDateTimeFormat().parse(tmpStr);
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(tmpDate);
			int tmpMonth = tmpCal.get(Calendar.MONTH);
			if (tmpMonth > month - 1) {
				throw newParseException("29. Feb. nicht in " + year);
			}
		}
		return cal.getTime();
	}

	private static ParseException newParseException() {
		return newParseException("ungültiges Datum");
	}

	private static ParseException newParseException(String msg) {
		return new ParseException(msg, -1);
	}

	@Override
	public String formatValue(Object value) {
		// Values that are not dates, including null, are printed with toString, and null becomes
		// an empty string.
		if (!(value instanceof Date)) {
			return Objects.toString(value, "");
		}

		if (myDateFormat == null) {
			myDateFormat = myDateOnly ? XCNFSettings.getDateFormat() : XCNFSettings.getDateTimeFormat();
		}

		return myDateFormat.format((Date)value);
	}

	public String valueForEdit(Object value) {
		return formatValue(value);
	}

	/**
	 * Format value with the date time format.
	 * 
	 * @param value
	 *            formated value.
	 */
	public static String formatDateValue(Object value) {
		return value != null ? XCNFSettings.getDateTimeFormat().format((Date)value) : "";
	}

	/**
	 * Parse value and convert to Date.
	 * 
	 * @param value
	 *            parsed value.
	 * @return converted value.
	 */
	@Override
	public Object loadInitialValue(Object value) {
		// Normalises the text through parseDate and then parses the normalised string with the
		// global date-time format; a parse failure is reported through Global.err and yields null.
		if (value != null) {
			try {
				String dateValue = parseDate((String)value);
				if (dateValue == null) {
					return null;
				}
				return XCNFSettings.getDateTimeFormat().parse(dateValue);
			} catch (ParseException exc) {
				Global.err(getViewContext(), columnName + ": can't parse " + value + " as Date", exc);
			}
		}
		return null;
	}

	/**
	 * Parse date value.
	 * 
	 * @param value
	 *            parsed value.
	 * @return converted value.
	 */
	public static Object parseDateValue(Object value) {
		// Same conversion as loadInitialValue but static; a failure is only logged as ignored and
		// yields null.
		if (value == null) {
			return null;
		}
		try {
			String dateValue = parseDate((String)value);
			if (dateValue == null) {
				return null;
			}
			return XCNFSettings.getDateTimeFormat().parse(dateValue);
		} catch (ParseException exc) {
			Loggers.logIgnoredThrowable(LOGGER, exc);
			return null;
		}
	}

	/**
	 * Parse value, load it and convert to date.
	 * 
	 * @param value
	 *            loaded value
	 * @return converted value
	 * @throws ParseException
	 *             if parsing value failed
	 */
	@Override
	public Object silentlyLoadInitialValue(Object value) throws ParseException {
		// Same conversion as loadInitialValue, but a ParseException reaches the caller.
		if (value == null) {
			return null;
		}
		String dateValue = parseDate((String)value);
		if (dateValue == null) {
			return null;
		}
		return XCNFSettings.getDateTimeFormat().parse(dateValue);
	}

	/**
	 * Parse date value.
	 * 
	 * @param dateText
	 *            parsed value.
	 * @return converted value.
	 */
	public static String parseDate(String dateText) {
		// Returns null for null or empty text and the re-formatted date on success. When parse
		// fails it returns a fixed message text, not null, so callers that parse the result
		// receive that text.
		if (Strings.isNullOrEmpty(dateText)) {
			return null;
		}
		try {
			Date date = parse(dateText);
			return XCNFSettings.getDateTimeFormat().format(date);
		} catch (ParseException exc) {
			LOGGER.debug("", exc);
			return "Ungültiges Datumsformat!";
		}
	}

	/**
	 * Store selectValue to criteria storage model.
	 * 
	 * @param csm
	 *            store model
	 * @param context
	 *            store context
	 */
	@Override
	public void storeSelectValue(ICriteriaSaveModel csm, long context) {
		String value = null;
		// A DateValue is written as <von>..</von><bis>..</bis>, with an empty element for a
		// missing bound, which loadSelectValue reads back. A plain Date is written with
		// formatValue.
		if (selectValue instanceof DateValue) {
			DateValue dateValue = (DateValue)this.selectValue;
			StringBuilder valueBuilder = new StringBuilder();
			valueBuilder.append("<von>");

			if (dateValue.getVon() != null) {
				valueBuilder.append(dateValue.getVon());
			}

			valueBuilder.append("</von>");
			valueBuilder.append("<bis>");

			if (dateValue.getBis() != null) {
				valueBuilder.append(dateValue.getBis());
			}

			valueBuilder.append("</bis>");
			value = valueBuilder.toString();
		} else if (selectValue instanceof Date) {
			value = formatValue(selectValue);
		}

		if (value != null) {
			if (csm != null) {
				String criteriaName = columnName;
				// The row is found by CRITERIA_NAME matching the column name. A result of -1
				// inserts a new row; otherwise the existing row is updated.
				int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME",
						criteriaName);
				if (index == -1) {
					csm.insertRow(viewName, columnName, context, value, isEnabled(), isNegated(),
							getModifier());
				} else {
					csm.updateRow(index, value, isEnabled(), isNegated(), getModifier());
				}
			}
		} else {
			// Any other select value, such as plain text, is stored by the superclass.
			super.storeSelectValue(csm, context);
		}
	}

	@Override
	protected String recieveModifier(ICriteriaSaveModel csm, int index) {
		// A missing modifier defaults to *.
		return StringUtils.defaultString(super.recieveModifier(csm, index), "*");
	}

	/**
	 * Load DateValue at selectValue from model.
	 * 
	 * @param value
	 *            Value represented from csm row[index].
	 * @return true if error due parsing.
	 */
	@Override
	public boolean loadSelectValue(String value) {
		if (value == null) {
			selectValue = null;
			return false;
		}

		XmlIn xmlIn = new XmlIn(value);
		// Text without a start tag is kept as a plain select value.
		String tag = xmlIn.nextStartTag();
		if (tag == null) // nicht xml, also einfacher Wert
		{
			selectValue = value;
			return false;
		}

		try {
			DateValue dateValue = new DateValue();
			// Reads the first element as von and the next as bis, and empty contents become null.
			// Any exception clears the select value and returns true.
			dateValue.setVon(xmlIn.readContents());
			if (dateValue.getVon().isEmpty()) {
				dateValue.setVon(null);
			}
			xmlIn.nextEndTag();
			xmlIn.nextStartTag();
			dateValue.setBis(xmlIn.readContents());
			if (dateValue.getBis().isEmpty()) {
				dateValue.setBis(null);
			}
			selectValue = dateValue;
			return false;
		} catch (Exception exc) {
			LOGGER.debug("", exc);
			selectValue = null;
			return true;
		}
	}

	/**
	 * Parser the selectValue and builds sql part associated with this column.
	 * 
	 * @return SQL part (sql expression) for this Column.
	 */
	@Override
	protected String getSql() throws LexException {
		ViewContext ctx = getViewContext();
		// A DateValue, or text that DateSelect sees as a range, becomes bounded comparisons via
		// getSqlRange. Other text goes through nested parsers: SqlTermParser carries the column
		// SQL and wraps DateTermParser, which wraps DateParser, and both date parsers get the
		// date-only flag.
		if (this.selectValue instanceof DateValue) {
			DateValue dateValue = (DateValue)this.selectValue;
			DateSelect.convert2Select(ctx, dateValue, true, myRes);
			return getSqlRange(myRes);
		}

		String sql = this.selectValue.toString();
		if (DateSelect.isRange(sql)) {
			DateSelect.convert2Select(ctx, sql, true, myRes);
			return getSqlRange(myRes);
		}

		ISqlTermParser dateParser = new DateParser(myDateOnly);
		ISqlTermParser dateTermParser = new DateTermParser(myDateOnly);
		ISqlTermParser sqlTermParser = new SqlTermParser();
		sqlTermParser.setAttribute(getColumnSQL());
		sqlTermParser.setInner(dateTermParser);
		dateTermParser.setInner(dateParser);
		return SqlTermParser.getSql(sql, sqlTermParser);
	}

	private String getSqlRange(DateSelect.Result selectResult) {
		String col = getColumnSQL();
		String von = selectResult.datumVon;
		boolean vonIncluded = selectResult.vonIncluded;
		String bis = selectResult.datumBis;
		boolean bisIncluded = selectResult.bisIncluded;
		// Included bounds give <= and excluded ones give <. For example, von A included and bis B
		// excluded give A <= col and col < B, and only an excluded bis B gives col < B.
		String lower = vonIncluded ? " <= " : " < ";
		String upper = bisIncluded ? " <= " : " < ";
		String sql;
		if (von == null && bis == null) {
			// no bounds: condition that only excludes null values
			sql = col + " = " + col;
		} else if (von != null) {
			sql = von + lower + col;
			if (bis != null) {
				sql += " and " + col + upper + bis;
			}
		} else {
			sql = col + upper + bis;
		}
		return sql;
	}

	@Override
	public CellRenderer getRenderer() {
		// Installs a LegacyDateRenderer on first use, so callers always get the column's renderer.
		if (getCellRenderer() == null) {
			setCellRenderer(new LegacyDateRenderer(myDateOnly));
		}
		return getCellRenderer();
	}

	/**
	 * Returns myDateOnly.
	 * 
	 * @see #myDateOnly
	 */
	public boolean isDateOnly() {
		return myDateOnly;
	}

	/**
	 * Sets myDateOnly.
	 * 
	 * @see #myDateOnly
	 */
	public final void setDateOnly(boolean dateOnly) {
		// Replaces the renderer when none exists or the flag changes, which also replaces a
		// renderer built from a format pattern; an unchanged flag keeps the current renderer.
		if (getCellRenderer() == null || myDateOnly != dateOnly) {
			setCellRenderer(new LegacyDateRenderer(dateOnly));
		}
		myDateOnly = dateOnly;
	}

	/**
	 * Sets myDateBis.
	 * 
	 * @see #myDateBis
	 */
	public void setDateBis(boolean dateBis) {
		myDateBis = dateBis;
	}

	/**
	 * Returns myDateBis.
	 * 
	 * @see #myDateBis
	 */
	public boolean isDateBis() {
		return myDateBis;
	}

}
