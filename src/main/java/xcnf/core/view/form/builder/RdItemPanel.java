/*
 * A grid cell panel that shows either its id number as a placeholder label or the label or
 * component of an attached RdTableNode. setNode swaps the shown child and records this panel in
 * the node's item model row under ITEM_PANEL. removeNode puts the id label back and can also
 * delete that row. updateBorder picks the border from the current state: a marked panel gets the
 * thick yellow border, an empty cell gets the grid border, and an occupied cell gets no border.
 */
package xcnf.core.view.form.builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class RdItemPanel extends JPanel {

  /**
   * long serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  private final int myId;
  private final Border lineBorder = new LineBorder(Color.BLACK, 1);
  private final Border emptyBorder = BorderFactory.createEmptyBorder();
  /**
   * Starts as the black line; setGrid switches it between lineBorder and emptyBorder, and
   * updateBorder applies it only to cells with no node.
   */
  private Border gridBorder = lineBorder;
  private final Border markBorder = new LineBorder(Color.YELLOW, 4);
  private boolean myMarked;
  private boolean myReserved;
  private final JLabel myLabel;
  private RdTableNode myNode;
  private boolean myIsLabel;

  public RdItemPanel(final int id) {
    myId = id;

    myLabel = new JLabel(Integer.toString(myId));
    myLabel.setHorizontalAlignment(SwingConstants.CENTER);

    setLayout(new BorderLayout());
    add(myLabel);

    myMarked = false;

    // Run last so that a new cell starts unmarked and empty, which gives it the black grid line.
    updateBorder();
    return;
  }

  /**
   * setMarked.
   *
   * @param marked marked
   */
  void setMarked(final boolean marked) {
    myMarked = marked;
    updateBorder();

    // Focus is requested on every call, whether the panel is being marked or unmarked.
    requestFocusInWindow();
    return;
  }

  /**
   * isMarked.
   *
   * @return marked
   */
  boolean isMarked() {
    return myMarked;
  }

  /**
   * setReserved.
   *
   * @param reserved boolean
   */
  void setReserved(final boolean reserved) {
    myReserved = reserved;
    if (myReserved) {
      // Only the placeholder label changes; while a node is attached that label is not shown, so
      // the new text appears once removeNode puts the label back.
      myLabel.setText("locked");
    } else {
      myLabel.setText(Integer.toString(myId));
    }

    return;
  }

  /**
   * isReserved.
   *
   * @return boolean
   */
  boolean isReserved() {
    return myReserved;
  }

  /**
   * setNode.
   *
   * @param node Node
   * @param isLabel boolean
   */
  void setNode(final RdTableNode node, final boolean isLabel) {
    myNode = node;
    myIsLabel = isLabel;

    this.removeAll();

    // The panel holds one child at a time: isLabel picks the node's label or its main component,
    // replacing the id label or any earlier child.
    this.add(myIsLabel ? myNode.getLabel() : myNode.getComponent());

    updateBorder();

    ViewModel itemModel = node.getItemModel();
    int row = node.getItemRow(isLabel);

    ViewModels.setValueAt(itemModel, this, row, "ITEM_PANEL");

    // Row and column spans are set to 1 only when the model has no value yet, so spans stored
    // earlier are kept.
    if (null == ViewModels.getValueAt(itemModel, row, "RWS")) {
      ViewModels.setValueAt(itemModel, 1, row, "RWS");
    }
    if (null == ViewModels.getValueAt(itemModel, row, "CLS")) {
      ViewModels.setValueAt(itemModel, 1, row, "CLS");
    }

    return;
  }

  /**
   * getNode.
   *
   * @return RdTableNode
   */
  RdTableNode getNode() {
    return myNode;
  }

  /**
   * removeNode.
   *
   * @param del Bool
   * @return Node
   */
  RdTableNode removeNode(final boolean del) {
    if (null == myNode) {
      return null;
    }

    ViewModel itemModel = myNode.getItemModel();
    int row = myNode.getItemRow(myIsLabel);

    // With del false the item model row stays in place; the detached node is returned in both
    // cases.
    if (del) {
      itemModel.deleteRow(row);
    }

    this.removeAll();
    this.add(myLabel);

    RdTableNode node = myNode;

    // Clearing myNode before updateBorder makes the empty cell fall back to the grid border.
    myNode = null;
    myIsLabel = false;
    updateBorder();

    return node;
  }

  private void updateBorder() {
    if (myMarked) {
      this.setBorder(markBorder);
    } else if (null == myNode) {
      this.setBorder(gridBorder);
    } else {
      this.setBorder(null);
    }

    return;
  }

  /**
   * getItemRow.
   *
   * @return int
   */
  int getItemRow() {
    // An empty cell yields 0, which cannot be told apart from row 0 of the model.
    return null != myNode ? myNode.getItemRow(myIsLabel) : 0;
  }

  /**
   * setGrid.
   *
   * @param on true -> show grid
   */
  void setGrid(final boolean on) {
    // Turning the grid on shows the id label in empty cells; turning it off leaves them blank.
    // Occupied cells keep their child either way.
    if (on) {
      gridBorder = lineBorder;
      if (null == myNode) {
        this.removeAll();
        this.add(myLabel);
      }
    } else {
      gridBorder = emptyBorder;
      if (null == myNode) {
        this.removeAll();
      }
    }

    updateBorder();
    return;
  }

  /**
   * getHashKey.
   *
   * @return Component in HM is label or component
   */
  Component getHashKey() {
    // Needs an attached node; with myNode null this line throws NullPointerException.
    return myIsLabel ? myNode.getLabel() : myNode.getComponent();
  }

  /**
   * isLabel.
   *
   * @return boolean
   */
  boolean isLabel() {
    return myIsLabel;
  }
}
