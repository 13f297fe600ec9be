package xcnf.core.view.column;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.editor.EditorControl;

/**
 * xxxx сделать клик причиной редактирования, а стрелку - просто отдельным вызовом селектора, без редактирования.<br>
 * как-то по-другому показать, что редактирование происходит. поменять цвет фона, например, на editColor
 */
public class LovField extends KeylistField {
  /**
   * Also the base of LovSelField and LovTextField, which replace its key, focus and editing-hook
   * behaviour.
   */
  private static final long serialVersionUID = 1L;

  private Window owner;

  /**
   * Constructor for LovField.
   */
  public LovField() {
    super();
    // getKeyListener is overridable and runs here, during construction, before any subclass field
    // initialisers have run.
    myTf.addKeyListener(getKeyListener());
  }

  /**
   * Constructor for LovField.
   * @param pdf {@code int}
   */
  public LovField(final int pdf) {
    super(pdf);
    myTf.addKeyListener(getKeyListener());
  }

  /**
   * Method getOwner.
   * @return Window
   */
  public final Window getOwner() {
    return owner;
  }

  /**
   * Method setOwner.
   * @param owner Window
   */
  public final void setOwner(final Window owner) {
    this.owner = owner;
  }

  /**
   * Method getKeyListener.
   * @return KeyListener
   */
  protected KeyListener getKeyListener() {
    return new KeyAdapter() {

      @Override
      public void keyPressed(final KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_ENTER:
          // Consumed first so the text field does not also act on Down or Enter. After processKey,
          // control falls into default and just breaks.
          e.consume();
          processKey(e);

        default:
          break;
        }
      }
    };
  }

  /**
   * Method processKey.
   * @param e KeyEvent
   */
  protected void processKey(final KeyEvent e) {
    int key = e.getKeyCode();
    switch (key) {
    case KeyEvent.VK_ENTER:
      // Enter leaves the field, notifies the editor listeners, then rereads the value of myRow
      // from the model.
      myTf.transferFocusUpCycle();
      EditorControl.notifyListeners(true);
      this.loadValue(myRow);
      break;
    case KeyEvent.VK_DOWN:
      // Down reuses the click path, so every mouseReleased override has to accept a null event.
      mouseReleased(null);
      break;
    default:
      break;
    }
  }

  /**
   * Method makeArrow.
   * @return JButton
   */
  @Override
  protected JButton makeArrow() {
    // East-pointing arrow in the combo-box colours of the current look and feel. A key missing
    // from UIManager gives a null colour.
    return new BasicArrowButton(BasicArrowButton.EAST, UIManager.getColor("ComboBox.buttonBackground"),
        UIManager.getColor("ComboBox.buttonShadow"), UIManager.getColor("ComboBox.buttonDarkShadow"),
        UIManager.getColor("ComboBox.buttonHighlight"));
  }

  /**
   * Method addMListener.
   * @param l MouseListener
   */
  @Override
  public void addMListener(final MouseListener l) {
    // Registered on this component itself, not on myTf.
    addMouseListener(l);
  }

  /**
   * Method edit.
   */
  @Override
  protected void edit() {
  }

  /**
   * Method focusLost.
   * @param status FocusEvent
   */
  @Override
  public void focusLost(final FocusEvent status) {
    super.focusLost(status);
    // Undoes the read-only state that focusGained sets.
    myTf.setEditable(true);
  }

  /**
   * Method focusGained.
   * @param status FocusEvent
   */
  @Override
  public void focusGained(final FocusEvent status) {
    super.focusGained(status);
    // While focused the text cannot be typed into; the value comes from the list instead.
    enableEditColorButDisableField();
  }

  /**
   * xxxx пока внесён только простейший индикатор ожидания.<br>
   * может быть в случае большого числа шаблонов для уточнения следует внести <br>
   * какую-то правку.<br>
   * в общем, надо продумать интерфейс активности по последней строке. надо подумать еще над триггерами.<br>
   * вообще говоря, напрашиваются два типа активности по редактированию - именно редактирование,<br>
   * и нажатие на кнопку более сложного редактора, напоминающего market place.<br>
   * возню с тем и другим надо произвести как-то нетривиально
   */
  @Override
  public void doEdit() {
    // The wait cursor lasts only for the super.doEdit call and is reset once it returns.
    XCursor.setWaitCursor(myTf);
    super.doEdit();
    XCursor.setDefaultCursor(myTf);
  }

  // xxxx теперь: этот метод может вызываться еще и после редактирования.
  /**
   * Method enableEditColorButDisableField.
   */
  // xxxx проверить, в каким условием работает != null
  private void enableEditColorButDisableField() {
    // Called on focus gain and after editing stops or is cancelled, so the field always ends up
    // read-only. It stays that way until focus is lost.
    myTf.setEditable(false);
    // A null mask colour from the model falls back to the enabled colour from settings.
    myTf.setBackground(Objects.requireNonNullElseGet(myModel.getMaskColor(myRow, myColumn),
        () -> XCNFSettings.getInstance().getEnabledColor()));
  }

  /**
   * Method editingStoppedHook.
   */
  @Override
  protected void editingStoppedHook() {
    enableEditColorButDisableField();
  }

  /**
   * Method editingCanceledHook.
   */
  @Override
  protected void editingCanceledHook() {
    enableEditColorButDisableField();
  }

}
