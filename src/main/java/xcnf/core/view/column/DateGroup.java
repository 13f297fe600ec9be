/*
 * Holds the selection state of a named group: whether it is enabled, its value, whether it is
 * negated, and a modifier. Each setter notifies every registered listener through tableChanged
 * with a null event, but only when the new value differs from the old one. Value and modifier are
 * compared with Objects.equals, so nulls are handled.
 */
package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.TableModelListener;

public final class DateGroup {
  
  /**
   * Duplicates are allowed, so a listener added twice is notified twice; removeListener drops one
   * occurrence.
   */
  private final List<TableModelListener> listeners = new ArrayList<>();
  private final String name;
  private boolean selectEnabled;
  private Object selectValue;
  private boolean selectNegated;
  private String modifier;

  DateGroup(String name) {
    this.name = name;
  }
  
  final String getName() {
    return name;
  }

  void setSelectEnabled(boolean selectEnabled) {
    boolean different = this.selectEnabled != selectEnabled;
    this.selectEnabled = selectEnabled;
    if (different) {
      notifyListeners();
    }
  }  
  
  void setSelectValue(Object selectValue) {
    boolean different = !Objects.equals(this.selectValue, selectValue);
    this.selectValue = selectValue;
    if (different) {
      notifyListeners();
    }
  }
  
  void setSelectNegated(boolean selectNegated) {
    boolean different = selectNegated != this.selectNegated;
    this.selectNegated = selectNegated;
    if (different) {
      notifyListeners();
    }
  }
  
  void setModifier(String modifier) {
    boolean different = !Objects.equals(this.modifier, modifier);
    this.modifier = modifier;
    if (different) {
      notifyListeners();
    }
  }
  
  boolean isSelectEnabled() {
    return selectEnabled;
  }
  
  Object getSelectValue() {
    return this.selectValue;
  }
  
  boolean isSelectNegated() {
    return this.selectNegated;
  }
  
  String getModifier() {
    return modifier;
  }
  
  public void addListener(TableModelListener listener) {
    listeners.add(listener);
  }

  public void removeListener(TableModelListener listener) {
    listeners.remove(listener);
  }
   
  private void notifyListeners() {
    // Passes null instead of an event, so listeners must not read the event.
    listeners.forEach(listener -> listener.tableChanged(null));
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .toString();
  }
}
