package xcnf.core.view.column;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.parser.DoubleParser;
import xcnf.core.parser.DoubleTermParser;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.editor.DoubleEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;

/**
 * Column-description of floating number.
 * 
 */
public class ColumnDescDouble extends AbstractColumnDesc {
		
	private static final long serialVersionUID = 1L;
	/**
	 * numberFormat is reassigned in parseParams to match the renderer in use.
	 */
	private final DecimalFormat decimalFormat = XCNFSettings.getInstance().createDecimalFormat();		// the precision from here must be used
	private NumberFormat numberFormat = XCNFSettings.getInstance().createDoubleFormat();			    // the precision from here will be used for display   

	public ColumnDescDouble() {
		this(null);
	}
	
	public ColumnDescDouble(String columnName) {
		super(columnName);
	}
	
	/**
	 * Called to get class of table column represented by this column-description.
	 * 
	 * @see {@link AbstractColumnSup#getColumnClass()}
	 * @return the class type of the table column represented by this column-description
	 */
	@Override
	public final Class<?> getColumnClass() {
		return Double.class;
	}
	
	/**
	 * Check the sql-type: the column type of the column
	 */
	@Override
	public boolean check() {
		// Returns false for any numeric SQL type and throws otherwise; it never returns true.
		if( JDBCTypes.isNumeric(sqlType) )
			return false;
		throw ColumnDescs.mapError(this, SqlTypes.typeName(sqlType), "Double" );
	}
	
	/**
	 * If no specific renderer is found and typeList[0] isn't a main-class, then we assume a special-type and check it at this point.
	 * 
	 * @see {@link AbstractColumnDesc#setUpColumnStyle()}
	 */
	@Override
	public void parseParams() {
		// numberFormat is taken from the formatting renderer when there is one, so checkValue
		// parses with the format used for display.
		String params= parseClasses();
		
		if( params!=null ) {
			setCellRenderer( new FormattingDoubleRenderer(params.trim()));
			numberFormat= ((FormattingDoubleRenderer)getCellRenderer()).getNumberFormat();
		}
		else {
			if( getCellRenderer() instanceof FormattingDoubleRenderer ) {
				numberFormat= ((FormattingDoubleRenderer)getCellRenderer()).getNumberFormat();
			} else {
				numberFormat= XCNFSettings.getInstance().createDoubleFormat();				
			}
		}
	}
	
	@Override
	protected void parseSpecificClass(char tagHint, String params) {
		// Only the 'f' tag has an effect; other tags are ignored.
		switch( tagHint ) {
		case 'f': 
			setCellRenderer(new FormattingDoubleRenderer(params));
			break;
		default:
		}
	}
	
	/**
	 * <p> Supplies effective renderer for table cell of table-column represented by this column-description.
	 * <p> If no renderer is set then {@link DoubleRenderer} is returned.
	 *    
	 * @see {@link AbstractColumnDesc#getCellRenderer()}
	 */
	@Override
	public CellRenderer getRenderer() {
		if( getCellRenderer()==null )
			setCellRenderer( new DoubleRenderer() );
		return getCellRenderer();
	}

	//////////////////
	// xmlType	    //
	//////////////////
	/**
	 * Xml-type is "Double[xx,yy]" where 'xx' is the dataPrecision and 'yy' the dataScale.
	 */
	@Override
	public String xmlType() {
		return "Double["+ getDataPrecision().orElse(-1) +","+ getDataScale().orElse(0) + "]";
	}
	
	/**
	 * <p>Writes the value acquired from the user as XML-string, with '.' as decimal separator.
	 * 
	 * @see {@link AbstractColumnSup#xmlValue(IDataModel, int, Object, boolean)}
	 */
	@Override
	public String xmlValue(final IDataModel dataModel, int row, Object value, boolean rendering) {
		String s= super.xmlValue(dataModel,row,value,rendering);
		// Every ',' in the text becomes '.', not only a decimal one.
		return s.replace(',','.');
	}

	///////////////////////////
	// IColumnDesc    //
	///////////////////////////
	/**
	 * <p> Supplies edit-widget for updating entries in table-cells, which belongs a table-column represented by this column-description.
	 * <p> <em>This implementation returns a {@link DoubleEditor}.</em> Forwards the returned {@link DoubleEditor} to method
	 * {@link xcnf.core.view.column.editor.Editors#initalizeEditor(ViewContext, Editor, String)} with null-string as value for <tt>parms</tt>-argument. 
	 * @return editor instance useful to update entries of table-cell of table-column represented by this column-description.
	 */
	@Override
	public Editor<?> newEditor() {
		return Editors.initalizeEditor(getViewContext(), new DoubleEditor(), null);
	}
	
	/**
	 * @see {@link AbstractColumnSup#newSelectEditor()}
	 */
	@Override
	public Editor<?> newSelectEditor() {
		return newEditor();
	}
	
