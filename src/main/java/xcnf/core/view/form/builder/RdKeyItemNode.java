/*
 * A key item on the form designer grid, with or without a label, that keeps itself in rows of a
 * shared item model and writes itself back to XML. Reading goes through xmlToRd into the inherited
 * xmlToTable, which calls back insertIntoItemModel, addLabel and addField. These insert one model
 * row for each visible part and place the parts into RdItemPanel cells through RdTableLayout.
 * rdToXml looks the rows up again, then writes the tag with the layout's current constraints, the
 * net source reference and the key. Each row is remembered by its index and by its NR value, and
 * both go to SimpleRdTableNode.getItemRow whenever the row is needed.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

final class RdKeyItemNode extends XtKeyItemNode implements RdTableNode {

  private final XmlToRdOptions myOptions;

  private final ViewModel myItemModel;
  private int myItemRow = -1; // Index row in item model for right component
  private Object myItemNr; // NR in item model for myItemRow
  private int myLabelItemRow = -1; // Index row in item model for left label
  private Object myLabelItemNr; // NR in item model for myLabelItemRow
  private RdItemPanel myLabelPanel; // Parent panel containing the label
  private RdItemPanel myFieldPanel; // Parent panel containing the field
  private NetSource myNs;

  private JLabel myLabel; // Used, if !isFieldOnly
  private ClickPanel myCp;
  private int myIndex;
  private String myKey;

  /**
   * Create an RdKeyItemNode.
   *
   * @param isFieldOnly set to <code>true</code> value if you want just
   *        create a form field
   * @param options XmlToRdOptions
   */
  RdKeyItemNode(final boolean isFieldOnly, final XmlToRdOptions options) {
    super(isFieldOnly);
    myOptions = options;
    myItemModel = myOptions.itemModel;
  }

  /**
   * makeDefaultXml.
   *
   * @param isFieldOnly boolean
   * @param column int
   * @param row int
   * @param index int
   * @param key Object
   * @return Xml
   */
  static String makeDefaultXml(final boolean isFieldOnly, final int column, final int row,
      final int index, final Object key) {
    // The label cell takes the given column and the field the next column of the same row; for
    // example, column 2 and row 5 give an lcss of 2,5 and a css of 3,5. A field-only item puts its
    // field at the given column.
    return isFieldOnly
        ?

        "<kf>"

            + "<css>" + column + "," + row + ",f,f</css>"
            + "<nr>" + index + "</nr>"
            + "<k>" + key + "</k>"

            + "</kf>"

        :

        "<ki>"

            + "<lcss>" + column + "," + row + ",r,c</lcss>"
            + "<css>" + (column + 1) + "," + row + ",f,f</css>"
            + "<nr>" + index + "</nr>"
            + "<k>" + key + "</k>"

            + "</ki>";
  }

  @Override
  protected int columnToIndex(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Matches the copy-paste branch of rdToXml, which writes a column element instead of nr;
    // RdPanel.getNs turns the name back into an index.
    if (!reader.tryStartTag("column")) {
      throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
    }
    String columnName = reader.readXml();

    final XmlToRdOptions options = (XmlToRdOptions) inout;
    return RdPanel.getNs(options, columnName);
  }

  @Override
  public void rdToXml(final XmlOutWriter writer, final String css, final RdToXmlOptions inout)
      throws IOException {
    // A key item with a label sits in two RdItemPanel cells, so the caller may reach it twice;
    // tableNodes makes sure it is written once.
    if (inout.tableNodes.contains(this)) {
      return;
    }
    inout.tableNodes.add(this);

    // Refreshes myLabelItemRow and myItemRow before they are read below.
    getItemRow(true);
    getItemRow(false);

    // The nr written out is what assureNetSource returns for myIndex, which need not equal
    // myIndex.
    final int myRefIndex = inout.rnsd.assureNetSource(myIndex);

    writer.putSTag(myTag);
    writer.nl();

    if (!isFieldOnly) {
      TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myLabelPanel);
      String lcss = RdTableLayout.constraintsToString(tlc);
      writer.writeXml("lcss", lcss);
      String symbol = ViewModels.getValueAt(myItemModel, myLabelItemRow,
          "KI_SYMBOL", String.class);
      // KI_SYMBOL is only set when the given symbol differs from the net source symbol (see
      // insertIntoItemModel), so without it no l element is written.
      if (null != symbol) {
        writer.writeXml("l", symbol);
      }
    }

    TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myFieldPanel);
    writer.writeXml("css", RdTableLayout.constraintsToString(tlc));

    // Copy-paste output names the column so that columnToIndex can resolve it on reading;
    // otherwise the numeric reference is written.
    if (inout.copyPaste) {
      String columnName = myNs.getColumnName();
      writer.writeXml("column", String.valueOf(columnName));
    } else {
      writer.writeXml("nr", String.valueOf(myRefIndex));
    }
    writer.writeXml("k", myKey);

    writer.putETag(myTag);
    return;
  }

  @Override
  public void xmlToRd(final XmlInReader reader, final XmlToRdOptions inout) throws IOException {
    xmlToTable(reader, inout);
    return;
  }

  @Override
  protected void insertIntoItemModel(final NetSource netSource, final String symbol,
      final String lcss, final ClickPanel clickPanel,
      final String css, final int index, final String key) {

    myNs = netSource;
    myCp = clickPanel;
    myIndex = index;
    myKey = key;

    // Insert in item model information
    if (!isFieldOnly) {
      // The label row is inserted before the field row. NR is read back right after insertion so
      // that the row can be found again later.
      myLabelItemRow = myItemModel.insertRow();
      myLabelItemNr = ViewModels.getValueAt(myItemModel, myLabelItemRow, "NR");
      ViewModels.setValueAt(myItemModel, 32, myLabelItemRow,
          "TYPE");

      SimpleRdTableNode.writeCss(lcss, myItemModel, myLabelItemRow);

      // MI_MASK_LABEL always gets the net source's own symbol. KI_SYMBOL gets the given symbol
      // only when the two differ, so a symbol equal to the source symbol leaves KI_SYMBOL unset.
      String sym = netSource.getSymbol(clickPanel);
      ViewModels.silentSetValue(myItemModel, sym, myLabelItemRow, "MI_MASK_LABEL");
      if (!symbol.equals(sym)) {
        ViewModels.silentSetValue(myItemModel, symbol, myLabelItemRow, "KI_SYMBOL");
      }
      ViewModels.setValueAt(myItemModel, myNs.getColumnName(), myLabelItemRow, "MI_COLUMN_NAME");
      ViewModels.silentSetValue(myItemModel, key, myLabelItemRow, "KI_KEY");
    }

    myItemRow = myItemModel.insertRow();
    myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
    ViewModels.setValueAt(myItemModel, 31, myItemRow, "TYPE");

    SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
    ViewModels.silentSetValue(myItemModel, key, myItemRow, "KI_KEY");
    ViewModels.setValueAt(myItemModel, myNs.getColumnName(), myItemRow, "MI_COLUMN_NAME");
    ViewModels.silentSetValue(myItemModel, this, myItemRow, "TABLE_NODE");

    // Selects the label row when there is one, otherwise the field row, in the view panel's table.
    ViewPanel viewPanel = myItemModel.getViewPanel();
    if (viewPanel != null) {
      int row = isFieldOnly ? myItemRow : myLabelItemRow;
      JTables.selectModelRowOf(viewPanel.getJTable(), row);
    }

    return;
  }

  @Override
  protected void addLabel(final XmlToTableOptions inout, final JLabel label, final String lcss) {
    myLabel = label;
    // add returns the cell panel the node was placed in; setRdItemPanel replaces these fields when
    // another panel is assigned.
    myLabelPanel = ((RdTableLayout) inout.tableLayout).add(this, lcss, true);

    return;
  }

  @Override
  protected void addField(final XmlToTableOptions inout, final Component field, final String css) {
    // The field argument is not kept here; getComponent returns the ClickPanel stored by
    // insertIntoItemModel.
    myFieldPanel = ((RdTableLayout) inout.tableLayout).add(this, css, false);

    return;
  }

  @Override
  public void setRdItemPanel(final RdItemPanel newPanel, final boolean isLabel) {
    if (isLabel) {
      myLabelPanel = newPanel;
    } else {
      myFieldPanel = newPanel;
    }

    return;
  }

  @Override
  public Component getLabel() {
    // A field-only item has no label, so it reports null even if myLabel was set.
    return isFieldOnly ? null : myLabel;
  }

  @Override
  public Component getComponent() {
    return myCp;
  }

  @Override
  public ViewModel getItemModel() {
    return myItemModel;
  }

  @Override
  public int getItemRow(final boolean label) {
    if (label) {
      myLabelItemRow = SimpleRdTableNode.getItemRow(myItemModel, myLabelItemRow, myLabelItemNr);
      return myLabelItemRow;
    }

    myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
    return myItemRow;
  }

  @Override
  public void update() {
    // The label text is refreshed only when KI_SYMBOL was modified; an empty symbol falls back to
    // the net source's symbol for the click panel.
    if (!isFieldOnly && ViewModels.isModified(myItemModel, getItemRow(true), "KI_SYMBOL")) {
      String text = ViewModels.getValueAt(myItemModel, myLabelItemRow,
          "KI_SYMBOL", String.class);
      if (null == text) {
        text = myNs.getSymbol(myCp);
      }
      myLabel.setText(text);
    }

    return;
  }

  @Override
  public String getName() {
    return isFieldOnly ? "KeyField: " + myCp.getKey() : "KeyItem: " + myCp.getKey();
  }

  @Override
  public XmlToRdOptions getOptions() {
    return myOptions;
  }

  /**
   * getIndex.
   *
   * @return index
   */
  int getIndex() {
    return myIndex;
  }

  /**
   * setIndex.
   *
   * @param index int
   */
  void setIndex(final int index) {
    myIndex = index;
    return;
  }
}
