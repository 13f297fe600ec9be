/*
 * Refreshes button and action states after a table selection change has settled, skipping events
 * sent while the selection is still adjusting.
 */
package xcnf.exportPackage;

import javax.swing.event.ListSelectionEvent;

import xcnf.core.view.panel.SimpleViewPanel;

public final class ParameterPanel extends SimpleViewPanel {
  private static final long serialVersionUID = 1L;

  @Override
  public void valueChanged(ListSelectionEvent e) {
    super.valueChanged(e);
    if (e.getValueIsAdjusting()) {
      return;
    }
    updateButtonAndActionStatus();
  }
}
