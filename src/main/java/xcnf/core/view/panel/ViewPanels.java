/*
 * Static helpers that act on a ViewPanel: finding its window and title, reloading it while keeping
 * the selected rows, opening a linked detail view in a dialog, hiding the window that holds a
 * view, labelling the expert-level menu and selecting the first table row. The two refresh helpers
 * wrap the reload in saveSelection and restoreSelection, so the user's row selection survives the
 * reload.
 */
package xcnf.core.view.panel;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JMenu;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.Functions;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.link.LinkDesc;

public final class ViewPanels {

  private ViewPanels() {
    // utility class - not for instantiation
  }

  public static final Window findWindow(ViewPanel viewPanel) {
    return Functions.getWindow(viewPanel.getComponent());
  }

  /**
   * Title of the view
   *
   * @param vp view panel
   * @return the view title
   */
  public static final String getViewTitle(ViewPanel vp) {

    return ViewDescs.getViewTitle(vp.getViewContext(), vp.getViewDesc());
  }

  public static void fullRefresh(final ViewPanel viewPanel) {

    if (viewPanel == null) {
      return;
    }

    // The selection must be saved before the reload, or restoreSelection has nothing to restore; a
    // null panel is ignored.
    viewPanel.saveSelection();
    viewPanel.refresh();

    viewPanel.restoreSelection();
  }

  public static void refreshSelection(final ViewPanel viewPanel) {

    if (viewPanel == null) {
      return;
    }

    viewPanel.saveSelection();
    viewPanel.refreshSelected();

    viewPanel.restoreSelection();
  }

  public static ViewDialog createLinkAsModalDialog(final ViewPanel viewPanel, String linkName) {

    ViewPanel detailPanel = ViewPanelGenerators.generateLinkedViewPanel(viewPanel, linkName);
    // Setting the caller as master links the detail back to its parent view, so walks along
    // getMaster reach the calling panel.
    detailPanel.setMaster(viewPanel);

    ViewDialogGenerator vdg = ViewDialogGenerator.generator(viewPanel.getViewContext());
    vdg.setViewPanel(detailPanel);
    ViewDialog viewDialog = vdg.makeViewDialog(true, true);

    // The listener is attached before setVisible so it catches windowOpened and selects row 0 once
    // the dialog shows.
    WindowListener wl = new WindowAdapter() {

      @Override
      public void windowOpened(WindowEvent e) {

        detailPanel.selectFirstRow();
      }
    };

    viewDialog.addWindowListener(wl);
    // Rows are loaded before the dialog is shown, so they exist when windowOpened selects the
    // first one.
    detailPanel.refresh();
    Utilities.centerDialogToReference(viewDialog, viewPanel.getComponent());
    viewDialog.setVisible(true);

    return viewDialog;
  }

  /**
   * hides the parent dialog of the view, or its parent frame if there is no dialog
   *
   * @param viewPanelOfViewToClose
   */
  public static void closeView(final ViewPanel viewPanelOfViewToClose) {

    JDialog parentDialog = viewPanelOfViewToClose.getParentDialog();
    if (parentDialog != null) {
      parentDialog.setVisible(false);
    } else {
      // With no parent dialog, the view must have a parent frame; neither being set is not
      // handled.
      viewPanelOfViewToClose.getParentFrame().setVisible(false);
    }
  }

  public static void setMenuText(JMenu menu, ExpertLevel.Level expertLevel) {

    String text = "Expert-Level";
    // A null level leaves the menu text unchanged; a level labelled X gives "Expert-Level(X)".
    if (expertLevel != null) {
      // concatenate label
      menu.setText(text + "(" + expertLevel.getLabel() + ")");
    }
  }

  /**
   * Get the ViewPanel detail that corresponds to the selected link
   * By calling this method, it makes the detail ViewPanel ready for
   * display
   */
  public static ViewPanel getDetail(final ViewPanel viewPanel, String linkDefName) {

    // is the detail defined for this link ?
    LinkDesc ld = viewPanel.getLinkDesc(linkDefName);
    // An unknown link name returns null before any detail panel is built.
    if (ld == null) {
      return null;
    }

    ViewPanel detailVp = viewPanel.makeDetailPanel(linkDefName);

    return detailVp;
  }

  public static void selectFirstRowOnEmptySelection(ViewPanel vp) {
    // Only acts when nothing is selected and the model has rows, so an existing selection is kept.
    if (vp.getJTable().getSelectionModel().isSelectionEmpty() && vp.getViewModel().getRowCount() > 0) {
      selectFirstRow(vp);
    }
  }

  public static void selectFirstRowIfExistant(final ViewPanel vp) {

    if (vp.getViewModel().getRowCount() > 0) {
      selectFirstRow(vp);
    }
  }

  public static void selectFirstRow(final ViewPanel vp) {

    // A one-row interval at index 0 replaces any current selection; the table must have at least
    // one row.
    vp.getJTable().setRowSelectionInterval(0, 0);
  }
}
