/*
 * Select pane whose content is built by an IDataPanel. parseParams must come before build, which
 * hands the params, select model and dialog panel to the data panel. reload, restore and
 * saveLastValues are passed on to the nested panes: either each SelectDialogPanel tab of a
 * JTabbedPane, or the select panes of a GeneralCnfMaskPane. A TmpLinkSelectPane tab is replaced by
 * a real link select panel when it is first selected. Changes in that panel's select model recolor
 * the tabs.
 */
package xcnf.xselectPackage;

import java.awt.Component;
import java.awt.Cursor;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** MaskSelectPane whose content is provided by an IDataPanel, which may hold a tabbed pane of select panes. */
public final class GeneralCnfSelectPane extends MaskSelectPane implements ChangeListener, TableModelListener {
  private static final long serialVersionUID = 1L;

  /**
   * SelectDialogPanel where we are connected to
   */
  private final ISelectDialogPanel myParent;

  private final IDataPanel myDataPanel;

  /**
   * parameters passed on to the data panel when building
   */
  private String myParams;

  public GeneralCnfSelectPane(ISelectDialogPanel pParent, ViewModel pViewModel, IDataPanel pDataPanel) {
    super(pViewModel, null, 1);
    myParent = pParent;
    myDataPanel = pDataPanel;
  }

  /** Stores the parameters passed on to the data panel when building. */
  @Override
  public void parseParams(String params) {
    myParams = params;
  }

  /** build the inner components first after the selected Panel has been loaded */
  @Override
  public void build() {
    // The container is set before getSelectPanel so the data panel can build its select panel
    // against this pane.
    myDataPanel.setContainer(this);
    myDataPanel.getSelectPanel(myParams, mySelectModel, null, myDialogPanel);
    myMaskItem = myDataPanel.getMaskItem();
    JComponent component = myDataPanel.getComponent();
    if (component instanceof JTabbedPane) {
      ((JTabbedPane) component).addChangeListener(this);
    }
    toBeBuild = false;
  }

  @Override
  public void reload() {
    super.reload();
    Component comp = myDataPanel.getComponent();
    if (comp instanceof JTabbedPane) {
      // Tab components that are not a SelectDialogPanel are skipped; tab colors are refreshed
      // after all tabs are reloaded.
      handleSelectPaneInTabbedPane((JTabbedPane) comp, SelectDialogPanel::reload);
      myDataPanel.checkSetTabColor();
    } else {
      if (myDataPanel instanceof GeneralCnfMaskPane) {
        handleSelectPanes(myDataPanel, ISelectPane::reload);
      }
    }
  }

  private static void handleSelectPanes(IDataPanel maskPane, Consumer<? super ISelectPane> handler) {
    List<ISelectPane> selectPanes = maskPane.getSelectPanel();
    // A null list means there are no nested panes, so nothing is done.
    if (selectPanes != null) {
      selectPanes.forEach(handler);
    }
  }

  private static void handleSelectPaneInTabbedPane(JTabbedPane tabbedPane, Consumer<SelectDialogPanel> handler) {
    for (int i = 0, tabs = tabbedPane.getTabCount(); i < tabs; i++) {
      Component component = tabbedPane.getComponentAt(i);
      if (component instanceof SelectDialogPanel) {
        handler.accept((SelectDialogPanel) component);
      }
    }
  }

  @Override
  public void restore() {
    Component comp = myDataPanel.getComponent();
    if (comp instanceof JTabbedPane) {
      handleSelectPaneInTabbedPane((JTabbedPane) comp, SelectDialogPanel::restore);
    } else {
      if (myDataPanel instanceof GeneralCnfMaskPane) {
        handleSelectPanes(myDataPanel, ISelectPane::restore);
      }
    }
  }

  @Override
  public void saveLastValues() {
    Component comp = myDataPanel.getComponent();
    if (comp instanceof JTabbedPane) {
      handleSelectPaneInTabbedPane((JTabbedPane) comp, SelectDialogPanel::saveLastValues);
    } else {
      if (myDataPanel instanceof GeneralCnfMaskPane) {
        handleSelectPanes(myDataPanel, ISelectPane::saveLastValues);
      }
    }
  }

  /** Refresh the color of tabs recently. */
  @Override
  public void tableChanged(TableModelEvent e) {
    myDataPanel.checkSetTabColor();
  }

  @Override
  public void stateChanged(ChangeEvent arg0) {
    try {
      // The finally block restores the default cursor on every path, including the early return.
      Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
      JTabbedPane tabbedPane = (JTabbedPane) myDataPanel.getComponent();
      int tabIndex = tabbedPane.getSelectedIndex();
      // With no tab selected, or when the open edit cannot be stopped, the newly selected tab is
      // neither built nor reloaded.
      if (tabIndex == -1 || !EditorControl.stopEditing()) {
        return;
      }
      Component component = tabbedPane.getComponentAt(tabIndex);
      if ((component instanceof TmpLinkSelectPane) && ((TmpLinkSelectPane) component).isUnbuild()) {
        // Only placeholders with a column count of zero or more are built; the returned dialog
        // panel must be a JPanel for the cast.
        if (((TmpLinkSelectPane) component).getColumns() >= 0) {
          tabbedPane.setComponentAt(tabIndex, (JPanel) resolveTmpPane((TmpLinkSelectPane) component, tabIndex));
        }
      } else if (component instanceof ISelectPane) {
        ((ISelectPane) component).reload();
      }
    } finally {
      Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
    }
  }

  /**
   * Finds the placeholder's link by name, builds an empty detail panel for it and takes its select
   * dialog panel, parented to myParent. It then registers a LinkSelectorDesc that ties master and
   * detail models on the master model. The detail model is set on the data panel at tabIndex, and
   * this pane listens to the new select model.
   */
  private ISelectDialogPanel resolveTmpPane(TmpLinkSelectPane tmp, int tabIndex) {
    ViewPanel parentViewPanel = myViewModel.getViewPanel();
    String linkName = tmp.getLinkName();
    LinkDesc linkDesc = LinkDesc.getByName(parentViewPanel.getLinkDescs(), linkName);
    ViewPanel detailPanel = parentViewPanel.makeEmptyDetailPanel(linkDesc);
    ISelectDialogPanel newSelectDialogPanel = detailPanel.getSelectDialogPanel(true, true, myParent);

    tmp.setPanel(newSelectDialogPanel);
    tmp.setLinkDesc(linkDesc);
    newSelectDialogPanel.update();

    ViewModel masterModel = parentViewPanel.getViewModel();
    SelectorDesc selectorDesc = new LinkSelectorDesc(masterModel, linkDesc, detailPanel.getViewModel());
    masterModel.addLinkSelectorDesc(selectorDesc);

    myDataPanel.setModel(detailPanel.getViewModel(), tabIndex);
    newSelectDialogPanel.getSelectModel().addTableModelListener(this);
    return newSelectDialogPanel;
  }

  /** Delegates to the data panel whether any pane is on. */
  @Override
  public boolean isAnyOn() {
    return myDataPanel.isAnyOn();
  }

  IDataPanel getDataPanel() {
    return myDataPanel;
  }
}
