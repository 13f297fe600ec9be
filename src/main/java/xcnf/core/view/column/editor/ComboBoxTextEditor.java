/*
 * Lets a combo box take typed values by using a text field as its editor component. The
 * constructor adds a key listener that ends editing when ENTER is released. setContext stores the
 * combo box, filter model and two indices and clears the editing flag. startEditing sets the flag,
 * and stopEditing clears it unless the mouse is held. While the flag is set, setItem leaves the
 * field alone, so text the user is typing is not replaced by an item the combo box pushes in.
 * getItem returns the raw text.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import xcnf.core.swing.XJTextField;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Eine flexible Eingabebox für die <code>JComboBox</code> zur direkten Eingabe von Werten. 
 */
public final class ComboBoxTextEditor extends SimpleComboBoxEditor {
  //--------------------------------------------------------------------------------------------
  public ComboBoxTextEditor() {
	  myField = new XJTextField();
	  // An empty border removes the field's own frame inside the combo box.
	  myField.setBorder(BorderFactory.createEmptyBorder());
	  myField.addKeyListener(new KeyAdapter() {
  			@Override
  			public void keyReleased(KeyEvent e) {
  				// The check runs on key release, after the key has been typed into the field.
  				doSelect(e);
  			}
  		});
	  }
	
  //--------------------------------------------------------------------------------------------
  @Override
  public void setContext(JComboBox cb, FilterModel model, int selIndex, int editIndex) {
	myComboBox = cb;
    myModel = model;
	mySelectorIndex = selIndex;
	myValidSelectorIndex = editIndex;
	// Each new context starts outside editing mode, so the next setItem call fills the field.
	myEditing = false;
  }
 	
	
  //--------------------------------------------------------------------------------------------
  @Override
  public void startEditing(boolean isSelectModus) {
	myEditing = true;
	mySelectModus = isSelectModus;
  }
	
  /**
   * Solange die Maus gedrückt ist, bleibt der Feldeditor im Bearbeitungsmodus. 
   */
  @Override
  public void stopEditing() {
	// mousePressed is inherited state; while it is true, the editor stays in editing mode.
	if (!mousePressed) {
      myEditing = false;
	}
  }
	
  /**
   * Beendet die Bearbeitung, wenn ENTER gedrückt wurde. 
   */
  private void doSelect(KeyEvent e) {
	// This comparison works because VK_ENTER has the same value as the character '\n'.
	if (e.getKeyChar()== KeyEvent.VK_ENTER) {
		// Editing is ended through EditorControl first; then focus moves up one focus cycle, out
		// of the field.
		EditorControl.stopEditing();
		myField.transferFocusUpCycle();
	} 		
  }

  //--------------------------------------------------------------------------------------------
  @Override
  public Component getEditorComponent() {
	 return myField;
  }
  
  //--------------------------------------------------------------------------------------------
  @Override
  public Object getItem() {
	return myField.getText();
  }
  
  //--------------------------------------------------------------------------------------------
  @Override
  public void setItem(Object anObject) {
	if (!myEditing) {
	  // A null item becomes an empty string, and the text is remembered in myLastText.
	  myLastText = Objects.toString(anObject, "");	
      myField.setText(myLastText);
      // Putting the caret at position 0 scrolls long values back to their start.
      myField.setCaretPosition(0);
	  }
  }
  
  //--------------------------------------------------------------------------------------------
  @Override
  public void selectAll() {
	myField.selectAll();
  }
	
  //--------------------------------------------------------------------------------------------

}
