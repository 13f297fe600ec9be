/*
 * Enables a link control only when every row selected in the controlling panel satisfies a DIP
 * expression. parseParams stores the expression and start parses it once with XcnfLinkParams.
 * control re-evaluates it per row, so start must run before control.
 */
package xcnf.xdip;

import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.swing.JTables;
import xcnf.core.view.link.SingleChoiceLinkController;
import xcnf.core.view.panel.ViewPanel;

@Deprecated(forRemoval = false)
public final class LinkController extends SingleChoiceLinkController {
  private String dipExpression;
  private IDipNode dipNode;
  private XcnfParams xcnfParams;

  @Override
  public void parseParams(String params) {
    // the DIP expression follows the first blank in the parameter string
    final int pos = params.indexOf(' ');
    // Without a blank, indexOf gives -1 and the whole string is kept; "a b c" yields "b c".
    dipExpression = params.substring(pos + 1);
  }

  @Override
  public void start() {
    // Repeated start calls do nothing, so parsing and super.start happen once.
    if (xcnfParams != null) {
      return;
    }

    xcnfParams = new XcnfLinkParams(getControllingViewPanel().
        getViewModel());
    try {
      dipNode = DipParser.parseExpr(dipExpression, xcnfParams);
    }
    catch (DipException exc) {
      throw new IllegalArgumentException("Error in DIP expression encountered.", exc);
    }

    super.start();
  }

  /**
   * Die Methode steuert die Aktivierung des Links anhand der selektierten Zeilen
   */
  @Override
  public void control() {
    final ViewPanel masterPanel = getControllingViewPanel();
    final JTable table = masterPanel.getJTable();
    final int[] selected = JTables.selectedModelRowsOf(table);
    // An empty selection stays disabled; any row not yielding Boolean true disables it.
    boolean enabled = selected.length > 0;

    try {
      for (final int element : selected) {
        xcnfParams.setRow(element);
        final IDipValue res = dipNode.evaluate(xcnfParams);
        final Object resValue = res.getValue();
        if (resValue instanceof Boolean) {
          if ( ( (Boolean) resValue).booleanValue()) {
            continue;
          }
        }
        enabled = false;
        break;
      }
    }
    catch (DipException exc) {
      // Errors are reported and disable the link instead of propagating.
      Global.err(masterPanel.getViewContext(), "LinkController", exc);
      enabled = false;
    }

    // The link also stays disabled while the model has unsaved changes.
    getLinkControl().setEnabled(enabled &&
                                !masterPanel.getViewModel().isModified());
  }

} // class LinkController
