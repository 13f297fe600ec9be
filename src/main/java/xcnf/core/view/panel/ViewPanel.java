package xcnf.core.view.panel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.updater.Updater;

/**
 * Interface for single data view as a table or a group of tables.<br>
 * Multiple records of the database are displayed in one row each.
 *
 * Usually a ViewPanel is generated from a ViewPanelGenerator.
 */
public interface ViewPanel extends Viewlet {

  /**
   * Property name for use with addPropertyChangeListener and removePropertyChangeListener below.
   */
  String MODIFIED_PROPERTY = "modified";

  /**
   * Mask type values; compare them with the int returned by getMaskType().
   */
  int NORMAL_MASK = 1;
  int CMD_PANEL_MASK = 2;

  void parseParams(final String params);

  ViewContext getViewContext();

  void registerContextObject(String key, Object co);

  Object deregisterContextObject(String key);

  <T> T getContextObject(String key, Class<T> clazz);

  /**
   * called after adding to parent.
   */
  void init();

  void start();

  void close();

  void closeForInit();

  void ignoreLayout();

  void setModifiedLabelEnabled(boolean enabled);

  void setDesiredSize(int width, int height);

  void setDesiredMaskSize(int width, int height);

  void setParentFrame(JInternalFrame parentFrame);

  void setCreator(Creator creator);

  void setParentId(String parentId);

  String getParentId();

  /**
   * ViewPanels.closeView falls back to this frame when getParentDialog() is null, so one of the
   * two must be set before a view is closed.
   */
  JInternalFrame getParentFrame();

  /**
   * XSrcData sets its modal dialog here, which lets ViewPanels.closeView hide that dialog.
   */
  void setParentDialog(JDialog parentDialog);

  JDialog getParentDialog();

  void setPosition();

  void setViewDesc(ViewDesc viewDesc);

  ViewDesc getViewDesc();

  String getViewName();

  void setViewModel(ViewModel viewModel);

  ViewModel getViewModel();

  void setCmdPanel(AbstractCmdPanel cmdPanel);

  /**
   * XSrcData casts the result to OkAbbCmdPanel and treats null as a cancelled selection.
   */
  AbstractCmdPanel getCmdPanel();

  /**
   * @param fp filter panel
   */
  void setFilterPanel(FilterPanel fp);

  FilterPanel getFilterPanel();

  /**
   * @return java.awt.Component interface of implementation. Mostly swing JComponent interface.
   */
  Component getComponent();

  /**
   * @return JTable of implementation. JTable or its descendant. Returns null for multiple tables.
   */
  JTable getJTable();

  ViewTable getCnfTable();

  /**
   * Select records (entities) from database.
   * Display will be refreshed.
   * Relies on descendants implementation.
   */
  void select();

  /**
   * select count of criteria
   */
  void selectCount();

  /**
   * Select records (entities) from database.
   * Add selection to the current one.
   * Relies on descendants implementation.
   */
  void addSelect();

  void intersectSelect();

  void diffSelect();

  void sortOnLoad();

  /**
   * ViewPanels.createLinkAsModalDialog sets the opening panel as master of the linked detail
   * panel.
   */
  void setMaster(ViewPanel master);

  ViewPanel getMaster();

  ActionHandler getActionHandler();

  boolean stopEditing();

  /**
   * @return true on success
   *         false on failure
   */
  boolean checkForSaveOnClose();

  /**
   *
   * This is only the local check for all mandatory fields to be filled
   * or containing just blanks.
   *
   * @return result of the check
   */
  boolean checkNotNullRecursive();

  boolean isModified();

  boolean isModifiedRecursive();

  boolean showSelectDialog();

  void setContext(long context);

  void silentSelection();

  /**
   * Load criteria from the database
   * overwriting actual criteria
   * or fill the actual criteria with
   * special ones
   */
  void loadCriteria();

