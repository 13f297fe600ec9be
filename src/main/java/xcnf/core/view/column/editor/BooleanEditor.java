/*
 * Check-box editor for boolean cells. isCellEditable decides from the event whether editing starts
 * and records whether a real mouse click started it; shouldSelectCell then registers this editor
 * as current and calls startCellEditing, which toggles the box for such a click and immediately
 * runs actionPerformed. actionPerformed checks the new value through Editors.checkValue and then
 * writes it to the model, restores the old state, or cancels editing; with a click count of one,
 * every change also ends editing. A key listener, attached in initEditorComponent and removed in
 * removeListeners, handles Enter and, in table mode, navigation keys.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

/**
 * Basic boolean editor object.
 */
@Published
public final class BooleanEditor extends AbstractEditor<EditField> implements EditorFactory<EditField, EditField>, ActionListener {

  private static final long serialVersionUID = 1L;

  /**
   * Default check box used for editing
   */
  private final JCheckBox myCheckBox;

  /**
   * If this boolean is true BooleanEditor was started by a mouse click
   */
  private boolean mouseClicked;

  /**
   * A key listener for this boolean editor
   */
  private final transient KeyAdapter myKeyListener;

  /**
   * Number of mouse clicks that starts editing; with one click, editing stops after each change.
   */
  private int clickCount;


  public BooleanEditor()
  {
    // Default click count; a ViewTable supplies its own,
    // see ViewTable.getEditingClickCount()
    myClickCount = 2;

    myCheckBox = new JCheckBox();
    myCheckBox.setBackground(XCNFSettings.getInstance().getEditColor());
    myCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
    myCheckBox.setBorderPainted(true);
    myCheckBox.addActionListener(this);
    myKeyListener = new BoloeanEditorKeyListner();
  }


  @Override
  public final EditField newDataField(int pdfModifier) {
    return super.newDataField(pdfModifier);
  }


  @Override
  public void parseParams(String initParams) {
    // There are no parameters relevant for the boolean editor.
  }


  @Override
  public BooleanEditor getEditor(ViewContext viewContext, EditDesc editDesc)
  {
    setViewContext(viewContext);

    return this;
  }


  @Override
  public BooleanEditor getSelectEditor(ViewContext viewContext, EditDesc editDesc)
  {
    return getEditor(viewContext, editDesc);
  }


  @Override
  public boolean isCellEditable(EventObject anEvent)
  {
    // Try to stop current editing, cancel if not possible
    if (!EditorControl.stopEditing()) {
      // If the editor currently open cannot be stopped, this one refuses to start.
      return false;
    }
    if (anEvent instanceof MouseEvent) {
      // A ViewTable's editing click count overrides the default, and editing starts only when the
      // event's click count matches it exactly; with the default of 2, a single click is refused.
      clickCount = myClickCount;
      if (anEvent.getSource() instanceof ViewTable)
      {
        ViewTable table = (ViewTable) anEvent.getSource();
        clickCount = table.getEditingClickCount();
      }
      if (((MouseEvent) anEvent).getClickCount() == clickCount)
      {
        // A synthetic EditorMouseEvent leaves mouseClicked false, so startCellEditing does not
        // toggle; in table mode shouldSelectCell does the toggle instead.
        if (!(anEvent instanceof EditorMouseEvent))
        {
          mouseClicked = true;
        }
        return true;
      }
    } else if (anEvent == null) {
      // A null event clears mouseClicked through editOnNull and never starts editing.
      return editOnNull();
    }
    // Events that are neither mouse nor null start editing only if they are ActionEvents.
    return (anEvent instanceof ActionEvent);
  }


  @Override
  protected boolean editOnNull()
  {
    mouseClicked = false;
    return false;
  }


  @Override
  public boolean supportEditNext()
  {
    return true;
  }


  @Override
  public boolean shouldSelectCell(EventObject anEvent)
  {
    EditorControl.setCurrent(this);
    startCellEditing();
    if ((isTableModus) && (anEvent instanceof EditorMouseEvent))
    {
      myCheckBox.setSelected(!myCheckBox.isSelected());
    }
    return true;
  }


