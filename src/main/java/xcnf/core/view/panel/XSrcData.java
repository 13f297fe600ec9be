/*
 * Shows the rows of a named view in an application-modal dialog and returns the model rows the
 * user picked. The panel is built on the first getSelected call, with an OK/cancel command panel,
 * and reused on later calls. The instance getViewModel reads that panel, so it needs getSelected
 * to have run first. The static getViewModel loads a view's model without any dialog.
 */
package xcnf.core.view.panel;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;

/**
 * class to select records of a view in a modal dialog
 */
public final class XSrcData {

  private final String viewName;

  private final ViewContext context;

  private ViewPanel viewPanel;

  private String titleAdd;

  public XSrcData(final String viewName, final ViewContext context) {

    this.viewName = viewName;
    this.context = context;
  }

  public ViewModel getViewModel() {

    return viewPanel.getViewModel();
  }

  public void addToTitle(final String titleAdd) {

    this.titleAdd = titleAdd;
  }

  /**
   * @param singleSelect allow single selection ?
   * @param whereTerm    restriction
   * @param locator      where the dialog pops up
   * @return selecte model row indizes
   */
  public int[] getSelected(final boolean singleSelect, final String whereTerm, Component locator) {

    try {
      // The whereTerm only takes effect when the panel is first built; later calls show the rows
      // loaded then.
      if (viewPanel == null) {

        // generate view model with an OK/cancel command panel
        ViewModel viewModel = ViewModelGenerators.generateViewModel(context, viewName, false, (vc, vd) -> {
          // Forcing the OK/cancel command panel type is what makes the cast after the dialog
          // closes hold.
          vd.setCmdPanelType(OkAbbCmdPanel.class.getName());
          vd.setCmdPanelParams(null);
        });
        viewModel.refresh(whereTerm);

        ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(context);
        vpg.setViewModel(viewModel);

        viewPanel = vpg.generateViewPanel();

        viewPanel.init();
        viewPanel.start();
      }

      JDialog dialog = new JDialog(ViewPanels.findWindow(viewPanel), Dialog.ModalityType.APPLICATION_MODAL);
      dialog.getContentPane().add(viewPanel.getComponent());
      // Registering the dialog as parent lets closeView hide this dialog when the user confirms or
      // cancels.
      viewPanel.setParentDialog(dialog);
      dialog.pack();

      viewPanel.getJTable().requestFocus();

      ListSelectionModel selectionModel = viewPanel.getJTable().getSelectionModel();
      // The mode is set on every call because the panel and its table are reused.
      selectionModel.setSelectionMode(singleSelect ? ListSelectionModel.SINGLE_SELECTION //
          : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      String title = viewPanel.getViewDesc().getViewTitle() + Strings.nullToEmpty(titleAdd);

      dialog.setTitle(title);
      if (locator != null) {
        Utilities.centerDialogToReference(dialog, locator);
      }
      // setVisible blocks until the dialog is hidden; the dialog is then disposed while the panel
      // is kept for reuse.
      dialog.setVisible(true);
      dialog.dispose();

      OkAbbCmdPanel cmd = (OkAbbCmdPanel) viewPanel.getCmdPanel();
      // A cancel, or a missing command panel, gives an empty array, as an IOException does.
      if (cmd == null || cmd.isCancelled()) {
        return new int[0];
      }

      return JTables.selectedModelRowsOf(viewPanel.getJTable());

    } catch (IOException exc) {
      Global.err(context, "can't get sources", exc);
      return new int[0];
    }
  }

  public static ViewModel getViewModel(ViewContext context, String viewName, String whereTerm) {

    ViewModel viewModel = ViewModelGenerators.generateViewModel(context, viewName, true, null);

    try {
      viewModel.refresh(whereTerm);
      return viewModel;

    } catch (IOException exc) {
      Global.err(context, "can't refresh " + viewName, exc);
      // A failed refresh is reported and yields null rather than a half-loaded model.
      return null;
    }
  }
}
