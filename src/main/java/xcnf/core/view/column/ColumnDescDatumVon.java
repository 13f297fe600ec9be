package xcnf.core.view.column;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Loggers;
import xcnf.core.util.Messjahr;
import xcnf.core.util.Strings;
import xcnf.xselectPackage.GeneralSelectModel;

/**
 * Description of a date section with messjahr-quick-select in the Von-column of a datum group.
 * 
 *
 */
public final class ColumnDescDatumVon extends ColumnDescDateBound {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger( ColumnDescDatumVon.class );
	
	static private final String COLUMN_SUFFIX = "_VON";
	static final private int COLUMN_SUFFIX_LENGTH= COLUMN_SUFFIX.length();
	
	static private final String SIBLING_COLUMN_SUFFIX = "_BIS";
	
	
	////////////////////
	// ColumnDescDate //
	////////////////////
	
	/**
	 * If current value represents a year or messjahr, then start-date of the period is set as value of Von and end-date of the period is set
	 * as value of Bis.  
	 *  
	 * @see {@link ColumnDescDate#checkValue(Object, IDataModel, int, int)}
	 */
	@Override
	public Object checkValue(Object value, IDataModel model, int rowIndex, int columnIndex) throws Exception {
		int colnamelen= columnName.length();

		// Derives the sibling name, e.g. "DATUM_VON" becomes "DATUM_BIS"; the suffix match ignores
		// case but "_BIS" is always appended in upper case, and without the suffix the name is
		// empty.
		String bis_name= Strings.endsWithIgnoreCase(columnName,COLUMN_SUFFIX)
					? columnName.substring(0, colnamelen-COLUMN_SUFFIX_LENGTH)+SIBLING_COLUMN_SUFFIX 
					: "";
					
		try {
			int enumFlag= Integer.parseInt((String)value);
			// Only 0 to 9999 counts as a year; other integers go on to the messjahr check and then
			// the ordinary date check.
			if( enumFlag>=0 && enumFlag<=9999 ) {
				int bis_col= model.findColumn(bis_name);
				if( bis_col!=-1 ) {
					// The Bis column is filled as a side effect before the Von value is returned.
					model.setValueAt(loadInitialValue(endDateTimeOfYear(enumFlag)), rowIndex, bis_col);
					// for a select-model, set the flag in row 1 of the Bis column
					if( model instanceof GeneralSelectModel ) {
						// Row 1 of the Bis column holds the flag in a select model, whatever the
						// edited row is.
						model.setValueAt(Boolean.TRUE, 1, bis_col);
						// This is a hack to not feed a null to formatValue(). This happens if a enumFlag convertion fails during enter in checkValue(). 
						ignoreEnter= true;
					}
				}
				// Von gets the start of the year, while Bis above got its end.
				return beginDateTimeOfYear(enumFlag);
			}
		} catch (NumberFormatException nfex) { Loggers.logIgnoredThrowable(logger,nfex); }
		
		if( value instanceof String ) {
			if( isMessjahr((String)value) ) {
				final int messjahr = Integer.parseInt( ((String)value).substring(1) );
				Date[] d= Messjahr.getDates(messjahr);
				int bis_col= model.findColumn(bis_name);
				if( bis_col!=-1 ) { 
					// Bis gets one second before the second messjahr date, stored as a Date and
					// not as formatted text.
					model.setValueAt(new Date(d[1].getTime()-1000), rowIndex, bis_col);
					// for a select-model, set the flag in row 1 of the Bis column
					if( model instanceof GeneralSelectModel ) {
						model.setValueAt(Boolean.TRUE, 1, bis_col);
						// This is a hack to not feed a null to formatValue(). This happens if a enumFlag convertion fails during enter in checkValue(). 
						ignoreEnter= true;
					}
				}
				// Von gets the first messjahr date as formatted text.
				return formatValue( d[0] );
			}
		}
		return super.checkValue(value, model, rowIndex, columnIndex);
	}

}
