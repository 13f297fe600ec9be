package xcnf.core.view.column;

import java.awt.Color;
import java.awt.Container;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.event.ChangeEvent;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.swing.JTextComponents;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

// xxxx актуальна обработка представления
/**
 * Хочется, чтобы этот папа надолго остался один.<br>
 * Он справляется в множественном режиме, когда выбрано несколько строк.<br>
 * В одиночном режиме делегировать можем интерфейсу.<br>
 * @see EditField
 */
public class MultipleChoiceKeylistField extends KeylistField {

  private static final long serialVersionUID = 1L;

  /**
   * null means single-row mode; it is set only by clearValue, from the table selection.
   */
  private int[] mySelected;

  // do we have valid multiple selected value
  private boolean cleared;

  /**
   * Method clearValue.
   */
  @Override
  public void clearValue() {
    mySelected = null;
    IDataModel ddm = getDataModel();
    if (ddm instanceof ViewModel) {
      ViewModel dataModel = (ViewModel) ddm;
      Object lParent = dataModel.getViewPanel();
      if (lParent instanceof ViewPanel) {
        ViewPanel parent = (ViewPanel) lParent;
        mySelected = JTables.selectedModelRowsOf(parent.getJTable());
      }
    }
    // A null or empty selection takes the single-row path.
    if (mySelected == null || mySelected.length == 0) {
      // O/I
      super.clearValue();
    } else {
      // M
      loadValue();
    }
  }

  /**
   * Method loadValue.
   */
  public void loadValue() {
    // Precondition: mySelected is non-null and non-empty. clearValue checks this before calling.
    myRow = mySelected[0];
    // Re-enabled before reading so an attached editor can be used again in multiple mode.
    if (!myTf.isEnabled() && myEditor != null) {
      myTf.setEnabled(true);
    }
    Object value = loadVal();
    // Selected rows disagree: the field and arrow are enabled so one value can be chosen for all
    // of them.
    if (cleared) {
      // xxxx в этом месте мы не можем определить, была ли на этот момент
      // активна EditField.
      // это делается завпинывание true правильно. только задержка. а
      // superlayer - только затратно
      myTf.setEnabled(true);
      myAb.setEnabled(true);
      return;
    }
    boolean ce = getDataModel().isCellEditable(myRow, getColumn());
    XCNFSettings settings = XCNFSettings.getInstance();
    Color foreground =
        ce ? settings.getEditableColor() : settings.getReadonlyColor();
    myTf.setForeground(foreground);
    if (!isEditing) {
      myTf.setBackground(getDataModel().getMaskColor(myRow, getColumn()));
    }
    if (requireNotNullColor(value, mySelectMode)) {
      myTf.setBackground(settings.getNotNullColor());
    }
    // In multiple mode the arrow is enabled even when the cell is read-only.
    myAb.setEnabled(true);
  }

  /**
   * @see
   * xcnf.core.view.column.KeylistField#loadValue(int)
   */
  @Override
  public void loadValue(final int row) {
    // Any single-row load leaves multiple mode. Callers below pass mySelected[0] before it is
    // reset.
    mySelected = null;
    super.loadValue(row);
  }

  /**
   * @return Object
   * @see xcnf.core.view.column.KeylistField#loadVal()
   */
  @Override
  protected Object loadVal() {
    cleared = false;
    if (mySelected == null) {
      return super.loadVal();
    }
    int pos = myTf.getCaretPosition();
    // An empty but non-null selection clears the field and counts as cleared.
    if (mySelected.length == 0) {
      super.clearValue();
      cleared = true;
      return null;
    }
    int columnIndex = getColumn();
    IDataModel dataModel = getDataModel();
    Object firstSelectedValue =
        dataModel.getValueAt(mySelected[0], columnIndex);
    // this side flag is used for right backgroundColor eventually (non editing
    // cell with multiple selected rows)
    if (IntStream.range(0, mySelected.length).mapToObj(selectedIndex -> {
      return dataModel.getValueAt(mySelected[selectedIndex], columnIndex);
    }).anyMatch(value -> {
      return !Objects.equals(firstSelectedValue, value);
    })) {
      // set backgroundColor for cells with multiple selected and different
      // values
      super.clearValue();
      cleared = true;
      return null;
    }
    String text = dataModel.getEditDesc(columnIndex)
        .getRenderedValue(dataModel, mySelected[0], firstSelectedValue);
    myTf.setText(text);
    JTextComponents.setCaretPosition(myTf, pos);
    return firstSelectedValue;
  }

  /**
   * @param ev ChangeEvent
   * @see javax.swing.event.CellEditorListener#editingCanceled(ChangeEvent)
   */
  @Override
  public void editingCanceled(final ChangeEvent ev) {
    if (mySelected == null) {
      // O/I
      super.editingCanceled(ev);
    } else {
      // M
      myEditor.removeCellEditorListener(this);
      isEditing = false;
      // This call resets mySelected, so the field is back in single-row mode until the next
      // clearValue.
      loadValue(mySelected[0]);
      Container parent = getParent();
      if (parent != null) {
        parent.requestFocus();
      }
    }
  }

  /**
   * @param ev ChangeEvent
   * @see javax.swing.event.CellEditorListener#editingStopped(ChangeEvent)
   */
  @Override
  public void editingStopped(final ChangeEvent ev) {
    if (mySelected == null) {
      // O/I
      super.editingStopped(ev);
    } else {
      // M
      Object value = myEditor.getCellEditorValue();
      myEditor.removeCellEditorListener(this);
      // The same editor value goes to every selected row in this column, then the first row is
      // reloaded.
      for (int element : mySelected) {
        getDataModel().setValueAt(value, element, getColumn());
      }
      if (hasFocus()) {
        myTf.setBackground(myEditColor);
        getParent().requestFocus();
      }
      isEditing = false;
      loadValue(mySelected[0]);
    }
  }

}
