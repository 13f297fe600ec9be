/*
 * Renders an export cell by evaluating a configured DIP expression against the sequential model's
 * current row and the cell value passed in. The expression is parsed on the first render with an
 * ExpParams bound to that call's model; later calls only update the value before evaluating.
 */
package xcnf.xdip;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

@Deprecated(forRemoval = false)
public final class DipExportRenderer extends PlainExportRenderer {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());
  private String spec;
  private IDipNode node;

  private ExpParams xp;

  /**
   * Konfiguration durch xpreserv
   *
   * @param spec String
   */
  @Override
  public void setConfigurationString(String spec) {
    this.spec = spec;
  }

  /**
   * rendert den Inhalt des konfigurierten Tabellenfelds
   *
   * @param model SequentialViewMode
   * @param x Object
   * @param column int
   * @return String
   */
  @Override
  public String renderString(SequentialViewModel model, Object x, int column) {
    String res = "";

    try {
      if (node == null) {
        xp = new ExpParams();
        xp.setModel(model);

        // Parsing needs spec, so setConfigurationString must run first; models passed on later
        // calls are ignored, since xp keeps the first one.
        node = DipParser.parseExpr(spec, xp);
      }

      xp.setX(x);

      IDipValue dipValue = node.evaluate(xp);
      return Objects.toString(dipValue.getValue(), "");
    }
    catch (Exception e) {
      logger.debug("", e);
      // Errors are not rethrown; the cell text shows the exception message instead.
      res = "Exception: " + e.getMessage();
    }

    return res;
  }
}
