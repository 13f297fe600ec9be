/*
 * Base class for the per-column filter widgets. Each widget is a panel with a toggle button on the
 * left that switches its filter on and off, and each subclass adds its own input control in the
 * centre. makeFilterPanel picks the subclass from a numeric type code, parseParams configures it,
 * and setModel binds it to a table and a filter model, registering one selector whose index is
 * kept in selectorIndex. A toggle runs the subclass's doToggle, which updates the filter model and
 * returns a model row; that row is then selected, falling back to the first row.
 */
package xcnf.core.view.panel.filter;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

public abstract class AbstractFilter extends JPanel {

  private static final long serialVersionUID = 1L;

  protected XJToggleTipButton toggleButton = new XJToggleTipButton();

  protected JTable myJTable;
  protected FilterModel filterModel;
  protected int columnIndex;
  protected int selectorIndex;
  protected boolean myEnabled;

  protected AbstractFilter(final String col) {
    super(new BorderLayout());

    init(col);
  }

  /**
   * Codes 3 and 33 both give a list filter, and any code not listed returns null, so callers must
   * check the result.
   */
  static AbstractFilter makeFilterPanel(final int xtyp, final String col) {
    switch (xtyp) {
      case 1:
        return new TextFilter(col);
      case 2:
        return new CheckFilter(col);
      case 3:
      case 33:
        return new ListFilter(col);
      case 4:
        return new SelectFilter(col);
      case 5:
        return new CurrentDateFilter(col);
      case 8:
        return new MChoiceFilter(col);
      case 11:
        return new EqualFilter(col);
      case 12:
        return new NumberFilter(col);
      case 13:
        return new DoubleFilter(col);
      case 21:
        return new DipCheckFilter(col);
      case 22:
        return new DipTextFilter(col);
      case 23:
        return new DipLovCheckFilter(col);
      case 24:
        return new DipDialogCheckFilter(col);
      case 32:
        return new BooleanListFilter(col);
      default:
        return null;
    }
  }

  public abstract void parseParams(final List<Object> params);

  public abstract void initValue(final String value);

  public JComponent getComp() {
    return this;
  }

  protected boolean isInitiallyEnabled() {
    return false;
  }

  public void setModel(final JTable jt, final FilterModel fm, final EditDesc ed) {
    setModel(jt, fm, ed, null);
  }

  /**
   * The table and model are stored before addSelector runs because subclasses read filterModel and
   * columnIndex there. With a null EditDesc, columnIndex keeps its current value, which is 0 for a
   * new panel. The toggle button is enabled only here, so a filter stays inert until it is bound.
   */
  public void setModel(final JTable jt, final FilterModel fm, final EditDesc ed, List<Object> params) {
    myJTable = jt;
    filterModel = fm;
    if (ed != null) {
      columnIndex = ed.columnIndex;
    }
    selectorIndex = addSelector();
    toggleButton.setEditDesc(ed);
    toggleButton.setEnabled(true);
  }

  public AbstractColumnDesc getColumnDesc() {
    return filterModel.getColumnDesc(columnIndex);
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  public void setViewPanel(final ViewPanel viewPanel) {
  }

  protected abstract int addSelector();

  /**
   * The toggle starts disabled and is labelled with the converted column name, which also serves
   * as its tooltip; every click runs toggleAction.
   */
  private void init(final String col) {
    toggleButton.setEnabled(false);

    toggleButton.setText(Utilities.convertLabel(col, false));
    toggleButton.setFocusPainted(false);
    toggleButton.setMargin(new Insets(0, 1, 0, 1));
    toggleButton.setToolTipText(toggleButton.getText());
    toggleButton.addActionListener(e -> toggleAction());

    add(toggleButton, BorderLayout.WEST);
  }

  protected abstract void initControl(final boolean active);

  public void setFocus() {
    toggleButton.doClick();
  }

  protected void toggleAction() {
    // If a running cell edit cannot be stopped, the filter model is left untouched.
    if (!EditorControl.stopEditing()) {
      return;
    }

    setSelection(doToggle());
  }

  protected abstract int doToggle();

  /**
   * newIndex is the model row returned by the filter model's evaluate. If selecting it leaves the
   * selection empty, the first row is selected instead.
   */
  protected void setSelection(final int newIndex) {
    // select filtered row
    JTables.selectModelRowOf(myJTable, newIndex);

    // select first row if selection is empty
    if (myJTable.getSelectionModel().isSelectionEmpty()) {
      JTables.selectFirstRowOf(myJTable);
    }
  }

  public boolean hasFilterStatus() {
    return toggleButton != null && toggleButton.isSelected();
  }

  /**
   * doClick is used instead of setSelected so the change runs the same toggleAction path as a user
   * click and updates the filter model too; nothing happens when the state already matches.
   */
  public void setFilterStatus(final boolean value) {
    if (toggleButton != null) {
      if (value != toggleButton.isSelected()) {
        toggleButton.doClick();
      }
    }
  }

  /**
   * Restores the toggle to the subclass's initial state, which is off unless a subclass overrides
   * isInitiallyEnabled.
   */
  public void reset() {
    setFilterStatus(isInitiallyEnabled());
  }

  @Override
  public String toString() {
    // Reads the column through filterModel, so it relies on setModel having run.
    return MoreObjects.toStringHelper(this).add("columnName", getColumnDesc().columnName).toString();
  }

}
