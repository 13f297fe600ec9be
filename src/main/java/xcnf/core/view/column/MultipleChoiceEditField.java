package xcnf.core.view.column;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.event.ChangeEvent;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Хочется, чтобы этот папа надолго остался один.<br>
 * Он справляется в множественном режиме, когда выбрано несколько строк.<br>
 * В одиночном режиме делегировать можем интерфейсу.<br>
 */
public class MultipleChoiceEditField extends EditField {

  /**
   * A selection of more than one table row is the multiple mode (M). No selection falls back to
   * the single-row EditField paths (O/I).
   */
  private static final long serialVersionUID = 1L;

  // do we have valid multiple selected value
  private boolean cleared;

  /**
   * Method clearValue.
   * @see xcnf.core.view.column.EditField#clearValue()
   */
  @Override
  public void clearValue() {
    // Selection is read from the table on every call, not cached.
    int[] selected = getSelected();
    if (selected.length == 0) {
      // O/I
      setEditable(false);
      // With no selected rows the field is cleared and made read-only.
      super.clearValue();
    } else {
      // M
      loadValue(selected);
    }
  }

  private void loadValue(final int[] selected) {
    // Needs a non-empty selection; the first selected row stands for the rest.
    myRow = selected[0];
    Object value = loadVal();
    // Selected rows hold differing values. The field stays enabled and editable so one new value
    // can be typed for all of them.
    if (cleared) {
      // xxxx в этом месте мы не можем определить, была ли на этот момент
      // активна MultipleChoiceEditField.
      // это делается завпинывание true правильно. только задержка. а
      // superlayer - только затратно
      setEnabled(true);
      setEditable(true);
      return;
    }
    boolean ce = getDataModel().isCellEditable(myRow, getColumn());
    XCNFSettings settings = XCNFSettings.getInstance();
    this.setEditable(ce);
    this.setForeground(
        ce ? settings.getEditableColor() : settings.getReadonlyColor());
    // Model colours are applied only when no edit is running, so the edit colour is kept during
    // editing.
    if (!isEditing) {
      this.setBackground(getDataModel().getMaskColor(myRow, getColumn()));
      Optional<Color> optionalForegroundColor =
          getDataModel().getForegroundColor(myRow, getColumn());
      if (optionalForegroundColor.isPresent()) {
        this.setForeground(optionalForegroundColor.get());
      }
    }
    // A required value that is missing overrides the background with the not-null colour.
    if (requireNotNullColor(value, mySelectMode)) {
      this.setBackground(settings.getNotNullColor());
    }
  }

  /**
   * Method loadVal.
   * @return Object
   * @see xcnf.core.view.column.EditField#loadVal()
   */
  @Override
  protected Object loadVal() {
    // Reset on every load, so cleared only reflects the latest call.
    cleared = false;
    int[] selected = getSelected();
    if (selected.length == 0) {
      return super.loadVal();
    }
    // The caret is saved before setText and restored afterwards, with a fallback when the new text
    // is shorter.
    int pos = getCaretPosition();
    int columnIndex = getColumn();
    IDataModel dataModel = getDataModel();
    Object fitstSelectedValue = dataModel.getValueAt(selected[0], columnIndex);
    // this side flag is used for right backgroundColor eventually (non editing
    // cell with multiple selected rows)
    if (IntStream.range(1, selected.length).mapToObj(selectedIndex -> {
      return dataModel.getValueAt(selected[selectedIndex], columnIndex);
    }).anyMatch(value -> {
      return !Objects.equals(fitstSelectedValue, value);
    })) {
      // set backgroundColor for cells with multiple selected and different
      // values
      super.clearValue();
      this.setEnabled(true);
      cleared = true;
      return null;
    }
    String text = dataModel.getEditDesc(columnIndex)
        .getRenderedValue(dataModel, selected[0], fitstSelectedValue);
    this.setText(text);
    setCaretPositionWithFallback(pos);
    return fitstSelectedValue;
  }

  /**
   * Method editingCanceled.
   * @param ev ChangeEvent
   * @see
   * javax.swing.event.CellEditorListener#editingCanceled(ChangeEvent)
   */
  @Override
  public void editingCanceled(final ChangeEvent ev) {
    int[] selected = getSelected();
    if (selected.length == 0) {
      // O/I
      super.editingCanceled(ev);
    } else {
      // M
      myEditor.removeCellEditorListener(this);
      // Focus moves to the parent only if this field holds it.
      if (hasFocus()) {
        setBackground(getEditColor());
        getParent().requestFocus();
      }
      focusReleased = true;
      isEditing = false;
      loadValue(selected[0]);
    }
  }

  /**
   * Method editingStopped.
   * @param ev ChangeEvent
   * @see javax.swing.event.CellEditorListener#editingStopped(ChangeEvent)
   */
  @Override
  public void editingStopped(final ChangeEvent ev) {
    int[] selected = getSelected();
    if (selected.length == 0) {
      // O/I
      super.editingStopped(ev);
    } else {
      // M
      Object value = myEditor.getCellEditorValue();
      myEditor.removeCellEditorListener(this);
      // Selection is reread at stop time, so rows selected during the edit receive the value.
      for (int element : selected) {
        getDataModel().setValueAt(value, element, getColumn());
      }
      if (hasFocus()) {
        setBackground(getEditColor());
        getParent().requestFocus();
      }
      focusReleased = true;
      isEditing = false;
      loadValue(selected[0]);
    }
  }

  /**
   * Method getSelected.
   * @return int[]
   */
  private int[] getSelected() {
    // Anything other than a ViewModel inside a ViewPanel yields an empty array, and then every
    // call takes the single-row path.
    if (this.getDataModel() instanceof ViewModel) {
      ViewModel dataModel = (ViewModel) getDataModel();
      Object parent = dataModel.getViewPanel();
      if (parent instanceof ViewPanel) {
        ViewPanel parentPanel = (ViewPanel) parent;
        return JTables.selectedModelRowsOf(parentPanel.getJTable());
      }
    }
    return new int[0];
  }

}
