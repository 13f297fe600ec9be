package xcnf.importPackage;

import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import xcnf.core.util.XColourUtils;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Cell renderer for the comparison view.
 */

public final class CmpRenderer extends XcnfRenderer {

  /** Color of difference entries. */

  private static final Color DIFF_COLOR = XColourUtils.getColor(51);

  /** Color of empty entries. */

  private static final Color EMPTY_COLOR = XColourUtils.getColor(27);

  /**
   * Copy constructor.
   *
   * @param renderer  The renderer to clone.
   */

  private CmpRenderer(final CmpRenderer renderer) {
    super(renderer);
    // The flags are cloned so the two renderers never share the array.
    this.cmp = renderer.cmp.clone();
  }

  /**
   * Creates a new field renderer.
   *
   * @param cmp Comparison settings.
   */

   CmpRenderer(final boolean[] cmp) {
    // Later changes to the caller's array do not affect this renderer.
    this.cmp = cmp.clone();
  }

  /** List of compared entries. */

  private final boolean[] cmp;

  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    Component component = super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    final ViewModel viewModel = (ViewModel) table.getModel();
    // View indices are converted to model indices, and getBackgroundColor then maps them to base
    // rows to read $XSORT and $XTYP.
    final int modelRowIndex = table.convertRowIndexToModel(row);
    final int modelColumnIndex = table.convertColumnIndexToModel(column);
    final Color color = this.getBackgroundColor(viewModel, modelRowIndex, modelColumnIndex,
        isSelected);
    // A null color keeps the colors set by the superclass.
    if (color != null) {
      // The reference compare works because getBackgroundColor returns these constants themselves.
      if (color == EMPTY_COLOR) { // NOPMD reference compare OK
        this.setBorder(this.getNormalBorder());
        // In rows with $XSORT 4, a checkbox is swapped for the blank label so no box is drawn.
        if (component instanceof JCheckBox) {
          this.setText("");
          component = this.getLabel();
        }
      }
      component.setBackground(color);
      if (color == DIFF_COLOR) { // NOPMD reference compare OK
        component.setForeground(Color.black);
      }
    }
    return component;
  }

  /**
   * Gets the background color of a specific entry and indicates if there are differences to related
   * entries.
   *
   * @param viewModel   View model to use.
   * @param row         Row to check.
   * @param column      Column to check.
   * @param isSelected  Selected flag.
   *
   * @return Color of background.
   */

  private Color getBackgroundColor(final ViewModel viewModel, final int row, final int column,
      final boolean isSelected) {
    final int baseRow = viewModel.getBaseRow(row);
    final ViewModel baseViewModel = viewModel.getBaseModel();
    final int sort =
        ViewModels.getValueAt(baseViewModel, baseRow, "$XSORT", Integer.class).intValue();
    switch (sort) {
    case 4:
      return EMPTY_COLOR;
    case 1:
      // Selected rows return null so the superclass's selection highlight stays visible.
      return isSelected ? null : SWITCH_COLOR;
    case 2: {
      final int typ =
          ViewModels.getValueAt(baseViewModel, baseRow, "$XTYP", Integer.class).intValue();
      // A destination ($XTYP 1) is compared with the row below it, and a source with the row above
      // it. This follows the pair layout that the insert action builds.
      if (typ == 1) {
        // cmp is indexed by model column and must cover every column.
        if (!this.cmp[column]) {
          return isSelected ? null : SWITCH_COLOR;
        }
        final Object dstValue = baseViewModel.getValueAt(baseRow, column);
        final Object srcValue = baseViewModel.getValueAt(baseRow + 1, column);
        if (Objects.equals(dstValue, srcValue)) {
          return isSelected ? null : SWITCH_COLOR;
        }
        return DIFF_COLOR;
      }
      if (!this.cmp[column]) {
        return null;
      }
      final Object srcValue = baseViewModel.getValueAt(baseRow, column);
      final Object dstValue = baseViewModel.getValueAt(baseRow - 1, column);
      return Objects.equals(srcValue, dstValue) ? null : DIFF_COLOR;
    }
    default:
      return null;
    }
  }

  @Override
  public CmpRenderer makeClone() {
    return new CmpRenderer(this);
  }

}
