/*
 * Parses one dp element into a data panel whose class is named by its t tag, and adds the panel it
 * produces to the shared panel. Which panel is requested depends on data model and mode together.
 * A ViewModel in NORMAL mode gets an edit panel and a ViewModel in MEDIT mode gets an MEdit panel.
 * Any other model in SELECT mode gets a select panel, and every other combination adds nothing.
 * Class loading failures become IOException.
 */
package xcnf.core.view.form.builder;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.swing.JTables;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;

class XtDpNode implements TableNode {

  @Override
  public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
    try {
      if (!reader.checkStartTag("dp")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("dp");
      }
      if (!reader.tryStartTag("css")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
      }
      String css = reader.readXml();
      if (!reader.tryStartTag("t")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("t");
      }
      String type = reader.readXml();
      String paneParams = null;
      if (reader.tryStartTag("pp")) {
        paneParams = reader.readXml();
      }
      String dpParams = null;
      if (reader.tryStartTag("dpp")) {
        dpParams = reader.readXml();
      }
      String params = makeParams(paneParams, dpParams);
      Border border = Defaults.getBorder(inout.defaults, "lBorder");
      border = XtTableNode.xmlToBorder(reader, border, inout.defaults);
      // The data panel is instantiated before the mode check, so its class must load even when no
      // branch below uses it.
      final IDataPanel dataPanel = ViewContexts.newInstanceOf(inout.context, type, IDataPanel.class);
      if (inout.dataModel instanceof ViewModel) {
        if (inout.tableMode == IDataPanel.Mode.NORMAL) {
          final JPanel panel = dataPanel.getEditPanel(params, inout.dataModel, inout.maskItemList);
          final IMaskPane maskPane = (IMaskPane)dataPanel;
          // The edit panel is filled at once with the rows currently selected in the view panel's
          // table, then joined to the view panel and registered in linkItemList.
          maskPane.fill(JTables.selectedModelRowsOf(inout.viewPanel.getJTable()), IMaskPane.FillReason.TBD);
          maskPane.setViewPanel(inout.viewPanel);
          inout.linkItemList.add(dataPanel);
          insertIntoItemModel(dataPanel, border, css, type, paneParams, dpParams, inout);
          panel.setPreferredSize(new Dimension(1, 1));
          addPanel(inout, panel, css);
        } else if (inout.tableMode == IDataPanel.Mode.MEDIT) {
          final JPanel panel = dataPanel.getMEditPanel(params, inout.dataModel, inout.maskItemList, inout.allNew, inout.modified);
          insertIntoItemModel(dataPanel, border, css, type, paneParams, dpParams, inout);
          // The MEdit and select branches skip a null panel; the border hook still runs for them.
          if (panel != null) {
            panel.setPreferredSize(new Dimension(1, 1));
            addPanel(inout, panel, css);
          }
        }
      } else if (inout.tableMode == IDataPanel.Mode.SELECT) {
        final JPanel panel = dataPanel.getSelectPanel(params, inout.dataModel, inout.maskItemList, inout.dialogPanel);
        insertIntoItemModel(dataPanel, border, css, type, paneParams, dpParams, inout);
        if (panel != null) {
          panel.setPreferredSize(new Dimension(1, 1));
          addPanel(inout, panel, css);
        }
      }
      if (!reader.checkEndTag("dp")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("dp");
      }
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
      throw new IOException(exc);
    }
  }

  /**
   * Wraps each present part in its own tag: pp "a" with no dpp gives "<pp>a</pp>". With both
   * absent, the empty result becomes null through Guava's emptyToNull.
   */
  protected String makeParams(String paneParams, String dpParams) {
    StringBuilder params = new StringBuilder();
    if (paneParams != null) {
      params.append("<pp>").append(paneParams).append("</pp>");
    }
    if (dpParams != null) {
      params.append("<dp>").append(dpParams).append("</dp>");
    }
    return Strings.emptyToNull(params.toString());
  }

  protected void addPanel(XmlToTableOptions inout, Component panel, String css) {
    inout.panel.add(panel, css);
  }

  protected void insertIntoItemModel(final IDataPanel dataPanel, final Border border, final String css, final String type, final String paneParams, final String dpParams, final XmlToTableOptions inout) throws IOException {
    // The border, which is lBorder unless the XML overrides it, is applied only in this hook and
    // only after the panel has been created.
    if (dataPanel != null && border != null) {
      dataPanel.getComponent().setBorder(border);
    }
  }
}
