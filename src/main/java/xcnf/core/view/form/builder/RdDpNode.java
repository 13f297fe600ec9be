/*
 * Connects a data-panel element (dp) across its XML form, an item-model row and the panel
 * component it produces. Reading goes through xmlToTable, from which addPanel places the panel in
 * the RdTableLayout and insertIntoItemModel stores type, pane params, data-panel params, css and a
 * non-default border. The same values are cached in fields so that rdToXml can write them and
 * update can tell real changes from mere modified flags. When update sees a real change, it
 * creates a new IDataPanel through the view context, builds its edit panel and puts it at the old
 * layout position.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.panePackage.TestGrafikPane;

final class RdDpNode extends XtDpNode implements RdTableNode {
  private final XmlToRdOptions myOptions;
  private final ViewModel myItemModel;
  private int myItemRow = -1;
  private Object myItemNr;
  private RdItemPanel myRdItemPanel;
  /**
   * The panel placed in the layout. rdToXml writes nothing while it is null.
   */
  private Component myComp;
  //
  private IDataPanel myDp;
  // This is called "t" in cnf-xml.
  private String dataPanelType;
  //
  private String myPaneParams, myDpParams;

  RdDpNode(final XmlToRdOptions options) {
    myOptions = options;
    myItemModel = myOptions.itemModel;
  }
  static String makeDefaultXml(final int column, final int row) {
    return "<dp>\n"
          + "<css>" + column +","+ row + ",f,f</css>\n"
          + "<t>" + TestGrafikPane.class.getName() + "</t>\n"
          + "</dp>";
  }
  @Override
  public void rdToXml(final XmlOutWriter writer, final String css, final RdToXmlOptions inout)
  throws IOException
  {
    getItemRow(false);
    if (myComp == null) return;
    if (inout.tableNodes.contains(this)) return;
    inout.tableNodes.add(this);
    //
    writer.putSTag("dp"); writer.nl();
      TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myRdItemPanel);
      writer.writeXml("css", RdTableLayout.constraintsToString(tlc));
      // t, pp and dpp are written only when non-null, so absent values produce no element.
      if (dataPanelType != null)
        writer.writeXml("t", dataPanelType);
      if (myPaneParams != null)
        writer.writeXml("pp", myPaneParams);
      if (myDpParams != null)
        writer.writeXml("dpp", myDpParams);
      // Border output applies only when the component is a JPanel.
      if (myComp instanceof JPanel) {
        getItemRow(false);
        RdBorder.borderToXml(writer, inout, myItemModel, myItemRow,
                             RdBorder.BorderBaseType.T, true);
      }
    writer.putETag("dp");
  }
  /*
   * reading from xml
   *==========================*/
  @Override
  public void xmlToRd(final XmlInReader reader, final XmlToRdOptions inout)
  throws IOException
  {
    xmlToTable(reader, inout);
  }
    /**
     * Stores the panel and adds this node to the table layout.
     */
    @Override
    protected void addPanel(final XmlToTableOptions inout, final Component panel, final String css)
    {
      myComp = panel;
      myRdItemPanel =
            ((RdTableLayout)inout.tableLayout).add(this, css, false);
    }
    @Override
    public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
      myRdItemPanel = newPanel;
    }
    /**
     * Insert into item model.
     */
    @Override
    protected void insertIntoItemModel(final IDataPanel dataPanel,
          final Border border, final String css, final String type,
          final String paneParams, final String dpParams, final XmlToTableOptions inout)
    throws IOException
    {
      // The superclass runs first, then this node caches the values and records them in its own
      // row.
      super.insertIntoItemModel(dataPanel, border, css, type, paneParams,
            dpParams, inout);
      myDp = dataPanel;
      this.dataPanelType = type;
      myPaneParams = paneParams;
      myDpParams = dpParams;
      myItemRow = myItemModel.insertRow();
      myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
      // set type
      ViewModels.setValueAt(myItemModel, 34, myItemRow, "TYPE");
      SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
      ViewModels.silentSetValue(myItemModel, type,      myItemRow, "B_CL"); // t
      ViewModels.silentSetValue(myItemModel, paneParams, myItemRow, "DP_PANE_PARAMS");
      ViewModels.silentSetValue(myItemModel, dpParams,   myItemRow, "DP_DP_PARAMS");
      //
      Border defaultBorder = Defaults.getBorder(inout.defaults, "lBorder");
      // Compared by reference, so only a border object other than the default "lBorder" instance
      // is stored.
      if (border != defaultBorder)
        RdBorder.borderToModel(border, myItemModel, myItemRow, RdBorder.BorderBaseType.T);
      //
      ViewPanel viewPanel = myItemModel.getViewPanel();
      if (viewPanel != null) {
        JTables.selectModelRowOf(viewPanel.getJTable(), myItemRow);
      }
    }
  @Override
  public Component getLabel() { return null; }
  @Override
  public Component getComponent() { return myComp; }
  @Override
  public ViewModel getItemModel() { return myItemModel; }
  /**
   * Gets the item row index in the item model before using the item model.
   * @return Item row index
   */
  @Override
  public int getItemRow(boolean getLabel) {
    myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
    return myItemRow;
  }
  @Override
  public void update() throws IOException {
    getItemRow(false);
    boolean modified = false;
    // A column counts as changed only if it is flagged and its value differs from the cached copy.
    // Setting the type back to its old value therefore does not rebuild the panel.
    if (ViewModels.isModified(myItemModel, myItemRow, "B_CL")
        && !Objects.equals(ViewModels.getValueAt(myItemModel, myItemRow, "B_CL", String. class), dataPanelType)) modified = true;
    if (ViewModels.isModified(myItemModel, myItemRow, "DP_PANE_PARAMS")
        && !Objects.equals(ViewModels.getValueAt(myItemModel, myItemRow, "DP_PANE_PARAMS", String. class), myPaneParams)) modified = true;
    if (ViewModels.isModified(myItemModel, myItemRow, "DP_DP_PARAMS")
        && !Objects.equals(ViewModels.getValueAt(myItemModel, myItemRow, "DP_DP_PARAMS", String. class), myDpParams)) modified = true;
    if (modified) {
      // All three cached values are reloaded together, because makeParams and the new instance
      // need the complete set.
      dataPanelType = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL", String. class);
      myPaneParams = ViewModels.getValueAt(myItemModel, myItemRow, "DP_PANE_PARAMS", String. class);
      myDpParams   = ViewModels.getValueAt(myItemModel, myItemRow, "DP_DP_PARAMS", String. class);
      try {
        // ViewContexts creates the new instance by class name. Reflection failures become
        // IOException.
        myDp = ViewContexts.newInstanceOf(myItemModel.getViewContext(), dataPanelType, IDataPanel.class);
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
                        { throw new IOException(exc); }
      String params = makeParams(myPaneParams, myDpParams);
      JPanel panel = myDp.getEditPanel(params, myOptions.dataModel, myOptions.maskItemList);
      // The old item panel's constraints are read before addPanel replaces it, so the new panel
      // keeps the same cell.
      TableLayoutConstraints tableLayoutConstraints = myOptions.tableLayout.getConstraints(myRdItemPanel);
      String css = RdTableLayout.constraintsToString(tableLayoutConstraints);
      addPanel(myOptions, panel, css);
    }
    if (RdBorder.isBorderModified(myItemModel, myItemRow)) {
      // Lookup order is the model border, then the "lBorder" default. An RdNoBorder then means the
      // component gets no border at all.
      Border border = RdBorder.modelToBorder(myItemModel, myItemRow, true,
                                              RdBorder.BorderBaseType.T);
      if (border == null)
        border = Defaults.getBorder(myOptions.defaults, "lBorder");
      if (border instanceof RdNoBorder) border = null;
      ((JComponent)myComp).setBorder(border);
      RdBorder.resetBorderModified(myItemModel, myItemRow);
    }
  }
  @Override
  public String getName() { return "dataPanelItem"; }
  @Override
  public XmlToRdOptions getOptions() { return myOptions; }
}
