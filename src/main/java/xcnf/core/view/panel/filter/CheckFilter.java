/*
 * Boolean filter shown as a checkbox next to the toggle button. parseParams sets the starting
 * value and active flag, initControl builds the checkbox, and setModel registers a type-2 selector
 * on the column. A mouse press on the checkbox while the filter is off flips the box and clicks
 * the toggle; a release while active goes through handleMouseReleased to boxAction. boxAction and
 * doToggle push the checkbox state into the filter model, re-evaluate it, and reselect a row.
 * Subclasses can hook into the release step by overriding handleMouseReleased.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.FilterModel;

public class CheckFilter extends AbstractFilter {

  private static final long serialVersionUID = 1L;

  protected JCheckBox checkbox;

  protected boolean initialValue;
  protected boolean value;

  public CheckFilter(final String col) {
    super(col);
  }

  /**
   * params is either empty or holds at least two strings: the checked flag and then the active
   * flag, where "0" means false and anything else true. With empty params the box starts unchecked
   * and the filter inactive.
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

    initialValue = value;
  }

  @Override
  protected int addSelector() {
    return filterModel.addSelector(columnIndex, 2, null);
  }

  @Override
  protected void initControl(final boolean active) {

    myEnabled = active;

    // Right-clicks go to the parent panel instead of toggling the box.
    checkbox = new JCheckBox() {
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
    };

    checkbox.setSelected(value);
    // The box stays disabled until the filter is switched on by doToggle or boxAction.
    checkbox.setEnabled(false);

    add(checkbox, BorderLayout.CENTER);

    checkbox.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        // While the filter is off, a press flips the box and clicks the toggle, so doToggle
        // enables the selector with the flipped state.
        if (!toggleButton.isSelected()) {
          checkbox.setSelected(!checkbox.isSelected());
          toggleButton.doClick();
        }
      }

      @Override
      public void mouseReleased(final MouseEvent e) {
        if (checkbox.isEnabled()) {
          handleMouseReleased();
        }
      }
    });
  }

  @Override
  public void initValue(final String value) {
    this.value = !"0".equals(value);
    checkbox.setSelected(this.value);

    if (hasFilterStatus()) {
      filterModel.enableSelector(selectorIndex, this.value);
    }
  }

  @Override
  public void setModel(final JTable jt, final FilterModel fm, final EditDesc ed) {
    super.setModel(jt, fm, ed);

    // The box is inverted first because boxAction, finding the toggle off, inverts it back before
    // enabling the selector. The net effect is that the filter starts active with the parsed
    // value.
    if (myEnabled) {
      final boolean newVal = checkbox.isSelected();
      checkbox.setSelected(!newVal);
      boxAction();
    }
  }

  /**
   * Overridable step run on mouse release while the box is enabled; the default applies the box
   * state through boxAction.
   */
  protected void handleMouseReleased() {
    boxAction();
  }

  private void boxAction() {
    if (!EditorControl.stopEditing()) {
      return;
    }

    checkbox.setEnabled(true);

    final int row;
    // Selected directly rather than clicked, so toggleAction and doToggle do not run here.
    if (!toggleButton.isSelected()) { // toggle filter on
      toggleButton.setSelected(true);

      final boolean newVal = checkbox.isSelected();
      checkbox.setSelected(!newVal);
      filterModel.enableSelector(selectorIndex, !newVal);
      row = filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    } else { // toggle on already set
      final boolean newVal = checkbox.isSelected();
      filterModel.enableSelector(selectorIndex, newVal);
      row = filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
    }

    setSelection(row);
  }

  @Override
  protected int doToggle() {
    if (toggleButton.isSelected()) {
      checkbox.setEnabled(true);
      filterModel.enableSelector(selectorIndex, checkbox.isSelected());

      return filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
    }

    checkbox.setEnabled(false);
    filterModel.disableSelector(selectorIndex);

    return filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
  }

  @Override
  protected boolean isInitiallyEnabled() {
    return myEnabled;
  }

  /**
   * Restores the checked state and selector first; super.reset() then clicks the toggle only if
   * its state differs from myEnabled.
   */
  @Override
  public void reset() {
    checkbox.setSelected(initialValue);
    if (myEnabled) {
      filterModel.enableSelector(selectorIndex, initialValue);
    } else {
      filterModel.disableSelector(selectorIndex);
    }

    super.reset();
  }

}
