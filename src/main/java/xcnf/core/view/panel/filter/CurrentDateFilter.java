/*
 * Filter whose checkbox turns a type-5 selector on or off. The selector is built from several
 * columns that are named in the params. parseParams records the column names and two trailing
 * flags, and builds the checkbox. addSelector, which runs inside setModel, swaps each name in the
 * shared params list for its column index before registering the selector. Clicks on the box and
 * on the toggle go through boxAction and doToggle, which enable or disable the selector,
 * re-evaluate, and reselect a row.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.FilterModel;

public class CurrentDateFilter extends AbstractFilter {

  private static final long serialVersionUID = 1L;

  private JCheckBox myBox;

  private String[] myColumn;

  protected List<Object> myParams;
  protected boolean myIsChecked = true;

  private boolean initialValue;

  public CurrentDateFilter(String col) {
    super(col);
  }

  @Override
  public void parseParams(final List<Object> params) {
    // The params hold value pairs with a column name in each odd slot, followed by two trailing
    // flags. For 6 entries [a,"C1",b,"C2","1","0"], size = (6-2)/2 = 2, the columns come from
    // slots 1 and 3, checked = slot 4 = "1", and enabled = slot 5 = "0". At least two entries are
    // needed.
    int size = (params.size() - 2) / 2;
    myColumn = new String[size];
    for (int i = 0; i < size; i++) {
      myColumn[i] = (String) params.get(2 * i + 1);
    }
    final String s0 = (String) params.get(params.size() - 1);
    myEnabled = "1".equals(s0);
    final String s1 = (String) params.get(params.size() - 2);
    myIsChecked = "1".equals(s1);
    initialValue = myIsChecked;
    // The list is kept, not copied, because addSelector rewrites its name slots in place.
    myParams = params;

    initControl(myEnabled);
  }

  @Override
  protected boolean isInitiallyEnabled() {
    return myEnabled;
  }

  @Override
  protected int addSelector() {
    // Relies on parseParams having run. A name that is not found is logged and stored as -1, and
    // registration still goes ahead.
    for (int i = 0; i < myColumn.length; i++) {
      int col = filterModel.findColumn(myColumn[i]);
      if (col == -1) {
        Global.err(filterModel.getViewContext(), "can't find column " + myColumn[i]);
      }
      myParams.set(2*i + 1, col);
    }

    // No single column is passed here; the selector gets the column indexes through myParams.
    return filterModel.addSelector(-1, 5, myParams);
  }

  @Override
  public void initValue(final String value) {
    myIsChecked = !"0".equals(value);

    myBox.setSelected(myIsChecked);
  }

  @Override
  public void setModel(final JTable jt, final FilterModel fm, final EditDesc ed) {
    super.setModel(jt, fm, ed);

    if (myEnabled) {
      // initControl selected the toggle directly when the filter starts active, so doToggle never
      // ran; the selector is enabled here instead.
      fm.enableSelector(selectorIndex, myIsChecked);
    }
  }

  @Override
  protected void initControl(boolean active) {

    myBox = new JCheckBox();
    myBox.setSelected(myIsChecked);

    if (active) {
      // Selected without a click, so no toggleAction runs during setup.
      toggleButton.setSelected(true);
    }

    myBox.setEnabled(active);

    add(myBox, BorderLayout.CENTER);

    myBox.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        // A press on a disabled box enables it so the following click can take effect;
        // mouseClicked then runs boxAction.
        if (!myBox.isEnabled()) {
          myBox.setEnabled(true);
        }
      }

      @Override
      public void mouseClicked(final MouseEvent e) {
        boxAction();
      }
    });

  }

  private void boxAction() {
    if (!EditorControl.stopEditing()) {
      return;
    }

    myBox.setEnabled(true);

    final int row;
    // If the filter was off, the toggle is selected and the box inverted before enabling the
    // selector, and evaluate gets selectorIndex; otherwise the box state is applied and evaluate
    // gets -1.
    if (!toggleButton.isSelected()) { // toggle filter on
      toggleButton.setSelected(true);

      final boolean newVal = myBox.isSelected();
      myBox.setSelected(!newVal);
      filterModel.enableSelector(selectorIndex, !newVal);
      row = filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    } else { // toggle on already set
      final boolean newVal = myBox.isSelected();
      filterModel.enableSelector(selectorIndex, newVal);
      row = filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
    }

    setSelection(row);
  }

  @Override
  protected int doToggle() {
    if (toggleButton.isSelected()) {
      myBox.setEnabled(true);
      filterModel.enableSelector(selectorIndex, myBox.isSelected());

      return filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    }

    myBox.setEnabled(false);
    filterModel.disableSelector(selectorIndex);

    return filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
  }

  /**
   * Restores the checked state and selector first; super.reset() then clicks the toggle only if
   * its state differs from myEnabled.
   */
  @Override
  public void reset() {
    myBox.setSelected(initialValue);
    if (myEnabled) {
      filterModel.enableSelector(selectorIndex, initialValue);
    } else {
      filterModel.disableSelector(selectorIndex);
    }

    super.reset();
  }

}
