/*
 * Describes a text column. parseParams reads optional TextArea and RegExp settings that later
 * shape createDataField and the renderer, and loadValue shares equal strings through a bounded
 * cache. storeValue and genVal turn values into SQL and Java literals, checkValue enforces the
 * size and not-null rules, and getCondition turns the user's search text into an SQL condition.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.ISqlTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.StringTermParser;
import xcnf.core.parser.StringTermParser2;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.OverlayableTextAreaEditor;
import xcnf.core.view.column.editor.OverlayableTextEditor;
import xcnf.core.view.column.editor.TextAreaEditor;
import xcnf.core.view.column.editor.TextEditor;
import xcnf.core.view.column.renderer.StringRenderer;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.NotCondition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

/**
 * Description of a String Column.
 */
public class ColumnDescString extends AbstractColumnDesc {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(ColumnDescString.class);

  /**
   * Shared by all instances and capped at 1024 entries, so equal strings from loaded rows can
   * share one instance. Guava evicts entries once the cap is reached.
   */
  private static final Cache<Object, Object> STRING_CACHE = CacheBuilder.newBuilder()
      .maximumSize(1024)
      .build();

  private boolean isTextArea;

  private int myLines;

  private boolean myWrap;

  public ColumnDescString() {
    this(null);
  }

  public ColumnDescString(String property) {
    super(property);
  }

  @Override
  public Class<?> getColumnClass() {
    return String.class;
  }

  @Override
  public Object loadValue(Object value) {
    if (value == null) {
      return null;
    }
    final String v = value.toString();
    try {
      // The loader returns its own key, so the first string cached for a given text is handed back
      // for every later equal text while the entry remains.
      return STRING_CACHE.get(v, () -> v);

    } catch (ExecutionException e) {
      final String msg = "This should not happen, since we don't explicitly throw an exception.";
      throw new IllegalStateException(msg, e);
    }
  }

  @Override
  public boolean check() {
    return false;
  }

  @Override
  public void parseParams() {
    String toks = parseClasses();
    if (toks == null) {
      return;
    }
    // Parameters are whitespace tokens. For example, TextArea 5 wrap RegExp x sets a five-line
    // wrapping text area and a string renderer built from x.
    StringTokenizer st = new StringTokenizer(toks);
    while (st.hasMoreTokens()) {
      toks = st.nextToken();
      if ("TextArea".equals(toks)) {
        if (Strings.isNullOrEmpty(editorType)) {
          logger.warn("{}: Use of TextArea parameter without defining an editor type (EDITOR_TYPE) is deprecated, e.g. configure {}.",
              this, TextAreaEditor.class.getName());
        }
        isTextArea = true;
        // TextArea needs a line count after it. A missing token throws NoSuchElementException, and
        // a non-number throws NumberFormatException.
        toks = st.nextToken();
        myLines = Integer.parseInt(toks);
        if (st.hasMoreTokens()) {
          // An optional third token is consumed here. Any token other than wrap or nowrap leaves
          // myWrap unchanged.
          toks = st.nextToken();
          if ("wrap".equals(toks)) {
            myWrap = true;
          } else if ("nowrap".equals(toks)) {
            myWrap = false;
          }
        }
      } else if ("RegExp".equals(toks)) {
        toks = st.nextToken();
        setCellRenderer(new StringRenderer(toks));
      }
    }
  }

  @Override
  protected Editor<?> newEditor() {
    try {
      // Without type parameters, the default overlayable text editor is configured and asked for
      // this column's editor. Otherwise a plain TextEditor is built from editorParams, and
      // configuration failures surface as IllegalStateException.
      return typeParams == null
          ? Editors.initalizeDefaultConfigurable(getViewContext(), new OverlayableTextEditor())
                  .getEditor(getViewContext(), this)
          : Editors.initalizeEditor(getViewContext(), new TextEditor<>(), editorParams);
    } catch (ConfigurationException exc) {
      throw new IllegalStateException(exc);
    }
  }

  @Override
  public String xmlType() {
    // A data size of 40 gives String[40], and no size gives String[-1].
    return "String[" + getDataSize().orElse(-1).intValue() + "]";
  }

  @Override
  public String storeValue(Object value) {
    if (value == null) {
      // Null becomes the unquoted SQL keyword null. Other values are quoted, so O'Brien becomes
      // 'O''Brien'.
      return "null";
    }
    String valS = value.toString();
    return escapeValueToStore(new StringBuilder(valS.length()), valS).toString();
  }

  /**
   * Appends valS to buf inside single quotes, doubling each embedded quote, and returns the same
   * buffer so callers can keep appending.
   */
  protected StringBuilder escapeValueToStore(StringBuilder buf, String valS) {
    buf.append('\'');
    int start = 0;
    int ind = valS.indexOf('\'');
    if (ind != -1) {
      // Each pass copies the text before the next quote, writes two quotes and moves past it. The
      // tail after the last quote is copied once the loop ends.
      do {
        buf.append(valS.substring(start, ind));
        buf.append("''");
        start = ind + 1;
        ind = valS.indexOf('\'', start);
      }
      while (ind != -1);
      buf.append(valS.substring(start));
    } else {
      buf.append(valS);
    }
    buf.append('\'');
    return buf;
  }

