/*
 * Combines two edit fields into one mask field for a date criterion, placed side by side in a
 * TableLayout with two fill columns and a 10-pixel gap. Most IMaskField calls are forwarded to
 * both fields. The criterion's value and flags live in fixed rows of one column of the shared data
 * model. setModel must run before any method that reads or writes the model, and setButton decides
 * whether setMode writes the value and enabled rows.
 */
package xcnf.core.view.column;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.editor.BisTextEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.VonTextEditor;
import xcnf.core.view.select.Selector;

/**
 * Field for Date
 */
public final class DateField extends JPanel implements IMaskField {

  private static final long serialVersionUID = 1L;
  private final VonEditField myVonField;
  /**
   * Created by the field initializer, so it already exists when the constructor passes it to
   * VonEditField.
   */
  private final BisEditField myBisField = new BisEditField();
  /**
   * Both editors are created once, on the first setEditor call, and reused after that.
   */
  private Editor myVonEditor;
  private Editor myBisEditor;
  private IDataModel myModel;
  private int myColumn;
  /**
   * Stays null until setButton; while it is null, setMode leaves the value and the enabled flag
   * untouched.
   */
  private AbstractButton myButton;

  /**
   * Constructor
   */
  public DateField() {
    myBisField.setMultipleEdit(true);
    myBisField.setSelectMode(true);
    myVonField = new VonEditField(myBisField);
    myVonField.setMultipleEdit(true);
    myVonField.setSelectMode(true);
    TableLayout layout = new TableLayout();
    double[] cols = {
      TableLayout.FILL,
      10,
      TableLayout.FILL
    };
    layout.setColumn(cols);
    double[] rows = {
      TableLayout.PREFERRED
    };
    layout.setRow(rows);
    setLayout(layout);
    // Constraint "0,0,f,f" puts the field in column 0, row 0, filling both directions; column 1 is
    // the gap.
    add(myVonField.getComponent(), "0,0,f,f");
    add(myBisField.getComponent(), "2,0,f,f");
  }

  /**
   * addCellEditorListener
   * @param cellEditorListener cellEditorListener
   */
  public void addCellEditorListener(CellEditorListener cellEditorListener) {
    // Cell editor events come only from the second field; the first field is never registered.
    myBisField.addCellEditorListener(cellEditorListener);
  }

