/*
 * Keeps a multiple-choice filter value as an integer sum of keylist keys and turns it into an SQL
 * condition. parseParams must run first, since it sets the keylist name and the key and value
 * columns that loading and the renderer use. A value comes either as whitespace-separated symbols,
 * looked up in the keylist's base model, or from a saved criteria row. There a plain integer is
 * taken as is and other text falls back to the symbol lookup.
 */
package xcnf.core.view.column;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.Global;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.MultipleChoiceRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;

public final class MultipleChoiceSelector extends SelectorDesc {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(MultipleChoiceSelector.class);

  // ---

  private String myKeylistName;

  private String myKeyColumn;

  private String myValueColumn;

  private String mySeparator;

  // ---

  @Override
  public void parseParams(final String params) {
    // Params are whitespace tokens: keylist name, key column, value column; with fewer than three,
    // nextToken throws NoSuchElementException.
    StringTokenizer tokeniyer = new StringTokenizer(params);
    myKeylistName = tokeniyer.nextToken();
    myKeyColumn = tokeniyer.nextToken();
    myValueColumn = tokeniyer.nextToken();
    mySeparator = ColumnDescMultipleChoice.parseSeparator(params);
    // A fourth token is skipped; a fifth and a sixth each set the select icon, so the sixth wins
    // when both are present.
    if (tokeniyer.hasMoreTokens()) {
      tokeniyer.nextToken();
    }
    if (tokeniyer.hasMoreTokens()) {
      String token = tokeniyer.nextToken();
      mySelectIcon = getIcon(token);
    }
    if (tokeniyer.hasMoreTokens()) {
      String token = tokeniyer.nextToken();
      mySelectIcon = getIcon(token);
    }
  }

  @Override
  public boolean loadSelectValue(final String value) {
    return loadFromString(value);
  }

  /**
   * Method loadFromString.
   * @param value String
   * @return boolean
   */
  private boolean loadFromString(final String value) {
    // проблема в том, что в рассматриваемом формате нет поддержки добавления
    // нового значения.
    // аналогично, алгоритм чтения по значению из ker критически перекошен в
    // сторону key
    try {
      List<String> column = new ArrayList<>();
      if (value != null) {
        StringTokenizer tokeniyer = new StringTokenizer(value);
        while (tokeniyer.hasMoreTokens()) {
          String token = tokeniyer.nextToken();
          column.add(token);
        }
      }
      ViewModel model = this.getViewContext()
          .getInstance(KeylistManager.class).getKeylist(myKeylistName).getBaseModel();
      // xxxx пока не поддерживаем изменения порядка колонок в keylist
      int keyIndex = model.findColumn(myKeyColumn);
      int valueIndex = model.findColumn(myValueColumn);
      int rowCount = model.getRowCount();
      // Each keylist row adds its key at most once, because the inner loop stops at the first
      // matching token; e.g. value "A C" against rows A=1, B=2, C=4 gives 1 + 4 = 5, and "A A C"
      // still gives 5.
      int keySum = 0;
      for (int i = 0; i < rowCount; i++) {
        String symbol = (String) model.getValueAt(i, valueIndex);
        int found = -1;
        for (int t = 0, size = column.size(); t < size; t++) {
          Object token = column.get(t);
          if (symbol.equals(token)) {
            found = t;
            break;
          }
        }
        if (found != -1) {
          Integer key = (Integer) model.getValueAt(i, keyIndex);
          keySum = keySum + key;
        }
      }
      selectValue = keySum;
      // false means the value loaded; true is returned only after the parse failure has been
      // reported.
      return false;
    } catch (NoSuchElementException | NumberFormatException exc) {
      Global.err(getViewContext(), "can't load from " + value, exc);
      return true;
    }
  }

  @Override
  public boolean loadSelectValue(final ICriteriaSaveModel csm) {
    // When no criteria row carries this column's name, selectValue stays unchanged and false is
    // returned.
    int index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", columnName);
    if (index == -1) {
      return false;
    }
    boolean res = loadSValue(
        ViewModels.getValueAt(csm, index, "CRITERIA_VALUE", String.class));
    Boolean enabled =
        ViewModels.getValueAt(csm, index, "IS_ENABLED", Boolean.class);
    setEnabled(enabled);
    return res;
  }

  /**
   * Method loadSValue.
   * @param value String
   * @return boolean
   */
  private boolean loadSValue(final String value) {
    try {
      // A saved integer sum is taken directly; e.g. "5" sets selectValue to 5 without reading the
      // keylist.
      selectValue = Integer.valueOf(value);
      return false;
    } catch (NumberFormatException exc) {
      Loggers.logMaskedThrowable(logger, exc);
      // Text that is not an integer is parsed as a symbol list instead.
      return loadSelectValue(value);
    }
  }

  // ---

  @Override
  public CellRenderer getRenderer() {
    // The renderer is built once, on first request, from the parsed keylist parameters.
    if (getCellRenderer() == null) {
      MultipleChoiceRenderer renderer = new MultipleChoiceRenderer(getViewContext());
      renderer.init(myKeylistName, myKeyColumn, myValueColumn, mySeparator);
      setCellRenderer(renderer);
    }
    return getCellRenderer();
  }

  @Override
  public Condition getCondition() {
    // There is no condition unless the selector is enabled, a value is loaded and an SQL template
    // exists.
    if (!(selectEnabled && selectValue != null)) {
      return VoidCondition.get();
    }
    String sqlTemplate = getSqlTemplate();
    if (sqlTemplate == null) {
      return VoidCondition.get();
    }
    // Only the first '@' is replaced; e.g. template "FLAGS & @ <> 0" with sum 5 gives "FLAGS & 5
    // <> 0", and a template without '@' is used unchanged.
    int index = sqlTemplate.indexOf('@');
    return new SimpleCondition(index == -1 ? sqlTemplate
        : sqlTemplate.substring(0, index) + getValueSQL() + sqlTemplate.substring(index + 1));
  }

  /**
   * Method getValueSQL.
   * @return String
   */
  @Override
  protected String getValueSQL() {
    return selectValue.toString();
  }

  /**
   * The body is empty, so the IS_ENABLED flag read from saved criteria changes nothing here.
   */
  @Override
  public void setEnabled(final boolean enabled) {
  }

}
