/*
 * Holds double values backed by a keylist. parseParams splits the type parameters into a keylist
 * name, which is fetched at once from the KeylistManager, and an optional format for a
 * FormattingDoubleRenderer. checkValue turns a keylist name into its key, or else parses the text
 * as a double. getRenderer falls back to a DoubleTextRenderer over the keylist, and getSql builds
 * the select clause through a chain of term parsers. parseParams must run before checkValue,
 * checkSelectValue or getRenderer, since they all read the keylist field.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.DoubleParser;
import xcnf.core.parser.DoubleTermParser;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.IntegerParser;
import xcnf.core.parser.IntegerTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleTextRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;
import xcnf.xselectPackage.SelectKlDouble;

public class ColumnDescKeylistDouble extends ColumnDescDouble {
  private static final long serialVersionUID = 1L;

  protected Keylist keylist;

  /**
   * param is a keylist name and a Editor format
   */
  @Override
  public void parseParams() {
    String params = parseClasses();

    getParams(params);
  }

  private void getParams(String params) {
    String keylistName;
    String formatParams;
    // Splits at the first space, so "codes #,##0.00" gives the name "codes" and the format
    // "#,##0.00". Without a space the whole string is the name and no formatting renderer is set.
    int pos = params.indexOf(' ');
    if (pos != -1) {
      keylistName = params.substring(0, pos);
      formatParams = Strings.nullToEmpty(params.substring(pos + 1).trim());
    } else {
      keylistName = params;
      formatParams = null;
    }

    // The keylist is resolved eagerly here, not lazily through a proxy, so a later keylist name
    // change does not reach this column.
    keylist = getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);

    // A renderer set here keeps getRenderer from installing the plain DoubleTextRenderer.
    if (formatParams != null) {
      setCellRenderer(new FormattingDoubleRenderer(formatParams));
    }
  }

  @Override
  public IMaskField createDataField() {
    return new KeylistDoubleField(myPdf);
  }

  @Override
  public IMaskField createSelectField() {
    IMaskField selectField = new SelectKlDouble(this);
    selectField.setMultipleEdit(true);
    return selectField;
  }

  /**
   * Get keylist for this column.
   *
   * @return the keylist
   */
  public final Keylist getKeylist() {
    return keylist;
  }

  @Override
  public Object checkValue(Object value) {
    if (value instanceof String) {
      Object result = keylist.getKey(value);

      if (result == null) {
        // Text that is not a keylist name is parsed as a number, with a comma taken as the decimal
        // point, so "3,5" becomes 3.5; other text makes Double.valueOf throw
        // NumberFormatException.
        String res = (String) super.checkValue(value);
        res = res.replace(',', '.');
        result = Double.valueOf(res);
      }
      return result;
    }
    return value;
  }

  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      CellRenderer renderer = new DoubleTextRenderer(keylist);
      renderer.setViewContext(getViewContext());
      setCellRenderer(renderer);
    }
    return getCellRenderer();
  }

  @Override
  public Object checkSelectValue(Object value) {
    Object key = keylist.getKey(value);

    if (key != null) {
      return value;
    }

    if (value instanceof String) {
      String stringValue = (String) value;
      if (stringValue.startsWith("'") || stringValue.contains(" or ")) {
        // formula, range or list
        return value;
      }
    }

    return value;
  }

  @Override
  protected String getSql() throws LexException {
    String sql = selectValue.toString();
    ISqlTermParser stp = new SqlTermParser();
    // A leading minus selects the integer parser chain, so "-1" goes through IntegerTermParser.
    // Any other text goes through the double chain, which uses the column's decimal separator.
    if (sql.charAt(0) == '-') {
      ISqlTermParser itp = new IntegerParser();
      ISqlTermParser ntp = new IntegerTermParser();

      stp.setAttribute(getColumnSQL());
      stp.setInner(ntp);
      ntp.setInner(itp);

    } else {
      ISqlTermParser dtp = new DoubleParser();
      ISqlTermParser ntp = new DoubleTermParser(decimalSeparatorSupplier);

      stp.setAttribute(getColumnSQL());
      stp.setInner(ntp);
      ntp.setInner(dtp);
    }
    return SqlTermParser.getSql(sql, stp);
  }

}
