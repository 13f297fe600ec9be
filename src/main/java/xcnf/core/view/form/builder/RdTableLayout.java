/*
 * Extends the clearthought TableLayout to drive an interactive grid editor in which each cell of a
 * [column][row] array holds an RdItemPanel: either a placeholder or a panel carrying an
 * RdTableNode, and items may span several cells. Mouse and key events on the panels mark cells,
 * move or grow the marked area, and pass copy, paste, add and remove on to the RdPanel. Inserting
 * or deleting a grid column or row keeps four things in step: the base layout, the panel array,
 * the column and row view models, and the XPOS, YPOS, CLS and RWS values in the item model. Edits
 * made in those models come back through TableModelUpdateHandler and are applied to the layout.
 * selectInTables mirrors the marks into the three tables and raises internalSelect so the item
 * table's selection listener ignores that echo. setColPanel, setRowPanel, setItemPanel and
 * setOptionsModel must run before any method that reads those views or models.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/** Class to manage the row/column/itemTabular models and the
 * internal grid.
 */
final class RdTableLayout
extends TableLayout
implements MouseListener, KeyListener {

    private static final long serialVersionUID = 1L;

    /**
     * Receives the copy, cut, paste, add and remove requests from the key handlers and supplies
     * the view context for error reports.
     */
    private final RdPanel rdPanel;

    /**
     * Re-packed by repaintGui after each layout change.
     */
    private final JDialog dialog;

    /**
     * Container laid out by this layout and holding the cell panels; clicks on its free area reach
     * mouseClicked with the container itself as source.
     */
    private final JPanel panel;

    /**
     * Supplies the default border and gaps that updateTable uses when row 0 of the item model
     * leaves them empty.
     */
    private final XmlToRdOptions options;

    /**
     * Indexed [column][row]. Once add has filled a cell, the cell keeps its panel even while a
     * spanning item covers it; covered panels are only taken out of the container, so they can be
     * put back when the span shrinks. A spanning item's own panel sits at its top-left cell.
     */
    private RdItemPanel[][] itemGrid = new RdItemPanel[0][0];

    /**
     * Grid size mirrored from the base layout; each column or row insert or delete changes it by
     * one, and clear resets both to zero.
     */
    private int columnCount;
    private int rowCount;

    /**
     * Anchor cell for shift-click rectangles and for the extend methods; set by plain and ctrl
     * clicks, and left unchanged by the synthetic clicks sent through mClicked.
     */
    private RdItemPanel lastMarked;

    /**
     * Each grid column or row is one row of the column or row model; TableModelUpdateHandler tells
     * events apart by comparing their source with these model references.
     */
    private ViewPanel columnPanel;
    private ViewModel columnModel;

    private ViewPanel rowPanel;
    private ViewModel rowModel;

    private ViewPanel itemPanel;
    private ViewModel itemModel;

    /**
     * Holds the GRID and LOCKED flags that TableModelUpdateHandler applies.
     */
    private ViewModel optionsModel;

    /**
     * Notified after each selectInTables and after each handled model update.
     */
    private RdSelListener selectionListener;

    /**
     * Running number handed to each new RdItemPanel created by add; clear resets it.
     */
    private int count;

    /**
     * Bounding box of all marked cells, including the full span of marked items, as last computed
     * by getInsertPos. With nothing marked, minCol equals columnCount and minRow equals rowCount;
     * allUnmarked and the insert methods test for this.
     */
    private int minCol;
    private int maxCol;
    private int minRow;
    private int maxRow;

    /**
     * Greater than zero while selectInTables is changing table selections, so ListSelectionHandler
     * does not turn those changes back into marks.
     */
    private int internalSelect;

    /**
     * Placement state for the p* methods: which cells are still free, and the cursor cell where
     * the next item would go.
     */
    private boolean[][] pFree;
    private int pMinCol;
    private int pMinRow;

    /**
     * Stores the collaborators and listens for clicks on the container; the grid starts empty, and
     * the views are attached later through the setters.
     */
    RdTableLayout(
        RdPanel rdPanel,
        JDialog dialog,
        JPanel panel,
        XmlToRdOptions options
        ) {

        this.rdPanel = rdPanel;
        this.dialog  = dialog;
        this.panel   = panel;

        this.panel.addMouseListener(this);
        this.options = options;

        itemGrid = new RdItemPanel[0][0];

    } // constructor


    /**
     * Maps a spec letter to a base-layout horizontal constant; 'f' and every letter not listed
     * give FULL.
     */
    private static int hAlignToLayout(char hAlign) {
        switch (hAlign) {
        case 'l': return LEFT;
        case 'c': return CENTER;
        case 'r': return RIGHT;
        default:  return FULL;
        } // switch
    } // hAlignToLayout


    /**
     * Maps a spec letter to a base-layout vertical constant; 'f', 'l', 'r' and every other
     * unlisted letter give FULL.
     */
    private static int vAlignToLayout(char vAlign) {
        switch (vAlign) {
        case 't': return TOP;
        case 'c': return CENTER;
        case 'b': return BOTTOM;
        default:  return FULL;
        } // switch
    } // vAlignToLayout


    // Maps the HALIGN model value (1 left, 3 right, 4 full, else center)
    private static char hAlignToChar(int hAlign) {
        // Combined with hAlignToLayout, model value 3 becomes 'r' and then RIGHT; the updateItem
        // methods pass 2 for a missing value, which ends at center.
        switch (hAlign) {
        case 1:  return 'l';
        case 3:  return 'r';
        case 4:  return 'f';
        default: return 'c';
        } // switch
    } // hAlignToChar


    // Maps the VALIGN model value (1 top, 3 bottom, 4 full, else center)
    private static char vAlignToChar(int vAlign) {
        // Combined with vAlignToLayout, model value 1 becomes 't' and then TOP; 2 and any unlisted
        // value give center.
        switch (vAlign) {
        case 1:  return 't';
        case 3:  return 'b';
        case 4:  return 'f';
        default: return 'c';
        } // switch
    } // vAlignToChar


    /**
     * Inverse of hAlignToLayout, used by constraintsToString; an unknown constant prints as 'c'.
     */
    private static char getHAlign(int hAlign) {
        switch (hAlign) {
        case LEFT:   return 'l';
        case CENTER: return 'c';
        case FULL:   return 'f';
        case RIGHT:  return 'r';
        default:     return 'c';
        } // switch
    } // getHAlign


    /**
     * Inverse of vAlignToLayout, used by constraintsToString; an unknown constant prints as 'c'.
     */
    private static char getVAlign(int vAlign) {
        switch (vAlign) {
        case TOP:    return 't';
        case CENTER: return 'c';
        case FULL:   return 'f';
        case BOTTOM: return 'b';
        default:     return 'c';
        } // switch
    } // getVAlign


    /**
     * Writes constraints in the comma spec that stringToConstraints reads: four fields for a
     * single cell, six for a span. Example: col1=1, row1=0, col2=3, row2=2 with LEFT and TOP gives
     * "1,0,3,2,l,t"; the single cell 2,3 with FULL and FULL gives "2,3,f,f".
     */
    static String constraintsToString(TableLayoutConstraints tlc) {
        String h = Character.toString(getHAlign(tlc.hAlign));
        String v = Character.toString(getVAlign(tlc.vAlign));
        if ((tlc.col1 == tlc.col2) && (tlc.row1 == tlc.row2)) {
            return tlc.col1+ ","  + tlc.row1 + "," + h + "," + v;
        }
        else {
            return tlc.col1 + "," + tlc.row1 + ","
                  +tlc.col2 + "," + tlc.row2 + ","
                  +h + "," + v;
        }
    } // constraintsToString


    /**
     * Parses "col1,row1[,col2,row2][,h][,v]"; commas become spaces so the tokenizer splits on
     * blanks. The end cell defaults to the start cell and both alignments to FULL. Example:
     * "1,0,3,2,l,t" gives columns 1..3, rows 0..2, LEFT and TOP; "2,3,f,f" gives the single cell
     * 2,3 with FULL both ways.
     */
    static TableLayoutConstraints stringToConstraints(String spec) {
        TableLayoutConstraints result = new TableLayoutConstraints();
        StringTokenizer tokenizer = new StringTokenizer(
                 spec.replace(',', ' '));
        // This is a bit tricky. For the moment, we assume, that
        // at least <col1> and <row1> exist and are numbers.
        int col1 = Integer.parseInt(tokenizer.nextToken());
        int row1 = Integer.parseInt(tokenizer.nextToken());
        int col2 = col1;
        int row2 = row1;
        int halign = FULL;
        int valign = FULL;
        boolean halignRead = false;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // A token starting with an alignment letter counts as alignment: the first one sets
            // the horizontal value and every later one overwrites the vertical value, so in
            // "0,0,t" the 't' sets only the horizontal value, to FULL. Any other token is read as
            // col2 and must be followed by row2; otherwise parseInt or nextToken throws.
            char character = token.charAt(0);
            switch (character) {
            case 'l':
            case 'c':
            case 'r':
            case 'f':
            case 't':
            case 'b':
                if (halignRead) valign = vAlignToLayout(character);
                else {
                    halign = hAlignToLayout(character);
                    halignRead = true;
                }
                break;
            default:
                col2 = Integer.parseInt(token);
                row2 = Integer.parseInt(tokenizer.nextToken());
            } // switch
        } // while
        result.col1 = col1;
        result.col2 = col2;
        result.row1 = row1;
        result.row2 = row2;
        result.hAlign = halign;
        result.vAlign = valign;
        return result;
    } // stringToConstraints



    JPanel getPanel() {
        return panel;
    } // getPanel


    /** Tries to find a free cell area with given size in the grid.
     * If a free cell area can be found then a TableLayoutConstraint
     * object representing the area is returned. Otherwise this method
     * returns <code>null</code>.
     *
     * @param   columns
     *          The width of the cell area in cells.
     * @param   rows
     *          The height of the cell area in cells.
     * @return
     *          A TableLayoutConstraints object for the free cell area
     *          or <code>null</code> if a free cell area of given size
     *          can not be found.
     */
    TableLayoutConstraints getSlot(int columns, int rows) {
        // This is a very simple implementation of getSlot:
        //  1.  It does not search for the biggest free cell area
        //      (which could have cells that are also full free
        //      cell areas outside of the free area found).
        //  2.  It traverses the array of items in column first order
        //      instead of row first order.
        TableLayoutConstraints tlc = new TableLayoutConstraints();
        // Only a marked, empty cell can start the area; every cell of the area is then checked for
        // a node. Example: asking for 2 columns by 1 row, with cell 1,0 marked and cells 1,0 and
        // 2,0 empty, returns columns 1..2 and row 0.
        for (int column=0; column<columnCount; column++) {
            for (int row=0; row<rowCount; row++) {
                RdItemPanel rdItemPanel = itemGrid[column][row];
                if (rdItemPanel.isMarked()
                && rdItemPanel.getNode() == null) {
                    // this is an empty cell, now check, whether
                    // there is enough room for the new item in the
                    // items grid
                    boolean found = true;
                    for (int columnOffset = 0;
                         columnOffset < columns;
                         columnOffset++) {
                        for (int rowOffset = 0;
                             rowOffset < rows;
                             rowOffset++) {
                            // As soon as a candidate area runs past the last column or row, the
                            // whole search ends with null, and later start cells are not tried.
                            if ((column+columnOffset) >= itemGrid.length
                            ||  (row+rowOffset) >= rowCount)
                                return null;
                            rdItemPanel =
                                itemGrid[column+columnOffset][row+rowOffset];
                            if (rdItemPanel.getNode() != null) {
                                found = false;
                                break;
                            } // if
                        } // for
                        if (!found) break;
                    } // for
                    // The area becomes the requested rectangle with FULL alignment, anchored at
                    // the start cell.
                    if (found) {
                        tlc.col1 = column;
                        tlc.row1 = row;
                        tlc.col2 = column+columns-1;
                        tlc.row2 = row+rows-1;
                        tlc.hAlign = FULL;
                        tlc.vAlign = FULL;
                        return tlc;
                    } // if
                } // if
            } // for
        } // for
        return null;
    } // getSlot


    /**
     * Places node at the cell spec, or creates a placeholder when node is null, and returns the
     * cell's panel. A new panel is created only when the array entry at col1,row1 is null;
     * otherwise the existing panel is reused and gets the new constraints. The titel flag goes
     * unchanged to setNode and setRdItemPanel.
     */
    RdItemPanel add(
            RdTableNode node,
            String      constraints,
            boolean     titel) {

        TableLayoutConstraints p =
            stringToConstraints(constraints);
        RdItemPanel rdItemPanel;
        boolean isNew =
            itemGrid[p.col1][p.row1] == null;
        rdItemPanel =
            isNew
             ? new RdItemPanel(count++)
             : itemGrid[p.col1][p.row1];
        if (isNew)
            rdItemPanel.setFocusable(true);

        // An item placed with a node becomes marked, and its label and component trees get this
        // layout's mouse and key listeners, so clicks inside them reach mouseClicked.
        if (node != null) {
            rdItemPanel.setNode(node, titel);
            node.setRdItemPanel(rdItemPanel, titel);
            rdItemPanel.setMarked(true);
            addListener(node.getLabel());
            addListener(node.getComponent());
        }

        rdItemPanel.setBackground(
            panel.getBackground());
        // Removing before adding keeps a reused panel from getting this layout as a listener
        // twice.
        rdItemPanel.removeMouseListener(this);
        rdItemPanel.addMouseListener(this);
        rdItemPanel.removeKeyListener(this);
        rdItemPanel.addKeyListener(this);
        // A new panel joins the container with the string spec, which the base layout parses; a
        // reused panel is already in the container and only gets new constraints.
        if (isNew) {
            itemGrid[p.col1][p.row1] = rdItemPanel;
            panel.add(rdItemPanel, constraints);
        }
        else {
            setConstraints(rdItemPanel, p);
        }
        // Takes every other panel lying under the new span out of the container, so covered
        // placeholders do not compete for those cells.
        updateMap(rdItemPanel);
        repaintGui();
        return rdItemPanel;
    } // add


    /**
     * Removes every marked cell that holds a node, together with its sibling, then clears the
     * anchor. The cells to remove are chosen from a snapshot taken before any removal, because
     * removing an item with its sibling also clears the sibling's cell.
     */
    void remove() {
        boolean[][] marked = new boolean[columnCount][rowCount];
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                marked[c][r] =
                       (itemGrid[c][r].isMarked()
                    && (itemGrid[c][r].getNode() != null));
            } // for r
        } // for c
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (marked[c][r])
                remove(itemGrid[c][r], true, true);
            } // for r
        } // for c
        repaintGui();
        lastMarked = null;
    } // remove


    /**
     * Takes the node off rip (del is passed on to removeNode), shrinks rip back to one cell with
     * FULL alignment and puts placeholders back into the container for the other cells of its old
     * span. With withSibling set, and a node of one of the four item kinds tested below, the first
     * cell found holding the same node is removed too, with withSibling false so the search stops
     * there. Returns early when rip had no node.
     */
    void remove(
            RdItemPanel rip,
            boolean     withSibling,
            boolean     del) {

        TableLayoutConstraints tlc = getConstraints(rip);
        tlc.hAlign = TableLayout.FULL;
        tlc.vAlign = TableLayout.FULL;

        rip.getItemRow();
        RdTableNode node =
            rip.removeNode(del);

        if (node == null)
        return; // nothing to do

        // Example: an item over columns 1..2 and rows 0..1 is cut to cell 1,0, and cells 2,0, 1,1
        // and 2,1 get their placeholders back with "c,r,f,f".
        if (tlc.col2 != tlc.col1
        ||  tlc.row2 != tlc.row1) {
            // there were more than 1 cells underneath that have to be
            // reserved again.
            int col1 = tlc.col1;
            int col2 = tlc.col2;
            int row1 = tlc.row1;
            int row2 = tlc.row2;
            tlc.col2 = tlc.col1;
            tlc.row2 = tlc.row1;

            setConstraints(rip, tlc);
            for (int c=col1; c<=col2; c++) {
                for (int r=row1; r<=row2; r++) {
                    if (c!=col1 || r!=row1)
                    panel.add(itemGrid[c][r],
                        Integer.toString(c)+","
                      + r+",f,f");
                } // for r
            } // for c
        } // if

        // Applied again so that single-cell items also get the FULL alignment.
        setConstraints(rip, tlc);

        if (withSibling
        && ( (node instanceof RdMaskItemNode)
          || (node instanceof RdChoiceItemNode)
          || (node instanceof RdKeyItemNode)
          || (node instanceof RdNetItemNode))) {
            for (int c=0; c<columnCount; c++) {
                for (int r=0; r<rowCount; r++) {
                    if (Objects.equals(
                            itemGrid[c][r].getNode(), node)) {
                        remove(itemGrid[c][r], false, del);
                        return;
                    } // if
                } // for
            } // for
        } // if
    } // remove


    /**
     * Walks the component tree depth-first, giving each component this layout as mouse and key
     * listener. removeListeners first drops every mouse and key listener on the component, not
     * only this one, so each component ends with this layout as its only such listener.
     */
    private void addListener(Component component) {
        if (component == null) return;
        if (component instanceof Container) {
            removeListeners(component);
            component.addMouseListener(this);
            component.addKeyListener(this);
            for (Component cComponent:
                ((Container)component).getComponents()) {
                addListener(cComponent);
            }
        } else {
            removeListeners(component);
            component.addMouseListener(this);
            component.addKeyListener(this);
        }
    } // addListener


    private static void removeListeners(Component component) {
        if (component == null) return;
        for (MouseListener mouseListener:
            component.getMouseListeners()) {
            component.removeMouseListener(mouseListener);
        }
        for (KeyListener keyListener:
            component.getKeyListeners()) {
            component.removeKeyListener(keyListener);
        }
    } // removeListeners


    /**
     * Reads the span with super.getConstraints and removes from the container every panel in it
     * other than comp; the array entries stay, so the panels can be re-added when the span
     * shrinks.
     */
    private void updateMap(RdItemPanel comp) {
        int c; int r;
        TableLayoutConstraints tlc = super.getConstraints(comp);
        for (c=tlc.col1; c<=tlc.col2; c++) {
            for (r=tlc.row1; r<=tlc.row2; r++) {
                if (itemGrid[c][r]!=null && itemGrid[c][r]!=comp) {
                    // should remove cell that is underneath the
                    // component
                    panel.remove(itemGrid[c][r]);
                } // if
            } // for r
        } // for c
    } // updateMap


    /**
     * Lets every inner-table item recompute its own constraints; run after column inserts and
     * after column and row deletes.
     */
    private void refreshInnerTables() {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (itemGrid[c][r].getNode()
                    instanceof RdInnerTableNode) {
                    RdInnerTableNode itn =
                        ((RdInnerTableNode)
                            itemGrid[c][r].getNode());
                    itn.refreshConstraints();
                } // if
            } // for r
        } // for c
    } // refreshInnerTables


    /**
     * Inserts after the marked area, at maxCol+1, or at column 0 when the last getInsertPos found
     * nothing marked. Example: marks over columns 2..3 give a new column 4.
     */
    void insertColumn(double size) {
        int column = (minCol == columnCount)
            ? 0 : maxCol+1;
        insertColumn(column, size);
    } // insertColumn



    /**
     * Opens a new column at index column in the base layout, the panel array, the column model and
     * the item positions, then marks it. Items straddling the insertion point (col1 < column <=
     * col2) are first cut to one column and later regrown one wider, so they still cover the new
     * column. Example: an item over columns 1..3 with column 2 inserted is recorded with span 4,
     * cut to column 1, and after the shift regrown over columns 1..4.
     */
    @Override
    public void insertColumn(int column, double size) {
        int c; int r;
        Map<RdItemPanel, Integer> spanMap =
            new HashMap<>();
        // The spanMap lookup keeps a panel from being cut twice; only cells holding a node are
        // considered.
        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                if (spanMap.get(itemGrid[c][r]) == null
                && itemGrid[c][r].getNode() != null) {
                    TableLayoutConstraints col =
                        getConstraints(itemGrid[c][r]);
                    if (col != null
                    && col.col2 >= column
                    && col.col1 < column) {
                        int newSpan =
                            col.col2-col.col1+2;
                        updateCls(
                            itemGrid[c][r], col, 1);
                        spanMap.put(
                            itemGrid[c][r], newSpan);
                    }
                }
            } // for r
        } // for c

        // Change table structure
        super.insertColumn(column, size);
        columnCount++;

        // Entries left of the new column stay, entries from column onward move one to the right,
        // and the new column starts as nulls so that add creates fresh placeholders there.
        if (rowCount > 0) {
            RdItemPanel[][] oldMap = itemGrid;
            int columns = columnCount;
            int rows = rowCount;
            itemGrid = new RdItemPanel[columns][rows];
            for (c=0; c<column; c++) {
                for (r=0; r<rows; r++) {
                    itemGrid[c][r] = oldMap[c][r];
                }
            } // for c
            for (r=0; r<rows; r++) itemGrid[column][r] = null;
            for (c=column+1; c<columns; c++) {
                for (r=0; r<rows; r++) {
                    itemGrid[c][r] = oldMap[c-1][r];
                }
            } // for c
            // One placeholder per row of the new column; add sees each null entry and creates and
            // registers a new panel.
            for (r=0; r<rows; r++) {
                add(null,
                    Integer.toString(column)+","+r+",f,f",
                    false);
            } // for r
        } // if

        // refresh inner tables
        refreshInnerTables();

        // The column model gets a row at the same index, with XTYPE from getType(size) and XSIZE
        // set to size.
        insertColumnIntoModel(column, size);
        markNewColumn(column);

        // refresh inner tables (may have changed size)
        refreshInnerTables();

        // Regrowing only after the placeholders exist lets updateCls find the covered cells free
        // and take them out of the container.
        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                if (itemGrid[c][r].getNode() != null) {
                    Integer nodeSpan =
                        spanMap.get(itemGrid[c][r]);
                    if (nodeSpan != null) {
                        TableLayoutConstraints col =
                            getConstraints(itemGrid[c][r]);
                        updateCls(itemGrid[c][r], col, nodeSpan);
                    }
                }
            } // for r
        } // for c

        // Writes the shifted positions and spans back into the item model.
        updateModel();

        // Recomputes the marked bounds, then mirrors the new marks into the three tables.
        getInsertPos();
        selectInTables();
        repaintGui();

    } // insertColumn


    private void insertColumnIntoModel(int column, double size) {
        ViewModel cModel =
            columnPanel.getViewModel();
        insertNewElementIntoModel(cModel, column, size);
    } // insertColumnIntoModel


    /**
     * Leaves exactly the cells of the new column marked; only minCol and minRow are set here, and
     * the other bounds wait for the next getInsertPos.
     */
    private void markNewColumn(int column) {
        int c; int r;
        minCol = column;
        minRow = 0;
        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                itemGrid[c][r].setMarked(c==column);
            } // for r
        } // for c
    } // markNewColumn


    /**
     * Deletes the marked columns after a confirmation dialog, and returns with nothing changed
     * when nothing is marked or the dialog is not confirmed. With several columns marked, the
     * message lists only those columns in minCol..maxCol that hold a marked cell; columns 1 and 3
     * marked without 2 give "1, 3".
     */
    void removeColumn() {
        int option;
        getInsertPos();
        if (minCol == columnCount)
        return; // nothing marked

        if (minCol == maxCol) {
            String msg =
                "Möchten Sie wirklich Spalte "
                +minCol+" löschen?";
            String title = "Achtung Löschen!";
            option = JOptionPane.showConfirmDialog(
                    panel,
                    msg,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            // An OK_CANCEL dialog returns OK_OPTION, which has the same value as YES_OPTION in
            // Swing, so confirming passes this check.
            if (option != JOptionPane.YES_OPTION)
            return;
        }
        else if (minCol < maxCol) {
            boolean del = false;
            StringBuilder columns = new StringBuilder();
            for(int i=minCol; i<=maxCol; i++) {
                if(isColumnMarked(i)) {
                    if (del)
                    columns.append(", ");
                    columns.append(i);
                    del = true;
                }
            } // for i

            String msg =
                "Möchten Sie wirklich Spalten "
                +columns.toString()+" löschen?";
            String title = "Achtung Löschen!";
            option = JOptionPane.showConfirmDialog(
                    panel,
                    msg,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            if (option != JOptionPane.YES_OPTION)
            return;
        }
        else return;

        // Highest column first, so deleting one column does not shift the indices of the columns
        // still to delete.
        int max = maxCol;
        int min = minCol;
        for(int i=max; i>=min; i--) {
            if(isColumnMarked(i)) removeColumn(i);
        }

        // refresh inner tables
        refreshInnerTables();

    } // removeColumn


    /**
     * Deletes one grid column everywhere. Items wider than one column whose span covers it are cut
     * to one column first; those left more than one column wide are regrown after the delete.
     * Example: an item over columns 1..3 with column 2 deleted is recorded as width 2, cut to
     * column 1 and, once old column 3 has become column 2, regrown over columns 1..2.
     */
    private void removeColumn(int column) {
        int c; int r;
        Map<RdItemPanel, Integer> spanMap =
            new HashMap<>();
        // Scanning up to column is enough, since any item covering it starts at or before it.
        for (c=0; c<=column; c++) {
            for (r=0; r<rowCount; r++) {
                if (spanMap.get(itemGrid[c][r]) == null
                && itemGrid[c][r].getNode() != null) {
                    TableLayoutConstraints col =
                        getConstraints(itemGrid[c][r]);
                    if (col != null
                    && col.col2 > col.col1
                    && col.col1 <= column
                    && column <= col.col2) {
                        int newSpan =
                            col.col2-col.col1;
                        updateCls(
                            itemGrid[c][r], col, 1);
                        if (newSpan > 1)
                            spanMap.put(
                                itemGrid[c][r],
                                newSpan);
                    }
                } // if
            } // for r
        } // for c

        // Every panel of the column leaves the container before the base layout drops the column.
        for (r=0; r<rowCount; r++)
            panel.remove(itemGrid[column][r]);

        // Change table structure
        super.deleteColumn(column);

        // The array is rebuilt one column narrower, skipping column; columnCount drops only
        // afterwards because the copy loop runs over the old count.
        if (rowCount > 0) {
            RdItemPanel[][] oldMap = itemGrid;
            int columns = columnCount;
            int rows = rowCount;
            itemGrid = new RdItemPanel[columns-1][rows];
            int curr = 0;
            for (c=0; c<columnCount; c++) {
                if (c == column) continue;
                for (r=0; r<rows; r++) {
                    itemGrid[curr][r] = oldMap[c][r];
                }
                curr++;
            } // for c
        } // if

        columnCount--;

        // The column model loses the matching row.
        removeColumnFromModel(column);

        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                if (itemGrid[c][r].getNode() != null) {
                    Integer nodeSpan =
                        spanMap.get(itemGrid[c][r]);
                    if (nodeSpan != null) {
                        TableLayoutConstraints col =
                            getConstraints(itemGrid[c][r]);
                        updateCls(itemGrid[c][r], col, nodeSpan);
                    } // if
                } // if
            } // for r
        } // for c

        updateModel();

        getInsertPos();
        selectInTables();
        repaintGui();
    } // removeColumn


    private void removeColumnFromModel(int column) {
        ViewModel cModel =
            columnPanel.getViewModel();
        cModel.deleteRow(column);
        updateModel();
    } // removeColumnFromModel


    /**
     * Inserts below the marked area, at maxRow+1, or at row 0 when nothing was marked at the last
     * getInsertPos; pSetNextInsertPos sets maxRow beforehand to append a row at the end.
     */
    void insertRow(double size) {
        int row = (minRow == rowCount)
            ? 0 : maxRow+1;
        insertRow(row, size);
    } // insertRow


    /**
     * Row form of insertColumn: cut straddling items, insert into the base layout, rebuild the
     * array, add placeholders to the new row, insert into the row model, mark the new row, then
     * regrow the recorded spans.
     */
    @Override
    public void insertRow(int row, double size) {
        int c; int r;
        Map<RdItemPanel, Integer> spanMap =
            new HashMap<>();
        // Only items with row1 < row <= row2 are cut and regrown. Example: an item over rows 1..3
        // with row 2 inserted is stored with span 4, shrunk to row 1, then regrown over rows 1..4
        // once the placeholders exist.
        for (r=0; r<rowCount; r++) {
            for (c=0; c<columnCount; c++) {
                if (spanMap.get(itemGrid[c][r]) == null
                && itemGrid[c][r].getNode() != null) {
                    TableLayoutConstraints col =
                        getConstraints(itemGrid[c][r]);
                    if (col != null
                    && col.row1 < row
                    && row <= col.row2) {
                        int newSpan =
                            col.row2-col.row1+2;
                        updateRws(
                            itemGrid[c][r], col, 1);
                        spanMap.put(itemGrid[c][r], newSpan);
                    }
                } // if
            } // for c
        } // for r

        // Change table structure
        super.insertRow(row, size);
        rowCount++;

        // Each column keeps the rows above row, gets a null at row and moves the rows from row
        // onward down by one; the null fill is overwritten for every row after row.
        if (columnCount > 0) {
            RdItemPanel[][] oldItemGrid = itemGrid;
            int columns = columnCount;
            int rows = rowCount;
            itemGrid = new RdItemPanel[columns][rows];
            for (c=0; c<columns; c++) {
                for (r=0; r<row; r++) {
                    itemGrid[c][r] = oldItemGrid[c][r];
                }
                for (r=row; r<rows; r++) {
                    itemGrid[c][r] = null;
                }
                for (r=row+1; r<rows; r++) {
                    itemGrid[c][r] = oldItemGrid[c][r-1];
                }
            } // for c
            // One placeholder is created for each column of the new row.
            for (c=0; c<columns; c++) {
                add(null, Integer.toString(c)+","+row+",f,f", false);
            } // for c
        } // if

        insertRowIntoModel(row, size);
        markNewRow(row);

        // refresh inner tables (may have changed size)
        refreshInnerTables();

        for (r=0; r<rowCount; r++) {
            for (c=0; c<columnCount; c++) {
                if (itemGrid[c][r].getNode() != null) {
                    Integer nodeSpan =
                        spanMap.get(itemGrid[c][r]);
                    if (nodeSpan != null) {
                        TableLayoutConstraints col =
                            getConstraints(itemGrid[c][r]);
                        updateRws(itemGrid[c][r], col, nodeSpan);
                    } // if
                } // if
            } // for c
        } // for r

        updateModel();

        getInsertPos();
        selectInTables();
        repaintGui();

    } // insertRow


    /**
     * Row form of removeColumn(): confirm first, then delete every row in minRow..maxRow that
     * holds a marked cell, bottom row first so pending indices stay valid.
     */
    void removeRow() {
        int option;
        getInsertPos();
        if (minRow == rowCount)
        return; // nothing marked

        if (minRow == maxRow) {
            String msg =
                "Möchten Sie wirklich Zeile "
                +minRow+" löschen?";
            String title = "Achtung Löschen!";
            option = JOptionPane.showConfirmDialog(
                    panel,
                    msg,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (option != JOptionPane.YES_OPTION)
            return;
        }
        else if (minRow < maxRow) {
            boolean del = false;
            StringBuilder rows = new StringBuilder();
            for(int i=minRow; i<=maxRow; i++) {
                if(isRowMarked(i)) {
                    if (del)
                    rows.append(", ");
                    rows.append(i);
                    del = true;
                } // if
            } // for i

            String msg =
                "Möchten Sie wirklich Zeilen "
                +rows.toString()+" löschen?";
            String title = "Achtung Löschen!";
            option = JOptionPane.showConfirmDialog(
                    panel,
                    msg,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);

            if (option != JOptionPane.YES_OPTION)
            return;
        }
        else return;

        int max = maxRow;
        int min = minRow;
        for(int i=max; i>=min; i--) {
            if(isRowMarked(i)) removeRow(i);
        }

        // refresh inner tables
        refreshInnerTables();

    } // removeRow


    /**
     * Items whose span covers row are cut to one row; only those starting above row and left more
     * than one row high are regrown after the delete. Example: an item over rows 1..3 with row 2
     * deleted is cut to row 1 and regrown over rows 1..2, while an item over rows 1..2 stays at
     * row 1.
     */
    private void removeRow(int row) {
        int c; int r;
        Map<RdItemPanel, Integer> spanMap =
            new HashMap<>();
        for (r=0; r<rowCount; r++) {
            for (c=0; c<columnCount; c++) {
                if (spanMap.get(itemGrid[c][r]) == null
                && itemGrid[c][r].getNode() != null) {
                    TableLayoutConstraints col =
                        getConstraints(itemGrid[c][r]);
                    if (col != null
                    && col.row1 <= row
                    && row <= col.row2) {
                        int newSpan =
                            col.row2-col.row1;
                        updateRws(
                            itemGrid[c][r], col, 1);
                        if (col.row1 < row && newSpan > 1)
                            spanMap.put(itemGrid[c][r], newSpan);
                    }
                } // if
            } // for c
        } // for r

        // Every panel of the row leaves the container before the base layout drops the row.
        for (c=0; c<columnCount; c++)
            panel.remove(itemGrid[c][row]);

        // Change table structure
        super.deleteRow(row);

        // Each column is rebuilt one row shorter, skipping row; rowCount drops afterwards.
        if (columnCount > 0) {
            RdItemPanel[][] oldMap = itemGrid;
            int columns = columnCount;
            int rows = rowCount;
            itemGrid = new RdItemPanel[columns][rows-1];
            for (c=0; c<columns; c++) {
                int curr = 0;
                for (r=0; r<rows; r++) {
                    if (r != row) {
                        itemGrid[c][curr] = oldMap[c][r];
                        curr++;
                    }
                }
            } // for c
        } // if

        rowCount--;

        removeRowFromModel(row);

        for (r=0; r<rowCount; r++) {
            for (c=0; c<columnCount; c++) {
                if (itemGrid[c][r].getNode() != null) {
                    Integer nodeSpan =
                        spanMap.get(itemGrid[c][r]);
                    if (nodeSpan != null) {
                        TableLayoutConstraints col =
                            getConstraints(itemGrid[c][r]);
                        updateRws(itemGrid[c][r], col, nodeSpan);
                    } // if
                } // if
            } // for c
        } // for r

        updateModel();

        getInsertPos();
        selectInTables();
        repaintGui();
    } // removeRow


    private void removeRowFromModel(int row) {
        ViewModel rModel =
            rowPanel.getViewModel();
        rModel.deleteRow(row);
        updateModel();
    } // removeRowFromModel


    private void insertRowIntoModel(int row, double size) {
        ViewModel rModel =
            rowPanel.getViewModel();
        insertNewElementIntoModel(rModel, row, size);
    } // insertRowIntoModel


    private void insertNewElementIntoModel(
            ViewModel model,
            int       index,
            double    size) {
        // This method adds a new row to row/columnModel
        // (a row in a table represents a row or column of the
        // itemTable) and sets the XTYPE and the XSIZE.
        int newRow = model.insertRow();
        if (newRow != index) {
            // The new row is not at index: shift the entries
            // from index on by one to free the entry at index.
            for (int i=newRow; i>index; i--) {
                // Example: with rows 0..3 and insertRow returning 4, inserting at 1 copies row 3
                // to 4, 2 to 3 and 1 to 2, then writes the new values at 1.
                Object typeToCopy =
                    ViewModels.getValueAt(
                        model, i-1, "XTYPE");
                ViewModels.setValueAt(
                    model, typeToCopy, i, "XTYPE");

                Object sizeToCopy =
                    ViewModels.getValueAt(
                        model, i-1, "XSIZE");
                ViewModels.setValueAt(
                    model, sizeToCopy, i, "XSIZE");
            } // for i
        } // if
        // XTYPE comes from getType, so a size of -2.0 stores type 4 and a size of 60.0 stores type
        // 1.
        ViewModels.setValueAt(
            model, getType(size), index, "XTYPE");
        ViewModels.setValueAt(
            model, size, index, "XSIZE");
        updateModel();
    } // insertNewElementIntoModel


    /**
     * Leaves exactly the cells of the new row marked and sets minCol and minRow; the other bounds
     * wait for the next getInsertPos.
     */
    private void markNewRow(int row) {
        int c; int r;
        minCol = 0;
        minRow = row;
        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                itemGrid[c][r].setMarked(r==row);
            } // for r
        } // for c
    } // markNewRow


    /**
     * Unmarks every cell, then refreshes the bounds and the table selections, which leaves
     * allUnmarked true.
     */
    void demarkAll() {
        int c; int r;
        for (c=0; c<columnCount; c++) {
            for (r=0; r<rowCount; r++) {
                itemGrid[c][r].setMarked(false);
            } // for r
        } // for c
        getInsertPos();
        selectInTables();
    } // demarkAll


    /**
     * Runs a synthetic click through mouseClicked and then restores lastMarked, so the extend
     * methods can toggle cells with ctrl clicks without moving the anchor. Each such click also
     * recomputes the bounds and the table selections.
     */
    private void mClicked(MouseEvent event) {
        RdItemPanel save = lastMarked;
        mouseClicked(event);
        lastMarked = save;
    } // mClicked


    /**
     * Handles clicks on cell panels, on the container and on components inside a cell. A double
     * click first opens an inner table or starts label editing; the modifier keys then decide the
     * marks: shift marks the rectangle between the clicked cell and the anchor, ctrl toggles the
     * clicked cell, and a plain click leaves only the clicked cell marked.
     */
    public @Override
    void mouseClicked(MouseEvent event) {

        if (event.getSource() instanceof RdItemPanel) {
            // This local named panel hides the container field; the container is reached as
            // this.panel further down.
            RdItemPanel panel = (RdItemPanel)event.getSource();

            if (event.getClickCount() == 2) {
                RdTableNode node = panel.getNode();
                if (node instanceof RdInnerTableNode) {
                    // Open inner table
                    boolean[][] save = saveSelection();
                    // The marks saved before open are restored on a later event-queue turn, after
                    // the events already queued have been processed.
                    try {
                        ((RdInnerTableNode)node).open(
                            node.getOptions());
                    }
                    catch(IOException exc) {
                        Global.err(
                            rdPanel.getViewContext(),
                            "can't open",
                            exc);
                    }
                    SwingUtilities.invokeLater(() -> {
                        restoreSelection(save);
                        repaintGui();
                    });
                    // Returning here skips the marking and table sync for this click.
                    return;
                } else if (node instanceof RdLabelNode) {
                    // Edit name of user defined label
                    RdLabelNode labelNode =
                        (RdLabelNode)node;
                    Component component =
                        labelNode.getComponent();
                    if (component instanceof RdLabel) {
                        RdLabel label =
                            (RdLabel)component;
                        label.startEditing(this);
                    }
                } else if (node instanceof RdMaskItemNode) {
                    // For a mask item, only the label cell starts editing; isLabel tells it apart
                    // from the cell holding the component.
                    if (panel.isLabel()) {
                        RdMaskItemNode min =
                            (RdMaskItemNode)node;
                        Component component =
                            min.getLabel();
                        if (component instanceof RdLabel) {
                            // Edit name
                            RdLabel label =
                                (RdLabel)component;
                            label.startEditing(this);
                        }
                    }
                }
            } // if

            // extend marked cells to a rectangle

            boolean ctrlDown  = event.isControlDown();
            boolean shiftDown = event.isShiftDown();
            // Example: anchor at cell 1,1 and a click on an item over column 3, rows 0..2 give the
            // rectangle of columns 1..3 and rows 0..2, all marked; earlier marks stay and the
            // anchor does not move.
            if (shiftDown && lastMarked != null) {
                TableLayoutConstraints p =
                    getConstraints(panel);
                TableLayoutConstraints q =
                    getConstraints(lastMarked);
                int cc1 = (p.col1 < q.col1) ? p.col1 : q.col1;
                int cc2 = (p.col2 > q.col2) ? p.col2 : q.col2;
                int rr1 = (p.row1 < q.row1) ? p.row1 : q.row1;
                int rr2 = (p.row2 > q.row2) ? p.row2 : q.row2;
                for (int cc=cc1; cc<=cc2; cc++) {
                    for (int rr=rr1; rr<=rr2; rr++) {
                        itemGrid[cc][rr].setMarked(true);
                    }
                } // for
            } // if
            else if (ctrlDown) {
                // ctrlDown means, that the cell can be deselected
                // without deleting all other selections.
                lastMarked = panel.isMarked() ? null : panel;
                panel.setMarked(!panel.isMarked());
            } // else if
            else {
                // no modifier key is down, so there is only one cell
                // allowed to be selected
                if (!panel.isMarked())
                panel.setMarked(true);
                // The clicked cell becomes the anchor, and every other cell is then unmarked.
                lastMarked = panel;
                for(int c=0; c<columnCount; c++) {
                    for(int r=0; r<rowCount; r++) {
                        if (itemGrid[c][r] != panel) {
                            itemGrid[c][r].setMarked(false);
                        } // if
                    } // for
                } // for
            } // else
        } // if
        else if (event.getSource() == this.panel) {
            // The user clicked on the panel but not on
            // a RdItemPanel.
            setFocus();
        } // else if
        else if (event.getSource() instanceof Component) {
            // The source is a component inside a RdItemPanel:
            // process the event for that RdItemPanel.
            Container parent =
                ((Component)event.getSource()).getParent();
            // Walks up to the enclosing cell panel and replays the click with it as source; the
            // return skips the sync below because the replayed call has already done it.
            while (parent != null) {
                if (parent instanceof RdItemPanel) {
                    event.setSource(parent);
                    mouseClicked(event);
                    return;
                }
                parent = parent.getParent();
            } // while
        } // else if

        // Recomputes the marked bounds and mirrors the marks into the tables after each handled
        // click.
        getInsertPos();
        selectInTables();

    } // mouseClicked


    /**
     * Keys are handled on release, in keyReleased.
     */
    public @Override
    void keyPressed(KeyEvent event) {
    } // keyPressed


    /**
     * Ctrl combinations: arrows grow or shrink the marked area, C copies, X copies and then
     * removes, V pastes; other keys are ignored.
     */
    private void handleCtrlKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_UP:
        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_DOWN:
            extendMarked(event);
            break;
        case KeyEvent.VK_C :
            rdPanel.copyItem();
            break;
        case KeyEvent.VK_X :
            rdPanel.copyItem();
            rdPanel.removeItem(false);
            break;
        case KeyEvent.VK_V :
            rdPanel.pasteItem();
            break;
        } // switch
    } // handleCtrlKeyEvent


    /**
     * Plain keys: arrows move the marks, Delete removes and Insert adds through rdPanel with the
     * flags as given; other keys are ignored.
     */
    private void handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT:
            moveMarkedLeft();
            break;
        case KeyEvent.VK_UP:
            moveMarkedUp();
            break;
        case KeyEvent.VK_RIGHT:
            moveMarkedRight();
            break;
        case KeyEvent.VK_DOWN:
            moveMarkedDown();
            break;
        case KeyEvent.VK_DELETE:
            rdPanel.removeItem(false);
            break;
        case KeyEvent.VK_INSERT :
            rdPanel.addItem(false, false);
            break;
        } // switch
    } // handleKeyEvent


    /**
     * The ctrl modifier decides which handler gets the released key.
     */
    public @Override
    void keyReleased(KeyEvent event) {
        if (event.isControlDown())
             handleCtrlKeyEvent(event);
        else handleKeyEvent(event);
    } // keyReleased


    private void extendMarked(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.VK_LEFT:
            extendMarkedLeft();
            break;
        case KeyEvent.VK_UP:
            extendMarkedUp();
            break;
        case KeyEvent.VK_RIGHT:
            extendMarkedRight();
            break;
        case KeyEvent.VK_DOWN:
            extendMarkedDown();
            break;
        } // switch
    } // extendMarked


    /**
     * Calls setMarked(true) again on the first marked cell of each column; the break leaves only
     * the row loop, so one cell per column is touched. Runs on clicks on the free container area
     * and after each handled model update.
     */
    void setFocus() {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (itemGrid[c][r].isMarked()) {
                    itemGrid[c][r].setMarked(true); break;
                }
            } // for
        } // for
    } // setFocus


    /**
     * Moves every mark one column left. When a mark already sits in column 0, the marks wrap
     * instead: they shift right until the rightmost one reaches the last column. Example: 5
     * columns with marks in columns 0..1 give 4-1=3 right shifts, ending in columns 3..4.
     */
    private void moveMarkedLeft() {
        getInsertPos();
        if (minCol - 1 < 0) {
            int shifts = (columnCount - 1) - maxCol;
            for (int i=0; i<shifts; i++) {
                moveMarkedRight();
            } // for
        }
        else {
            // Scanning left to right moves each mark onto a column already passed, so no mark
            // moves twice.
            for (int c=0; c<columnCount; c++) {
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()) {
                        itemGrid[c][r].setMarked(false);
                        itemGrid[c-1][r].setMarked(true);
                    } // if
                } // for
            } // for
        } // else

        getInsertPos();
        selectInTables();
        repaintGui();

    } // moveMarkedLeft


    /**
     * Mirror of moveMarkedLeft: at the right edge the marks shift left minCol times, which ends
     * with the leftmost mark in column 0.
     */
    private void moveMarkedRight() {
        getInsertPos();
        if (maxCol + 1 >= columnCount) {
            int shifts = minCol;
            for (int i=0; i<shifts; i++) {
                moveMarkedLeft();
            } // for
        }
        else {
            // Scanning right to left, so a moved mark lands on a column already passed.
            for (int c=columnCount-1; c>=0; c--) {
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()) {
                        itemGrid[c][r].setMarked(false);
                        itemGrid[c+1][r].setMarked(true);
                    } // if
                } // for
            } // for
        } // else

        getInsertPos();
        selectInTables();
        repaintGui();
    } // moveMarkedRight


    /**
     * At the bottom edge the marks shift up minRow times; otherwise each mark moves down one row,
     * scanning each column bottom to top so no mark moves twice.
     */
    private void moveMarkedDown() {
        getInsertPos();
        if (maxRow + 1 >= rowCount) {
            int shifts = minRow;
            for (int i=0; i<shifts; i++) {
                moveMarkedUp();
            } // for
        }
        else {
            for (int c=0; c<columnCount; c++) {
                for (int r=rowCount-1; r>=0; r--) {
                    if (itemGrid[c][r].isMarked()) {
                        itemGrid[c][r].setMarked(false);
                        itemGrid[c][r+1].setMarked(true);
                    } // if
                } // for r
            } // for c
        } // else

        getInsertPos();
        selectInTables();
        repaintGui();
    } // moveMarkedDown


    /**
     * At the top edge the marks shift down until the lowest one reaches the last row; otherwise
     * each mark moves up one row, scanning each column top to bottom.
     */
    private void moveMarkedUp() {
        getInsertPos();
        if (minRow-1 < 0) {
            int shifts = (rowCount - 1) - maxRow;
            for (int i=0; i<shifts; i++) {
                moveMarkedDown();
            } // for
        }
        else {
            for (int c=0; c<columnCount; c++) {
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()) {
                        itemGrid[c][r].setMarked(false);
                        itemGrid[c][r-1].setMarked(true);
                    } // if
                } // for r
            } // for c
        } // else

        getInsertPos();
        selectInTables();
        repaintGui();

    } // moveMarkedUp


    /**
     * Ctrl+Left does nothing when a mark already sits in column 0. Without an anchor, every marked
     * cell grows one column left. With an anchor in column col, marks right of col are removed
     * first, one per row; only when there are none does the area grow left.
     */
    private void extendMarkedLeft() {
        getInsertPos();
        if (minCol-1 < 0) return;
        int col = -1;
        if (lastMarked != null) {
            TableLayoutConstraints tlc = getConstraints(lastMarked);
            if (tlc != null) col = tlc.col1;
        } // if
        if (col == -1) {
            // No anchor cell: every marked cell is extended
            // in the given direction.
            for (int c=0; c<columnCount; c++) {
                // Scanning left to right, a newly marked cell c-1 lies in a column already passed,
                // so the area grows by exactly one column; no cell of column 0 is marked here, so
                // c-1 stays in range.
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()
                    && !(itemGrid[c-1][r].isMarked()))
                        mClicked(new MouseEvent(
                            itemGrid[c-1][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                } // for r
            } // for c
        } // if
        else {
            // There is a lastMarked cell used as anchor:
            // marked cells on the far side of the anchor are
            // deselected first (shrink); if there are none,
            // the selection is extended by one cell.

            boolean found = false;

            // Per row, the rightmost mark beyond the anchor column is ctrl-clicked off. Example:
            // anchor column 3 with row 0 marked in columns 3..5 loses column 5.
            for (int r=0; r<rowCount; r++) {
                for (int c=columnCount-1; c>col; c--) {
                    if (itemGrid[c][r].isMarked()) {
                        // ctrl click deselects the cell
                        mClicked(new MouseEvent(
                            itemGrid[c][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                        found = true;
                        break;
                    } // if
                } // for c
            } // for r

            if (!found) {
                // go left
                for (int r=0; r<rowCount; r++) {
                    // Per row, scanning left from the anchor column, the first marked cell whose
                    // left neighbour is unmarked gets that neighbour marked. Example: anchor 3
                    // with columns 2..3 marked marks column 1.
                    for (int c=col; c>0; c--) {
                        if (itemGrid[c][r].isMarked()
                        && !(itemGrid[c-1][r].isMarked())) {
                            mClicked(new MouseEvent(
                                itemGrid[c-1][r],
                                0,
                                0,
                                InputEvent.CTRL_DOWN_MASK,
                                0, 0, 1,
                                false,
                                MouseEvent.NOBUTTON));
                            break;
                        }
                    } // for c
                }
            } // if
        } // if

        getInsertPos();
        selectInTables();
        repaintGui();

    } // extendMarkedLeft


    /**
     * Mirror of extendMarkedLeft: stops at the last column, removes marks left of the anchor
     * first, and otherwise grows the area one column right.
     */
    private void extendMarkedRight() {
        getInsertPos();
        if (maxCol+1 >= columnCount) return;
        int col = -1;
        if (lastMarked != null) {
            TableLayoutConstraints tlc =
                getConstraints(lastMarked);
            if (tlc != null)
            col = tlc.col1;
        } // if
        if (col == -1) {
            // No anchor cell: every marked cell is extended
            // in the given direction.
            for (int c=columnCount-2; c>=0; c--) {
                // Scanning from the second-to-last column down to 0, each newly marked cell c+1
                // was already passed, so the area grows by one column.
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()
                    && !itemGrid[c+1][r].isMarked())
                        mClicked(new MouseEvent(
                            itemGrid[c+1][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                } // for r
            } // for c
        } // if
        else {
            // There is a lastMarked cell used as anchor:
            // marked cells on the far side of the anchor are
            // deselected first (shrink); if there are none,
            // the selection is extended by one cell.
            boolean found = false;

            // Per row, the leftmost mark before the anchor column is ctrl-clicked off.
            for (int r=0; r<rowCount; r++) {
                for (int c=0; c<col; c++) {
                    if (itemGrid[c][r].isMarked()) {
                        // ctrl click deselects the cell
                        mClicked(new MouseEvent(
                            itemGrid[c][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                        found = true;
                        break;
                    } // if
                } // for
            } // for
            if (!found) {
                for (int r=0; r<rowCount; r++) {
                    // Per row, scanning right from the anchor column, the first marked cell with
                    // an unmarked right neighbour gets that neighbour marked.
                    for (int c=col; c<columnCount-1; c++) {
                        if (itemGrid[c][r].isMarked()
                        && !(itemGrid[c+1][r].isMarked())) {
                            mClicked(new MouseEvent(
                                itemGrid[c+1][r],
                                0,
                                0,
                                InputEvent.CTRL_DOWN_MASK,
                                0, 0, 1,
                                false,
                                MouseEvent.NOBUTTON));
                            break;
                        }
                    } // for c
                }
            } // if
        } // if

        getInsertPos();
        selectInTables();
        repaintGui();

    } // extendMarkedRight


    /**
     * Row form of extendMarkedLeft using the anchor's row1: nothing happens at the top edge; marks
     * below the anchor row are removed first, otherwise each column's area grows one row up.
     */
    private void extendMarkedUp() {
        getInsertPos();
        if (minRow-1 < 0) return;
        int row = -1;
        if (lastMarked != null) {
            TableLayoutConstraints tlc =
                getConstraints(lastMarked);
            if (tlc != null) {
                row = tlc.row1;
            } // if
        } // if
        if (row == -1) {
            // No anchor cell: every marked cell is extended
            // in the given direction.
            for (int c=0; c<columnCount; c++) {
                // Top-to-bottom scan, so a newly marked cell r-1 lies in a row already passed; row
                // 0 holds no mark here, so r-1 stays in range.
                for (int r=0; r<rowCount; r++) {
                    if (itemGrid[c][r].isMarked()
                    && !itemGrid[c][r-1].isMarked())
                        mClicked(new MouseEvent(
                            itemGrid[c][r-1],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                } // for
            } // for
        } // if
        else {
            // There is a lastMarked cell used as anchor:
            // marked cells on the far side of the anchor are
            // deselected first (shrink); if there are none,
            // the selection is extended by one cell.
            boolean found = false;

            // Per column, the lowest mark below the anchor row is ctrl-clicked off.
            for (int c=0; c<columnCount; c++) {
                for (int r=rowCount-1; r>row; r--) {
                    if (itemGrid[c][r].isMarked()) {
                        // ctrl click deselects the cell
                        mClicked(new MouseEvent(
                            itemGrid[c][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                        found = true;
                        break;
                    } // if
                } // for
            } // for
            if (!found) {
                for (int c=0; c<columnCount; c++) {
                    // Per column, scanning up from the anchor row, the first marked cell with an
                    // unmarked upper neighbour gets that neighbour marked.
                    for (int r=row; r>0; r--) {
                        if (itemGrid[c][r].isMarked()
                        && !(itemGrid[c][r-1].isMarked())) {
                            mClicked(new MouseEvent(
                                itemGrid[c][r-1],
                                0,
                                0,
                                InputEvent.CTRL_DOWN_MASK,
                                0, 0, 1,
                                false,
                                MouseEvent.NOBUTTON));
                            break;
                        }
                    } // for
                }
            } // if
        } // if

        getInsertPos();
        selectInTables();
        repaintGui();

    } // extendMarkedUp


    /**
     * Row form of extendMarkedRight: nothing happens at the bottom edge; marks above the anchor
     * row are removed first, otherwise each column's area grows one row down.
     */
    private void extendMarkedDown() {
        getInsertPos();
        if (maxRow+1 >= rowCount) return;
        int row = -1;
        if (lastMarked != null) {
            TableLayoutConstraints tlc =
                getConstraints(lastMarked);
            if (tlc != null)
            row = tlc.row1;
        } // if
        if (row == -1) {
            // No anchor cell: every marked cell is extended
            // in the given direction.
            for (int c=0; c<columnCount; c++) {
                // Bottom-to-top scan from the second-to-last row, so a newly marked cell r+1 was
                // already passed.
                for (int r=rowCount-2; r>=0; r--) {
                    if (itemGrid[c][r].isMarked()
                    && !itemGrid[c][r+1].isMarked())
                        mClicked(new MouseEvent(
                            itemGrid[c][r+1],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                } // for r
            } // for c
        } // if
        else {
            // There is a lastMarked cell used as anchor:
            // marked cells on the far side of the anchor are
            // deselected first (shrink); if there are none,
            // the selection is extended by one cell.
            boolean found = false;

            // Per column, the topmost mark above the anchor row is ctrl-clicked off.
            for (int c=0; c<columnCount; c++) {
                for (int r=0; r<row; r++) {
                    if (itemGrid[c][r].isMarked()) {
                        // ctrl click deselects the cell
                        mClicked(new MouseEvent(
                            itemGrid[c][r],
                            0,
                            0,
                            InputEvent.CTRL_DOWN_MASK,
                            0, 0, 1,
                            false,
                            MouseEvent.NOBUTTON));
                        found = true;
                        break;
                    } // if
                } // for
            } // for
            if (!found) {
                for (int c=0; c<columnCount; c++) {
                    // Per column, scanning down from the anchor row, the first marked cell with an
                    // unmarked lower neighbour gets that neighbour marked.
                    for (int r=row; r<rowCount-1; r++) {
                        if (itemGrid[c][r].isMarked()
                        && !(itemGrid[c][r+1].isMarked())) {
                            mClicked(new MouseEvent(
                                itemGrid[c][r+1],
                                0,
                                0,
                                InputEvent.CTRL_DOWN_MASK,
                                0, 0, 1,
                                false,
                                MouseEvent.NOBUTTON));
                            break;
                        }
                    } // for
                }
            } // if
        } // if

        getInsertPos();
        selectInTables();
        repaintGui();

    } // extendMarkedDown


    public @Override
    void keyTyped(KeyEvent event) {
    } // keyTyped


    /**
     * Recomputes the bounding box over all marked cells, using each marked panel's full span, and
     * returns how many marked cells hold no node. With nothing marked the box stays empty: minCol
     * = columnCount, maxCol = 0, minRow = rowCount, maxRow = 0. Example: marks on a placeholder at
     * 0,1 and on an item over columns 2..3 of row 0 give columns 0..3, rows 0..1 and a result of
     * 1.
     */
    int getInsertPos() {
        int c; int r;
        minCol = columnCount;
        maxCol = 0;
        minRow = rowCount;
        maxRow = 0;
        int markCount = 0;

        for(c=0; c<columnCount; c++) {
            for(r=0; r<rowCount; r++) {
                if (itemGrid[c][r].isMarked()) {
                    if (itemGrid[c][r].getNode() == null)
                        markCount++;
                    TableLayoutConstraints tlc =
                        getConstraints(itemGrid[c][r]);
                    if (tlc != null) {
                        if (tlc.col1 < minCol) minCol = tlc.col1;
                        if (tlc.col2 > maxCol) maxCol = tlc.col2;
                        if (tlc.row1 < minRow) minRow = tlc.row1;
                        if (tlc.row2 > maxRow) maxRow = tlc.row2;
                    } // if
                } // if
            } // for r
        } // for c
        return markCount;
    } // getInsertPos


    /** Returns the marked RdItemPanel or <CODE>null</CODE> if
     * no or more than 1 panel is marked.
     *
     * @return
     *          The marked RdItemPanel or <CODE>null</CODE> if
     *          no or more than 1 panel is marked.
     */
    RdItemPanel getMarkedRip() {
        // Placeholders count as marked cells too, so one marked item plus one marked empty cell
        // gives null.
        RdItemPanel rip = null;
        int markCount = 0;
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (itemGrid[c][r].isMarked()) {
                    markCount++;
                    rip = itemGrid[c][r];
                }
            } // for r
        } // for c
        return (markCount == 1) ? rip : null;
    } // getMarkedRip


    /**
     * Reads the bounds from the last getInsertPos call rather than rescanning the grid.
     */
    boolean allUnmarked() {
        return minCol == columnCount;
    } // allUnmarked


    /**
     * True when any cell panel in the column is marked; unlike getInsertPos, this ignores spans.
     */
    private boolean isColumnMarked(int column) {
        for(int r=0; r<rowCount; r++) {
            if(itemGrid[column][r].isMarked()) return true;
        }
        return false;
    } // isColumnMarked


    private boolean isRowMarked(int row) {
        for(int col=0; col<columnCount; col++) {
            if(itemGrid[col][row].isMarked()) return true;
        }
        return false;
    } // isRowMarked


    /**
     * Mirrors the marks into the tables: grid column c selects row c of the column table, grid row
     * r selects row r of the row table, and each marked cell's item row is selected in the item
     * table. If no item row gets selected, row 0 is, the row updateTable reads table-wide values
     * from. internalSelect is raised around these changes so ListSelectionHandler ignores them.
     */
    void selectInTables() {
        int c;
        internalSelect++;

        JTable cTable = columnPanel.getJTable();
        cTable.clearSelection();

        JTable rTable = rowPanel.getJTable();
        rTable.clearSelection();

        JTable itemTable = itemPanel.getJTable();
        itemTable.clearSelection();

        boolean b = false;

        for(c=0; c<columnCount; c++) {
            for(int r=0; r<rowCount; r++) {
                if(itemGrid[c][r].isMarked()) {
                    cTable.addRowSelectionInterval(c, c);
                    rTable.addRowSelectionInterval(r, r);
                    int itemRow = itemGrid[c][r].getItemRow();
                    // A cell with item row -1, or a row past the end of the table, selects nothing
                    // in the item table.
                    if(itemRow!=-1
                    && itemTable.getRowCount()>itemRow) {
                        itemTable.addRowSelectionInterval(itemRow, itemRow);
                        b = true;
                    } // if
                } // if
            } // for r
        } // for c

        if(!b && itemTable.getRowCount()>0)
        itemTable.addRowSelectionInterval(0, 0);

        if (selectionListener != null)
            selectionListener.selectionChanged();

        internalSelect--;

    } // selectInTables


    public @Override
    void mouseEntered(MouseEvent event) {
    } // mouseEntered


    public @Override
    void mouseExited(MouseEvent event) {
    } // mouseExited


    public @Override
    void mousePressed(MouseEvent event) {
    } // mousePressed


    public @Override
    void mouseReleased(MouseEvent event) {
    } // mouseReleased


    /**
     * Remembers the column view and listens to its model; each call adds one more handler to the
     * model.
     */
    void setColPanel(ViewPanel panel) {
        this.columnPanel = panel;
        this.columnModel = columnPanel.getViewModel();
        this.columnModel.addTableModelListener(
            new TableModelUpdateHandler());
    } // setColPanel


    ViewPanel getColPanel() {
        return columnPanel;
    } // getColPanel


    void setRowPanel(ViewPanel panel) {
        this.rowPanel = panel;
        this.rowModel = this.rowPanel.getViewModel();
        this.rowModel.addTableModelListener(
            new TableModelUpdateHandler());
    } // setRowPanel


    ViewPanel getRowPanel() {
        return rowPanel;
    } // getRowPanel


    /**
     * Besides model updates, the item table's selection is watched, so selecting rows there marks
     * the matching cells.
     */
    void setItemPanel(ViewPanel panel) {
        this.itemPanel = panel;
        this.itemModel = this.itemPanel.getViewModel();

        JTable table = itemPanel.getJTable();
        table.getSelectionModel()
            .addListSelectionListener(
                new ListSelectionHandler());
        this.itemModel.addTableModelListener(
            new TableModelUpdateHandler());
    } // setItemPanel


    /**
     * Each call adds one more handler, which applies the GRID and LOCKED columns.
     */
    void setOptionsModel(ViewModel optionsModel) {
        this.optionsModel = optionsModel;
        this.optionsModel.addTableModelListener(
            new TableModelUpdateHandler());
    } // setOptionsModel


    void setListener(RdSelListener selectionListener) {
        this.selectionListener = selectionListener;
    } // setListener





    // TABLEMODEL UPDATE HANDLER /////////////////////////////////



    private final class TableModelUpdateHandler
    implements TableModelListener {

        /**
         * Only UPDATE events are handled; inserts and deletes are ignored. The event source picks
         * the action: the item model changes the table-wide settings (row 0) or one item cell, the
         * column and row models resize a layout column or row from XTYPE and XSIZE, and the
         * options model switches the grid display or the lock. Each UPDATE ends by notifying the
         * selection listener and calling setFocus.
         */
        public @Override
        void tableChanged(
                TableModelEvent tableModelEvent) {

            if (tableModelEvent.getType()
                != TableModelEvent.UPDATE)
            return;

            int firstRow =
                tableModelEvent.getFirstRow();
            int column   =
                tableModelEvent.getColumn();

            if (tableModelEvent.getSource()
                    == itemModel) {
                // A change in row 0 updates the table-wide settings and then re-reads every item
                // row, where updateItem(int) applies only the values flagged as modified.
                if (firstRow == 0) {
                    updateTable(column);
                    int rows = itemModel.getRowCount();
                    for (int row=0; row<rows; row++) {
                        updateItem(row);
                    } // for
                    repaintGui();
                }
                else {
                    // Only the changed column of that one item is applied.
                    updateItem(firstRow, column);
                }
            } // if
            else if (tableModelEvent.getSource()
                    == columnModel) {
                Integer type = ViewModels.getValueAt(
                    columnModel, firstRow,
                    "XTYPE", Integer.class);
                Double size = ViewModels.getValueAt(
                    columnModel, firstRow,
                    "XSIZE", Double.class);
                // modifyColumn falls back to type 1 and size 60.0 when a value is null.
                modifyColumn(firstRow, type, size);
            } // else if
            else if (tableModelEvent.getSource()
                    == rowModel) {
                Integer type = ViewModels.getValueAt(
                    rowModel, firstRow,
                    "XTYPE", Integer.class);
                Double size = ViewModels.getValueAt(
                    rowModel, firstRow,
                    "XSIZE", Double.class);
                modifyRow(firstRow, type, size);
            } // else if
            else if (tableModelEvent.getSource()
                    == optionsModel) {
                // Focus returns to the grid container before GRID or LOCKED is applied.
                panel.requestFocus();
                if (column == optionsModel.findColumn("GRID")) {
                    Boolean grid =
                        (Boolean)optionsModel.getValueAt(
                            firstRow, column);
                    showGrid(grid);
                } // if
                else if (column == optionsModel.findColumn("LOCKED")) {
                    Boolean locked =
                        (Boolean)optionsModel.getValueAt(
                            firstRow, column);
                    setLocked(locked);
                } // else if
            } // else if

            if (selectionListener != null)
                selectionListener.selectionChanged();

            setFocus();
        } // tableChanged

    } // class TableModelUpdateHandler






    // LIST SELECTION HANDLER ////////////////////////////////////



    private final class ListSelectionHandler
    implements ListSelectionListener {

        /**
         * Turns a user selection in the item table into marks: every cell is unmarked, then the
         * ITEM_PANEL of each selected model row is marked, skipping rows without a panel. Ignored
         * during selectInTables and while the selection is still adjusting.
         */
        public @Override
        void valueChanged(
                ListSelectionEvent listSelectionEvent) {

            if (internalSelect > 0) return;

            if (listSelectionEvent.getValueIsAdjusting())
                return;

            int c;
            for (c=0; c<columnCount; c++) {
                for (int r=0; r<rowCount; r++) {
                    itemGrid[c][r].setMarked(false);
                } // for r
            } // for c
            int[] selected =
                JTables.selectedModelRowsOf(
                    itemPanel.getJTable());
            for (int element: selected) {
                RdItemPanel rdItemPanel = ViewModels.getValueAt(
                    itemModel, element, "ITEM_PANEL",
                    RdItemPanel.class);
                if (rdItemPanel == null)
                    continue;
                rdItemPanel.setMarked(true);
            } // for
        } // valueChanged

    } // ListSelectionHandler




    // SOME PRIVATE METHODS //////////////////////////////////////



    private void updateTable(int column) {
        // Applies a table-wide change from row 0 of the item model. Any of the border columns
        // rebuilds the container border from row 0, falling back to the "tBorder" default when
        // none results, and an RdNoBorder means no border. T_HGAP and T_VGAP set the layout gaps,
        // using the options defaults for null; other columns are ignored. An IOException is
        // reported through Global.err.
        try {
            if (ViewModels.isColumnIndexAnyOf(
                    itemModel, column,
                    "T_BORDER_TYPE", "T_E_BOTTOM",
                    "T_E_LEFT", "T_E_TOP", "T_E_RIGHT",
                    "T_L_RED", "T_L_GREEN", "T_L_BLUE",
                    "T_L_THICKNESS", "T_L_ROUNDED",
                    "T_ET_ETCH", "T_ET_RED", "T_ET_GREEN", "T_ET_BLUE",
                    "T_T_TEXT", "T_T_FNAME", "T_T_FSTYLE", "T_T_FSIZE", "T_T_JUST", "T_T_POS",
                    "T_I_BORDER_TYPE", "T_I_E_BOTTOM",
                    "T_I_E_LEFT", "T_I_E_TOP", "T_I_E_RIGHT",
                    "T_I_L_RED", "T_I_L_GREEN", "T_I_L_BLUE",
                    "T_I_L_THICKNESS", "T_I_L_ROUNDED",
                    "T_I_ET_ETCH", "T_I_ET_RED", "T_I_ET_GREEN", "T_I_ET_BLUE",
                    "T_I_T_TEXT", "T_I_T_FNAME", "T_I_T_FSTYLE", "T_I_T_FSIZE", "T_I_T_JUST", "T_I_T_POS",
                    "LI_BORDER_TYPE", "LI_E_TOP", "LI_E_LEFT", "LI_E_BOTTOM", "LI_E_RIGHT",
                    "LI_L_RED", "LI_L_GREEN", "LI_L_BLUE", "LI_L_THICKNESS", "LI_L_ROUNDED",
                    "LI_ET_ETCH", "LI_ET_RED", "LI_ET_GREEN", "LI_ET_BLUE"
                    )
                ) {
                Border border =
                    RdBorder.modelToBorder(
                        itemModel, 0, true, RdBorder.BorderBaseType.T);
                if (border == null) {
                    border =
                        Defaults.getBorder(
                            options.defaults, "tBorder");
                } // if
                panel.setBorder(
                    (border instanceof RdNoBorder) ? null : border
                    );
            } // if
            else if (ViewModels.isColumnIndexAnyOf(
                itemModel, column,
                "T_HGAP")) {
                Integer hgap =
                    ViewModels.getValueAt(
                        itemModel, 0, column, Integer.class);
                setHGap(hgap != null
                 ? hgap : options.defaults.tHgap);
            } // if
            else if (ViewModels.isColumnIndexAnyOf(
                itemModel, column,
                "T_VGAP")) {
                Integer vgap =
                    ViewModels.getValueAt(
                        itemModel, 0, column, Integer.class);
                setVGap(vgap != null
                 ? vgap : options.defaults.tVgap);
            } // if
        } // try
        catch (IOException exc) {
            Global.err(
                rdPanel.getViewContext(),
                "can't update table",
                exc);
        }// catch
    } // updateTable


    /**
     * Applies one changed cell of an item row to that item's panel. Null alignments count as 2,
     * which maps to center; null spans count as 1. A span that updateCls or updateRws refuses is
     * written back into the model; if the model reports that write as an update, the next pass
     * finds the span unchanged and writes nothing.
     */
    private void updateItem(int row, int column) {
        RdItemPanel rip =
            ViewModels.getValueAt(
                itemModel, row, "ITEM_PANEL",
                RdItemPanel.class);
        if(rip == null) {
            return;
        }

        if (ViewModels.isColumnIndexAnyOf(
                itemModel, column, "HALIGN")) {
            Integer hjust = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row,
                    column, Integer.class),
                    2);
            TableLayoutConstraints tlc =
                getConstraints(rip);
            tlc.hAlign =
                hAlignToLayout(hAlignToChar(hjust));
            setConstraints(rip, tlc);
        }
        else if (ViewModels.isColumnIndexAnyOf(
                itemModel, column, "VALIGN")) {
            Integer vjust = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row,
                    column, Integer.class),
                    2);
            TableLayoutConstraints tlc =
                getConstraints(rip);
            tlc.vAlign =
                vAlignToLayout(vAlignToChar(vjust));
            setConstraints(rip, tlc);
        }
        else if (ViewModels.isColumnIndexAnyOf(
                itemModel, column, "CLS")) {
            int cls = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row, column,
                    Integer.class), 1);
            int cls2 = updateCls(
                rip, getConstraints(rip), cls);
            if (cls != cls2)
                itemModel.setValueAt(
                    cls2, row, column);
        } // else if
        else if (ViewModels.isColumnIndexAnyOf(
                itemModel, column, "RWS")) {
            int rws = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row, column,
                    Integer.class), 1);
            int rws2 = updateRws(
                rip, getConstraints(rip), rws);
            if (rws != rws2)
                itemModel.setValueAt(
                    rws2, row, column);
        } // else if
        repaintGui();

    } // updateItem


    /**
     * Applies every column of the row that the model flags as modified, in the order HALIGN,
     * VALIGN, CLS, RWS, and clears each flag after use so later table-wide passes skip it. One
     * constraints object is carried through, so alignment changes made here also reach updateCls
     * and updateRws.
     */
    private void updateItem(int row) {
        RdItemPanel rip =
            ViewModels.getValueAt(
                itemModel, row, "ITEM_PANEL",
                RdItemPanel.class);
        if(rip == null) {
            return;
        }
        TableLayoutConstraints tlc =
            getConstraints(rip);
        if(tlc == null) {
            return;
        }

        int hAlignIndex =
            itemModel.findColumn("HALIGN");
        if (itemModel.isModified(
                row, hAlignIndex)) {
            Integer hjust = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row,
                    "HALIGN", Integer.class),
                    2);
            tlc.hAlign =
                hAlignToLayout(hAlignToChar(hjust));
            setConstraints(rip, tlc);
            itemModel.setModified(
                row, hAlignIndex, false);
        }

        int vAlignIndex =
            itemModel.findColumn("VALIGN");
        if (itemModel.isModified(
                row, vAlignIndex)) {
            Integer vjust = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row,
                    "VALIGN", Integer.class),
                    2);
            tlc.vAlign =
                vAlignToLayout(vAlignToChar(vjust));
            setConstraints(rip, tlc);
            itemModel.setModified(
                row, vAlignIndex, false);
        }

        int clsIndex =
            itemModel.findColumn("CLS");
        if (itemModel.isModified(
                row, clsIndex)) {
            int cls = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row, "CLS",
                    Integer.class), 1);
            int cls2 = updateCls(
                rip, tlc, cls);
            if (cls != cls2)
                itemModel.setValueAt(
                    cls2, row, clsIndex);
            itemModel.setModified(
                row, clsIndex, false);
        }

        int rwsIndex =
            itemModel.findColumn("RWS");
        if (itemModel.isModified(
                row, rwsIndex)) {
            int rws = Objects.requireNonNullElse(
                ViewModels.getValueAt(
                    itemModel, row, "RWS",
                    Integer.class), 1);
            int rws2 = updateRws(
                rip, tlc, rws);
            if (rws != rws2)
                itemModel.setValueAt(
                    rws2, row, rwsIndex);
            itemModel.setModified(
                row, rwsIndex, false);
        }

    } // updateItem


    /**
     * Sets the item's width to cls columns and returns the width actually in force; a value of
     * zero or less, or the current width, changes nothing. Shrinking keeps the leftmost cls
     * columns and puts placeholders back in the freed cells. Growing first checks with isFree that
     * the added columns exist and are empty and unreserved, then takes their placeholders out of
     * the container. Example: an item over columns 2..4 asked for 1 keeps column 2 and restores 3
     * and 4; asked for 5, it needs columns 5..6 free.
     */
    private int updateCls(
            RdItemPanel rip,
            TableLayoutConstraints tlc,
            int cls) {
        int col1; int col2;
        int row1; int row2;

        int cols = tlc.col2-tlc.col1+1;
        if (cols == cls) return cols;
        if (cls <= 0) return cols;
        if (cls < cols) {
            col1 = tlc.col1+cls;
            col2 = tlc.col2;
            row1 = tlc.row1;
            row2 = tlc.row2;
            tlc.col2 = tlc.col1+cls-1;
            setConstraints(rip, tlc);
            for (int column=col1; column<=col2; column++) {
                for (int row=row1; row<=row2; row++) {
                    panel.add(itemGrid[column][row],
                        Integer.toString(column)+","
                      + row+",f,f");
                } // for r
            } // for c
            // Inner tables recompute their own constraints for the new width.
            refreshConstraints(rip);
        } // if
        else {
            col1 = tlc.col2+1;
            // The added columns run from one past col2 to col1+cls-1.
            col2 = (tlc.col1+cls)-1;
            if (!isFree(
                    col1, col2,
                    tlc.row1, tlc.row2))
                return cols;
            col1 = tlc.col2+1;
            col2 = tlc.col1+cls-1;
            row1 = tlc.row1;
            row2 = tlc.row2;
            for (int column=col1; column<=col2; column++) {
                for (int row=row1; row<=row2; row++) {
                    panel.remove(itemGrid[column][row]);
                } // for r
            } // for c
            tlc.col2 = tlc.col1+cls-1;
            setConstraints(rip, tlc);
            refreshConstraints(rip);
        } // else
        return cls;

    } // updateCls


    private static void refreshConstraints(
            RdItemPanel rip) {

        RdTableNode node = rip.getNode();
        if (node instanceof RdInnerTableNode) {
            RdInnerTableNode itn = (RdInnerTableNode)node;
            itn.refreshConstraints();
        } // if
    } // refreshConstraints


    /**
     * Row form of updateCls: a count of zero or less, or the current height, returns the current
     * height; shrinking restores placeholders below the kept rows, and growing needs the added
     * rows free according to isFree. Example: an item over rows 0..1 asked for 3 needs row 2 free
     * across its columns.
     */
    private int updateRws(
        RdItemPanel rip,
        TableLayoutConstraints tlc,
        int rws) {

        int col1;
        int col2;
        int row1;
        int row2;

        int rows = tlc.row2-tlc.row1+1;
        if (rows == rws) return rows;
        if (rws <= 0) return rows;
        if (rws < rows) {
            row1 = tlc.row1+rws;
            row2 = tlc.row2;
            col1 = tlc.col1;
            col2 = tlc.col2;
            tlc.row2 = tlc.row1+rws-1;
            setConstraints(rip, tlc);
            for (int row=row1; row<=row2; row++) {
                for (int column=col1; column<=col2; column++) {
                    String constraints =
                        Integer.toString(column)
                        +","+row+",f,f";
                    panel.add(itemGrid[column][row], constraints);
                } // for c
            } // for r
        } // if
        else {
            row1 = tlc.row2+1;
            row2 = (tlc.row1+rws)-1;
            if (!isFree(
                    tlc.col1, tlc.col2,
                    row1, row2))
                return rows;
            row1 = tlc.row2+1;
            row2 = tlc.row1+rws-1;
            col1 = tlc.col1;
            col2 = tlc.col2;
            for (int row=row1; row<=row2; row++) {
                for (int column=col1; column<=col2; column++) {
                    panel.remove(itemGrid[column][row]);
                } // for c
            } // for r
            tlc.row2 = tlc.row1+rws-1;
            setConstraints(rip, tlc);
        } // else
        return rws;

    } // updateRws


    /**
     * True when the rectangle ends inside the grid and none of its cells holds a node or is
     * reserved; null entries count as free. Only the far edges are checked against the grid size.
     */
    private boolean isFree(
            int col1, int col2,
            int row1, int row2) {

        if (col2 >= columnCount)
        return false;
        if (row2 >= rowCount)
        return false;

        for (int column=col1; column<=col2; column++) {
            for (int row=row1; row<=row2; row++) {
                RdItemPanel rdi = itemGrid[column][row];
                if (rdi != null) {
                    if (rdi.getNode() != null
                    ||  rdi.isReserved()) {
                        return false;
                    }
                } // if
            } // for r
        } // for c
        return true;

    } // isFree


    /**
     * Switches the grid display on every non-null cell panel, then refreshes the view.
     */
    private void showGrid(boolean on) {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (itemGrid[c][r] != null) {
                    itemGrid[c][r].setGrid(on);
                } // if
            } // for r
        } // for c
        repaintGui();
    } // showGrid


    /**
     * Locking reserves every empty, unmarked cell; unlocking frees every reserved empty cell.
     * Cells holding a node are left alone. Reserved cells are refused by isFree and counted as
     * taken by pGetFree, so items cannot grow or be placed into them while locked.
     */
    private void setLocked(boolean locked) {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                RdItemPanel rip = itemGrid[c][r];
                if (rip == null) continue;
                if (rip.getNode() == null) {
                    if (locked) {
                        if (!rip.isMarked())
                            rip.setReserved(true);
                    }
                    else {
                        if (rip.isReserved())
                            rip.setReserved(false);
                    }
                }
            } // for r
        } // for c
        repaintGui();
    } // setLocked


    /**
     * Resizes layout column index from the column model's type and size, through
     * getSizeWithDefaults.
     */
    private void modifyColumn(
            int index, Integer type, Double size) {
        setColumn(
            index, getSizeWithDefaults(type, size));
        repaintGui();
    } // modifyColumn


    /**
     * Nulls become type 1 and size 60.0, so a model row with neither value gives a size of 60.0.
     */
    private static double getSizeWithDefaults(
            Integer type, Double size) {
        return getSize(
            Objects.requireNonNullElse(type, 1),
            Objects.requireNonNullElse(size, 60.0)
            );
    } // getSizeWithDefaults


    private void modifyRow(
            int index, Integer type, Double size) {
        setRow(
            index, getSizeWithDefaults(type, size));
        repaintGui();
    } // modifyRow


    // Types 1, 2 and 6 keep the size; types 3, 4 and 5 map to
    // the special sizes -1.0, -2.0 and -3.0.
    private static double getSize(int type, double size) {
        // Unknown types give 0; getType maps -1.0, -2.0 and -3.0 back to 3, 4 and 5.
        switch (type) {
        case 1:
        case 2:
        case 6:
            return size;
        case 3:
            return -1.0;
        case 4:
            return -2.0;
        case 5:
            return -3.0;
        default:
            return 0;
        } // switch
    } // getSize


    /**
     * Inverse of getSize for storing into XTYPE: the three special sizes give types 3, 4 and 5,
     * any other size below 1 gives type 2 (0.5, for example), and 1 or more gives type 1 (60.0,
     * for example).
     */
    private static int getType(double size) {
        if (Utilities.isDoubleEquals(size, -1.0))
            return 3;
        else if (Utilities.isDoubleEquals(size, -2.0))
            return 4;
        else if (Utilities.isDoubleEquals(size, -3.0))
            return 5;
        else if (size < 1)
            return 2;
        else
            return 1;
    } // getType


    /**
     * Lays the container out at once and repaints it, then packs the dialog with its current size
     * set as preferred size, so pack refreshes the layout without resizing the dialog.
     */
    void repaintGui() {
        layoutContainer(panel);
        panel.repaint();
        Dimension dim = dialog.getSize();
        dialog.setPreferredSize(dim);
        dialog.pack();

    } // repaintGui


    int getColumns() {
        return columnCount;
    } // getColumns


    int getRows() {
        return rowCount;
    } // getRows


    /**
     * Returns the live array, not a copy; each column or row insert or delete replaces it, so a
     * reference kept across such calls points to the old array.
     */
    RdItemPanel[][] getMap() {
        return itemGrid;
    } // getMap


    /**
     * Adds offset to the item's CLS or RWS value in the item model, reading null as 1. The layout
     * is not changed here: if the model reports the write as an update, TableModelUpdateHandler
     * applies it through updateCls or updateRws, which may refuse it.
     */
    private void updateSize(
            int column,
            int row,
            String sizeColumnName,
            int offset) {

        int itemRow = itemGrid[column][row].getItemRow();
        Integer size = Objects.requireNonNullElse(
            ViewModels.getValueAt(
                itemModel, itemRow,
                sizeColumnName, Integer.class),
                1);
        Integer newSize = size + offset;
        ViewModels.setValueAt(
            itemModel, newSize,
            itemRow, sizeColumnName);

    } // updateSize


    /**
     * Widens each marked item by one column, once per hash key even when several marked cells
     * report the same key; columns are visited right to left.
     */
    void extendRight() {
        Set<Component> handledComponents = new HashSet<>();
        for(int column=columnCount-1; column>=0; column--) {
            for(int row=0; row<rowCount; row++) {
                if(itemGrid[column][row].isMarked()
                && itemGrid[column][row].getNode() != null) {
                    if(handledComponents.add(itemGrid[column][row].getHashKey()))
                    updateSize(column, row, "CLS", 1);
                }
            }
        }
    } // extendRight


    /**
     * Narrows each marked item by one column, once per hash key; a width that would reach zero is
     * refused later by updateCls.
     */
    void shrinkLeft() {
        Set<Component> handledComponents = new HashSet<>();
        for(int column=0; column<columnCount; column++) {
            for(int row=0; row<rowCount; row++) {
                if(itemGrid[column][row].isMarked()
                && itemGrid[column][row].getNode() != null) {
                    if (handledComponents.add(itemGrid[column][row].getHashKey()))
                    updateSize(column, row, "CLS", -1);
                }
            }
        }
    } // shrinkLeft


    /**
     * Makes each marked item one row taller, once per hash key; rows are visited bottom to top
     * within each column.
     */
    void extendDown() {
        Set<Component> handledComponents = new HashSet<>();
        for(int column=0; column<columnCount; column++) {
            for(int row=rowCount-1; row>=0; row--) {
                if(itemGrid[column][row].isMarked()
                && itemGrid[column][row].getNode() != null) {
                    if(handledComponents.add(itemGrid[column][row].getHashKey()))
                    updateSize(column, row, "RWS", 1);
                }
            }
        }
    } // extendDown


    /**
     * Makes each marked item one row shorter, once per hash key; a height that would reach zero is
     * refused later by updateRws.
     */
    void shrinkUp() {
        Set<Component> handledComponents = new HashSet<>();
        for(int column=0; column<columnCount; column++) {
            for(int row=0; row<rowCount; row++) {
                if(itemGrid[column][row].isMarked()
                && itemGrid[column][row].getNode() != null) {
                    if(handledComponents.add(itemGrid[column][row].getHashKey()))
                    updateSize(column, row, "RWS", -1);
                }
            }
        }
    } // shrinkUp


    /**
     * Writes back every placed item's position and span: XPOS and YPOS from its cell in the array,
     * CLS and RWS from its constraints. Example: an item at cell 2,1 spanning columns 2..3 stores
     * XPOS 2, YPOS 1, CLS 2 and RWS 1.
     */
    private void updateModel() {
        for (int column=0; column<columnCount; column++) {
            for (int row=0; row<rowCount; row++) {
                if (itemGrid[column][row].getNode() != null) {
                    int itemRow = itemGrid[column][row].getItemRow();
                    ViewModels.setValueAt(
                        itemModel, column, itemRow, "XPOS");
                    ViewModels.setValueAt(
                        itemModel, row, itemRow, "YPOS");
                    TableLayoutConstraints tlc =
                        getConstraints(itemGrid[column][row]);
                    if (tlc != null) {
                        ViewModels.setValueAt(itemModel,
                            tlc.col2-tlc.col1+1, itemRow,
                            "CLS");
                        ViewModels.setValueAt(
                            itemModel, tlc.row2-tlc.row1+1,
                            itemRow,
                            "RWS");
                    } // if
                }
            } // for r
        } // for c
    } // updateModel


    /**
     * Empties the grid and resets the counters, the marked bounds and internalSelect, then clears
     * the column and row models, so setColPanel and setRowPanel must have run before.
     */
    void clear() {
        itemGrid = new RdItemPanel[0][0];
        columnCount = 0;
        rowCount = 0;
        count = 0;
        minCol = columnCount;
        maxCol = 0;
        minRow = rowCount;
        maxRow = 0;
        internalSelect = 0;
        columnModel.clear();
        rowModel.clear();
    } // clear


    /**
     * Snapshot of the marks, indexed [column][row] like the grid.
     */
    boolean[][] saveSelection() {
        boolean[][] res =
            new boolean[columnCount][rowCount];
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                res[c][r] = itemGrid[c][r].isMarked();
            } // for
        } // for
        return res;
    } // saveSelection


    /**
     * Merges the current marks into res: a cell stays true once set, so repeated calls build a
     * union. res must be at least the size of the grid.
     */
    boolean[][] saveSelection(boolean[][] res) {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (!res[c][r]) // not already set to true?
                res[c][r] = itemGrid[c][r].isMarked();
            } // for
        } // for
        return res;
    } // saveSelection


    /**
     * Sets each cell's mark from sel, using sel's own size; sel must not be larger than the grid.
     */
    void restoreSelection(boolean[][] sel) {
        int columns = sel.length;
        int rows = sel.length > 0
                 ? sel[0].length : 0;
        for (int c=0; c<columns; c++) {
            for (int r=0; r<rows; r++) {
                itemGrid[c][r].setMarked(sel[c][r]);
            } // for
        } // for
    } // restoreSelection


    /**
     * Restores marks from sel, except for cells that were selected and now hold a node: those are
     * unmarked and cleared in sel, which is returned. Example: a saved mark on a cell where an
     * item has since been placed ends unmarked and false.
     */
    boolean[][] restSelection(boolean[][] sel) {
        int columns = sel.length;
        int rows = sel.length > 0
                 ? sel[0].length : 0;
        for (int c=0; c<columns; c++) {
            for (int r=0; r<rows; r++) {
                if (sel[c][r]
                  && itemGrid[c][r].getNode() != null) {
                    itemGrid[c][r].setMarked(false);
                    sel[c][r] = false;
                }
                else {
                    itemGrid[c][r].setMarked(sel[c][r]);
                }
            } // for
        } // for
        return sel;
    } // restSelection


    /**
     * Starts a placement pass: the cursor goes to the top-left of the marked area and the free map
     * is built. Example: marks over columns 2..3 and rows 1..2 put the cursor at 2,1; with nothing
     * marked, it starts at columnCount, rowCount, outside the grid.
     */
    void pInitFree() {
        getInsertPos();
        pMinCol = minCol;
        pMinRow = minRow;
        pGetFree();
    } // pInitFree


    /**
     * Rebuilds the free map: a cell is free unless it is reserved or lies inside the span of any
     * item.
     */
    void pGetFree() {
        pFree = new boolean[columnCount][rowCount];
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                pFree[c][r] = true;
            } // for r
        } // for c

        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                RdItemPanel rip = itemGrid[c][r];
                if (rip.isReserved()) {
                    pFree[c][r] = false;
                }
                else if (rip.getNode() != null) {
                    // A RdItemPanel with connected node
                    // can represent more than one cell.
                    // So we get the constraints and
                    // mark all "included" cells as non
                    // free.
                    TableLayoutConstraints tlc =
                        getConstraints(rip);
                    if (tlc == null) { // should not happen!
                        pFree[c][r] = false;
                    }
                    else {
                        for (int cc=tlc.col1; cc<=tlc.col2; cc++) {
                            for (int rr=tlc.row1; rr<=tlc.row2; rr++) {
                                pFree[cc][rr] = false;
                            } // for rr
                        } // for cc
                    } // else
                } // else if
            } // for r
        } // for c

    } // pGetFree


    /**
     * Lets the caller claim or release single cells in the free map as it places items.
     */
    void pSetFree(int col, int row, boolean free) {
        pFree[col][row] = free;
    } // pSetFree


    /**
     * True when every cell of the column is free in the map; reserved cells count as used here.
     */
    boolean pIsColEmpty(int col) {
        for (int row=0; row<rowCount; row++) {
            if (!pFree[col][row]) return false;
        } // for
        return true;
    } // pIsColEmpty


    /**
     * True when every cell of the row is free or reserved, so unlike pIsColEmpty, reserved cells
     * do not make a row count as used.
     */
    boolean pIsRowEmpty(int row) {
        for (int col=0; col<columnCount; col++) {
            if (pFree[col][row])
                continue;
            RdItemPanel rip = itemGrid[col][row];
            if (rip.isReserved())
                continue;
            return false;
        } // for
        return true;
    } // pIsRowEmpty


    /**
     * Checks a cols by rows area starting at the cursor. Example: cursor 2,1 with 2 by 3 checks
     * columns 2..3 and rows 1..3.
     */
    boolean pIsFree(int cols, int rows) {
        return pIsFree(
            pMinCol, pMinCol+cols-1,
            pMinRow, pMinRow+rows-1);
    } // pIsFree


    /**
     * Same rule as isFree but read from the free map; an area past the far grid edge is not free.
     */
    boolean pIsFree(int col1, int col2, int row1, int row2) {
        if (col2 >= columnCount)
            return false;
        if (row2 >= rowCount)
            return false;
        for (int col=col1; col<=col2; col++) {
            for (int row=row1; row<=row2; row++) {
                if (!pFree[col][row]) return false;
            } // for row
        } // for col
        return true;
    } // pIsFree


    /**
     * Advances the cursor one column; past the last column it moves to startCol in the next row.
     * Past the last row it appends a row: maxRow is set to the last row so insertRow(double) picks
     * the row after it (unless the bounds show nothing marked), is restored afterwards, and the
     * free map is rebuilt for the larger grid. insertRow also leaves only the new row marked.
     * Example: 3 columns, cursor 2,1 and startCol 0 give 0,2.
     */
    void pSetNextInsertPos(int startCol) {
        pMinCol++;
        if (pMinCol >= columnCount) {
            pMinRow++;
            if (pMinRow >= rowCount) {
                int savedMaxRow = maxRow;
                maxRow = rowCount-1;
                insertRow(-2.0);
                maxRow = savedMaxRow;
                pGetFree();
            } // if
            pMinCol = startCol;
        } // if
    } // pSetNextInsertPos


    int getMaxRow() {
        return maxRow;
    } // getMaxRow


    int pGetMinCol() {
        return pMinCol;
    } // pGetMinCol


    int pGetMinRow() {
        return pMinRow;
    } // pGetMinRow


    /**
     * Reserves each empty, unmarked, not yet reserved cell in rows 0..maxRow and returns a map of
     * exactly those cells, so unlockCells releases only what this call reserved; rows beyond
     * maxRow stay false.
     */
    boolean[][] lockCells(int maxRow) {
        boolean[][] lock =
            new boolean[columnCount][rowCount];
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<=maxRow; r++) {
                lock[c][r] = false;
                RdItemPanel rip = itemGrid[c][r];
                if (rip.getNode() == null
                && !rip.isMarked()
                && !rip.isReserved()) {
                    rip.setReserved(true);
                    lock[c][r] = true;
                }
            } // for r
        } // for c
        return lock;
    } // lockCells


    /**
     * Frees the cells flagged in lock that are still reserved; lock must cover the current grid
     * size.
     */
    void unlockCells(boolean[][] lock) {
        for (int c=0; c<columnCount; c++) {
            for (int r=0; r<rowCount; r++) {
                if (lock[c][r]
                && itemGrid[c][r].isReserved())
                    itemGrid[c][r].setReserved(false);
            } // for r
        } // for c
    } // unlockCells


    ViewModel getItemModel() {
        return itemModel;
    } // getItemModel



}
