package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;

/**
 * Toggle-Button with big label used for custom search.
 */
public final class CustomToggleMaskItem extends ToggleMaskItem {

  private final String criteriaName;
  private boolean myEditable = true;
  private MouseListener[] removedMouseListeners;
  private FocusListener[] removedFocusListeners;

  /**
   * Konstruktor
   * @param maskField maskField
   * @param criteriaName criteriaName
   */
  public CustomToggleMaskItem(IMaskField maskField, String criteriaName) {
    super(maskField, true);
    this.criteriaName = criteriaName;
  }

  /**
   * @see xcnf.core.view.column.ToggleMaskItem#setModel(xcnf.basicPackage.IDataModel, int) ToggleMaskItem.setModel
   */
  @Override
  public void setModel(IDataModel model, int columnIndex) {
    // The model must be bound before loadValue and reloadMode, which read it through the mask
    // field.
    getMaskField().setModel(model, columnIndex);
    EditDesc editDesc = model.getEditDesc(columnIndex);
    getMaskField().setEditor(editDesc.getEditor());
    toggleButton.setText(criteriaName);
    getMaskField().loadValue(0);
    reloadMode();
    boolean editable = model.isCellEditable(0, columnIndex) && myEditable
        && getMaskField().getDataModel().getValueAt(1, getMaskField().getColumn()) != null;
    // The toggle follows whether row 0 of the model is editable, the editable flag and whether the
    // criterion has an enabled value.
    toggleButton.setEnabled(editable);
  }

  /**
   * @see xcnf.core.view.column.ToggleMaskItem#reloadMode() ToggleMaskItem.reloadMode
   */
  @Override
  public void reloadMode() {
    // Rows 1, 2 and 3 hold the enabled flag, the negated flag and the modifier. negated is unboxed
    // whenever enabled is non-null.
    Boolean enabled = (Boolean)getMaskField().getDataModel().getValueAt(1, getMaskField().getColumn());
    Boolean negated = (Boolean)getMaskField().getDataModel().getValueAt(2, getMaskField().getColumn());
    String mod = (String)getMaskField().getDataModel().getValueAt(3, getMaskField().getColumn());
    if (enabled != null) {
      setMode(enabled.booleanValue(), negated.booleanValue(), mod);
      JComponent field = getField();
      if (removedMouseListeners != null) {
        for (MouseListener mouseListener: removedMouseListeners) {
          field.addMouseListener(mouseListener);
        }
        removedMouseListeners = null;
      }
      if (removedFocusListeners != null) {
        for (FocusListener focusListener: removedFocusListeners) {
          field.addFocusListener(focusListener);
        }
        removedFocusListeners = null;
      }
      field.setEnabled(myEditable);
    } else {
      setMode(false, false, null);
      // With no enabled value the field is disabled and stripped of all mouse and focus listeners.
      // A later reload with an enabled value adds them back.
      JComponent field = getField(); 
      field.setEnabled(false);
      if (removedMouseListeners == null) {
        MouseListener[] mouseListeners = field.getMouseListeners();
        for (MouseListener mouseListener: mouseListeners) {
          field.removeMouseListener(mouseListener);
        }
        removedMouseListeners = mouseListeners;
      }
      if (removedFocusListeners == null) {
        FocusListener[] focusListeners = field.getFocusListeners();
        for (FocusListener focusListener: focusListeners) {
          field.removeFocusListener(focusListener);
        }
        removedFocusListeners = focusListeners;
      }
      toggleButton.setEnabled(false);
    }
  }

  /**
   * <p>setEditable.</p>
   *
   * @param editable a boolean.
   */
  public void setEditable(boolean editable) {
    myEditable = editable;
    toggleButton.setEnabled(editable);
    // The field follows myEditable, and reloadMode keeps applying this setting while the criterion
    // has a value.
    getField().setEnabled(this.myEditable);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("maskField", getMaskField())
        .add("criteriaName", criteriaName)
        .toString();
  }
}
