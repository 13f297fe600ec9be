package xcnf.core.view.column;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.EditorControl;

/**
 * LovSelField, как это не странно звучит, это всё-таки не селектор.<br>
 * это просто field множественного выбора - от него отличается,
 * по большому счёту,<br>
 * только способом получения значения - словарём, а не просто вводом.<br>
 * т.е. вид селектора (с двумя выпадашками) всё-таки не является целью для LovField.<br>
 * 
 */
public final class LovSelField extends LovField {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor for LovSelField.
   */
  public LovSelField() {
    super();
  }

  /**
   * Method mouseReleased.
   * @param event MouseEvent
   * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
   */
  @Override
  public void mouseReleased(final MouseEvent event) {
    // Without an editor a click does nothing. The focus handlers below return early for the same
    // reason.
    if (myEditor == null) {
      return;
    }

    if (myTf.isEnabled() && getDataModel().isCellEditable(myRow, getColumn())) {
      // Ignores repeated clicks while an edit is running.
      if (isEditing) {
        return;
      }
      // If another open editor refuses to stop, no new edit starts here.
      if (!EditorControl.stopEditing()) {
        return;
      }
      // -1 means no cell is bound yet.
      if (myRow != -1 && getColumn() != -1) {
        // Set before doEdit so a click arriving during the edit is ignored.
        isEditing = true;
        myTf.setBackground(myEditColor);
        if (myEditor instanceof KeylistEditor) {
          ((KeylistEditor) myEditor).setClicked(myClicked);
        }
        doEdit();

      }
    }

  }

  /**
   * Method focusGained.
   * @param status FocusEvent
   */
  @Override
  public void focusGained(final FocusEvent status) {
    if (myEditor == null) {
      return;
    }
    // Replaces LovField's focus handling: no super call, and the edit colour is used instead of
    // the mask colour.
    myTf.setEditable(false);
    myTf.setBackground(myEditColor);
  }

  /**
   * Method focusLost.
   * @param status FocusEvent
   */
  @Override
  public void focusLost(final FocusEvent status) {
    if (myEditor == null) {
      return;
    }
    // The mask colour is used as it comes, even when it is null.
    myTf.setBackground(getDataModel().getMaskColor(myRow, getColumn()));
  }

  /**
   * Method editingCanceled.
   * @param ev ChangeEvent
   * @see
   * javax.swing.event.CellEditorListener#editingCanceled(ChangeEvent)
   */
  @Override
  public void editingCanceled(final ChangeEvent ev) {

    // The listener is removed first so later editor events no longer reach this field. Cancel and
    // stop then do the same reset and reload.
    myEditor.removeCellEditorListener(this);
    myTf.setBackground(myEditColor);
    isEditing = false;
    loadValue(myRow);

  }

  /**
   * Method editingStopped.
   * @param ev ChangeEvent
   * @see javax.swing.event.CellEditorListener#editingStopped(ChangeEvent)
   */
  @Override
  public void editingStopped(final ChangeEvent ev) {

    myEditor.removeCellEditorListener(this);
    myTf.setBackground(myEditColor);
    isEditing = false;
    loadValue(myRow);
  }

}
