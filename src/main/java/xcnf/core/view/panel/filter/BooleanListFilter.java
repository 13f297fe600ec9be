/*
 * Boolean filter shown as a yes/no combo box next to the toggle button. parseParams reads the
 * starting value and whether the filter starts active, and initControl builds the combo and its
 * listeners. setModel then registers a type-2 selector on the column. Picking a value or toggling
 * the button calls enableSelector with the chosen boolean, or disableSelector, then re-evaluates
 * the filter model and reselects a row. The combo's enabled state is mapped onto editability, so
 * "disabled" means read-only but still clickable.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.core.Labels;
import xcnf.core.annotation.Internal;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJAutoCompleteComboBox;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.FilterModel;

@Internal
public final class BooleanListFilter extends AbstractFilter {

  private static final long serialVersionUID = 1L;

  private static final String ITEM_TRUE = Labels.yesLabel();
  private static final String ITEM_FALSE = Labels.noLabel();

  private XJAutoCompleteComboBox<String> combobox;

  private boolean initialValue;
  private boolean value;

  BooleanListFilter(final String col) {
    super(col);
  }

  private final static String itemOf(final boolean value) {
    return value ? ITEM_TRUE : ITEM_FALSE;
  }

  /**
   * Any item other than the yes label, including null, reads as false.
   */
  private final static boolean booleanOf(final String item) {
    return ITEM_TRUE.equals(item);
  }

  /**
   * params is either empty or holds at least two strings: the value flag and then the active flag,
   * where "0" means false and anything else true. For example, ["1","0"] gives value true and an
   * inactive filter. With empty params the value stays false and the filter starts inactive.
   */
  @Override
  public void parseParams(final List<Object> params) {
    boolean enabled = false;

    if (!params.isEmpty()) {
      final String s0 = (String) params.get(0);
      final String s1 = (String) params.get(1);

      value = !"0".equals(s0);
      enabled = !"0".equals(s1);
      initControl(enabled);
    }

    initControl(enabled);

    // initialValue is the value reset() goes back to.
    initialValue = value;
  }

  @Override
  protected int addSelector() {
    return filterModel.addSelector(columnIndex, 2, null);
  }

  @Override
  protected void initControl(final boolean active) {

    myEnabled = active;

    combobox = new XJAutoCompleteComboBox<String>(new String[] {ITEM_TRUE, ITEM_FALSE}) {
      private static final long serialVersionUID = 1L;

      // pass right-clicks on to the parent
      @Override
      protected void processMouseEvent(final MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
          getParent().dispatchEvent(e);
          return;
        }
        super.processMouseEvent(e);
      }

      // Mapping enabled onto editable keeps the combo receiving mouse events while "disabled", so
      // the mouse listener below can still switch the filter on.
      @Override
      public void setEnabled(final boolean b) {
        setEditable(b);
      }

      @Override
      public boolean isEnabled() {
        return isEditable();
      }
    };
    combobox.setDefaultItem(ITEM_TRUE);
    combobox.setSelectedItem(itemOf(value));
    combobox.setEnabled(false);

    add(combobox, BorderLayout.CENTER);

    // call boxAction() when item state changes
    combobox.addItemListener(ev -> {
      if (combobox.isEnabled()) {
        boxAction();
      }
    });

    combobox.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        // Clicking an inactive combo first flips the shown item, then clicks the toggle, whose
        // doToggle enables the selector with the flipped item. For example, "yes" while off
        // becomes "no" with the filter on for false.
        if (!toggleButton.isSelected()) {
          combobox.setSelectedItem(itemOf(!booleanOf((String) combobox.getSelectedItem())));
          toggleButton.doClick();
        }
      }

      @Override
      public void mouseReleased(final MouseEvent e) {
        if (combobox.isEnabled()) {
          boxAction();
        }
      }
    });
  }

  @Override
  public void initValue(final String value) {
    this.value = !"0".equals(value);
    combobox.setSelectedItem(itemOf(this.value));

    if (hasFilterStatus()) {
      filterModel.enableSelector(selectorIndex, this.value);
    }
  }

  @Override
  public void setModel(final JTable jt, final FilterModel fm, final EditDesc ed) {
    super.setModel(jt, fm, ed);

    // The item is inverted first because boxAction, finding the toggle off, inverts it again. For
    // a starting value of true, the combo shows "no", boxAction flips it back to "yes" and enables
    // the selector with true.
    if (myEnabled) {
      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      combobox.setSelectedItem(itemOf(!newVal));
      boxAction();
    }
  }

  /**
   * Applies the combo's value. If the toggle is off, it is selected directly, so no click and no
   * toggleAction occur, and the item is inverted before enabling the selector; evaluate then gets
   * selectorIndex. If the toggle is already on, the current item is applied and evaluate gets -1.
   */
  private void boxAction() {
    if (!EditorControl.stopEditing()) {
      return;
    }

    combobox.setEnabled(true);

    final int row;
    if (!toggleButton.isSelected()) { // toggle filter on
      toggleButton.setSelected(true);

      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      combobox.setSelectedItem(itemOf(!newVal));
      filterModel.enableSelector(selectorIndex, !newVal);
      row = filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    } else { // toggle on already set
      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      filterModel.enableSelector(selectorIndex, newVal);
      row = filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
    }

    setSelection(row);
  }

  @Override
  protected int doToggle() {
    // evaluate receives this selector's index when the filter is switched on, and -1 when it is
    // switched off.
    if (toggleButton.isSelected()) {
      combobox.setEnabled(true);
      filterModel.enableSelector(selectorIndex, booleanOf((String) combobox.getSelectedItem()));

      return filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    }

    combobox.setEnabled(false);
    filterModel.disableSelector(selectorIndex);

    return filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
  }

  @Override
  protected boolean isInitiallyEnabled() {
    return myEnabled;
  }

  /**
   * The value and selector state are restored first; super.reset() then clicks the toggle only if
   * its state differs from myEnabled, which runs doToggle once more.
   */
  @Override
  public void reset() {
    combobox.setSelectedItem(itemOf(initialValue));
    if (myEnabled) {
      filterModel.enableSelector(selectorIndex, initialValue);
    } else {
      filterModel.disableSelector(selectorIndex);
    }

    super.reset();
  }

}