  ISelectDialogPanel getSelectDialogPanel(final boolean cumulative, final boolean notify, ISelectDialogPanel dialogPanel);

  ISelectDialogPanel getSelectPanel(final boolean cumulative, final ISelectDialogPanel pnlSelect, final String viewTitle);

  /**
   * add the detail with LinkDesc to XTabbedPanel, reset tabbed if tabbed == null.
   * Don't select!
   *
   * @param linkName
   * @return detailView panel
   */
  ViewPanel makeDetailPanel(String linkName);

  ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean keepCritLink);

  ViewPanel openDetail(String linkName, boolean addToTabbed);

  ViewPanel openDetail(int indizes, boolean addToTabbed);

  ViewPanel openDefaultDetail(boolean refresh);

  void setInner();

  boolean isInner();

  void setLinkDescs(LinkDesc[] linkDescs);

  LinkDesc[] getLinkDescs();

  JButton[] getDetailButtons();

  /**
   * ViewPanels.getDetail treats a null result as "no link of that name" and then skips
   * makeDetailPanel.
   */
  LinkDesc getLinkDesc(String linkName);

  /**
   * make an empty detailPanel
   *
   * @param linkDesc
   * @return the empty panel
   */
  ViewPanel makeEmptyDetailPanel(LinkDesc linkDesc);

  void setInTabbed(boolean inTabbed);

  void setRowSelection(int row);

  void fillMaskPane(IMaskPane.FillReason fillReason);

  TabbedViewPanel getTabbedViewPanel();

  void resetTvp();

  void activateTab(String linkName);

  ViewDescModifier getLinkModifier(ViewModel viewModel, String linkName);

  ColumnDescModifier getLinkCdModifier(ViewModel viewModel, String linkName);

  JPopupMenu getContextMenu();

  JComponent getTabbedPane();

  XTabbedPane getXTabbedPane();

  boolean showPanel(ViewPanel viewPanel);

  IMaskPane showColumn(String cdName);

  int getMaskType();

  List<CopyBuffer> doCopy();

  void copy();

  void doPaste(boolean confirm);

  void doPaste(List<CopyBuffer> copyBuffers, boolean confirm);

  Importer doImport(boolean asCopy);

  void doExpand();

  void doReduce();

  int doInsert();

  void doConfirm();

  /**
   * Pair with restoreSelection: ViewPanels saves before refresh() or refreshSelected() and
   * restores afterwards.
   */
  int[] saveSelection();

  void selectFirstRow();

  /**
   * clear selection.
   */
  void clearSelection();

  void restoreSelection(boolean keepEditing);

  void restoreSelection();

  Action getAction(StdFunc.ActionType action);

  JScrollPane getScrollPane();

  void configureTable(boolean sorting, boolean sortOnLoad, int selectionMode);

  /**
   * Refresh selected records (entities) from database.
   * Display will be refreshed.
   * Relies on descendants implementation.
   */
  void refreshSelected();

  /**
   * display details for selected row only
   */
  void restrictRefresh();

  ViewPanel getDetailPanel(String linkName);

  void saveColumnLayout();

  void saveColumnConfig();

  void setTableVisible(boolean tableSwitchFlag, boolean switchTabbed);

  void openLinkDialog(LinkDesc linkDesc);

  /**
   * open Context Menu
   *
   * @param e event source
   */
  void openContextMenu(final MouseEvent e);

  DeepCopyDelete getDcd();

  void addViewPanelListener(ViewPanelListener viewListener);

  void removeViewPanelListener(ViewPanelListener viewListener);

  int doHistory(String layoutLabel);

  void showSelectOn();

  void preventDefaultLink();

  Updater getUpdater();

  void setEditable(boolean editable);

  void storePanel() throws IOException;

  void updateButtonAndActionStatus();

  void addPropertyChangeListener(String propertyName, PropertyChangeListener pcl);

  void removePropertyChangeListener(String propertyName, PropertyChangeListener pcl);
}
