package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.util.Iterator;
import java.util.StringJoiner;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.AbstractKeylistProxy;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.LexException;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.SelectKlCombo;

/**
 * Special column type for keylists (mapping of Integerkeys to names) Data model has Integer values. These will be
 * mapped to keylist names.
 */
public class ColumnDescKeylist extends ColumnDescInteger {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylist.class);

  /**
   * The keylist is created on demand by a memoized proxy, thereby as late as possible.
   */
  private final Supplier<AbstractKeylistProxy> keylistProxySupplier = Suppliers.memoize(() //
      -> new AbstractKeylistProxy() {

        @Override
        public final ViewContext getViewContext() {
          return ColumnDescKeylist.this.getViewContext();
        }

        @Override
        public String getKeylistName() {
          return ColumnDescKeylist.this.getKeyListName();
        }

        @Override
        public Keylist createProxiedKeylist() {
          // The keylist is looked up by name only when the proxy first needs it, so keylistName
          // must be set by then.
          return getViewContext().getInstance(KeylistManager.class)
              .getKeylist(ColumnDescKeylist.this.getKeyListName());
        }
      });

  /**
   * Flag used in getSql, indicating that the select editor allows multiple selection
   */
  private boolean isDistinct;

  /**
   * Creates new ColumnDescKeylist
   */
  public ColumnDescKeylist() {
  }

  public ColumnDescKeylist(String columnName) {
    super(columnName);
  }

  /**
   * Get keylist name, for use by the keylist proxy
   *
   * @return keylist name
   */
  String getKeyListName() {
    return keylistName;
  }

  @Override
  public void parseParams() {
    String params = parseClasses();

    String klName = Strings.nullToEmpty(params);

    // Only the text before '{' is the keylist name, or before the first ':' if there is no '{'.
    // "colors {x}" and "colors:a:b" both give "colors", and null params give an empty name.
    int pos = klName.indexOf('{');
    // - klName {editor params}
    // - klName:myArg:myAnotherArg
    if (pos == -1) { // syntax with :
      pos = klName.indexOf(':');
    }
    if (pos != -1) {
      klName = klName.substring(0, pos);
    }
    keylistName = klName.trim();
  }

  @Override
  public Object loadValue(Object value) {
    // Loaded values go through the same key resolution as initial values.
    return loadInitialValue(value);
  }

  @Override
  public Object loadInitialValue(Object value) {
    // a keylist value is resolved to its key, anything else is taken as integer
    if (value == null) {
      return null;
    }
    Object key = getKeyList().getKey(value);
    if (key != null) {
      return key;
    }
    return loadIntegerValueOf(value);
  }

  /**
   * Get value used for sorting
   *
   * @param value
   * @return value used for sorting
   */
  @Override
  public Object getValueForSort(int valueIndex, Object value) {
    // Rows sort by the renderer's sort text, which is what is shown, not by the raw key.
    if (getCellRenderer() != null) {
      return getCellRenderer().getSortText(getViewModel(), value, valueIndex, columnIndex);
    } else {
      // - the cell value 'as is'
      return value;
    }
  }

  @Override
  public Object xmlObject(String value) {
    // Null or empty XML text gives null. Other non-numeric text throws NumberFormatException.
    return value == null || value.isEmpty() ? null : Integer.valueOf(value);
  }

  @Override
  public boolean loadSelectValue(String value) {
    if (value != null) {
      // A numeric key is tried first, then a keylist value resolved to its key, and otherwise the
      // raw text is kept for getSql. The result is always false.
      try {
        selectValue = Integer.valueOf(value);
      } catch (NumberFormatException exc) {
        logger.debug("", exc);
        selectValue = getKeyList().getKey(value);
        if (selectValue == null) {
          selectValue = value;
        }
      }
    } else {
      selectValue = null;
    }
    return false;
  }

  @Override
  public IMaskField createDataField() {
    return new KeylistField(myPdf);
  }

  @Override
  public IMaskField createSelectField() {
    // Reset on every call. A '*' anywhere in the editor params selects the multi-select combo, and
    // getSql then builds an IN list.
    isDistinct = false;
    if (editorParams != null) {
      isDistinct = editorParams.indexOf('*') != -1;
    }
    SelectKlCombo skc = isDistinct ? new SelectKlCombo(getViewContext(), false, isDistinct)
        : new SelectKlCombo(getViewContext());

    skc.setMultipleEdit(true);
    return skc;
  }

  /**
   * Get keylist for this column. When necessary, initializes keylist here.
   *
   * @return the initialized keylist
   */
  public final Keylist getKeyList() {
    return keylistProxySupplier.get();
  }

  /**
   * Set keylist (and dependances!) for this column
   *
   * @param keylistName to be set
   */
  public final void setKeylistName(String keylistName) {
    // The memoized proxy stays the same object and only drops its proxied keylist, so the next
    // access loads the list for the new name.
    keylistProxySupplier.get().clearProxiedKeyList(); // drop keylist and dependances
    this.keylistName = keylistName;

    // - reset the renderer
    setCellRenderer(null);
    // The rebuilt renderer is initialised against the new keylist.
    getRenderer(); // re-create renderer
  }

  @Override
  public Object checkValue(Object value) {
    // in ViewModel always keys are stored
    return value;
  }

  @Override
  public Object checkSelectValue(Object value) {
    // the selectValue is a key
    return value;

  }

  @Override
  public CellRenderer getRenderer() {
    if (getCellRenderer() == null) {
      KeylistRenderer keylistRenderer = new KeylistRenderer();
      keylistRenderer.setViewContext(getViewContext());
      setCellRenderer(keylistRenderer);
    }
    if (getCellRenderer() instanceof KeylistRenderer) {
      KeylistRenderer keylistRenderer = (KeylistRenderer) getCellRenderer();

      // A renderer set from outside is initialised once with this column's keylist. Renderers of
      // other types are returned unchanged.
      if (!keylistRenderer.isInit()) {
        keylistRenderer.init(getKeyList());
      }
    }
    return getCellRenderer();
  }

  /**
   * @param renderer to be used
   * @return previous renderer
   */
  public CellRenderer switchRenderer(CellRenderer renderer) {
    // Passing the returned renderer back in restores the previous state. A null return means
    // getRenderer builds a keylist renderer on its next call.
    CellRenderer result = getCellRenderer();
    setCellRenderer(renderer);
    return result;
  }

  @Override
  public Editor<?> getSelectEditor() {
    // Creation failures are only logged, and the method falls back to a basic text editor, so
    // callers always get an editor.
    if (editorType != null) {
      try {
        EditorFactoryLegacy<?, ?> editorFactory = ViewContexts.newInstanceOf(getViewContext(), editorType,
            EditorFactoryLegacy.class);

        // EditorFactory gets the column description, legacy factories only the editor params
        return editorFactory instanceof EditorFactory<?, ?>
            ? ((EditorFactory<?, ?>) editorFactory).getSelectEditor(getViewContext(), this)
            : editorFactory.getSelectEditor(getViewContext(), editorParams);
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
        logger.error("Can't create Editor: " + editorType, failure);
      }
    } else {
      logger.error("Editor type of column description {} must not be null.", this);
    }
    return Editors.createBasicTextEditor(getViewContext(), null);
  }

  @Override
  protected String getSql() throws LexException {

    if (isDistinct) {
      // A blank select value produces no condition.
      String trimmedSelectValue = Strings.nullToEmpty(selectValue.toString()).trim();
      if (trimmedSelectValue.isEmpty()) {
        return null;
      }

      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append(getColumnSQL());
      sqlBuilder.append(" in (");
      AbstractKeylistProxy keylistProxy = keylistProxySupplier.get();
      int valueIndex = keylistProxy.getValueIndex();
      int keyIndex = keylistProxy.getKeyIndex();
      ViewModel baseModel = keylistProxy.getBaseModel();
      // Each whitespace-separated key is resolved to its keylist value, and every base-model key
      // with the same value is collected. For "3 or 5" this can give "col in (3,7,5,)", with the
      // last comma closed below.
      Iterator<String> selectValueInterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings() //
          .split(trimmedSelectValue).iterator();
      while (selectValueInterator.hasNext()) {
        String token = selectValueInterator.next();
        if ("or".equals(token)) {
          continue;
        }

        Number key;
        // Long keylist columns read tokens as Long, all others as Integer. A non-numeric token
        // throws NumberFormatException.
        if (this instanceof ColumnDescKeylistLong) {
          key = Long.valueOf(token);
        } else {
          key = Integer.valueOf(token);
        }
        Object symbol = keylistProxy.getValue(key);
        // A key without a value matches base rows whose value is null, because both sides are
        // compared as "".
        if (symbol == null) {
          symbol = "";
        }

        // collect all keys sharing the same value
        int rows = baseModel.getRowCount();
        for (int i = 0; i < rows; i++) {
          Object sym = baseModel.getValueAt(i, valueIndex);
          if (sym == null) {
            sym = "";
          }

          if (sym.equals(symbol)) {
            sqlBuilder.append(baseModel.getValueAt(i, keyIndex)).append(',');
          }
        } // for

      }

      int lastCharIndex = sqlBuilder.length() - 1;
      // If no key was appended, the builder still ends with "(" and no condition is produced.
      // Otherwise the trailing comma becomes the closing parenthesis.
      if (sqlBuilder.charAt(lastCharIndex) == '(') {
        return null;
      }

      sqlBuilder.setCharAt(lastCharIndex, ')');
      return sqlBuilder.toString();
    }

    if (selectValue instanceof String) {
      String stringValue = (String) selectValue;
      // A parenthesised list of numeric keys, such as "( 1, 2 )", becomes "col in (1,2)". Anything
      // else goes to the inherited parsing.
      if (stringValue.trim().startsWith("(")) {
        String keyList = toKeyList(stringValue);
        if (keyList != null) {
          return getColumnSQL() + " in " + keyList;
        }
      }
    }
    return super.getSql();
  }

  /**
   * Builds the key list "(key,key,...)" from a parenthesized list of numeric keys.
   *
   * @param value the select value
   * @return the key list, or null if the value is not a list of numeric keys
   */
  private String toKeyList(String value) {
    String trimmed = value.trim();
    // "()" yields one empty token, which fails to parse, so the result is null. Tokens are
    // re-rendered as numbers, so "(1, 02)" becomes "(1,2)".
    if (!trimmed.endsWith(")") || trimmed.length() < 2) {
      return null;
    }
    StringJoiner joiner = new StringJoiner(",", "(", ")");
    for (String token : Splitter.on(',').trimResults().split(trimmed.substring(1, trimmed.length() - 1))) {
      try {
        joiner.add(this instanceof ColumnDescKeylistLong ? Long.valueOf(token).toString()
            : Integer.valueOf(token).toString());
      } catch (NumberFormatException exc) {
        logger.debug("", exc);
        return null;
      }
    }
    return joiner.toString();
  }
}