  @Override
  protected void initEditorComponent()
  {
    // Select a boolean value as defined by value and click count
    boolean selected = (myValue != null) ? (boolean) myValue : false;
    // With a click count of one the box shows the stored value; otherwise it shows the negation,
    // e.g. a stored true with a count of 2 starts unchecked.
    myCheckBox.setSelected((clickCount == 1) ? selected : !selected);
    myCheckBox.addKeyListener(myKeyListener);
  }


  @Override
  public Component getEditorComponent() {
    return myCheckBox;
  }


  @Override
  protected String checkValue()
  {
    // Without a model there is nothing to validate against, so no error is reported.
    return (myModel != null) ? super.checkValue() : null;
  }


  @Override
  protected Object getNewValue()
  {
    return myCheckBox.isSelected();
  }


  @Override
  protected void setNewValue(Object newValue) {
    // Not needed here
  }


  @Override
  protected void updateValue() {
    // Not needed here
  }


  @Override
  public void startCellEditing()
  {
    if (mouseClicked)
    {
      myCheckBox.setSelected(!myCheckBox.isSelected());
      // The event argument is not read by actionPerformed, so passing null is enough to apply the
      // toggled state.
      actionPerformed(null);
      mouseClicked = false;
    }
    myCheckBox.requestFocus();
  }


  @Override
  public void actionPerformed(ActionEvent actionEvent)
  {
    myValue = myCheckBox.isSelected();
    // The model's previous value is the fallback for a rejected change; a missing model or a null
    // value counts as false.
    Boolean oldV = (myModel != null) ? (Boolean) myModel.getValueAt(myRow, myColumn) : Boolean.FALSE;
    Object checkResult = Editors.checkValue(myValue, myModel, myRow, myColumn, myCheckBox);
    boolean isSelected = (oldV != null) ? (boolean) oldV : false;
    // ERR_CANCEL restores the box, cancels editing and moves focus out; ERR_OK restores the box
    // but keeps focus; ERR_NONE stores and shows checkResult, which can differ from the clicked
    // value.
    switch (Editors.resultType(checkResult))
    {
    case ERR_CANCEL:
      myCheckBox.setSelected(isSelected);
      EditorControl.cancelEditing();
      myCheckBox.transferFocusUpCycle();
      break;
    case ERR_OK:
      myCheckBox.setSelected(isSelected);
      myCheckBox.requestFocus();
      break;
    case ERR_NONE:
      if (myModel != null)
      {
        myModel.setValueAt(checkResult, myRow, myColumn);
      }
      myCheckBox.setSelected((boolean) checkResult);
      break;
    default:
      // Not needed here
    }
    // With single-click editing, every change ends editing right away and reselects the cell.
    if (clickCount == 1)
    {
      stopCellEditing();
      selectCell();
    }
  }


  @Override
  protected void removeListeners()
  {
    myCheckBox.removeKeyListener(myKeyListener);
  }


  @Override
  public void restoreCellEditing()
  {
    // Nothing to do
  }


  @Override
  public void refresh()
  {
    // Nope, nothing to do here
  }


  private final class BoloeanEditorKeyListner extends KeyAdapter {

    @Override
    public void keyPressed(KeyEvent keyEvent)
    {
      // Stop cell editing on return
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        // Enter is consumed, so the table does not also process it, and ends editing, reselects
        // the cell and notifies listeners with true.
        keyEvent.consume();
        stopCellEditing();
        selectCell();
        EditorControl.notifyListeners(true);
      } else {

        // Navigation applies only in table mode over a ViewModel; Tab and the arrow keys are
        // consumed and passed to editNext.
        if ((isTableModus) && (myModel instanceof ViewModel))
        {
          switch (keyEvent.getKeyCode())
          {
          case KeyEvent.VK_TAB:
            keyEvent.consume();
            editNext(keyEvent);
            break;
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_UP:
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_DOWN:
            keyEvent.consume();
            editNext(keyEvent);
            break;
          default:
          }
        }
      }
    }
  }
}
