package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.model.filter.FilterModel;

/**
 * SimpleComboBoxEditor implements a combo box editor for JComboBox fields as used for LOVFields
 */
public class SimpleComboBoxEditor extends BasicComboBoxEditor {

  /** the associated ComboBox */
  protected JComboBox myComboBox;

  /** the current filter model */
  protected FilterModel myModel;

  /** the current selector index for this field */
  protected int mySelectorIndex;

  /** the current valid selector index for this field */
  protected int myValidSelectorIndex;

  /** the component: a JTextField */
  protected JTextField myField;

  /** saves the last search string */
  protected String myLastText;

  /** select modus as given at the start of editing */
  protected boolean mySelectModus;

  /** we are editing the current field */
  protected boolean myEditing;

  /** is there a filter on the current field */
  private boolean myFiltered;

  /** a mouse is pressed and we are probably editing */
  protected boolean mousePressed;


  /**
   * set the context who is using the editor
   *
   * @param comboBox the associated ComboBox
   * @param model the current filter model
   * @param selectorIndex the current selector index for this field
   * @param validSelectorIndex the current valid selector index for this field
   */
  public void setContext(JComboBox comboBox, FilterModel model, int selectorIndex, int validSelectorIndex) {
    // Resets the editing and filter state, so each new context starts unfiltered.
    myComboBox = comboBox;
    myModel = model;
    mySelectorIndex = selectorIndex;
    myValidSelectorIndex = validSelectorIndex;
    myEditing = false;
    myFiltered = false;
  }

  /**
   * start the editing of the filter field
   *
   * @param selectModus the select modus
   */
  public void startEditing(boolean selectModus) {
    // A repeated start is ignored, so the wildcard is not appended twice.
    if (myEditing) {
      return;
    }
    String wildcard = Character.toString(XCNFSettings.getInstance().getWildcard());

    // initialize editing
    myEditing = true;
    mySelectModus = selectModus;
    int index;
    String text = myField.getText();
    // The wildcard is appended and only the original text is selected, so typing replaces the text
    // and keeps the wildcard. For example, "ab" becomes "ab" plus the wildcard, with positions 0
    // to 2 selected.
    if (text != null) {
      index = text.length();
      myField.setText(myField.getText() + wildcard);
    } else {
      index = 0;
      myField.setText(wildcard);
    }
    myField.select(0, index);
    myField.requestFocus();
    // Set to the bare wildcard rather than the field text, so the next key release applies a
    // filter even if the text is unchanged.
    myLastText = wildcard;
  }

  /**
   * stop the editing of the filter field
   */
  public void stopEditing() {
    // Skipped while the mouse is held; mouseReleased clears the flag.
    if (mousePressed) {
      return;
    }

    // first disable the selector
    myModel.disableSelector(mySelectorIndex);

    // evaluate the new selectors if necessary
    if (myFiltered || (myValidSelectorIndex != -1 && mySelectModus)) {
      // evaluate the new model
      myModel.evaluate(-1, -1);
      myFiltered = false;
    }

    // end the editing
    myEditing = false;
  }


  /**
   * is the field currently edited
   *
   * @return true, if currently edited
   */
  public boolean isEditing() {
    return myEditing;
  }

  /**
   * is the mouse currently pressed in this field
   *
   * @return true, if currently pressed
   */
  public boolean isMousePressed() {
    return mousePressed;
  }



  /**
   * a new event in the field occurred: lookup the search string
   */
  private void doSelect() {
    String text = myField.getText();
    // Unchanged text, for example after arrow or modifier keys, does not trigger a re-evaluation.
    if (text.equals(myLastText)) {
      return;
    }
    myLastText = text;

    // evaluate the new model
    myModel.enableSelectorEvaluate(mySelectorIndex, text, -1);
    myFiltered = true;
  }


  /**
   * @return the component: a JTextField
   * @see BasicComboBoxEditor#getEditorComponent()
   */
  @Override
  public Component getEditorComponent() {
    return myField;
  }

  /**
   * @return the editor's item
   * @see BasicComboBoxEditor#getItem()
   */
  @Override
  public Object getItem() {
    return myField.getText();
  }

  /**
   * set the editor's item
   *
   * @param item the editor's new item
   * @see BasicComboBoxEditor#setItem(Object)
   */
  @Override
  public void setItem(Object item) {
    // Ignored while editing, so updates from the combo box cannot overwrite the typed search text.
    // A null item is shown as "".
    if (!myEditing) {
      myLastText = Objects.toString(item, "");
      myField.setText(myLastText);
      // Caret at 0 shows the start of long text.
      myField.setCaretPosition(0);
    }
  }


  /**
   * mark all as selected
   *
   * @see javax.swing.text.JTextComponent#selectAll()
   */
  @Override
  public void selectAll() {
    myField.selectAll();
  }


  /**
   * Constructor initializes the JTextField
   */
  public SimpleComboBoxEditor() {
    // create the filter field
    myField = new XJTextField();

    // no border for the field inside the combo box
    myField.setBorder(BorderFactory.createEmptyBorder());

    // add an event handler for mouse presses
    myField.addMouseListener(new SimpleComboBoxEditorMouseListener());

    // add an event handler for key presses
    myField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent event) {
        // Fires on release, so the field text already contains the typed character.
        doSelect();
      }
    });
  }


  /**
   * mouse listener for this editor
   *
   */
  private final class SimpleComboBoxEditorMouseListener extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) {
      if (!myField.isEnabled()) {
        return;
      }
      if (!myEditing) {
        // When not editing, the press counts only if the current editing could be stopped.
        if (EditorControl.stopEditing()) {
          mousePressed = true;
        }
      } else {
        mousePressed = true;
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      if (!myField.isEnabled()) {
        return;
      }
      mousePressed = false;
      // Opens the popup on release only if it is closed and the combo box is enabled.
      if (!myComboBox.isPopupVisible() && myComboBox.isEnabled()) {
        // multi-field select modus
        if (myValidSelectorIndex != -1 && mySelectModus) {
          // first disable the selector
          myModel.disableSelector(myValidSelectorIndex);

          // evaluate the new model
          myModel.evaluate(-1, -1);
        }

        // show combo box popup
        myComboBox.setPopupVisible(true);
      }
    }
  }
}
