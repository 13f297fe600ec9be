/*
 * Connects a custom component across its XML cst element, an item-model row and the component
 * instance. xmlToRd delegates to xmlToTable, from which addComponent places the component in the
 * RdTableLayout and insertIntoItemModel records the type code, css and component class in a new
 * row. rdToXml writes the current layout css and the class column. update builds a new component
 * when the class column changes and places it again in the layout.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

import xf.xt.DefaultComponentFactory;

/**
 * Rd node for custom components.
 */
final class RdCustomNode extends XtCustomNode implements RdTableNode {
  //
  private final XmlToRdOptions myOptions;
  private final ViewModel myItemModel;
  /**
   * Stays -1 until a row is inserted, and is refreshed by getItemRow before each use.
   */
  private int myItemRow = -1;
  /**
   * NR of the inserted row, used with the cached index to find the row again.
   */
  private Object myItemNr;
  private RdItemPanel myRdItemPanel;
  private Component myComponent;

  RdCustomNode(final XmlToRdOptions options) {
    myOptions = options;
    myItemModel = options.itemModel;
  }
  static String makeDefaultXml(final int column, final int row) {
    return "<cst><css>" + column + "," + row + ",f,f</css>"
      + "<class>" + DefaultComponentFactory.class.getName() +"</class>"
      + "</cst>";
  }
  @Override
  public void rdToXml(final XmlOutWriter writer, final String css, final RdToXmlOptions inout)
  throws IOException
  {
    getItemRow(false);
    if (myComponent == null) return;
    // Each node is written at most once per pass, tracked in tableNodes.
    if (inout.tableNodes.contains(this)) return;
    inout.tableNodes.add(this);
    //
    writer.putSTag("cst"); writer.nl();
      TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myRdItemPanel);
      writer.writeXml("css", RdTableLayout.constraintsToString(tlc));
      // B_CL holds the component class specification, not a button action.
      String spec = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL", String. class);
      writer.writeXml("class", spec);
    writer.putETag("cst");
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
     * Do not call. Is called from xmlToTable.
     */
    @Override
    protected void addComponent(final XmlToTableOptions inout, final Component component, final String css)
    {
      myComponent = component;
      myRdItemPanel =
            ((RdTableLayout)inout.tableLayout).add(this, css, false);
    }
    // RdTableNode implementation:------------------------
    @Override
    public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
        myRdItemPanel = newPanel;
    }

    /**
     * Do not call. Is called from xmlToTable. Insert into item model.
     */
    @Override
    protected void insertIntoItemModel(final String customType, final String css, final XmlToTableOptions inout)
    {
      myItemRow = myItemModel.insertRow();
      myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
      // set type
      ViewModels.setValueAt(myItemModel, 35, myItemRow, "TYPE");
      SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
      //
      ViewModels.silentSetValue(myItemModel, customType, myItemRow, "B_CL");
      //
      ViewPanel viewPanel = myItemModel.getViewPanel();
      if (viewPanel != null)
        JTables.selectModelRowOf(viewPanel.getJTable(), myItemRow);
    }
  @Override
  public Component getLabel() { return null; } // no label
  @Override
  public Component getComponent() { return myComponent; }
  //
  // RdTableNode implemenation
  //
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
    // Only a change of the class column triggers a rebuild. The new component is built with the
    // view panel and table mode from the options.
    if (   ViewModels.isModified(myItemModel, myItemRow, "B_CL"))
    {
      String customType = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL",   String.class);
      try { myComponent = makeComponent(customType, myOptions.viewPanel, myOptions.tableMode); }
      catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
                        { throw new IOException(exc); }
      ViewModels.setModified(myItemModel, myItemRow, "B_CL",   false);
      // Re-adding through addComponent replaces both myComponent's layout slot and myRdItemPanel,
      // reusing the inherited myCss as placement.
      addComponent(myOptions, myComponent, myCss);
    }
  }
  @Override
  public String getName() { return myComponent.getName(); }
  @Override
  public XmlToRdOptions getOptions() { return myOptions; }
}
