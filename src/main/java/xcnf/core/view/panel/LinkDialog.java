/*
 * Builds a modal dialog owned by the main frame around the panel held by a LinkDesc. If that panel
 * has no command panel yet, the dialog adds a LinkDialogCmdPanel. init runs before pack, so the
 * added components count when the size is computed. Afterwards, if the command panel is a
 * LinkDialogCmdPanel, the constructor focuses it and turns the window's close button into that
 * panel's cancel action. Subclasses choose the command panel through newLinkDialogCmdPanel.
 */
package xcnf.core.view.panel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import xcnf.core.Global;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;

//******************************************************************************
class LinkDialog extends JDialog {
  private static final long serialVersionUID = 1L;

// ********** Member Variables **********
  private ViewPanel viewPanel;

// ********** Methods **********
  // Constructor
  LinkDialog(LinkDesc link) {
    super(Global.getMainFrame(), true);

    // Initialize Member Variables
    init(link);

    // The content must be complete before pack, otherwise the computed size would miss the command
    // panel added in init.
    this.pack();

    // ウィンドウが閉じられるニュアンスの場合は、キャンセルボタンを実行
    AbstractCmdPanel acp = viewPanel.getCmdPanel();
    if (acp instanceof LinkDialogCmdPanel) {
      LinkDialogCmdPanel cmdPanel = (LinkDialogCmdPanel) acp;
      cmdPanel.setFocus();
      // The automatic close is disabled so that doCancel in the listener below alone decides what
      // happens when the window is closed.
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      this.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          cmdPanel.doCancel();
        }
      });
    }
  }

  private void init(LinkDesc linkDesc) {
    this.viewPanel = linkDesc.linkedPanel;

    Container container = this.getContentPane();
    container.setLayout(new BorderLayout());
    // The cast requires the linked panel to be a JPanel; any other ViewPanel implementation fails
    // here with a ClassCastException.
    container.add((JPanel) this.viewPanel, BorderLayout.CENTER);

    // 実行ボタン
    if (this.viewPanel.getCmdPanel() == null) {
      boolean alwaysCopyFromMasterTable = false;
      String linkParams = linkDesc.getLinkParams();
      // Only params starting with "{" are parsed as JSON. For example,
      // {"alwaysCopyFromMasterTable":true} sets the flag, while other text or a missing key leaves
      // it false.
      if (linkParams != null && linkParams.startsWith("{")) {
        JsonObject rootObject = JsonParser.parseString(linkParams).getAsJsonObject();
        JsonElement masterTableOption = rootObject.get("alwaysCopyFromMasterTable");
        if (masterTableOption != null) {
          alwaysCopyFromMasterTable = masterTableOption.getAsBoolean();
        }
      }

      // The panel must be a SimpleViewPanel for addCmdPanel to be reachable.
      LinkDialogCmdPanel cmdPanel = this.newLinkDialogCmdPanel(alwaysCopyFromMasterTable);
      ((SimpleViewPanel)this.viewPanel).addCmdPanel(cmdPanel);

      // checkRefresh runs only after the command panel is attached to the view panel.
      cmdPanel.checkRefresh();
    }

    // ParentDialog
    this.viewPanel.setParentDialog(this);

    // 画面タイトルを設定
    String title = this.viewPanel.getViewDesc().getViewTitle();
    this.setTitle(title);

  }

  /**
   * This method is called from init during the LinkDialog constructor, so an override runs before
   * any subclass constructor body or field initializer.
   */
  protected LinkDialogCmdPanel newLinkDialogCmdPanel(boolean alwaysCopyFromMasterTable) {
    return new LinkDialogCmdPanel(alwaysCopyFromMasterTable);
  }
}
