/*
 * A panel that hands its grid setup to a private ArrayLayout. Callers set the line height, gap and
 * columns, add items in cell order with setItem, then call conclude so sizes are known. A null
 * component goes straight to the layout as an empty cell, which reserves space without adding a
 * child.
 */
package xcnf.core.view.form.pane;

import java.awt.Component;

import javax.swing.JPanel;

import xcnf.core.view.column.FocusPolicy;

public final class ArrayMaskPane extends JPanel {

  /**
   * explicit serialVersionUID for interface Serializable
   */
  private final static long serialVersionUID = 1L;

  private final ArrayLayout myLayout = new ArrayLayout();
  
  public ArrayMaskPane() {
    super();
    setLayout(myLayout);
    setFocusCycleRoot(true);
    setFocusTraversalPolicy(new FocusPolicy());
  }

  public void setLineHeight(int height) {
    myLayout.setLineHeight(height);
  }

  public void setLineGap(int height) {
    myLayout.setLineGap(height);
  }

  public void setColumns(GmlColumnDesc[] columns) {
    myLayout.setColumns(columns);
  }

  // OPERATIONS
  
  public void setItem(Component component, GmlItemDesc itemDesc) {
    if (component == null) {
      myLayout.addEmptyItem(itemDesc);
    } else {
      add(component, itemDesc);
    }
  }

  public void addSeparator(int height) {
    myLayout.addSeparator(height);
  }

  public void conclude() {
    myLayout.conclude();
  }
 
}
