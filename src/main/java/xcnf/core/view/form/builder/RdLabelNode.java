/*
 * A free text label on the form designer grid, kept in one row of the shared item model and
 * written back as an l element. Reading goes through xmlToRd into the inherited xmlToTable. That
 * calls addLabel, which wraps a JLabel in an RdLabel and places it in an RdItemPanel, and
 * insertIntoItemModel, which fills the row with text, css and any color or font that differs from
 * the defaults. update copies edits from the model row onto the component and clears each modified
 * flag once it is applied; rdToXml writes the current constraints, text, color and font. The
 * static helpers work on the LABEL tab's model for a master row and handle label defaults rather
 * than a single label.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

final class RdLabelNode extends XtLabelNode implements RdTableNode {

  private final XmlToRdOptions myOptions;

  private final ViewModel myItemModel;
  private int myItemRow = -1;
  private Object myItemNr;
  private RdItemPanel myRdItemPanel;
  private Component myComp;

  /**
   * Create an RdLabelNode.
   *
   * @param options XmlToRdOptions
   */
  RdLabelNode(final XmlToRdOptions options) {
    myOptions = options;
    myItemModel = myOptions.itemModel;
  }

  /**
   * makeDefaultXml.
   *
   * @param column int
   * @param row int
   * @return Xml
   */
  static String makeDefaultXml(final int column, final int row) {
    // A new label goes into the given cell with the fixed text Neu.
    return "<l>"
        + "<css>" + column + "," + row + ",r,c</css>"
        + "<text>Neu</text>"
        + "</l>";
  }

  /**
   * hasDefaults.
   *
   * @param model ViewModel
   * @param row int
   * @return boolean
   */
  static boolean hasDefaults(final ViewModel model, final int row) {
    // True when row has either a foreground color or a font name, the two defaults a label can
    // carry.
    return RdColor.lFgHasDefaultColor(model, row) || RdFont.hasDefaultFont(model, row, "L_FNAME");
  }

  /**
   * defaultsToXml.
   *
   * @param writer XmlOutWriter
   * @param inout RdToXmlOptions
   * @param masterRow int
   * @throws IOException IOException
   */
  static void defaultsToXml(final XmlOutWriter writer, final RdToXmlOptions inout,
      final int masterRow) throws IOException {
    ViewPanel itemPanel = inout.itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel labelModel = tvp.getPanelByName("LABEL").getViewModel();
    // Setting the master row and refreshing loads the LABEL tab's rows for that master; only row 0
    // is looked at after that.
    labelModel.setMasterRow(masterRow);
    labelModel.refresh(null);

    // No row means there are no label defaults for this master, so nothing is written.
    if (0 == labelModel.getRowCount()) {
      return;
    }

    int row = 0;
    if (hasDefaults(labelModel, row)) {
      writer.putSTag("l");
      writer.nl();

      if (RdColor.lFgHasDefaultColor(labelModel, row)) {
        RdColor.lFgColorToXml(writer, labelModel, row);
      }

      // Written fonts are relative to the parent default lFont from inout.defaults.
      Font parentFont = Defaults.getParentFont(inout.defaults, "lFont");
      if (RdFont.hasDefaultFont(labelModel, row, "L_FNAME")) {
        RdFont.fontToXml(writer, "font", labelModel, row, "L_FNAME", parentFont);
      }

      writer.putETag("l");
    }

    return;
  }

  /**
   * defaultUpdated.
   *
   * @param itemPanel ViewPanel
   * @param row int
   * @return true, if default updated
   * @throws IOException IOException
   */
  static boolean defaultUpdated(final ViewPanel itemPanel, final int row) throws IOException {
    // Same loading as defaultsToXml, but it only reports whether row 0's color or font was
    // modified instead of writing anything.
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel itemModel = tvp.getPanelByName("LABEL").getViewModel();

    itemModel.setMasterRow(row);
    itemModel.refresh(null);

    if (0 == itemModel.getRowCount()) {
      return false;
    }

    int itemRow = 0;

    return RdColor.lFgIsColorModified(itemModel, itemRow)
        || RdFont.isFontModified(itemModel, itemRow, "L_FNAME");
  }

  @Override
  public void rdToXml(final XmlOutWriter writer, final String css, final RdToXmlOptions inout)
      throws IOException {
    // Refreshes myItemRow before anything else, including the early returns.
    getItemRow(true);

    // Nothing is written until addLabel has set a component.
    if (null == myComp) {
      return;
    }
    if (inout.tableNodes.contains(this)) {
      return;
    }
    inout.tableNodes.add(this);

    writer.putSTag("l");
    writer.nl();

    TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myRdItemPanel);
    writer.writeXml("css", RdTableLayout.constraintsToString(tlc));

    // Only a JLabel writes text, color and font; any other component writes just its css.
    if (myComp instanceof JLabel) {
      JLabel label = (JLabel) myComp;
      String text = label.getText();
      writer.writeXml("text", text);

      getItemRow(true);
      RdColor.lFgColorToXml(writer, myItemModel, myItemRow);

      // getNnFont gives a font to write against even when no lFont default is set.
      Font font = RdFont.getNnFont(Defaults.getFont(inout.defaults, "lFont"));
      RdFont.fontToXml(writer, "font", myItemModel, myItemRow, "L_FNAME", font);
    }

    writer.putETag("l");
    return;
  }

  @Override
  public void xmlToRd(final XmlInReader reader, final XmlToRdOptions inout) throws IOException {
    xmlToTable(reader, inout);
    return;
  }

  @Override
  protected void addLabel(final XmlToTableOptions inout, final Component label,
      final String css) {
    // A JLabel is wrapped in an RdLabel; any other component is kept as it is.
    myComp = label instanceof JLabel ? new RdLabel((JLabel) label) : label;
    myRdItemPanel = ((RdTableLayout) inout.tableLayout).add(this, css, false);

    return;
  }

  @Override
  public void setRdItemPanel(final RdItemPanel newPanel, final boolean isLabel) {
    myRdItemPanel = newPanel;
    return;
  }

  @Override
  protected void insertIntoItemModel(final JLabel label, final Color foreground, final Font font,
      final String css, final XmlToTableOptions inout)
      throws IOException {
    // Insert in item model information
    myItemRow = myItemModel.insertRow();
    myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
    ViewModels.setValueAt(myItemModel, 3, myItemRow, "TYPE");

    SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
    ViewModels.silentSetValue(myItemModel, label.getText(), myItemRow, "L_TEXT");

    Color defaultForeground = Defaults.getColor(inout.defaults, "lForeground");
    // Compared by identity, so a value is stored in the row unless it is the very default object.
    if (foreground != defaultForeground) {
      RdColor.lFgColorToModel(foreground, myItemModel, myItemRow);
    }

    Font defaultFont = Defaults.getFont(inout.defaults, "lFont");
    if (font != defaultFont) {
      RdFont.fontToModel(font, myItemModel, myItemRow, "L_FNAME", RdFont.getNnFont(defaultFont));
    }

    ViewPanel viewPanel = myItemModel.getViewPanel();
    if (viewPanel != null) {
      JTables.selectModelRowOf(viewPanel.getJTable(), myItemRow);
    }

    return;
  }

  @Override
  public Component getLabel() {
    return null;
  }

  @Override
  public Component getComponent() {
    return myComp;
  }

  @Override
  public ViewModel getItemModel() {
    return myItemModel;
  }

  @Override
  public int getItemRow(final boolean unused) {
    // A label has a single model row, so the flag is ignored.
    myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
    return myItemRow;
  }

  @Override
  public void update() throws IOException {
    getItemRow(true);

    // Text and font changes cast myComp to JLabel, so these branches assume addLabel received a
    // JLabel.
    if (ViewModels.isModified(myItemModel, myItemRow, "L_TEXT")) {
      String text = ViewModels.getValueAt(myItemModel, myItemRow, "L_TEXT", String.class);
      ((JLabel) myComp).setText(text);
      ViewModels.setModified(myItemModel, myItemRow, "L_TEXT", false);
    }

    if (RdColor.lFgIsColorModified(myItemModel, myItemRow)) {
      Color color = RdColor.lFgModelToColor(myItemModel, myItemRow);
      // Foreground falls back from the model color to the lForeground default, and from there to
      // Defaults.SYSTEM_DEFAULT_FG.
      if (color == null) {
        color = Defaults.getColor(myOptions.defaults, "lForeground");
      }
      myComp.setForeground(null != color ? color : Defaults.SYSTEM_DEFAULT_FG);
      RdColor.lFgResetColorModified(myItemModel, myItemRow);
    }

    if (RdFont.isFontModified(myItemModel, myItemRow, "L_FNAME")) {
      // The model font is built on top of the lFont default, made non-null by getNnFont; if the
      // result is null, SYSTEM_DEFAULT_FONT is used.
      Font font = Defaults.getFont(myOptions.defaults, "lFont");
      font = RdFont.getNnFont(font);
      font = RdFont.modelToFont(myItemModel, myItemRow, "L_FNAME", font);
      ((JLabel) myComp).setFont(null != font ? font : Defaults.SYSTEM_DEFAULT_FONT);
      RdFont.resetFontModified(myItemModel, myItemRow, "L_FNAME");
    }

    return;
  }

  @Override
  public String getName() {
    return "labelItem: " + ((JLabel) myComp).getText();
  }

  @Override
  public XmlToRdOptions getOptions() {
    return myOptions;
  }
}
