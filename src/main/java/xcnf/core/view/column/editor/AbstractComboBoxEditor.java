/*
 * Provides the base for combo-box cell editors. A subclass builds the box editor, the normal and
 * select-mode models and a fallback box, and each is created lazily on first request and then
 * reused. initEditorComponent takes an XJComboBox editor component when present and otherwise the
 * own box. startCellEditing registers this object as action and popup listener. An action, a
 * closed popup or a cancelled popup ends the edit, but only while the box editor is editing and
 * the mouse is not pressed. removeListeners detaches both listeners again.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.basicPackage.IMaskField;
import xcnf.core.swing.XJComboBox;

/**
 * ComboBox Editor
 *
 */
public abstract class AbstractComboBoxEditor<T extends IMaskField> extends AbstractEditor<T>
    implements PopupMenuListener, ActionListener, Cloneable {

  private static final long serialVersionUID = 1L;

  protected JComboBox myComboBox;

  private JComboBox myOwnBox;

  /**
   * Editor der Box
   */
  protected SimpleComboBoxEditor myCBoxEditor;

  /**
   * Modell der Box
   */
  protected ComboBoxModel myComboBoxModel;

  /**
   * Modell der Box wenn selectMode aktiv
   */
  protected ComboBoxModel mySelectComboBoxModel;

  @Override
  protected void initEditorComponent() {
    // getEditorComponent returns myComboBox, so this reads the box set earlier, for example by
    // getComboBoxEditor, rather than a freshly built one.
    Component editorComponent = getEditorComponent();
    if (editorComponent instanceof XJComboBox) {
      myComboBox = (XJComboBox) editorComponent;
    } else {
      // The fallback box is built once and reused for every later edit.
      if (myOwnBox == null) {
        myOwnBox = makeOwnBox();
      }
      myComboBox = myOwnBox;
    }
    // The seeding depends on whether an own box has ever been built, not on which branch was taken
    // above. Once myOwnBox exists, an XJComboBox is also filled with the rendered cell text.
    if (myOwnBox != null) {
      String text = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
      myComboBox.configureEditor(myComboBox.getEditor(), text);
      myComboBox.setSelectedItem(text);
    }
  }

  /**
   * erzeugt einen ComboBoxEditor
   */
  protected abstract void makeCBoxEditor();

  /**
   * erzeugt einen ComboBoxModel
   */
  protected abstract void makeComboBoxModel(boolean selectModus);

  /**
   * Erzeugt die ComboBox, wenn der {@link EditField} ungeeignet ist (liegt nicht
   * in der View)
   */
  protected abstract JComboBox makeOwnBox();

  /**
   * Liefert den ComboBoxEditor
   */
  public ComboBoxEditor getComboBoxEditor(JComboBox comboBox) {
    // The passed box becomes the current box so initEditorComponent finds it later. makeCBoxEditor
    // must assign myCBoxEditor, otherwise null is returned.
    myComboBox = comboBox;
    if (myCBoxEditor == null) {
      makeCBoxEditor();
    }
    return myCBoxEditor;
  }

  /**
   *
   * Liefert das ComboBox-Model
   */
  public ComboBoxModel getComboBoxModel(boolean selectModus) {
    // The two models are cached in separate fields. makeComboBoxModel(true) must fill
    // mySelectComboBoxModel and makeComboBoxModel(false) must fill myComboBoxModel.
    if (selectModus) {
      if (mySelectComboBoxModel == null) {
        makeComboBoxModel(true);
      }
      return mySelectComboBoxModel;
    } else {
      if (myComboBoxModel == null) {
        makeComboBoxModel(false);
      }
      return myComboBoxModel;
    }
  }

  /**
   * Liefert die ComboBox
   */
  @Override
  public Component getEditorComponent() {
    return myComboBox;
  }

  /**
   * Feld per Click editieren?
   */
  @Override
  public boolean editOnClick(boolean selectMode) {
    return true;
  }

  /**
   * aktualisiert den Wert
   */
  @Override
  protected void updateValue() {
    Object value = myComboBox.getSelectedItem();
    // An empty string selection is stored as null, matching how the text editors treat blank
    // input.
    if (value instanceof String && ((String) value).isEmpty()) {
      value = null;
    }
    myValue = value;
  }

  /**
   * Startet die Editieranforderung
   */
  @Override
  public void startCellEditing() {
    myComboBox.addActionListener(this);
    myComboBox.addPopupMenuListener(this);

    // The popup opens at once only in table mode. Mask editing leaves it closed.
    if (isTableModus) {
      myComboBox.setPopupVisible(true);
    }

    // This requires myCBoxEditor to exist, which getComboBoxEditor ensures.
    myCBoxEditor.startEditing(isSelectMode);
  }

  @Override
  public void cancelCellEditing() {
    super.cancelCellEditing();
    // The base cancel reloads myValue from the model. Re-initialising then shows that restored
    // value again in the box.
    initEditorComponent();
  }

  @Override
  public boolean transferCellEditing() {
    // A transfer discards the pending box edit instead of validating it, and still always reports
    // success. The mouse-pressed check keeps a click in progress from ending the edit.
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
    return true;
  }

  /**
   * Entfernt alle Handler
   */
  @Override
  protected void removeListeners() {
    myComboBox.removeActionListener(this);
    myComboBox.removePopupMenuListener(this);
  }

  /**
   * Stop-Interface
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      // The action commits through validation. If the check rejects the value, the edit is
      // cancelled and no editor is left registered as current.
      if (!stopCellEditing()) {
        cancelCellEditing();
        EditorControl.setCurrent(null);
      }
    }
  }

  /**
   * PopupMenuListener
   */
  @Override
  public void popupMenuCanceled(PopupMenuEvent event) {
    // A cancelled popup reverts to the model value rather than committing.
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
  }

  /**
   * PopupMenuListener
   */
  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
    // Closing the popup also cancels, so only an action event commits a selection.
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
  }

  /**
   * PopupMenuListener
   */
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
    /* Nothing to do. */
  }

  /**
   * Erzeugt eine Kopie des Editors
   *
   * @return der neue Editor
   */
  public abstract AbstractComboBoxEditor<T> makeClone();

}
