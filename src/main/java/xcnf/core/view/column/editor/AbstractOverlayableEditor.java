/*
 * Puts a text component in place for editing, either a fresh text field when used as a table cell
 * editor or the text component inside the mask field's overlayable, and restricts its input with a
 * document filter that each subclass supplies. initEditorComponent chooses the component and
 * attaches the shared key handler; getMaskCellEditorComponent, after the superclass call, installs
 * the filter, passing the overlayable only when it wraps that same component. Stopping and
 * cancelling both remove all overlayables from the mask field before the superclass ends editing,
 * and removeListeners detaches the same key handler that was attached.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.jide.swing.DefaultOverlayable;
import de.fraunhofer.iosb.jide.swing.Overlayable;

import java.awt.Component;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

public abstract class AbstractOverlayableEditor extends AbstractEditor<OverlayableTextComponentField<?>> {

  private static final long serialVersionUID = 1L;

  /**
   * One handler instance per editor, returned by getKeyListener, so removeListeners removes
   * exactly the listener that initEditorComponent added.
   */
  private final KeyListener keyPressHandler = new AbstractBasicTextEditor.KeyPressHandler(this);

  protected JTextComponent editorField;


  private JTextComponent getMaskFieldTextComponent() {
    return (JTextComponent) ((OverlayableTextComponentField<?>) getMaskField()).getOverlayable().getActualComponent();
  }


  protected abstract DocumentFilter createDocumentFilter(Overlayable overlayable);


  @Override
  public Component getMaskCellEditorComponent(IDataModel model, Object value, boolean selected, int row, int column)
  {
    Component result = super.getMaskCellEditorComponent(model, value, selected, row, column);
    DefaultOverlayable overlayable = getMaskField() != null ? ((OverlayableTextComponentField<?>) getMaskField()).getOverlayable() : null;
    // When the mask field's overlayable wraps a different component than editorField, the filter
    // is created with a null overlayable instead.
    if (overlayable == null || editorField != overlayable.getActualComponent()) {
      overlayable = null;
    }

    // Restrict to allowed input
    ((AbstractDocument) editorField.getDocument()).setDocumentFilter(createDocumentFilter(overlayable));

    return result;
  }


  @Override
  protected void initEditorComponent()
  {
    // No mask field means table cell editing: a new XJTextField is filled with the cell's rendered
    // value; otherwise the mask field's own text component is edited directly.
    boolean initTableCellEditor = getMaskField() == null;

    if (initTableCellEditor) {
      editorField = new XJTextField();
      editorField.setBackground(XCNFSettings.getInstance().getEditColor());
      String text = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
      editorField.setText(text);
    } else {
      editorField = getMaskFieldTextComponent();
    }
    editorField.addKeyListener(getKeyListener());
  }


  protected KeyListener getKeyListener() {
    return keyPressHandler;
  }


  @Override
  public JTextComponent getEditorComponent() {
    return editorField;
  }


  @Override
  public void startCellEditing() {
    editorField.requestFocusInWindow();
    editorField.selectAll();
  }


  @Override
  public boolean stopCellEditing() {
    // Overlays are cleared before the superclass ends editing; cancelCellEditing does the same.
    Overlayables.removeAllOverlayables((OverlayableTextComponentField<?>) getMaskField());
    return super.stopCellEditing();
  }


  @Override
  public void cancelCellEditing() {
    Overlayables.removeAllOverlayables((OverlayableTextComponentField<?>) getMaskField());
    super.cancelCellEditing();
  }


  @Override
  protected void setNewValue(Object newValue) {
    // A null value becomes empty text through the default argument of Objects.toString.
    editorField.setText(Objects.toString(newValue, ""));
  }


  @Override
  protected void removeListeners() {
    editorField.removeKeyListener(getKeyListener());
  }


  @Override
  public boolean supportEditNext() {
    return true;
  }


  @Override
  public void refresh() {
    // Nothing to do
  }


  @Override
  public void restoreCellEditing() {
    // Nothing to do
  }


}
