package xcnf.core.view.column;

import java.util.StringTokenizer;

import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.StringTermParser;
import xcnf.core.util.Strings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.EnumRenderer;
import xcnf.xselectPackage.SelectEnumCombo;

/**
 * Description of a 'enum'-column block.
 *
 */
public final class ColumnDescEnum extends ColumnDescString {
	
	/**
    * Serialization version number
    */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>Overridden in order to return an enum-cell-renderer -no default cell-renderer of an enum-column block.
	 * <p>
	 * <p>Name of a keylist is expected as parameter.
	 * 
	 * @see {@link EnumRenderer}
	 */
	@Override
	public CellRenderer getRenderer() {
		if( getCellRenderer()==null )
			setCellRenderer( new EnumRenderer(getViewContext(), typeParams ) );
		return getCellRenderer();
	}
	
	/**
	 * @see {@link IColumnDesc#createDataField()}
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IMaskField createDataField() {
		return new KeylistField();
	}
	
	/**
	 * @see {@link IColumnDesc#createSelectField()}
	 */
	@Override
	public IMaskField createSelectField() {
		SelectEnumCombo sec= new SelectEnumCombo(getViewContext());
		sec.setMultipleEdit(true);
		return sec;
	}
	
	/**
	 * get a sql string from a list of enum ids separated by "or", each id replaced by its keylist value. 
	 * @throws LexException
	 */
	@Override
	protected String getSql() throws LexException {
		String sql= selectValue.toString();
		// Only a non-blank value that both starts and ends with a newline is read as a list of
		// keylist ids; anything else uses plain string handling.
		if( sql.startsWith("\n") && sql.endsWith("\n") && ! Strings.isWhitespaceOnly(sql) ) {
			StringTokenizer tokenizer= new StringTokenizer(sql);
			StringBuilder selectValue= new StringBuilder();
			while( tokenizer.hasMoreTokens() ) {
				final String token= tokenizer.nextToken();
				// "or" is kept as an operator; every other token must be an integer id, or
				// Integer.valueOf throws.
				if( "or".equals(token) ) {
					selectValue.append(" or ");
				} else {
					// The keylist named by typeParams is looked up again for each token.
					Keylist keylist= getViewContext().getInstance(KeylistManager.class).getKeylist(typeParams);
					final String symbol= (String)keylist.getValue(Integer.valueOf(token));
					if( symbol==null ) {
						throw new LexException("no keylist value for " + token);
					}
					// Symbols containing a space are put in single quotes, e.g. a b becomes 'a b',
					// so they stay one term.
					int pos= symbol.indexOf(' ');
					if( pos!=-1 ) {
						selectValue.append('\'');
					}
					selectValue.append( symbol );
					if( pos != -1 ) {
						selectValue.append('\'');
					}
				}
			}
			// The rebuilt text is parsed as a string term, using Global.ignoreCase.
			ISqlTermParser stringTermParser= new StringTermParser( Global.ignoreCase );
			ISqlTermParser stp= new SqlTermParser();
			stp.setAttribute( getColumnSQL() );
			stp.setInner(stringTermParser);
			return SqlTermParser.getSql( selectValue.toString(), stp );
		}
		else {
			return super.getSql();
		}
	}
}
