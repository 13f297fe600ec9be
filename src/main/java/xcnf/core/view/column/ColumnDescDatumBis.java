package xcnf.core.view.column;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Loggers;
import xcnf.core.util.Messjahr;

/**
 * Beschreibt eine Datumsspalte mit Messjahr-Schnellauswahl in der Bis-Spalte von einer Von-Bis Datumsgruppe.
 * 
 *
 */
public final class ColumnDescDatumBis extends ColumnDescDateBound {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger( ColumnDescDatumBis.class );

	
	////////////////////
	// ColumnDescDate //
	////////////////////
	/**
	 * Set the end of a year if the input is an integer from 0 to 9999, or the end of a messjahr if the input is a messjahr.
	 * 
	 * @see {@link ColumnDescDate#checkValue(Object, IDataModel, int, int)}
	 */
	@Override
	public Object checkValue(Object value, IDataModel model, int rowIndex, int columnIndex) throws Exception {
		try {
			// A plain integer from 0 to 9999 is taken as a year; text that is not a number throws here and goes
			// on to the messjahr check below.
			int enumFlag= Integer.parseInt((String)value);
			
			if( enumFlag >= 0 && enumFlag <= 9999 ) {
				// This is a hack to not feed a null to formatValue(). This happens if a enumFlag convertion fails during enter in checkValue(). 
				ignoreEnter= true;
				
				return endDateTimeOfYear(enumFlag);
			}
			
		} catch (NumberFormatException nfex) { Loggers.logIgnoredThrowable(logger,nfex); 
			if( value instanceof String ) {
				if( isMessjahr((String)value) ) {
					// substring(1) drops the leading marker character that isMessjahr checks for;
					// the rest must be the number.
					final int messjahr = Integer.parseInt( ((String)value).substring(1) );
					Date[] d= Messjahr.getDates(messjahr);
					
					// This is a hack to not feed a null to formatValue(). This happens if a enumFlag convertion fails during enter in checkValue(). 
					ignoreEnter= true;
					
					// Subtracting 1000 ms gives one second before the second messjahr date, e.g. a
					// bound at 00:00:00 becomes 23:59:59 of the day before.
					return formatValue( new Date(d[1].getTime()-1000) );
				}
			}
		}
		// Input that is neither a year nor a messjahr gets the ordinary date check.
		return super.checkValue(value, model, rowIndex, columnIndex);
	}
}
