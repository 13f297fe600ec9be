package xcnf.xdip;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.swing.JTables;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.table.ViewTable;

/**
 * Die Klasse kontrolliert die Haupteigenschaften eines MB links. Sie tut dieses in Abhängigkeit der
 * aktuell selektierten Zeilen. Haupteigenschaften im Sinne von: disabled oder enabled.
 */
@Deprecated(forRemoval = false)
public final class MbLinkController implements xcnf.core.view.link.LinkController {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());
  private String dipExpression;
  private ViewPanel masterViewPanel;
  private String linkName;
  private IDipNode dipNode;
  /**
   * die Parameter, um zur Laufzeit DIP Ausdrücke zu evaluieren.
   */
  private XcnfParams xcnfParams;

  /**
   * die zu kontrollierende Detailtabelle; wird beim Verbinden mit einer XTabbedPane gesetzt,
   * sonst beim Start aus dem Link ermittelt.
   */
  private ViewTable detailTableToControl;

  @Override
  public final void parseParams(String params) {
    // A null params string fails immediately. The expression is the text after the first blank,
    // e.g. "detail x > 0" gives "x > 0". With no blank, the whole string is used.
    final int blankPos = Objects.requireNonNull(params).indexOf(' ');
    dipExpression = params.substring(blankPos + 1);
  } // MbLinkController#parseParams

  @Override
  public final void connect(ViewPanel master, LinkDesc linkDesc, Action action) {
    // A plain action connection sets no detail table; start later looks it up through the master's
    // XTabbedPane.
    logger.debug("connected action: {}", action);
    initialize(master, linkDesc.linkName);
  }

  /**
   * Wir verbinden uns mit dem konfigurierten Link; die Detailtabelle wird nur bei einer XTabbedPane übernommen.
   *
   * @param master          {@inheritDoc}
   * @param linkDesc        {@inheritDoc}
   * @param tabbedPane      {@inheritDoc}
   * @param tabbedPaneIndex {@inheritDoc}
   */
  @Override
  public final void connect(ViewPanel master, LinkDesc linkDesc, TabbedPane tabbedPane, int tabbedPaneIndex) {
    logger.debug("connected tabbed pane: {}", tabbedPane);
    // Only an XTabbedPane supplies a detail table here. For other tabbed panes the field stays
    // null and start resolves it by link name.
    if (tabbedPane instanceof XTabbedPane) {
      detailTableToControl = ((XTabbedPane) tabbedPane).getDetailPanel(tabbedPaneIndex).getCnfTable();
    }

    initialize(master, linkDesc.linkName);
  } // MbLinkController#connect

  /**
   * liefert, ob der Link ein Enabling Link ist.
   *
   * @return false
   */
  @Override
  public final boolean isEnabling() {
    // Always false: this controller disables the detail table and never acts as an enabling link.
    return false;
  }

  /**
   * Für den Fall, daß der link nicht auf JMenuItem verweist, sondern direkt auf eine Tabelle, wird
   * die Table aus dem Link retrieved, sofern sie nicht bereits gesetzt wurde.
   *
   * @return die zu kontrollierende Tabelle
   */
  private final ViewTable retrieveDetailTable() {
    // Yields null when the master has no XTabbedPane, which makes start skip all setup.
    XTabbedPane tabbedPane = masterViewPanel.getXTabbedPane();
    if (tabbedPane == null) {
      return null;
    }

    return tabbedPane.getDetailPanel(linkName).getCnfTable();
  }

  private final void initialize(final ViewPanel master, final String linkName) {
    logger.debug("initialized link name '{}' of master '{}'", linkName, master);
    this.masterViewPanel = master;
    this.linkName = linkName;
  } // MbLinkController#initialize

  @Override
  public final void start() {
    logger.debug("start link control");
    // A table set by connect takes precedence over the lookup by link name.
    if (detailTableToControl == null) {
      detailTableToControl = retrieveDetailTable();
    } // if

    // Without a table, nothing is parsed and no listeners are registered.
    if (detailTableToControl == null) {
      return; // we need a table to set en/disabled
    }

    // A new params object per start. With XcnfLinkParams, '@' yields the selected row count.
    xcnfParams = new XcnfLinkParams(masterViewPanel.getViewModel());
    try {
      dipNode = DipParser.parseExpr(dipExpression, xcnfParams);
    }
    catch (DipException exc) {
      throw new IllegalArgumentException("Error in DIP expression encountered.", exc);
    }

    // Every start call registers one more selection listener and one more model listener. Both
    // re-run control.
    masterViewPanel.getJTable()
                   .getSelectionModel()
                   .addListSelectionListener(event -> {
                     // Intermediate adjusting events are ignored. A null event still triggers
                     // control.
                     if (event != null && event.getValueIsAdjusting()) {
                       return; // wait until the selection change is complete
                     }
                     control();
                   });
    masterViewPanel.getViewModel().addTableModelListener(event -> control());
    // Called last, so dipNode, xcnfParams and the listeners already exist when the inherited start
    // runs.
    xcnf.core.view.link.LinkController.super.start();
  } // MbLinkController#start

  /**
   * Die Methode aktiviert bzw. deaktiviert die Detailtabelle anhand der selektierten Zeilen
   */
  @Override
  public final void control() {
    logger.debug("control link {}", linkName);
    int[] selected = JTables.selectedModelRowsOf(masterViewPanel.getJTable());
    // An empty selection disables the table. Every selected row must yield Boolean true; null or
    // any other type disables it.
    boolean enabled = selected.length > 0;

    try {
      for (int element : selected) {
        xcnfParams.setRow(element);
        IDipValue res = dipNode.evaluate(xcnfParams);
        final Object resValue = res.getValue();
        if (resValue instanceof Boolean) {
          if ( (Boolean) resValue) {
            continue;
          }
        }

        enabled = false;
        break;
      }
    }
    catch (DipException exc) {
      Global.err(masterViewPanel.getViewContext(), "MbLinkController", exc);
      // An evaluation error disables the table after reporting it.
      enabled = false;
    }

    detailTableToControl.setEnabled(enabled);
    logger.debug("{} link {}", enabled ? "ENABLED" : "DISABLED", linkName);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("linkName", linkName)
                      .toString();
  }
} // class MbLinkController
