/*
 * Base panel for drilldown expansion tables. Its table does not resize columns to fit and always
 * shows a horizontal scrollbar, and rebuilding the scroll pane is switched off. On init it sorts
 * once: a sort grid model is built over all column descs and passed to persistentSort. That method
 * stores the resulting sort layout in the view desc and saves it. It also keeps a reference to the
 * panel it was opened from, and it rejects multiple changes with an error dialog.
 */
package xcnf.core.view.panel;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * Basisklasse für Expansionstabellen (Drilldown).
 */
public abstract class AbstractExpandPanel extends SimpleViewPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Spaltenbreite der Tabelle.
   * 
   * @return Spaltenbreite.
   */
  protected abstract int getColumnWidth();

  @Override
  protected void makeScrollPane() {
    scrollPane = new JScrollPane(getJTable());
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    // With auto-resize off, columns keep their own widths instead of being squeezed to the
    // viewport, so the always-present horizontal scrollbar can scroll them.
    getJTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  /**
   * Left empty, so the scroll pane built in makeScrollPane stays whatever scrollable value is
   * passed.
   */
  @Override
  protected void rebuildScrollPane(final boolean scrollable) {
  }

  @Override
  protected boolean isScrollbarFlagVisible() {
    return false;
  }

  /**
   * Null until setSourcePanel is called; nothing here sets it.
   */
  private ViewPanel mySourcePanel;

  /**
   * Setzen des Quell-Panels an der Expansion-Tabelle.
   * 
   * @param source
   *          zugehöriges ViewPanel.
   */
  public void setSourcePanel(final ViewPanel source) {
    this.mySourcePanel = source;
  }

  /**
   * Quell-Panel liefern.
   * 
   * @return ViewPanel der Expansion-Tabelle.
   */
  public ViewPanel getSourcePanel() {
    return mySourcePanel;
  }

  @Override
  protected void specialInit() {
    initialSort();
  }

  @Override
  protected CnfView makeConfViewSort(final ViewModel model) {
    return new CnfViewSortCtrl(getViewModel(), model, 1, null);
  }

  /**
   * Führt die initiale Sortierung der Tabelle durch.
   *
   * @see #persistentSort(ViewModel)
   */
  protected void initialSort() {
    // The grid model is initialised before it is wrapped in a CnfView, whose grid model then goes
    // to persistentSort.
    AbstractColumnDesc[] cds = getViewModel().getAllColumnDescs();
    GridColumnModel sortGridModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
    sortGridModel.init();

    CnfView cnfView = new CnfView(null, getViewModel(), sortGridModel, 1, false);
    ViewModel sortModel = cnfView.getGridModel();
    persistentSort(sortModel);
  }

  @Override
  protected final void persistentSort(final ViewModel sortModel) {
    // The sort layout is read from the column descs only after the superclass sort has run, and it
    // is then saved with the current view context. The method is final, so subclasses cannot skip
    // this saving step.
    super.persistentSort(sortModel);
    getViewDesc().setSortLayout(ColumnDescs.getSortLayout(getViewModel().getAllColumnDescs()));
    getViewDesc().save(getViewContext());
  }

  @Override
  protected void doClusteredChange() {
    // The dialog tells the user that multiple changes are not possible in this view.
    JOptionPane.showMessageDialog(getParentFrame(), "in dieser Ansicht nicht m\u00F6glich!", "Mehrfach-\u00C4nderung",
        JOptionPane.ERROR_MESSAGE);
  }
}
