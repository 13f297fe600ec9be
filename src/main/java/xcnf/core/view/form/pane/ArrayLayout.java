/*
 * Lays out components on a grid of fixed-height rows and typed columns. setColumns has to run
 * first; then each addLayoutComponent call puts its item in the next free cell, using mySkip to
 * pass over cells that earlier spans cover and type 1 columns. addSeparator adds vertical space,
 * and conclude sets the row and real-column counts that the size methods read. On each
 * layoutContainer call the column widths go back to their minimums, and the difference to the
 * inner width is spread over or taken from the columns. Every stored item is then placed from its
 * column's x position, its span and its alignment.
 */
package xcnf.core.view.form.pane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class ArrayLayout implements LayoutManager2 {
  
  /**
   * Large enough that a type 1 column stays skipped for every row, since doSkip lowers it by only
   * one per cell.
   */
  static private final int MAX_ROWS = 1000000;
  
  private final List<GmlItemDesc> myItems = new ArrayList<>();
  private GmlColumnDesc[] myColumnDescs;
  private int myLineHeight;
  private int myLineGap = 4;
  /**
   * Pixels added on top of row heights: each separator height plus one line gap per row break.
   * Both item yPos and the preferred height include it.
   */
  private int myExtraHeight;
  private int myColumns;
  /**
   * Number of columns flagged as real, set by conclude; widths grow by this count, and real
   * columns are the first to shrink.
   */
  private int myRealColumns;
  private int myEmptyColumns;
  private int myRows;
  /**
   * Pixels still to add or remove during layoutContainer; distribute and the subtract helpers
   * lower it as they change widths.
   */
  private int myDiff;

  // Instance Member fields used for Layout
  private int myCurrentColumn;
  private int myCurrentRow;
  /**
   * For each column, how many coming cells the cursor must pass over because an earlier item spans
   * them.
   */
  private int[]  mySkip;

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }
  
  @Override
  public Dimension preferredLayoutSize(Container parent) {
    // Width is reported as 0, so the parent decides it; height is rows times line height plus
    // separators and gaps.
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int height = myRows * myLineHeight + myExtraHeight;
      height += insets.top + insets.bottom;
      return new Dimension(0, height);
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      int width = getMinimumWidth();
      width += insets.left + insets.right;
      int height = myRows * myLineHeight + myExtraHeight;
      height += insets.top + insets.bottom;
      return new Dimension(width, height);
    }
  }

  private int getMinimumWidth() {
    // Minimums can have been raised by labels and buttons in addLayoutComponent, so this sum
    // reflects the added content.
    return Stream.of(myColumnDescs).mapToInt(GmlColumnDesc::getMinWidth).sum();
  }
  
  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      int i;
      Insets insets = parent.getInsets();
      int width = parent.getWidth();
      int withWithoutInsets = width - (insets.left + insets.right);

      int minWidth = getMinimumWidth();

      boolean result;

      // Exact fit: every column takes its minimum and nothing is redistributed.
      if (withWithoutInsets == minWidth) { // set to static minimum
        for (i = 0; i < myColumnDescs.length; i++)
          myColumnDescs[i].width = myColumnDescs[i].getMinWidth();

      } else if (withWithoutInsets > minWidth) { // enlarge columns
        setMinimumWidth();
        myDiff = withWithoutInsets - minWidth;

        // Example: 100 spare pixels and 3 real columns give 33 each; distribute then returns 1/3 =
        // 0, the loop ends, and the leftover pixel goes to distributeEmpty.
        int increment = myRealColumns == 0 ? 0 : myDiff / myRealColumns;

        while (increment > 0) {
          int previousDiff = myDiff;
          increment = distribute(increment);
          // Stops the loop when every real column is already at its maximum and no pixel was
          // placed.
          if (previousDiff == myDiff) break;
        }

        if (myDiff > 0) distributeEmpty();

      } else { // space is too small; subtract from columns

        setMinimumWidth();
        myDiff = minWidth - withWithoutInsets;

        // Shrinking goes in stages, each only while pixels remain: real columns first (one large
        // cut, then one pixel at a time), then columns not of type 1, then every column.
        int decrement = myRealColumns == 0 ? 0 : myDiff / myRealColumns;
        result = substract(decrement);

        while (result && myDiff > 0)
          result = substract(1);

        if (myDiff > 0) {
          // If there are columns that are neither real nor empty, the remaining
          // difference is now also subtracted from all non-empty columns.
          int sub3 = myColumns - myRealColumns - myEmptyColumns;
          if (sub3 > 0) {
            decrement = myDiff / sub3 ;
            result = substractDisplay(decrement);
            while (result && myDiff > 0)
              result = substractDisplay(1);
          }
        }

        if (myDiff > 0) {
          result = substractAll(1);
          while (result && myDiff > 0)
            result = substractAll(1);
        }
      }

      // set x-postions của columns

      int xPos = 0;
      // Columns are packed left to right with no gap; xPos is relative to the left inset.
      for (i = 0; i < myColumnDescs.length; i++) {
        myColumnDescs[i].xPos = xPos;
        xPos += myColumnDescs[i].width;
      }

      // set width và positions của cells

      for (GmlItemDesc itemDesc : myItems) {
        //Laufe die Columns ab, zähle die Breiten die die Columns brauchen zusammen

        GmlColumnDesc columnDesc = myColumnDescs[itemDesc.column];
        int columns = itemDesc.columns;
        int columnWidth = columnDesc.width;

        Component comp = itemDesc.comp;

        // A span of n columns adds the widths of the next n-1 columns and is cut off at the last
        // column. Example: column 2 with columns 3 adds columns 3 and 4.
        i = itemDesc.column + 1;
        int j = 1;
        // a trailing empty column is not added to the width
        while (i < myColumnDescs.length && j++ < columns) {
          if (i != myColumnDescs.length - 1 || myColumnDescs[i].type != 1)
            columnWidth += myColumnDescs[i].width;
          i++;
        }

        int offset = 0;
        int prefWidth = comp.getPreferredSize().width;
        // Any align value other than 0 to 3 keeps offset 0 and the full span width, the same as
        // fill. Centering example: span 100, preferred 60 gives offset 20 and width 60.
        switch(itemDesc.align) {
          case 0 : // fill
            offset = 0;
            break;
          case 1 : // center
            if (prefWidth < columnWidth) {
              offset = (columnWidth - prefWidth) / 2;
              columnWidth = prefWidth;
            }
            break;
          case 2 : // left
            if (prefWidth < columnWidth) {
              columnWidth = prefWidth;
            }
            break;
          case 3 : // right
            if (prefWidth < columnWidth) {
              offset = (columnWidth - prefWidth);
              columnWidth = prefWidth;
            }
            break;
        }
        
        // Scroll panes are drawn 3 pixels shorter; panels are moved up 1 pixel and made 2 pixels
        // taller. A 2-row item with height 20 and gap 4 is 44 high.
        int aux = (comp instanceof JScrollPane) ? 3 : 0;
        
        if (comp instanceof JPanel) comp.setBounds(
            columnDesc.xPos + insets.left + offset, 
            itemDesc.yPos + itemDesc.vgap + insets.top - 1, 
            columnWidth, 
            itemDesc.rows * myLineHeight + (itemDesc.rows - 1) * myLineGap - aux + 2);
        else comp.setBounds(
            columnDesc.xPos + insets.left + offset, 
            itemDesc.yPos + itemDesc.vgap + insets.top, 
            columnWidth, 
            itemDesc.rows * myLineHeight + (itemDesc.rows - 1) * myLineGap - aux);

      }
    }
  }

  private void setMinimumWidth() {
    for (GmlColumnDesc columnDesc : myColumnDescs) {
      columnDesc.width = columnDesc.getMinWidth();
    }
  }

  /**
   * Gives each real column the increment, capped at maxWidth, and lowers myDiff by what was really
   * added. Returns the remaining difference divided by the columns that were below their maximum
   * when the pass began, or 0 if there are none.
   */
  private int distribute(int increment) {
    int rc = myRealColumns;

    for (GmlColumnDesc columnDesc : myColumnDescs) {
      if (columnDesc.isRealColumn()) {
        if (columnDesc.width >= columnDesc.maxWidth) 
          rc--;
        else if (columnDesc.width + increment > columnDesc.maxWidth) {
          myDiff -= (columnDesc.maxWidth - columnDesc.width);
          columnDesc.width = columnDesc.maxWidth;
        } else {
          myDiff -= increment;
          columnDesc.width += increment;
        }
      }
    }

    if (rc == 0) 
      return 0;
    else 
      return (myDiff / rc);
  }

  /**
   * Takes decrement from each real column without going below 0. Returns whether any real column
   * still has width, which keeps the caller's one-pixel loop going.
   */
  private boolean substract(int decrement) {
    boolean result = false;

    for (GmlColumnDesc columnDesc : myColumnDescs) {
      if (columnDesc.isRealColumn()) {
        if (columnDesc.width == 0) continue;
        if (decrement > columnDesc.width) {
          myDiff -= columnDesc.width;
          columnDesc.width = 0;
        } else {
          myDiff -= decrement;
          columnDesc.width -= decrement;
        }
        if (columnDesc.width > 0) result = true;
      }
    }
    return result;
  }

  /**
   * Same as substract, but over every column whose type is not 1.
   */
  private boolean substractDisplay(int decrement) {
    boolean result = false;
    for (GmlColumnDesc columnDesc : myColumnDescs) {
      if (columnDesc.type != 1) {
        if (columnDesc.width == 0) continue;
        if (decrement > columnDesc.width) {
          myDiff -= columnDesc.width;
          columnDesc.width = 0;
        } else {
          myDiff -= decrement;
          columnDesc.width -= decrement;
        }
        if (columnDesc.width > 0) result = true;
      }
    }
    return result;
  }

  /**
   * Last stage: works on every column whatever its type, skipping the ones already at 0.
   */
  private boolean substractAll(int decrement) {
    boolean result = false;
    for (GmlColumnDesc columnDesc : myColumnDescs) {
      if (columnDesc.width == 0) continue;
      if (decrement > columnDesc.width) {
        myDiff -= (decrement - columnDesc.width);
        columnDesc.width = 0;
      } else {
        myDiff -= decrement;
        columnDesc.width -= decrement;
      }
      if (columnDesc.width > 0) result = true;
    }
    return result;
  }

  /**
   * Each of the three stages below is a single pass of one pixel per column, so pixels can still
   * be left over after all of them.
   */
  private void distributeEmpty() {
    // To cure the inequality, the difference will be added to the first or the last
    // column, if it is an empty column.

    for (int i = myColumnDescs.length - 1; i >= 0; i--) {
      GmlColumnDesc columnDesc = myColumnDescs[i];
      if (columnDesc.type == 1 && (i == 0 || i == myColumnDescs.length - 1)) {
        columnDesc.width++;
        myDiff--;
        if (myDiff == 0) return;
      }
    }
    if (myDiff == 0) return;
    
    // If there is still a difference, it is added one by one to the empty
    // columns and after that to all columns.
    
    for (GmlColumnDesc columnDesc : myColumnDescs) {
      if (columnDesc.type == 1) {
        columnDesc.width++;
        myDiff--;
        if (myDiff == 0) return;
      }
    }

    for (GmlColumnDesc columnDesc : myColumnDescs) {
      columnDesc.width++;
      myDiff--;
      if (myDiff == 0) return;
    }

  }

  // SET PROPERTIES

  public void setLineGap (int lineGap) {
    myLineGap = lineGap;
  }

  public void setLineHeight (int lineHeight) {
    myLineHeight = lineHeight;
  }

  /**
   * Needed before any item is added, since addLayoutComponent reads mySkip and myColumns. Type 1
   * columns are marked as skipped for all rows and counted as empty.
   */
  public void setColumns(GmlColumnDesc[] columnDescs) {
    myColumnDescs = columnDescs;
    myColumns = myColumnDescs.length;
    myEmptyColumns = 0;

    mySkip = new int[myColumns];
    for (int i = 0; i < myColumns; i++)
      if (myColumnDescs[i].type == 1) {
        mySkip[i] = MAX_ROWS;
        myEmptyColumns++;
      } else
        mySkip[i] = 0;
  }

  // LAYOUT MANAGER II

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (constraints instanceof GmlItemDesc == false) {
      throw new IllegalArgumentException("cannot add to layout: constraints must be a GmlItemDesc");
    }

    GmlItemDesc itemDesc = (GmlItemDesc) constraints;

    itemDesc.comp = comp;

    // A column count of 0 means the item spans the whole row.
    if (itemDesc.columns == 0) 
      itemDesc.columns = myColumns;

    // Puts the cursor on the next free cell; yPos then comes from the row index plus the extra
    // height gathered so far.
    doSkip();

    itemDesc.column = myCurrentColumn;
    itemDesc.yPos = myCurrentRow * myLineHeight + myExtraHeight;

    // The cursor moves on before setSkip, so the skips of a single-row span start at the column
    // after the item.
    nextCell();
    setSkip(itemDesc.rows, itemDesc.columns);

    // Empty items still move the cursor and reserve their span, but are not stored or laid out.
    if (comp == null) return;

    myItems.add(itemDesc);

    GmlColumnDesc columnDesc = myColumnDescs[itemDesc.column];

    // Components other than labels and buttons that start in a column not of type 1 mark each type
    // 3 column they span as real, so those columns share spare width and shrink first.
    if (!(comp instanceof JLabel) && !(comp instanceof AbstractButton)) {
      // Fields, Tables, Lists, ...

      if (columnDesc.type != 1)
        for (int i = 0; i < itemDesc.columns; i++) {
          if (itemDesc.column + i < myColumnDescs.length) {
            if (myColumnDescs[itemDesc.column + i].type == 3)
              myColumnDescs[itemDesc.column + i].setRealColumn(true);
          }
        }
    } else if (itemDesc.columns == 1) {   // JLabels, Button, CheckBoxes: Minimum Width und Maximum Width ermitteln
      // A label or button in a single column raises that column's minimum and maximum to its
      // preferred width and never lowers them.
      Dimension dim = comp.getPreferredSize();
      if (dim.width > columnDesc.getMinWidth()) 
        columnDesc.setMinWidth(dim.width);
      if (dim.width > columnDesc.maxWidth) 
        columnDesc.maxWidth = dim.width;
    }
  }

  // this is a "hack":
  // Actually it calls addLayoutComponent(Component, Object) but components are allowed to
  // be null in this call, so here we don't require comp to be not null.
  public void addEmptyItem(Object constraints) {
    addLayoutComponent(null, constraints);
  }

  /**
   * Adds height to the offset of later rows and ends a partly filled row. Span skips are cleared,
   * but type 1 columns keep theirs.
   */
  public void addSeparator(int height) {  // insert a blank row
    myExtraHeight += height;

    if (myCurrentColumn > 0) {
      myCurrentRow++;
      myCurrentColumn = 0; 
      myExtraHeight += myLineGap;
    }

    for (int i = 0; i < mySkip.length; i++) {
      // reset all mySkip's except those of dummy columns
      if (myColumnDescs[i].type != 1) 
        mySkip[i] = 0;
    } 
  }

  public void conclude() {
    myRealColumns = (int) Stream.of(myColumnDescs).filter(GmlColumnDesc::isRealColumn).count();
    // When there are columns, the row under the cursor counts as a row even if nothing has been
    // placed in it yet.
    myRows = (myColumns == 0) ? myCurrentRow : myCurrentRow + 1;
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return preferredLayoutSize(target);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  // PRIVATE OPERATIONS

  private void setSkip(int rows, int columns) {
    // A multi-row item adds rows-1 skips to every column. A single-row item adds one skip to each
    // of its next columns-1 columns; a span of 1 marks nothing.
    if (rows > 1) { // next y rows must be skipped
      for (int j = 0; j < myColumns; j++) 
        mySkip[j] += rows - 1;
    } else { // next x columns must be skipped
      int i = myCurrentColumn;

      while(i < myColumns && --columns != 0) {
        mySkip[i++] += rows;
      }
    }
  }

  private void doSkip() {
    // Each pass spends one skip of the current column and moves on, so an item never lands in a
    // covered cell or a type 1 column.
    while (mySkip[myCurrentColumn] > 0) {
      mySkip[myCurrentColumn] -= 1;
      nextCell();
    }
  }

  private boolean nextCell() {
    // Wrapping to the next row also adds one line gap to the extra height.
    if (++myCurrentColumn == myColumns) {
      myCurrentColumn = 0;
      myCurrentRow++;
      myExtraHeight += myLineGap;
      return true;
    }
    return false;
  }


}
