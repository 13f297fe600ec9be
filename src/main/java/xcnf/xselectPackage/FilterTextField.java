/*
 * Read-only text field shown inside a wrapper panel that adds a down icon on the right. A click on
 * the field or the wrapper asks the editor whether it may edit. If it may, the wrapper is swapped
 * at position myIndex of its parent for the editor's component. editingStopped or editingCanceled
 * puts the wrapper back at the same index; only a stop copies the editor value into myValue and
 * the shown text.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.editor.Editor;

/** Read-only XJTextField with a down icon that swaps in the cell editor component when clicked. */
public final class FilterTextField extends XJTextField implements CellEditorListener {
  private static final long serialVersionUID = 1L;

  /**
   * Used only to borrow the default text-field border for the wrapper, while the field itself gets
   * an empty border.
   */
  private static final JTextField HELPER_TEXT_FIELD = new JTextField();

  private static final JButton BUTTON = new JButton();

  private int myIndex;

  private String myValue;

  private int myColumn;

  private final JComponent thisComponent;

  private Editor myEditor;

  private IDataModel myModel;

  private Component myComponent;

  public FilterTextField() {
    super();
    this.setEditable(false);
    this.addMouseListener(new MouseHandler());
    this.thisComponent = new JPanel(new BorderLayout());
    this.thisComponent.setBorder(HELPER_TEXT_FIELD.getBorder());

    this.setBorder(BorderFactory.createEmptyBorder());
    this.thisComponent.add(this, BorderLayout.CENTER);
    JLabel label = new JLabel(XCNFSettings.getInstance().getDownIcon());
    // The cast requires that the look and feel gives buttons a CompoundBorder; only its outer part
    // frames the icon.
    CompoundBorder buttonBorder = (CompoundBorder) BUTTON.getBorder();
    label.setBorder(buttonBorder.getOutsideBorder());
    this.thisComponent.add(label, BorderLayout.EAST);
    // A listener on the wrapper as well, so clicks on the icon also open the editor.
    this.thisComponent.addMouseListener(new MouseHandler());
  }

  @Override
  public void editingCanceled(final ChangeEvent event) {
    // myComponent is the editor component inserted at myIndex by the click handler, so its parent
    // is the container to restore.
    Container parent = myComponent.getParent();
    myEditor.removeCellEditorListener(this);
    parent.remove(myIndex);
    parent.add(thisComponent, myIndex);
    parent.repaint();
  }

  @Override
  public void editingStopped(final ChangeEvent event) {
    Container parent = myComponent.getParent();
    myValue = (String) myEditor.getCellEditorValue();
    myEditor.removeCellEditorListener(this);
    setText(myValue);
    parent.remove(myIndex);
    parent.add(thisComponent, myIndex);
    parent.repaint();
  }

  private final class MouseHandler extends MouseAdapter {

    @Override
    public void mouseClicked(final MouseEvent event) {
      if (isEnabled() && (myEditor != null)) {
        // The click count is forced to 1 just for the isCellEditable check and then restored, so
        // the editor's own setting is left unchanged.
        int clickCount = myEditor.getClickCount();
        myEditor.setClickCount(1);
        boolean editable = myEditor.isCellEditable(event);
        myEditor.setClickCount(clickCount);
        if (!editable) {
          return;
        }
        Container parent = thisComponent.getParent();
        myComponent = myEditor.getMaskCellEditorComponent(myModel, myValue, false, -1, myColumn);
        myEditor.addCellEditorListener(FilterTextField.this);
        parent.remove(myIndex);
        parent.add(myComponent, myIndex);
        parent.validate();
        myComponent.requestFocus();
        myEditor.shouldSelectCell(null);
      }
    }
  }
}
