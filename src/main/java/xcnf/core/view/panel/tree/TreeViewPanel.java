/*
 * Shows the view model's rows as a tree built by ViewPanelTree from link columns, node, name and
 * info columns, and shows it either alone or as the first tab of a JTabbedPane whose second tab
 * holds the table. The raw parameter string is stored first and parsed only in makeScrollPane,
 * because parsing resolves column names through the view model and the tree needs the resulting
 * indices. Selection is mirrored between table and tree on the event queue, with treeLock and
 * tableLock stopping each listener from echoing the other. Model loads, info column updates,
 * inserts, deletes and up/down moves recreate the tree, and nodekeys carries the keys of collapsed
 * nodes into every new tree.
 */
package xcnf.core.view.panel.tree;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.filter.TreeFilterModel;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * View panel that shows its rows as a tree, optionally with an additional table tab.
 */

public class TreeViewPanel extends SimpleViewPanel implements TreeSelectionListener,
                                                              ChangeListener, TreeWillExpandListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Titles of the tree tab and the table tab, shown to the user in German.
   */
  private static final String TREE_TAB_NAME = "Baum";
  private static final String TABLE_TAB_NAME = "Tabelle";

  protected final boolean isWantTableTab() { return wantTableTab; }
  protected final void setWantTableTab(boolean wantTableTab)
  { this.wantTableTab = wantTableTab; }
  /**
   * When false, only the tree tab is inserted into the tabbed pane; makeScrollPane,
   * rebuildScrollPane and rebuildTree all check it.
   */
  private boolean wantTableTab = true;

  /**
   * Kept as given until makeScrollPane calls the private parseParams(), which needs getViewModel()
   * to turn column names into indices.
   */
  private String params;

  // following set in parseParams
  private int[][] linkColumnIndices;
  /**
   * Model column holding each row's ViewPanelTreeNode; adjustTree and getParentRow read nodes from
   * it and rebuildTree(true) clears it.
   */
  private int nodeColumnIndex;
  private int[] nameColumnIndices;
  /**
   * Set only when more than one name column is configured; otherwise it keeps its previous value.
   */
  private char nameSeparator;
  private int[] infoColumnIndices;
  /**
   * Reset to '[' and ',' at the start of every parse, so an omitted brace or separator falls back
   * to these.
   */
  private char infoBrace;
  private char infoSeparator;

  protected ViewPanelTree myTree;
  private JTabbedPane tabbedPane;
  /**
   * While true, adjustTree does nothing, so table selection changes are not copied into the tree
   * during rebuilds or while adjustTable is writing the table selection.
   */
  private boolean treeLock;
  /**
   * While true, adjustTable ignores tree selection events, such as those caused by adjustTree's
   * own clearSelection and addSelectionPath calls.
   */
  private boolean tableLock;
  /**
   * True while a tree rebuild is pending or running; tableChanged returns early while it is set,
   * and its deferred rebuild checks it again before acting.
   */
  private boolean mustRebuild;
  /**
   * String keys of collapsed nodes: treeWillCollapse adds a key, treeWillExpand removes it, and
   * the set is handed to every tree ViewPanelTree.create makes.
   */
  private final Set<String> nodekeys = Sets.newHashSet();

  private MouseListener treeMouseListener;

  private boolean initClosed;
  /**
   * Levels to expand initially, from a "+n" token; -1 means no initial expansion. initClosed comes
   * from a "-" token and takes precedence.
   */
  private int initLevels = -1;
  private JPopupMenu treeContextMenu;
  private JScrollPane treeScrollPane;
  /**
   * Tiny minimum and preferred size, so the scroll pane does not force the panel's layout larger.
   */
  private static final Dimension DEFAULT_SCROLLPANE_DIMENSION = new Dimension(10, 10);

  @Override
  public void parseParams(String params)
  {
    this.params = params;
  }

  private void parseParams()
  {
    ViewModel model = getViewModel();

    infoColumnIndices = new int[0];
    infoBrace = '[';
    infoSeparator = ',';

    String cstr;
    int cnt;
    // StringTokenizer's default delimiters are whitespace, which is why a space separator has to
    // be written as the token "$s". Example: "1 ID PARENT NODE 2 FIRST LAST $s +2 1 INFO (" gives
    // one link pair (ID, PARENT), node column NODE, name columns FIRST and LAST joined by a space,
    // initLevels 2, one info column INFO and the brace '('. A missing token makes nextToken throw,
    // and a non-numeric count makes parseInt throw.
    StringTokenizer tokenizer = new StringTokenizer(params);
    // parent columns
    cstr = tokenizer.nextToken();
    cnt = Integer.parseInt(cstr);
    // Each entry holds the indices of two consecutive column names; getPrevRow and getSuccRow
    // compare only the first index, and the whole array goes to ViewPanelTree.create.
    linkColumnIndices = new int[cnt][2];
    for (int i = 0; i < linkColumnIndices.length; i++)
    {
      String cname1 = tokenizer.nextToken();
      linkColumnIndices[i][0] = model.findColumn(cname1);
      if (linkColumnIndices[i][0] == -1)
      {
        throw createMissingColumnException(cname1);
      }
      String cname2 = tokenizer.nextToken();
      linkColumnIndices[i][1] = model.findColumn(cname2);
      if (linkColumnIndices[i][1] == -1)
      {
        throw createMissingColumnException(cname2);
      }
    }

    String objNodeColumnName = tokenizer.nextToken();
    this.nodeColumnIndex = model.findColumn(objNodeColumnName);
    if (this.nodeColumnIndex == -1)
    {
      throw createMissingColumnException(objNodeColumnName);
    }

    // name columns
    cstr = tokenizer.nextToken();
    cnt = Integer.parseInt(cstr);
    nameColumnIndices = new int[cnt];
    for (int i = 0; i < nameColumnIndices.length; i++)
    {
      String cname = tokenizer.nextToken();
      nameColumnIndices[i] = model.findColumn(cname);
      if (nameColumnIndices[i] == -1)
      {
        throw createMissingColumnException(cname);
      }
    }
    // A separator token is expected only when more than one name column is listed.
    if (cnt > 1)
    {
      String cname = tokenizer.nextToken();
      nameSeparator = "$s".equals(cname) ? ' ' : cname.charAt(0);
    }

    // init parameter
    if (!tokenizer.hasMoreTokens())
    {
      return;
    }

    // Everything after the name section is optional. The next token is either an init marker ('+',
    // '+n' or '-') consumed by getInitClosed, or the count of info columns.
    cstr = tokenizer.nextToken();
    cstr = getInitClosed(tokenizer, cstr);
    // Null means the init marker was the last token, so no info columns are configured.
    if (cstr == null)
    {
      return;
    }

    // infoColumns
    cnt = Integer.parseInt(cstr);
    // The count is followed by that many info column names.
    infoColumnIndices = new int[cnt];
    for (int i = 0; i < infoColumnIndices.length; i++)
    {
      String cname = tokenizer.nextToken();
      infoColumnIndices[i] = model.findColumn(cname);
      if (infoColumnIndices[i] == -1)
      {
        throw createMissingColumnException(cname);
      }
    }

    if (!tokenizer.hasMoreTokens())
    {
      return;
    }

    cstr = tokenizer.nextToken();
    // A second init marker may follow the info columns as well.
    cstr = getInitClosed(tokenizer, cstr); 
    if (cstr == null)
    {
      return;
    }

    // infoB
    infoBrace = cstr.charAt(0);

    // The brace is the first character of the token just read. A separator token is read only when
    // there is more than one info column (cnt is now the info count).
    if (cnt <= 1 || !tokenizer.hasMoreTokens())
    {
      return;
    }

    cstr = tokenizer.nextToken();
    // "$s" again stands for a space; otherwise the token's first character is used.
    infoSeparator = "$s".equals(cstr) ? ' ' : cstr.charAt(0);
  }

  /**
   * Consumes an init marker if cstr is one and returns the token after it, or null when none is
   * left; any other token is returned unchanged. "+" alone leaves initLevels as it is, "+3" sets
   * it to 3, and "-" sets initClosed.
   */
  private String getInitClosed(StringTokenizer tokenizer, String cstr)
  {
    if (cstr.startsWith("+"))
    {
      cstr = cstr.substring(1);
      if (!Strings.isNullOrEmpty(cstr))
      {
        initLevels = Integer.parseInt(cstr);
      }
      cstr = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    }
    else if ("-".equals(cstr))
    {
      initClosed = true;
      cstr = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    }
    return cstr;
  }

  //------------------------------------------------------

  public TreeViewPanel()
  {
  }

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  protected void makeScrollPane()
  {
    // Must come before ViewPanelTree.create below, which takes the parsed indices and separators.
    parseParams();
    super.makeScrollPane();
    
    myTree = ViewPanelTree.create(this, linkColumnIndices, nodeColumnIndex, nameColumnIndices
        , nameSeparator, infoColumnIndices, infoBrace, infoSeparator, nodekeys);
    myTree.addTreeSelectionListener(this);
    myTree.addTreeWillExpandListener(this);
    // Applies the "-" or "+n" setting from the parameters to the new tree.
    adjustInitialTreeExpansion();

    treeScrollPane = new JScrollPane(myTree);
    // The tree tab is always index 0 and the table tab index 1: stateChanged treats index 0 as the
    // tree, and rebuildScrollPane removes index 1 as the table.
    if (getViewDesc().isViewTable())
    {
      tabbedPane = new JTabbedPane();
      tabbedPane.insertTab(TREE_TAB_NAME, null, treeScrollPane, null, 0);
      if (isWantTableTab())
      {
        tabbedPane.insertTab(TABLE_TAB_NAME, null, this.scrollPane, null, 1);
      }
      tabbedPane.addChangeListener(this);
    }
    else
    {
      tabbedPane = null;
    }
  }
  
  /**
   * With neither initClosed nor initLevels set, the tree keeps whatever expansion
   * ViewPanelTree.create gives it.
   */
  private void adjustInitialTreeExpansion()
  {
    if (initClosed)
    {
      doCollapse(-1);
    }
    else if (initLevels > -1)
    {
      doExpand(initLevels);
    }
  }

  /**
   * super may replace this.scrollPane, so the table tab is removed and inserted again with the
   * current pane, and the previously selected tab index is restored.
   */
  @Override
  protected void rebuildScrollPane(boolean rem)
  {
    super.rebuildScrollPane(rem);
    if (getViewDesc().isViewTable())
    {
      int tab = tabbedPane.getSelectedIndex();
      if (tabbedPane.getTabCount() > 1)
      {
        tabbedPane.remove(1);
      }
      if (isWantTableTab())
      {
        tabbedPane.insertTab(TABLE_TAB_NAME, null, this.scrollPane, null, 1);
      }
      tabbedPane.setSelectedIndex(tab);
    }
  }

  @Override
  protected void addScrollPane()
  {
    // Without table view the tree's scroll pane fills the centre directly and no tabs are shown.
    tablePane.add(getViewDesc().isViewTable() ? tabbedPane
        : treeScrollPane, "Center");
  }
  
  @Override
  protected void specialInit()
  {
    // Clears a pending rebuild request on a TreeFilterModel, so later tableChanged or stateChanged
    // calls do not treat setup as a change needing a rebuild.
    ViewModel model = getViewModel();
    if (model instanceof TreeFilterModel)
    {
      ((TreeFilterModel) model).setMustRebuild(false);
    }
  }

  @Override
  protected void finalInit()
  {
    super.finalInit();

    // The tree's own popup is the base context menu with the expand/collapse items inserted, then
    // passed through extendContextMenu.
    treeContextMenu = extendContextMenu(addTreeContextMenuItems(buildContextMenu()));
    treeContextMenu.pack();
    treeMouseListener = new TreeMouseListener();
    // rebuildTree moves this same listener onto every replacement tree.
    myTree.addMouseListener(treeMouseListener);
  }

  

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  public void valueChanged(TreeSelectionEvent ev)
  {
    adjustTable();
  }
  
  @Override
  public void valueChanged(ListSelectionEvent evt)
  {
    super.valueChanged(evt);
    // Waits until the user finishes dragging a selection before syncing the tree once.
    if (evt.getValueIsAdjusting())
    {
      return;
    }
    
    adjustTree();
  }
  
  /**
   * Copies the table selection into the tree on the event queue. treeLock is set at once, so
   * further calls before the runnable runs are dropped; inside, tableLock keeps the tree's
   * selection events from calling adjustTable, and releaseLock clears both flags even if a node
   * lookup fails.
   */
  private void adjustTree()
  {
   
    if (treeLock)
    {
      return;
    }
    treeLock = true;

    SwingUtilities.invokeLater(() -> {

      tableLock = true;
      try
      {
        myTree.clearSelection();
        boolean first = false;
        int[] selecteds = JTables.selectedModelRowsOf(getJTable());
        for (int selected : selecteds)
        {
          ViewPanelTreeNode node = (ViewPanelTreeNode) getViewModel()
              .getValueAt(selected, nodeColumnIndex);
          TreePath tp = node.getTreePath();
          myTree.addSelectionPath(tp);
          if (!first && !myTree.isShowing())
          {
            myTree.scrollPathToVisible(tp);
          }
          first = true;
        }
      }
      finally
      {
        releaseLock();
      }
    });
  }

  /**
   * Copies the tree selection into the table on the event queue, scrolling the table to the first
   * selected node's row. When the tree has no selection, the early return still passes through
   * finally, so both locks are released.
   */
  private void adjustTable()
  {
    if (tableLock)
    {
      return;
    }
    tableLock = true;

    SwingUtilities.invokeLater(() -> {

      try
      {
        treeLock = true;
        getJTable().clearSelection();
        TreePath[] treePath = myTree.getSelectionPaths();
        if (treePath == null)
        {
          return;
        }
        for (int i = 0; i < treePath.length; i++)
        {
          ViewPanelTreeNode node = (ViewPanelTreeNode) treePath[i].getLastPathComponent();
          int row = node.getRow();
          getJTable().addRowSelectionInterval(row, row);
          if (i == 0)
          {
            getJTable().scrollRectToVisible(getJTable().getCellRect(row, 0, true));
          }
        }
      }
      finally
      {
        releaseLock();
      }
    });
  }

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  public boolean doRefresh(boolean requery)
  {
    // Both flags are set before the requery so that table events fired meanwhile neither schedule
    // a rebuild nor sync the tree; viewModelLoaded clears them again.
    mustRebuild = true;
    treeLock = true;
    return super.doRefresh(requery);
  }

  @Override
  public void viewModelLoaded(ViewModelEvent ev)
  {
    mustRebuild = true;
    treeLock = true;
    super.viewModelLoaded(ev);
    // rem is false, so node column values are not cleared before the new tree is built.
    rebuildTree(false);
    treeLock = false;
    mustRebuild = false;
    // Runs only after treeLock is cleared; otherwise adjustTree would return at once.
    adjustTree();
  }

  /**
   * Replaces the tree with a new one built from the current model. With rem true, the node column
   * of every row is first set to null through silentSetValue. The old tree's listeners are removed
   * so it no longer reports events, the tabs or the centre component are rebuilt around the new
   * tree's scroll pane, and the initial expansion setting is applied again.
   */
  protected void rebuildTree(boolean rem)
  {
    if (rem)
    {
      ViewModel model = getViewModel();
      int rows = model.getRowCount();
      for (int row = 0; row < rows; row++)
      {
        model.silentSetValue(null, row, nodeColumnIndex);
      }
    }
    if (myTree != null)
    {
      myTree.removeTreeSelectionListener(this);
      myTree.removeTreeWillExpandListener(this);
      myTree.removeMouseListener(treeMouseListener);
    }

    myTree = ViewPanelTree.create(this, linkColumnIndices, nodeColumnIndex, nameColumnIndices
        , nameSeparator, infoColumnIndices, infoBrace, infoSeparator, nodekeys);
    myTree.addTreeSelectionListener(this);
    myTree.addTreeWillExpandListener(this);
    myTree.addMouseListener(treeMouseListener);

    treeScrollPane = new JScrollPane(myTree);
    if (getViewDesc().isViewTable())
    {
      int sel = tabbedPane.getSelectedIndex();
      tabbedPane.removeAll();
      tabbedPane.insertTab(TREE_TAB_NAME, null, treeScrollPane, null, 0);
      if (isWantTableTab())
      {
        tabbedPane.insertTab(TABLE_TAB_NAME, null, this.scrollPane, null, 1);
      }
      tabbedPane.setSelectedIndex(sel);
    }
    else
    {
      tablePane.removeAll();
      tablePane.add(treeScrollPane, "Center");
      tablePane.validate();
    }
    
    adjustInitialTreeExpansion();
  }

  @Override
  public int doInsert()
  {
    // The single selected row becomes the parent of the inserted row, so with zero or several rows
    // selected nothing is inserted and -1 is returned.
    if (getJTable().getSelectedRowCount() != 1)
    {
      return -1;
    }
    int res = super.doInsert();
    if (res == -1)
    {
      return -1;
    }

    int parentRow = JTables.selectedModelRowOf(getJTable());
    // res is the new row returned by super.doInsert; the node is added under the selected row, and
    // then the whole tree is rebuilt.
    myTree.addNode(parentRow, res);
    rebuildTree(true);
    return res;
  }

  @Override
  protected int doDelete(boolean disp)
  {
    // Picks the row to select after deletion: the previous sibling, or the parent when there is
    // none. Example: deleting a first child whose parent is row 4 selects row 4.
    int sel = JTables.selectedModelRowOf(getJTable());
    int selUp = sel >= 0 ? getPrevRow(sel) : -1;
    if (sel >= 0 && selUp == -1)
    {
      selUp = getParentRow(sel);
    }
    Object[][] saveUp = null;
    if (selUp != -1)
    {
      // saveSelection stores into saveStore, so the chosen row is selected temporarily, its saved
      // data moved to saveUp, and the original row selected again so super deletes the intended
      // row.
      JTables.selectModelRowOf(getJTable(), selUp);
      saveSelection();
      saveUp = saveStore;
      saveStore = null;
      JTables.selectModelRowOf(getJTable(), sel);
    }
    int res = super.doDelete(disp);
    if (res == -1)
    {
      return -1;
    }

    if (selUp != -1)
    {
      // The saved data of the chosen row is put back for restoreSelection.
      saveStore = saveUp;
      restoreSelection();
    }
    else
    {
      getJTable().clearSelection();
    }

    rebuildTree(true);
    return res;
  }

  @Override
  protected void doUp(ActionEvent ev)
  {
    saveSelection();
    lock();
    try
    {
      // Either every selected row moves or none does: canUp requires a previous sibling for each
      // one, and a refusal returns before the rebuild and restore.
      int[] selected = JTables.selectedModelRowsOf(getJTable());
      if (!canUp(selected))
      {
        return;
      }
      for (int aSelected : selected)
      {
        up(aSelected);
      }
    }
    finally
    {
      releaseLock();
    }
    rebuildTree(true);
    restoreSelection();
  }

  private void lock()
  {
    treeLock = true;
    tableLock = true;
  }

  private void releaseLock()
  {
    tableLock = false;
    treeLock = false;
  }

  @Override
  protected void doDown(ActionEvent ev)
  {
    saveSelection();
    lock();
    try
    {
      int[] selected = JTables.selectedModelRowsOf(getJTable());
      if (!canDown(selected))
      {
        return;
      }
      // Rows are taken from the end of the selection backwards, the reverse of doUp's order.
      for (int i = selected.length - 1; i >= 0; i--)
      {
        down(selected[i]);
      }
    }
    finally
    {
      releaseLock();
    }
    rebuildTree(true);
    restoreSelection();
  }

  /**
   * Swaps the sort column values of the row and its previous sibling before exchanging the rows,
   * so the new order is stored in the data. Example: row 5 with sort value 30 and sibling row 3
   * with 20 end up with row 3 holding 30 and row 5 holding 20, then the rows trade places.
   */
  private void up(int row)
  {
    ViewModel model = getViewModel();
    int ci = model.getSortIndex();
    int selRowUp = getPrevRow(row);
    Object val = model.getValueAt(row, ci);
    Object valUp = model.getValueAt(selRowUp, ci);
    model.setValueAt(val, selRowUp, ci);
    model.setValueAt(valUp, row, ci);
    getViewModel().exchangeRows(row, selRowUp);
  }

  private void down(int row)
  {
    ViewModel model = getViewModel();
    int ci = model.getSortIndex();
    int selRowDown = getSuccRow(row);
    Object val = model.getValueAt(row, ci);
    Object valDown = model.getValueAt(selRowDown, ci);
    model.setValueAt(val, selRowDown, ci);
    model.setValueAt(valDown, row, ci);
    getViewModel().exchangeRows(row, selRowDown);
  }

  private int getParentRow(int row)
  {
    ViewModel model = getViewModel();
    ViewPanelTreeNode node = (ViewPanelTreeNode) model.getValueAt(row, nodeColumnIndex);
    // -1 when the row has no node stored yet, such as right after rebuildTree(true) clears the
    // node column.
    return node == null ? -1 : node.findParentRow();
  }

  /**
   * Scans upward for the nearest row whose values in every link column's first index equal those
   * of the given row (two nulls count as equal) and returns -1 if none exists. With no link
   * columns every row matches, so row - 1 is returned for any row above 0.
   */
  private int getPrevRow(int row)
  {
    ViewModel model = getViewModel();
    for (int i = row - 1; i >= 0; i--)
    {
      boolean sibling = true;
      for (int[] linkColumnIndice : linkColumnIndices)
      {
        Object val = model.getValueAt(row, linkColumnIndice[0]);
        Object valUp = model.getValueAt(i, linkColumnIndice[0]);
        if (!Objects.equals(val, valUp))
        {
          sibling = false;
          break;
        }
      }
      if (!sibling)
      {
        continue;
      }
      return i;
    }
    return -1;
  }

  /**
   * Same sibling test as getPrevRow, scanning downward to the last model row.
   */
  private int getSuccRow(int row)
  {
    ViewModel model = getViewModel();
    int rows = model.getRowCount();
    for (int i = row + 1; i < rows; i++)
    {
      boolean sibling = true;
      for (int[] linkColumnIndice : linkColumnIndices)
      {
        Object val = model.getValueAt(row, linkColumnIndice[0]);
        Object valUp = model.getValueAt(i, linkColumnIndice[0]);
        if (!Objects.equals(val, valUp))
        {
          sibling = false;
          break;
        }
      }
      if (!sibling)
      {
        continue;
      }
      return i;
    }
    return -1;
  }

  private boolean canUp(int[] selected)
  {
    for (int aSelected : selected)
    {
      if (getPrevRow(aSelected) == -1)
      {
        return false;
      }
    }
    return true;
  }

  private boolean canDown(int[] selected)
  {
    for (int aSelected : selected)
    {
      if (getSuccRow(aSelected) == -1)
      {
        return false;
      }
    }
    return true;
  }

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  public void tableChanged(TableModelEvent ev)
  {
    super.tableChanged(ev);

    if (mustRebuild)
    {
      return;
    }

    // An update in an info column means the tree has to be rebuilt; with a TreeFilterModel and
    // table view the request is stored on the model, otherwise on this panel, and both are read
    // below.
    if (ev.getType() == TableModelEvent.UPDATE)
    {
      int col = ev.getColumn();
      for (int element : infoColumnIndices)
      {
        if (col == element)
        {
          ViewModel viewModel = getViewModel();
          boolean tableVisible = getViewDesc().isViewTable();
          if (viewModel instanceof TreeFilterModel && tableVisible)
          {
            TreeFilterModel tfm = (TreeFilterModel) viewModel;
            tfm.setMustRebuild(true);
          }
          else
          {
            mustRebuild = true;
          }
          break;
        }
      }
    }

    // is JTabbedPane non-null, if tablpane is visible or potentially might be
    // made visible
    if (getViewDesc().isViewTable() && tabbedPane == null)
    {
      return;
    }

    // A rebuild requested on a TreeFilterModel also counts here.
    if (!mustRebuild)
    {
      ViewModel model = getViewModel();
      if (model instanceof TreeFilterModel)
      {
        TreeFilterModel tfm = (TreeFilterModel) model;
        mustRebuild = tfm.hasMustRebuild();
      }
    }
    if (!mustRebuild)
    {
      return;
    }

    // The rebuild is deferred to the event queue; the first queued runnable clears mustRebuild, so
    // further runnables queued by the same burst of events return without rebuilding again.
    SwingUtilities.invokeLater(() -> {
      if (!mustRebuild)
      {
        return;
      }

      treeLock = true;
      updateTree();
      treeLock = false;
      adjustTree();

      ViewModel model = getViewModel();
      if (model instanceof TreeFilterModel)
      {
        TreeFilterModel treeFilterModel = (TreeFilterModel) getViewModel();
        treeFilterModel.setMustRebuild(false);
      }
      mustRebuild = false;
    });
  }

  /**
   * mustRebuild stays true during the rebuild so that events fired while rebuildTree(true) clears
   * the node column make tableChanged return early instead of scheduling another rebuild.
   */
  private void updateTree()
  {
    saveSelection();
    mustRebuild = true;
    rebuildTree(true);
    mustRebuild = false;
    restoreSelection();
  }

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  public void stateChanged(ChangeEvent ev)
  {
    // Index 0 is the tree tab, and with no tabbed pane the tree is the only view. With a
    // TreeFilterModel the tree is rebuilt only when the model has a pending rebuild; with any
    // other model it is rebuilt each time this runs.
    int sel = tabbedPane != null ? tabbedPane.getSelectedIndex() : 0;
    if (sel == 0 && !treeLock)
    {
      ViewModel mmodel = getViewModel();
      if (mmodel instanceof TreeFilterModel)
      {
        TreeFilterModel tfm = (TreeFilterModel) mmodel;
        if (tfm.hasMustRebuild())
        {
          treeLock = true;
          updateTree();
          treeLock = false;
          tfm.setMustRebuild(false);
          adjustTree();
        }
      }
      else
      {
        treeLock = true;
        updateTree();
        treeLock = false;
        adjustTree();
      }
    }
  }

  //------------------------------------------------------
  //------------------------------------------------------

  @Override
  public void treeWillCollapse(TreeExpansionEvent ev)
  {
    // Records the collapsed node's key so the next rebuilt tree receives it through nodekeys.
    ViewPanelTreeNode node = (ViewPanelTreeNode) ev.getPath().getLastPathComponent();
    nodekeys.add(node.getStringKey());
  }

  @Override
  public void treeWillExpand(TreeExpansionEvent ev)
  {
    ViewPanelTreeNode node = (ViewPanelTreeNode) ev.getPath().getLastPathComponent();
    nodekeys.remove(node.getStringKey());
  }
  
  private void doExpandAndScrollToFirstSelectedNode(int levels)
  {
    doExpand(levels);
    scrollToFirstSelectedNode();
  }

  private void doExpand(int levels)
  {
    // -1 is passed for "all levels" by the expand item and by the initial setting.
    ViewPanelTree.expandAll(myTree, toLevel(levels));
  }
  
  private void doCollapse(int levels)
  {
    ViewPanelTree.collapseAll(myTree, toLevel(levels));
  }

  /**
   * Converts levels into tree levels.
   * @param levels vom Benutzer gewünschte Anzahl Ebenen
   */
  private int toLevel(int levels)
  {
    // wenn die Wurzel nicht sichtbar ist, zaehlt eine Ebene mehr
    return myTree.isRootVisible() ? levels : levels + 1;
  }

  private void scrollToFirstSelectedNode()
  {
    TreePath pathToFirstSelectedNode = myTree.getSelectionPath();
    if (pathToFirstSelectedNode != null)
    {
      myTree.scrollPathToVisible(pathToFirstSelectedNode);
    }
  }
  
  public final void ensureIndexIsVisible(int rowIndex)
  {
    ViewPanelTreeNode treeNode = myTree.getTreeNodeAt(rowIndex);
    myTree.scrollPathToVisible(treeNode.getTreePath());
  }

  //------------------------------------------------------
  //------------------------------------------------------

  private JPopupMenu addTreeContextMenuItems(JPopupMenu contextMenu)
  {
    // Finds the first separator and inserts after it, in order: expand all (-1), expand 1 level,
    // expand 2 levels, collapse all, then a new separator.
    int index;
    // insert the tree items after the first separator
    for (index = 0; !(contextMenu.getComponent(index) instanceof JSeparator); index++)
    {
    }
    index++;

    Action expandAction = new AbstractAction("Aufklappen")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent ev)
      {
        doExpandAndScrollToFirstSelectedNode(-1);
      }
    };
    contextMenu.insert(expandAction, index++);
    
    Action expand1Action = new AbstractAction("Aufklappen 1 Ebene")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent ev)
      {
        doExpandAndScrollToFirstSelectedNode(1);
      }
    };
    contextMenu.insert(expand1Action, index++);
    
    Action expand2Action = new AbstractAction("Aufklappen 2 Ebenen")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent ev)
      {
        doExpandAndScrollToFirstSelectedNode(2);
      }
    };
    contextMenu.insert(expand2Action, index++);
    
    Action collapseAction = new AbstractAction("Zuklappen")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent ev)
      {
        doCollapse(-1);
      }
    };
    contextMenu.insert(collapseAction, index++);

    contextMenu.insert(new JPopupMenu.Separator(), index);

    return contextMenu;
  }

  protected void mouseClickedOnTree(MouseEvent ev)
  {
  }

  /**
   * Popup triggers arrive on press on some platforms and on release on others, so both handlers
   * route here. With Ctrl held the developer menu is shown instead of the tree menu.
   */
  private void mousePressedOnTree(MouseEvent ev)
  {
    if (!ev.isPopupTrigger())
    {
      return;
    }
    if (ev.isControlDown())
    {
      makeDeveloperMenu().show(ev.getComponent(), ev.getX(), ev.getY());
    }
    else if (treeContextMenu != null)
    {
      treeContextMenu.show(ev.getComponent(), ev.getX(), ev.getY());
    }
  }

  private void mouseReleasedOnTree(MouseEvent ev)
  {
    mousePressedOnTree(ev);
  }

  //------------------------------------------------------
  //------------------------------------------------------

  private final class TreeMouseListener extends MouseAdapter
  {
    /**
     * Each handler ignores mouse events while the panel is disabled.
     */
    @Override
    public void mouseClicked(MouseEvent ev)
    {
      if (!isEnabled())
      {
        return;
      }
      TreeViewPanel.this.mouseClickedOnTree(ev);
    }

    @Override
    public void mousePressed(MouseEvent ev)
    {
      if (!isEnabled())
      {
        return;
      }
      TreeViewPanel.this.mousePressedOnTree(ev);
    }

    @Override
    public void mouseReleased(MouseEvent ev)
    {
      if (!isEnabled())
      {
        return;
      }
      TreeViewPanel.this.mouseReleasedOnTree(ev);
    }
  }

  /**
   * Thrown from parseParams when a configured column name is not found by findColumn.
   */
  private static IllegalArgumentException createMissingColumnException(String columnName)
  {
    return new IllegalArgumentException("can't find column: " + columnName);
  }

  @Override
  protected void buildAndAddTabbedPane()
  {
    if (getViewDesc().isViewTable())
    {
      super.buildAndAddTabbedPane();
      return;
    }
    
    /*
     * Table viewing is disabled, however an icon for "make table viewable" is displayed.
     * Temporarily enable table viewing with the tree scroll pane and delegate to super.
     */
    JScrollPane scrollPane = this.scrollPane;
    // scrollPane is swapped before the flag is set, and both are put back in reverse order after
    // the super call.
    this.scrollPane = treeScrollPane;
    getViewDesc().setViewTable(true);
    super.buildAndAddTabbedPane();
    getViewDesc().setViewTable(false);
    this.scrollPane = scrollPane;
  }

  /**
   * {@inheritDoc}
   * 
   * If we're defaulting to tree only view, build does not add the tab pane which usually
   * contains table and tree. We disable table view in this case. Then we don't make a 
   * tab pane with an additional button in the button bar to enable table view.
   */
  @Override
  protected void build(boolean firstTime)
  {
    if (!getViewDesc().isViewTable())
    {
      getViewDesc().setConfigTable(false); // don't make a tab pane...
      //... This prevents addition of a button for enabling table view (table/tree tab pane switch)
    }    
    super.build(firstTime);
  }
  
  /**
   * Sets the initial size of the visible scroll pane: the table scroll pane if tables
   * are viewed, otherwise the tree scroll pane.
   */
  @Override
  protected void setInitialSize()
  {
    JScrollPane scrollPaneToSet = getViewDesc().isViewTable() ? this.scrollPane : treeScrollPane;
    scrollPaneToSet.setMinimumSize(DEFAULT_SCROLLPANE_DIMENSION);
    scrollPaneToSet.setPreferredSize(DEFAULT_SCROLLPANE_DIMENSION);			
  }

  @Override
  public void setTableVisible(boolean hasViewTable, boolean visible)
  {
    // intentionally empty
  }
  
  
}
