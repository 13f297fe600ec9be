/*
 * Supplies a text-field cell editor. The editor either reuses the mask field's own JTextField or
 * falls back to a private XJTextField painted in the configured edit colour. initEditorComponent
 * picks the field, fills it with the rendered cell value and attaches a KeyPressHandler.
 * updateValue stores the trimmed text, turning blank text into null, and detaches that handler
 * again. KeyPressHandler makes Enter stop editing, return focus and reselect the cell. In table
 * mode over a ViewModel it sends Tab, Up, Down and Alt+Left/Right to editNext, and Escape to
 * cancelCellEditing.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import xcnf.basicPackage.IMaskField;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.model.ViewModel;

public abstract class AbstractBasicTextEditor<T extends IMaskField> extends AbstractEditor<T> {

  private static final long serialVersionUID = 1L;

  /**
   * Textfeld
   */
  protected JTextField textField;

  /**
   * inhaltliches Textfeld, damit wenn kein Maskfeld existiert, trotzdem wie ein
   * Maskfeld benutzt werden kann
   */
  private final JTextField ownField = new XJTextField();

  /**
   * Akutalisiere den Wert beim Ändern der Zelle
   */
  protected transient KeyAdapter keyListener = new KeyPressHandler(this);

  protected AbstractBasicTextEditor() {
    super();
    ownField.setBackground(XCNFSettings.getInstance().getEditColor());
  }

  @Override
  public boolean supportEditNext() {
    return true;
  }

  /**
   * Stellt Anforderung nach einem Editor.
   */
  @Override
  protected void initEditorComponent() {
    // The mask field's component is used only when it is a JTextField. In table editing
    // getTableCellEditorComponent clears the mask field first, so the private ownField is taken
    // there.
    boolean useMaskField = getMaskField() != null && getMaskField().getComponent() instanceof JTextField;
    textField = useMaskField ?
        (JTextField) getMaskField().getComponent()
        :
        ownField;
    textField.setText(getTextToEdit());
    // A listener is added on every initialisation and removed only in removeListeners. A reused
    // mask field would otherwise gain one more handler per edit.
    textField.addKeyListener(keyListener);
  }

  /**
   * Liefert den Text für den zu editierenden Text
   */
  protected String getTextToEdit() {
    // The text comes from the column's EditDesc rendering of the current cell value, so the field
    // starts with the same text the cell displays.
    return myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
  }

  /**
   * Liefert die Komponente des Editors.
   */
  @Override
  public Component getEditorComponent() {
    return textField;
  }

  @Override
  public void startCellEditing() {
    textField.requestFocusInWindow();
    textField.selectAll();
  }

  @Override
  protected Object getNewValue() {
    String value = textField.getText();
    value = value.trim();
    // Whitespace-only input such as "  " trims to "" and is returned as null, so an emptied field
    // means no value.
    return Strings.emptyToNull(value);
  }

  @Override
  protected void setNewValue(Object value) {
    // Values that are not Strings are ignored, and the field keeps its current text.
    if (value instanceof String) {
      textField.setText((String) value);
    }
  }

  @Override
  protected void updateValue() {
    String value = textField.getText();
    value = value.trim();
    myValue = Strings.emptyToNull(value);
    // The handler is detached once the value is taken, so keys typed later in a reused mask field
    // no longer drive this editor.
    removeListeners();
  }

  @Override
  protected void removeListeners() {
    // textField stays null until initEditorComponent has run, so removal before the first edit is
    // skipped.
    if (textField != null) {
      textField.removeKeyListener(keyListener);
    }
  }

  @Override
  public void restoreCellEditing() {
  }

  @Override
  public void refresh() {
  }

  protected final JTextField getOwnField() {
    return ownField;
  }

  /**
   * Reaktion auf das Ändern der Zeile
   */
  public static final class KeyPressHandler extends KeyAdapter {

    private final AbstractEditor<?> editor;

    public KeyPressHandler(AbstractEditor<?> editor) {
      this.editor = editor;
    }

    private void handleKeyEvent(KeyEvent event) {
      // Consuming the event makes any later listener, and this handler's own isConsumed check,
      // ignore it once editNext has moved on.
      event.consume();
      editor.editNext(event);
    }

    @Override
    public void keyPressed(KeyEvent event) {
      if (event.isConsumed()) {
        return;
      }
      // Enter validates through stopCellEditing, which may show an error, then moves focus up and
      // reselects the cell. Listeners are notified only when the stop succeeded, receiving false
      // if the field's EditDesc asked to ignore Enter. The flag is then reset for the next edit.
      if (event.getKeyChar() == '\n') {
        event.consume();
        boolean result = editor.stopCellEditing();
        editor.getEditorComponent().transferFocusUpCycle();
        editor.selectCell();
        if (result) {
          EditorControl.notifyListeners(!editor.ignoreEnter);
        }
        editor.ignoreEnter = false;
        return;
      }
      // Navigation is limited to table mode over a ViewModel because editNext casts the model to
      // ViewModel to reach its panel's JTable.
      if (editor.isTableModus && editor.myModel instanceof ViewModel) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_TAB:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_DOWN:
          handleKeyEvent(event);
          break;
        case KeyEvent.VK_ESCAPE:
          editor.cancelCellEditing();
          event.consume();
          break;
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_RIGHT:
          // Without Alt, Left and Right keep moving the caret inside the text. Only with Alt do
          // they leave the cell.
          if (event.isAltDown()) {
            handleKeyEvent(event);
          }
          break;
        default:
          break;
        }
      }
    }
  }
}
