package xcnf.core.view.column;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

/**
 * Теоретически, мы можем не строить шаблон редактора, а строить только
 * селектор.<br>
 * Теоретически.<br>
 * В общем, пока так не надо. Надо будет - обратимся отдельно.
 * 
 */
public final class LovTextField extends LovField {

  private static final long serialVersionUID = 1L;

  /**
   * xxxx цель этого поля - молча передать всё в selector, где тоже уже свой, отдельный editor.<br>
   * так что все поправки будут там...<br>
   * это может привести к задержке его инициализации в EditorControl. надо это проверить
   */
  private Editor lovEditor;

  /**
   * Constructor for LovTextField.
   */
  public LovTextField() {
    super();
  }

  private Editor getLovEditor() {
    if (lovEditor == null) {
      // The column's edit description must be a ColumnDescLovText, or this cast fails.
      ColumnDescLovText cde = (ColumnDescLovText) myModel
          .getEditDesc(myColumn);
      // Fetched once and cached, so a later setModel does not replace it.
      lovEditor = cde.getLovEditor();
    }
    return lovEditor;
  }

  /**
   * Method makeTextField.
   * @return JTextField
   */
  @Override
  protected JTextField makeTextField() {
    // Every ((EditField) myTf) cast in this class relies on this.
    return new EditField();
  }

  /**
   * Method makeArrowActionListener.
   * @return ActionListener
   */
  @Override
  protected ActionListener makeArrowActionListener() {
    return evt -> {
      // myEditor is cleared by the editing hooks, so it is reattached on every arrow press before
      // opening.
      myEditor = getLovEditor();
      openLov();

    };

  }

  /**
   * Method getKeyListener.
   * @return KeyListener
   */
  @Override
  protected KeyListener getKeyListener() {
    return new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DOWN:
          // Only Down is consumed. Other keys reach the EditField unchanged, so typing still edits
          // the text.
          break;
        default:
          return;
        }
        e.consume();
        processKey(e);
      }

    };
  }

  /**
   * Method processKey.
   * @param e KeyEvent
   */
  @Override
  protected void processKey(final KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_DOWN:
      // Unlike LovField, Enter does not open or close anything here; only Down opens the list.
      break;
    default:
      return;
    }
    myEditor = getLovEditor();

    openLov();
  }

  // ------------- property delgation

  /**
   * Method setModel.
   * @param dm IDataModel
   * @param col int
   */
  @Override
  public void setModel(final IDataModel dm, final int col) {
    ((EditField) myTf).setModel(dm, col);
    // The inner field gets the model before super.setModel runs.
    super.setModel(dm, col);
  }

  /**
   * Method setSelectDialogPanel.
   * @param panel ISelectDialogPanel
   */
  @Override
  public void setSelectDialogPanel(final ISelectDialogPanel panel) {
    ((EditField) myTf).setSelectDialogPanel(panel);
  }

  /**
   * Method setSelectMode.
   * @param mode boolean
   */
  @Override
  public void setSelectMode(final boolean mode) {
    ((EditField) myTf).setSelectMode(mode);
    super.setSelectMode(mode);
  }

  /**
   * Method setColor.
   * @param cl Color
   */
  @Override
  public void setColor(final Color cl) {

    ((EditField) myTf).setColor(cl);

  }

  /**
   * Method setBackground.
   * @param color Color
   */
  @Override
  public void setBackground(final Color color) {
    // Guards calls made while myTf is not yet assigned; setBg below has no such guard.
    if (myTf != null) {
      myTf.setBackground(color);
    }
  }

  /**
   * Method setBg.
   * @param cl Color
   */
  @Override
  public void setBg(final Color cl) {

    myTf.setBackground(cl);

  }

  /**
   * Method setEditColor.
   * @param editColor Color
   */
  @Override
  public void setEditColor(final Color editColor) {
    ((EditField) myTf).setEditColor(editColor);
  }

  /**
   * Method loadValue.
   * @param row int
   */
  @Override
  public void loadValue(final int row) {
    // Text being typed into the inner field is not overwritten by a reload. The row and arrow
    // state are still updated.
    if (!((EditField) myTf).isEditing()) {
      ((EditField) myTf).loadValue(row);
    }
    myRow = row;
    boolean ce = myModel.isCellEditable(row, myColumn);
    // The arrow follows editability of the new row.
    myAb.setEnabled(ce);
  }

  /**
   * Method isEditable.
   * @return boolean
   */
  @Override
  public boolean isEditable() {
    return ((EditField) myTf).isEditable();
  }

  /**
   * Method isEmpty.
   * @param row int
   * @return boolean
   */
  @Override
  public boolean isEmpty(final int row) {
    return ((EditField) myTf).isEmpty(row);
  }

  /**
   * Method clearValue.
   */
  @Override
  public void clearValue() {
    ((EditField) myTf).clearValue();
  }

  /**
   * Method setEditor.
   * @param ne Editor
   */
  @Override
  public void setEditor(final Editor ne) {
    ((EditField) myTf).setEditor(ne);
    super.setEditor(ne);
  }

  /**
   * Method setMode.
   * @param enabled boolean
   * @param negated boolean
   * @param modifier String
   */
  @Override
  public void setMode(final boolean enabled, final boolean negated, final String modifier) {
    ((EditField) myTf).setMode(enabled, negated, modifier);
    super.setMode(enabled, negated, modifier);
  }

  /**
   * Method setMultipleEdit.
   * @param mEdit boolean
   */
  @Override
  public void setMultipleEdit(final boolean mEdit) {
    ((EditField) myTf).setMultipleEdit(mEdit);
    super.setMultipleEdit(mEdit);
  }

  // ------------- editing steps

  /**
   * Если пользователь нажал на поле, то будем открывать список данных.<br>
   * Кажется, пока не будем использовать это свойство Editor.<br>
   * В самом деле - в Lov список не по любому событию открывать надо, а там
   * меню кнопку отдельную
   */
  private void openLov() {
    // Same guards as LovSelField.mouseReleased, except the keylist editor is always told it was
    // clicked.
    if (myEditor == null) {
      return;
    }
    if (myTf.isEnabled()
        && myModel.isCellEditable(myRow, myColumn)) {
      // Skipped while an edit is running, or when another editor will not stop.
      if (isEditing || !EditorControl.stopEditing()) {
        return;
      }
      if (myRow != -1 && myColumn != -1) {
        isEditing = true;
        myTf.setBackground(myEditColor);
        if (myEditor instanceof KeylistEditor) {
          ((KeylistEditor) myEditor).setClicked(true);
        }
        this.doEdit();
      }
    }
  }

  /**
   * Method editingCanceledHook.
   */
  @Override
  protected void editingCanceledHook() {
    // Clearing myEditor makes openLov a no-op until the arrow or Down attaches the editor again.
    myEditor = null;
  }

  /**
   * Method editingStoppedHook.
   */
  @Override
  protected void editingStoppedHook() {
    myEditor = null;
  }

  /**
   * Method setFocus.
   * @see xcnf.core.view.column.EditBox#setFocus()
   */
  @Override
  public void setFocus() {
    ((EditField) myTf).setFocus();
  }

  /**
   * Method focusGained.
   * @param status FocusEvent
   * @see java.awt.event.FocusListener#focusGained(FocusEvent)
   */
  @Override
  public void focusGained(final FocusEvent status) {
  }

  /**
   * Method focusLost.
   * @param status FocusEvent
   * @see java.awt.event.FocusListener#focusLost(FocusEvent)
   */
  @Override
  public void focusLost(final FocusEvent status) {
  }

}