  /**
   * removeCellEditorListener
   * @param cellEditorListener cellEditorListener
   */
  public void removeCellEditorListener(CellEditorListener cellEditorListener) {
    myBisField.removeCellEditorListener(cellEditorListener);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setModel(IDataModel, int)
   */
  @Override
  public void setModel(IDataModel model, int columnIndex) {
    myVonField.setModel(model, columnIndex);
    myBisField.setModel(model, columnIndex);
    myModel = model;
    myColumn = columnIndex;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setSelectDialogPanel(xcnf.basicPackage.ISelectDialogPanel)
   */
  @Override
  public void setSelectDialogPanel(ISelectDialogPanel isdp) {
    myVonField.setSelectDialogPanel(isdp);
    myBisField.setSelectDialogPanel(isdp);
  }

  /**
   * Ignored, because the constructor already puts both fields into select mode.
   */
  @Override
  public void setSelectMode(boolean selectMode) {}

  /**
   * @see xcnf.basicPackage.IMaskField#setColor(java.awt.Color)
   */
  @Override
  public void setColor(Color color) {
    myVonField.setColor(color);
    myBisField.setColor(color);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setEditColor(java.awt.Color)
   */
  @Override
  public void setEditColor(Color color) {
    myVonField.setEditColor(color);
    myBisField.setEditColor(color);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getComponent()
   */
  @Override
  public JComponent getComponent() {
    return this;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getLines()
   */
  @Override
  public int getLines() {
    return 1;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#loadValue(int)
   */
  @Override
  public void loadValue(int actionRule) {
    myVonField.loadValue(actionRule);
    myBisField.loadValue(actionRule);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#isEditable()
   */
  @Override
  public boolean isEditable() {
    return true;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#isEmpty(int)
   */
  @Override
  public boolean isEmpty(int actionRule) {
    // Never reports empty, whatever the model holds.
    return false;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#clearValue()
   */
  @Override
  public void clearValue() {
    myVonField.clearValue();
    myBisField.clearValue();
  }

  /**
   * @see xcnf.basicPackage.IMaskField#addMListener(java.awt.event.MouseListener)
   */
  @Override
  public void addMListener(MouseListener mouseListener) {
    myVonField.addMListener(mouseListener);
    myBisField.addMListener(mouseListener);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setEditor(xcnf.core.view.column.editor.Editor)
   */
  @Override
  public void setEditor(Editor editor) {
    if (myVonEditor == null) {
      // Only the given editor's view context is used. The new editors are created with an empty
      // second argument and kept, so an editor passed in a later call changes nothing.
      myVonEditor = new VonTextEditor().getEditor(editor.getViewContext(), "");
    }
    if (myBisEditor == null) {
      myBisEditor = new BisTextEditor().getEditor(editor.getViewContext(), "");
    }
    myVonField.setEditor(myVonEditor);
    myBisField.setEditor(myBisEditor);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getColumn()
   */
  @Override
  public int getColumn() {
    return myColumn;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getRow()
   */
  @Override
  public int getRow() {
    // The row comes from the first field alone.
    return myVonField.getRow();
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getDataModel()
   */
  @Override
  public IDataModel getDataModel() {
    return myModel;
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getSelector()
   */
  @Override
  public Selector getSelector() {
    // Requires setModel first; the column's edit description serves as the selector.
    return myModel.getEditDesc(myColumn);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setButton(javax.swing.AbstractButton)
   */
  @Override
  public void setButton(AbstractButton bt) {
    myVonField.setButton(bt);
    myBisField.setButton(bt);
    myButton = bt;
  }

  /**
   * Row 0 of the model holds the value, row 1 the enabled flag, row 2 the negated flag
   * and row 3 the modifier.
   * @see xcnf.basicPackage.IMaskField#getXValue()
   */
  @Override
  public Object getXValue() {
    return myModel.getValueAt(0, myColumn);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setXValue(java.lang.Object)
   */
  @Override
  public void setXValue(Object obj) {
    myModel.setValueAt(obj, 0, myColumn);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#isXEnabled()
   */
  @Override
  public boolean isXEnabled() {
    // Row 1 must hold a Boolean; a null there fails on unboxing, and isXNegated has the same rule
    // for row 2.
    return ((Boolean)myModel.getValueAt(1, myColumn)).booleanValue();
  }

  /**
   * @see xcnf.basicPackage.IMaskField#isXNegated()
   */
  @Override
  public boolean isXNegated() {
    return ((Boolean)myModel.getValueAt(2, myColumn)).booleanValue();
  }

  /**
   * @see xcnf.basicPackage.IMaskField#getXModifier()
   */
  @Override
  public String getXModifier() {
    return (String)myModel.getValueAt(3, myColumn);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#setMode(boolean, boolean, java.lang.String)
   */
  @Override
  public void setMode(boolean enabled, boolean negated, String modifier) {
    XCNFSettings settings = XCNFSettings.getInstance();
    // The colour follows the enabled flag whether or not a button is set.
    setColor(enabled ? settings.getEnabledColor() : settings.getDisabledColor());
    if (myButton != null) {
      myModel.setValueAt(Boolean.valueOf(enabled), 1, myColumn);
    }
    if (enabled && myButton != null) {
      // Writing the current value back makes the model receive a setValueAt call for row 0 even
      // though the value does not change.
      Object value = myModel.getValueAt(0, myColumn);
      myModel.setValueAt(value, 0, myColumn);
    }
    // The negated flag and the modifier are written on every call, with or without a button.
    myModel.setValueAt(Boolean.valueOf(negated), 2, myColumn);
    myModel.setValueAt(modifier, 3, myColumn);
  }

  /**
   * No-op, like setModifier; getModifiers offers none and returns null.
   */
  @Override
  public void setMultipleEdit(boolean mEdit) {}

  @Override
  public String[] getModifiers() {
    return null;
  }

  @Override
  public void setModifier(String string) {}

  @Override
  public void setFocus() {
    IMaskField.requestEditFocusFor(this);
  }

  /**
   * @see xcnf.basicPackage.IMaskField#isEditing()
   */
  @Override
  public boolean isEditing() {
    // Counts as editing if either field is editing.
    return myVonField.isEditing() || myBisField.isEditing();
  }
}