	@Override
	public Object loadValue(Object aValue) {
		// null stays null, a Double passes through, other Numbers are widened, and text must use
		// '.' as decimal separator for Double.valueOf.
		if( aValue == null )
			return null;

		if( aValue instanceof Double ) {
			return aValue;
		}

		if( aValue instanceof Number ) {
			return ((Number)aValue).doubleValue();
		}

		try {
			return Double.valueOf( aValue.toString() );
		} catch (NumberFormatException failure) {
			throw new IllegalArgumentException( "can't load value "+aValue+" into column "+columnName, failure );
		}
	}
	
	@Override
	public String storeValue(Object value) {
		// Stored with the US double format, while formatValue uses numberFormat.
		return value == null ? null : XCNFSettings.getInstance().createUsDoubleFormat().format(value);
	}
	
	
	@Override
	public Object checkValue(Object value)  {
		// Only non-empty strings are checked, and only when a precision is known; anything else
		// returns unchanged.
		if( !((value instanceof String) && !((String)value).isEmpty()) || getDataPrecision().isEmpty() )
			return value;

		try {
			Stream stream= new Stream("");
			// NumberFormat.parse yields a Long for whole numbers and a Double otherwise, so the
			// symbols come from text such as "12" or "12.5".
			stream.parse(numberFormat.parse((String) value).toString());
			Symbol sym = stream.nextSymbol();
			// a leading symbol of type 25 is skipped before the integer part is checked
			if (sym.getType() == Symbol.HYPHEN_SYM) {
				sym = stream.nextSymbol();
			}
			
			int dataPrecision= getDataPrecision().get();

			String errmsg="Format entspricht nicht: NUMBER("+dataPrecision+","+getDataScale().orElse(0)+")";
			// At most precision minus scale integer digits, e.g. NUMBER(5,2) accepts 123.45 and
			// rejects 1234.5.
			if( sym.getValue().length() > dataPrecision - getDataScale().orElse(0) ) {
				throw new NumberFormatException(errmsg);
			}
			// Unless the next symbol has type 38, one symbol is skipped and the following one, if
			// also not type 38, is checked against the scale.
			sym= stream.nextSymbol();
			if( sym.getType()!=Symbol.EOF_SYM ) {
				sym= stream.nextSymbol();
				if( sym.getType()!=Symbol.EOF_SYM ) {
					if( sym.getValue().length() > getDataScale().orElse(0)) {
						throw new NumberFormatException(errmsg);
					}
				}
			}
			return value;
		} catch (ParseException exc) {
			// ParseException becomes NumberFormatException with the cause kept, so callers handle
			// one exception type.
			NumberFormatException formatException= new NumberFormatException(exc.getMessage());
			formatException.initCause(exc);
			throw formatException;
		}
	}
	
	/**
	 * <p> Parse string into double value via the decimalFormat-instance.</p>
	 * 
	 * @see {@link AbstractColumnDesc#parseValue(Object)}
	 * @see {@link DecimalFormat#parse(String)}
	 */
	@SuppressWarnings("boxing")
	@Override
	public Double parseValue(Object value) throws ParseException {
		// Parses with decimalFormat, not with the numberFormat used for display and checkValue.
		return decimalFormat.parse((String)value).doubleValue();
	}
	
	/**
	 * @see {@link AbstractColumnDesc#formatValue(Object)}
	 */
	@Override
	public String formatValue(Object value) {
		return (value == null) ? null : numberFormat.format(value);
	}

	////////////////////
	// IColumnDesc    //
	////////////////////
	/**
	 * @see {@link IColumnDesc#useInitialValueLoader()}
	 */
	@Override
	public Object loadInitialValue(Object aValue) throws NumberFormatException {
		// null, non-String and blank input yield null; ',' becomes '.', so "1,5" loads as 1.5, and
		// other text throws NumberFormatException.
		if( !( ((aValue instanceof String)) && !((String)aValue).isBlank()) ) {
			return null;
		}
		String stringValue= ((String)aValue).replace(',', '.');
		return Double.valueOf(stringValue);
	}
	
	@Override
	public String storeAsInitialValue(Object aValue) {
		// null is stored as an empty string.
		return (aValue == null)
			? "" 
			: XCNFSettings.getInstance().createDoubleFormat().format(aValue);
	}

	///////////////////////
	// AbstractColumnSup //
	///////////////////////
	@Override
	protected String getSql() throws LexException {
		final String sql= selectValue.toString();

		ISqlTermParser dtp= new DoubleParser();
		ISqlTermParser ntp= new DoubleTermParser(decimalSeparatorSupplier);
		ISqlTermParser stp= new SqlTermParser();
		stp.setAttribute( getColumnSQL() );
		stp.setInner( ntp );
		ntp.setInner( dtp );
		return SqlTermParser.getSql(sql, stp);
	}
	
	public NumberFormat getNumberFormat() {
		return numberFormat;
	}
}
