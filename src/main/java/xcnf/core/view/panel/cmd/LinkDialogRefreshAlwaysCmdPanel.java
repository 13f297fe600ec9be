/*
 * Overrides checkRefresh to reload the linked model on every call once a satellite exists, with no
 * comparison of keys; myKeys still ends up as a shallow copy of the current keys.
 */
package xcnf.core.view.panel.cmd;

import java.io.IOException;

import xcnf.core.Global;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * A {@link LinkDialogCmdPanel} that always refreshes the link.
 */
public final class LinkDialogRefreshAlwaysCmdPanel
  extends LinkDialogCmdPanel {
  private static final long serialVersionUID = 1L;

  @Override
  public void checkRefresh() {
    final ViewModel model = getViewPanel().getViewModel();
    final ViewSatellite sat = model.getSatellite();
    if (sat == null) { return; }

    model.setMasterRows();
    final Object[][] keys = sat.getKeys();
    if (myKeys == null) { myKeys = keys; }

    // refresh regardless of whether the keys have changed
    try {
      model.refresh(null);
    } catch (final IOException exc) {
      // A refresh failure is reported and does not stop the snapshot update below.
      Global.err(getViewContext(),
          "can't refresh " + model.getViewDesc().getViewName(), exc);
    }
    myKeys = keys.clone();
  }
}
