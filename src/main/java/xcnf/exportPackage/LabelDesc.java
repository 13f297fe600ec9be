/*
 * Gathers the settings of one label from several entries. The constructor takes the first entry,
 * and add merges each further one: it appends the function and parameter text with a space, ORs
 * the display flag and collects every identifier, so containsId matches any of them. Sort settings
 * come from the first non-null sort and stay fixed until a null sort resets them to -1. The caller
 * sets the column index separately.
 */
package xcnf.exportPackage;

import java.util.HashSet;
import java.util.Set;

public final class LabelDesc {
  private String function;
  private String parameters;
  private boolean display;
  private final Set<Integer> identifiers = new HashSet<>();
  private int columnIndex;
  private final int valueIndex;
  private int sortIndex;
  private boolean asc;
  private boolean nullFirst;

  public LabelDesc(String func, String param, Boolean display, Integer identifier, int valueIndex, Integer sort, boolean nullFirst) {
    function = func;
    parameters = param;
    this.display = display;
    identifiers.add(identifier);
    this.valueIndex = valueIndex;
    // Must be -1 before setSortIndex runs; left at the int default 0, the guard there would reject
    // the first sort.
    sortIndex = -1;
    setSortIndex(sort, nullFirst);
  }
  public void add(String func, String param, Boolean display, Integer identifier, Integer sort, boolean nullFirst) {
    // Appends with a space, e.g. "sum" then "round" gives "sum round"; with no earlier function
    // the new one stands alone.
    function = (function != null) ? (function + " " + func) : func;
    if (param != null)
      parameters = (parameters != null) ? (parameters + " " + param) : param;
    // Stays true once any merged entry asked for display.
    this.display = display || this.display;
    identifiers.add(identifier);
    setSortIndex(sort, nullFirst);
  }
  public void setFunc(String func) {
    function = func;
  }
  public String getFunc() {
    return function;
  }
  public void setParam(String param) {
    parameters = param;
  }
  public String getParam() {
    return (parameters != null) ? parameters : "";
  }
  public boolean isDisplay() {
    return display;
  }
  public void setColumnIndex(int columnIndex) {
    this.columnIndex = columnIndex;
  }
  public int getColumnIndex() {
    return columnIndex;
  }
  public boolean containsId(int identifier) {
    return identifiers.contains(identifier);
  }
  public int getValueIndex() {
    return valueIndex;
  }
  /**
   * The sign of sort gives the direction and its magnitude the index, e.g. -3 means descending at
   * index 3; 0 counts as ascending.
   */
  public void setSortIndex(Integer sort, boolean nullFirst) {
    if (sort == null) {
      sortIndex = -1;
      return;
    }
    // An index already set keeps its direction and null order; only a null sort clears it.
    if (sortIndex != -1)
      return;
    asc = sort >= 0;
    sortIndex = Math.abs(sort);
    this.nullFirst = nullFirst;
  }
  public int getSortIndex() {
    return sortIndex;
  }
  public boolean isAsc() {
    return asc;
  }
  public void setNullFirst(boolean nullFirst) {
    this.nullFirst = nullFirst;
  }
  public boolean isNullFirst() {
    return nullFirst;
  }
}