  @Override
  public Object checkValue(Object value) {
    if (value == null) {
      return null;
    }
    String val = value.toString();
    // The length limit applies only when a data size is known and writeable is non-zero.
    if ((getDataSize().isPresent()) && (val.length() > getDataSize().get().intValue()) && writeable != 0) {
      throw new IllegalArgumentException("Maximale Länge von " + getDataSize().get().intValue() + " überschritten!");
    }

    // An empty string counts as a missing value when either not-null flag is set.
    if (val.isEmpty() && (isNotNull() || isUsrNotNull())) {
      throw new IllegalArgumentException("Wert darf nicht leer sein!");
    }
    return value;
  }

  @Override
  public String formatValue(Object val) {
    return Objects.toString(val, "");
  }

  @Override
  public String csvValue(Object val) {
    if (val instanceof String) {
      return Utilities.stringToCsv((String) val);
    }
    return super.csvValue(val);
  }

  @Override
  public IMaskField createDataField() {
    if (isTextArea) {
      return new EditArea(myLines, myWrap);
    }
    return super.createDataField();
  }

  @Override
  public Condition getCondition() {
    // An empty search matches NULL cells, or non-NULL cells when negated. A lone wildcard does the
    // reverse and matches any non-NULL cell.
    if ((selectValue == null) || "".equals(selectValue)) {
      return new SimpleCondition(getColumnSQL() + " IS" + (selectNegated ? " NOT" : "") + " NULL");
    }
    if (String.valueOf(XCNFSettings.getInstance().getWildcard()).equals(selectValue)) {
      return new SimpleCondition(getColumnSQL() + " IS" + (selectNegated ? "" : " NOT") + " NULL");
    }
    try {
      return selectNegated ? new NotCondition(getSqlCondition()) : getSqlCondition();
    } catch (LexException lexExc) {
      // Reached only when even the quoted retry in getSqlCondition fails. The error is logged and
      // VoidCondition is returned.
      Loggers.logIgnoredThrowable(logger, lexExc);
    }
    return VoidCondition.get();
  }

  private Condition getSqlCondition() throws LexException {
    boolean fb = false;
    String sel = selectValue.toString();
    // Whitespace-only input skips the term parser and becomes an equality test against that exact
    // whitespace as an SQL string literal.
    if (xcnf.core.util.Strings.isWhitespaceOnly(sel)) {
      return new SimpleCondition(SqlTools.appendEqualsCondition(new StringBuilder(), getColumnSQL(),
          SqlTools.toSQLString(sel)).toString());
    }
    boolean lowerCase = Global.ignoreCase;
    try {
      return StringTermParser2.parseCondition(getColumnSQL(), sel, lowerCase);
    }
    catch (LexException exc) {
      logger.debug("", exc);
      // retry with the whole input quoted as a literal
      return StringTermParser2.parseCondition(getColumnSQL(), "'" + sel + "'", lowerCase);
    }
  }

  @Override
  @Deprecated(since = "11.2", forRemoval = true)
  protected String getSql() throws LexException {
    // Gives the same result as getSqlCondition but as a raw SQL string. It chains a SqlTermParser
    // on the column with an inner StringTermParser.
    String sel = selectValue.toString();
    if (xcnf.core.util.Strings.isWhitespaceOnly(sel)) {
      return SqlTools.appendEqualsCondition(new StringBuilder(), getColumnSQL(), SqlTools.toSQLString(sel)).toString();
    }
    boolean lowerCase = Global.ignoreCase;
    ISqlTermParser stringTermParser = new StringTermParser(lowerCase);
    ISqlTermParser stp = new SqlTermParser();
    stp.setAttribute(getColumnSQL());
    stp.setInner(stringTermParser);
    try {
      return SqlTermParser.getSql(sel, stp);
    }
    catch (LexException exc) {
      logger.debug("", exc);
      return SqlTermParser.getSql("'" + sel + "'", stp);
    }
  }

  @Override
  public String genVal(Object value) {
    if (value == null) {
      return "null";
    }
    String val = value.toString();
    val = Utilities.replaceCharWithString('\n', val, "\" +\n            \"");
    val = Utilities.replaceCharWithString('"', val, "\\\"");
    // Produces a Java string literal with escaped double quotes, so a"b becomes "a\"b".
    return "\"" + val + "\"";
  }

  @Override
  public IMaskField createSelectField() {
    // When there is no editor type or an overlayable text editor is set, the select editor's field
    // is used in multiple-edit and select mode. Other editors fall back to the superclass field.
    if ((editorType == null) || OverlayableTextEditor.class.getName().equals(editorType) || OverlayableTextAreaEditor.class.getName().equals(editorType)) {
      IMaskField result = getSelectEditor().newDataField(myPdf);
      result.setMultipleEdit(true);
      result.setSelectMode(true);
      return result;
    }
    return super.createSelectField();
  }

  protected final boolean isTextArea() {
    return isTextArea;
  }

  protected final int getLines() {
    return myLines;
  }

  protected final boolean isWrap() {
    return myWrap;
  }

}
