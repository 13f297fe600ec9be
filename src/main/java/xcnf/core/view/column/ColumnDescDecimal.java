package xcnf.core.view.column;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.IntegerParser;
import xcnf.core.parser.IntegerTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

/**
 * Common base description of decimal number table column.
 * 
 *
 */
public abstract class ColumnDescDecimal extends AbstractColumnDesc {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger( ColumnDescDecimal.class );
		
	/**
	 * When set and no renderer exists, getRenderer builds a KeylistRenderer from this keylist.
	 */
	protected String keylistName;

	ColumnDescDecimal() {
		this(null);
	}
	
	ColumnDescDecimal(String columnName) {
		super(columnName);
	}
	
	
	///////////////////////
	// AbstractColumnSup //
	///////////////////////
	/**
	 * @see {@link AbstractColumnSup#newSelectEditor()}
	 */
	@Override
	public Editor<?> newSelectEditor() {
		return newEditor();
	}
	
	/**
	 * If no specific renderer is set and a keylist name is given, then
	 * a renderer is initialized with that keylist. 
	 * 
	 * @see {@link AbstractColumnDesc#setUpColumnStyle()}
	 * @see {@link KeylistRenderer}
	 */
	@Override
	public CellRenderer getRenderer() {
		CellRenderer cellRenderer= getCellRenderer();
		if( cellRenderer==null ) {
			if( keylistName!=null ) {
				// The renderer is built once; later calls find it set and go on to
				// super.getRenderer().
				final Keylist keylist=  getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
				KeylistRenderer renderer= new KeylistRenderer();
				renderer.setViewContext(getViewContext());
				renderer.init(keylist);
				setCellRenderer(renderer);
				return getCellRenderer();
			}
		}
		return super.getRenderer();
	}
	

	/////////////////////////
	// ColumnDescDecimal //
	/////////////////////////
	/**
	 * Check the type of the table column with this column-description for an exact
	 * numeric type. If the check passes, then false is returned. Otherwise 
	 * an exception is thrown.
	 * 
	 * @return false, if the check passes. If the the check fails, an exception is thrown.
	 */
	final boolean check(String javaType) {
		// Returns false when the check passes and throws otherwise, so it never returns true.
		if( JDBCTypes.isExactNumeric(sqlType) )
			return false;
		throw ColumnDescs.mapError(this, SqlTypes.typeName(sqlType), javaType );
	}

	/**
	 * Integers pass through, other Numbers are truncated by intValue, e.g. 3.9 becomes 3, and
	 * anything else is parsed from its text. A null argument fails with NullPointerException at
	 * toString.
	 */
	final Integer loadIntegerValueOf(Object aValue) {
		if( aValue instanceof Integer ) {
			return (Integer)aValue;
		} else if( aValue instanceof Number ) {
			return ((Number)aValue).intValue();
		} else {
			return loadValueAsStringToInteger(aValue);
		}
	}
	
	private final Integer loadValueAsStringToInteger(Object aValue) {
		final String stringValue= aValue.toString();
		try {
			return Integer.valueOf( stringValue );
		} catch (NumberFormatException failure) {
			
			// Falls back to the text before the first '.', or else before the first ',', so "12,7"
			// loads as 12 and "1.234,5" loads as 1; this truncates and never rounds.
			int pos= stringValue.indexOf('.');
			if( pos==-1 ) {
				pos= stringValue.indexOf(',');
			}

			// first chance failed. if a '.' or ',' was found, then try it again.
			if( pos!=-1 ) {
				try {
					// If this prefix also fails, e.g. ".5" with its empty prefix, the first
					// failure is the one reported.
					return Integer.valueOf( stringValue.substring(0,pos) );
				} catch (NumberFormatException secondFailure) { Loggers.logIgnoredThrowable(logger,secondFailure);
					// ignored, the first failure is reported below
				}
			}

			// second chance failed too.
			throw newColumnValueLoadFailure(aValue, failure);
		}
	}
	
	/**
	 * Same rules as loadIntegerValueOf, with longValue truncating other Numbers.
	 */
	final Long loadLongValueOf(Object aValue) {
		if( aValue instanceof Long ) {
			return (Long)aValue;
		} else if( aValue instanceof Number ) {
			return ((Number)aValue).longValue();
		} else {
			return loadValueAsStringToLong(aValue);
		}
	}
	
	private final Long loadValueAsStringToLong(Object aValue) {
		final String stringValue= aValue.toString();
		try {
			return Long.valueOf( stringValue );
		} catch (NumberFormatException failure) {
			
			int pos= stringValue.indexOf('.');
			if( pos==-1 ) {
				pos= stringValue.indexOf(',');
			}

			// first chance failed. if a '.' or ',' was found, then try it again.
			if( pos!=-1 ) {
				try {
					return Long.valueOf( stringValue.substring(0,pos) );
				} catch (NumberFormatException secondFailure) { Loggers.logIgnoredThrowable(logger,secondFailure);
					// ignored, the first failure is reported below
				}
			}

			// second chance failed too.
			throw newColumnValueLoadFailure(aValue, failure);
		}
	}

	private IllegalArgumentException newColumnValueLoadFailure( Object aValue, NumberFormatException failure ) {
		return new IllegalArgumentException("can't load value "+aValue+" into column "+columnName+" of view "+viewName, failure);
	}
	
	
	////////////////////////
	// IColumnDesc //
	////////////////////////
	/**
	 * Turn a integer number into string. If the integer is null then null is returned.
	 */
	@Override
	public String storeValue(Object value) {
		return value != null ? value.toString() : null;
	}
	
	/**
	 * Just for input check. Value not changed.
	 */
	@Override
	public Object checkValue(Object value) {
		// Non-String input yields null; an empty string is accepted unchanged.
		if( !(value instanceof String) ) {
			return null;
		}
		String val= (String)value;
		if( val.isEmpty() ) {
			return value;
		}
		try {
			parseValue(val);
		} catch( NumberFormatException | ParseException exc ) {
			throw new IllegalArgumentException("Kein g\u00fcltiger Wert", exc);
		}
		
		// Every character except a leading '-' counts toward the precision, e.g. "-1234" passes
		// precision 4 but "12345" does not.
		int length=  val.length();
		if( val.startsWith("-") )
			length--;
		if( getDataPrecision().isPresent() &&  length > getDataPrecision().get() ) {
			throw new IllegalArgumentException("Max. Anzahl von "+getDataPrecision().get()+" Stellen \u00fcberschritten!");
		}
		return value;
	}
	
	//////////////////////
	// ColumnDescTimed  //
	//////////////////////
	@Override
	protected String getSql() throws LexException {
		final String sql= selectValue.toString();

		// Parsers are chained outward: the attribute parser wraps the term parser, which wraps the
		// integer parser.
		ISqlTermParser itp= new IntegerParser();
		ISqlTermParser ntp= new IntegerTermParser();
		ISqlTermParser stp= new SqlTermParser();
		stp.setAttribute( getColumnSQL() );
		stp.setInner( ntp );
		ntp.setInner( itp );
		
		return SqlTermParser.getSql(sql, stp);
	}

	
	///////////////
	// SqlExport //
	///////////////
	@Override
	public String genVal(Object value) {
		return storeValue(value);
	}

	////////////////
	// XmlColumn  //
	////////////////
	@Override
	public String xmlType() {
		// -1 stands for a missing precision.
		return "Integer["+getDataPrecision().orElse(-1)+"]";
	}
}
