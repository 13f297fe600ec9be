/*
 * A LinkDialog variant that ignores the alwaysCopyFromMasterTable option read from the link params
 * and always installs a MasterLinkDialogCmdPanel; it is marked for removal.
 */
package xcnf.core.view.panel;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.cmd.MasterLinkDialogCmdPanel;

//******************************************************************************
@Deprecated(forRemoval = true)
final class MasterLinkDialog extends LinkDialog {
  private static final long serialVersionUID = 1L;

// ********** Methods **********
  // Constructor
  MasterLinkDialog(LinkDesc link) {
    super(link);
  }

  @Override
  protected LinkDialogCmdPanel newLinkDialogCmdPanel(boolean alwaysCopyFromMasterTable) {
    // This runs inside the superclass constructor, so it must not depend on fields of this class.
    return new MasterLinkDialogCmdPanel();
  }

}
