/*
 * Connects one form button across three forms: its XML description, a row in the editable item
 * model, and the live JButton. xmlToRd delegates to the inherited xmlToTable, from which addButton
 * places the button in the RdTableLayout and insertIntoItemModel fills a new item row. That row
 * holds the action class, text, image, css, and any colors, font or size flag that differ from the
 * defaults. rdToXml writes that row back as a b element, and update copies edited columns onto the
 * button and clears their modified flags. Each use first re-resolves the row index through
 * getItemRow. The static helpers work on row 0 of the BUTTON sub-panel model for a given master
 * row.
 */
package xcnf.core.view.form.builder;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

import xf.xt.AbstractButtonAction;
import xf.xt.DefaultButtonAction;

final class RdButtonNode extends XtButtonNode implements RdTableNode {
  private final XmlToRdOptions myOptions;
  private final ViewModel myItemModel;
  /**
   * Stays -1 until insertIntoItemModel inserts a row; after that it is only a cached index that
   * getItemRow refreshes.
   */
  private int myItemRow = -1;
  /**
   * NR value captured when the row was inserted, passed together with the cached index to
   * SimpleRdTableNode.getItemRow so the row can be found again.
   */
  private Object myItemNr;
  private RdItemPanel myRdItemPanel;
  /**
   * Remains null until addButton runs; rdToXml writes nothing while it is null.
   */
  private JButton myButton;
  //
  private final ViewPanel myViewPanel;
  /**
   * Passed through to setAction when update rebuilds the button's action.
   */
  private final IDataPanel.Mode myTableMode;

  /**
   * options.dataModel must be a ViewModel, because the cast here fails otherwise.
   */
  RdButtonNode(final XmlToRdOptions options) {
    myOptions = options;
    myItemModel = options.itemModel;
    myViewPanel = ((ViewModel) options.dataModel).getViewPanel();
    myTableMode = options.tableMode;
  }

  /**
   * For column 2, row 3 this yields a b element with css "2,3,f,f", the DefaultButtonAction class
   * name and the text "Button".
   */
  static String makeDefaultXml(final int column, final int row) {
    return "<b><css>" + column + "," + row + ",f,f</css>"
        + "<a>" + DefaultButtonAction.class.getName() + "</a>"
        + "<text>Button</text>"
        + "</b>";
  }

  /**
   * Whether the given row of the button model holds any default value
   * (background, foreground, font or big flag).
   */
  static boolean hasDefaults(final ViewModel model, final int row) {
    // The checks follow the order in which defaultsToXml writes the values, and the first hit
    // returns true.
    if (RdColor.tBgHasDefaultColor(model, row)) return true;
    if (RdColor.lFgHasDefaultColor(model, row)) return true;
    if (RdFont.hasDefaultFont(model, row, "L_FNAME")) return true;
    if (ViewModels.getValueAt(model, row, "B_BIG") != null) return true;
    return false;
  }
  static void defaultsToXml(final XmlOutWriter writer,
                             final RdToXmlOptions inout, final int masterRow) throws IOException
  {
    final ViewPanel itemPanel = inout.itemPanel;
    final TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel buttonModel = tvp.getPanelByName("BUTTON").getViewModel();
    // Moves the shared BUTTON model onto the given master row and reloads it, so row 0 below holds
    // that master's button defaults. The model stays on this master row afterwards.
    buttonModel.setMasterRow(masterRow);
    buttonModel.refresh(null);
    // When the master has no button-defaults row, nothing is written at all.
    if (buttonModel.getRowCount() == 0) {
      return;
    }
    int row = 0;
    // The b element is emitted only when at least one default is present, and it contains only the
    // present values.
    if (hasDefaults(buttonModel, row)) {
      writer.putSTag("b"); writer.nl();
        if (RdColor.tBgHasDefaultColor(buttonModel, row))
          RdColor.tBgColorToXml(writer, buttonModel, row);
        if (RdColor.lFgHasDefaultColor(buttonModel, row))
          RdColor.lFgColorToXml(writer, buttonModel, row);
        // The inherited "bFont" default is passed to fontToXml as the base font.
        Font parentFont = Defaults.getParentFont(inout.defaults, "bFont");
        if (RdFont.hasDefaultFont(buttonModel, row, "L_FNAME"))
          RdFont.fontToXml(writer, "font", buttonModel, row, "L_FNAME", parentFont);
        Object value = ViewModels.getValueAt(buttonModel, row, "B_BIG");
        if (value != null) writer.writeXml("big", Objects.toString(value));
      writer.putETag("b");
    }
  }
  static boolean defaultUpdated(final ViewPanel itemPanel, final int row) throws IOException {
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel itemModel = tvp.getPanelByName("BUTTON").getViewModel();
    // Same repositioning as in defaultsToXml, so this method also leaves the BUTTON model on the
    // given row.
    itemModel.setMasterRow(row);
    itemModel.refresh(null);
    if (itemModel.getRowCount() == 0) {
      return false;
    } else {
      int itemRow = 0;
      // Returns true as soon as any default column of row 0 is flagged modified; B_BIG is checked
      // last.
      if (RdColor.tBgIsColorModified(itemModel, itemRow)) return true;
      if (RdColor.lFgIsColorModified(itemModel, itemRow)) return true;
      if (RdFont.isFontModified(itemModel, itemRow, "L_FNAME")) return true;
      return ViewModels.isModified(itemModel, itemRow, "B_BIG");
    }
  }
  @Override
  public void rdToXml(final XmlOutWriter writer, final String css, final RdToXmlOptions inout)
  throws IOException
  {
    getItemRow(false);
    if (myButton == null) return;
    // tableNodes records nodes already written in this pass, so a node reached twice is written
    // once.
    if (inout.tableNodes.contains(this)) return;
    inout.tableNodes.add(this);
    //
    writer.putSTag("b"); writer.nl();
      // The css comes from the current layout constraints of the item panel rather than a stored
      // column, so moves made in the layout are saved.
      TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myRdItemPanel);
      writer.writeXml("css", RdTableLayout.constraintsToString(tlc));

      String bCl = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL", String. class);
      writer.writeXml("a", bCl);

      String text = ViewModels.getValueAt(myItemModel, myItemRow, "L_TEXT",   String.class);
      if (text != null) writer.writeXml("text", text);

      Object iNr = ViewModels.getValueAt(myItemModel, myItemRow, "I_NR");
      if (iNr != null) writer.writeXml("nr", iNr.toString());
      getItemRow(false);
      RdColor.tBgColorToXml(writer, myItemModel, myItemRow);
      RdColor.lFgColorToXml(writer, myItemModel, myItemRow);
      // getNnFont of the "bFont" default serves as the base font for the font columns.
      Font font = RdFont.getNnFont(Defaults.getFont(inout.defaults, "bFont"));
      RdFont.fontToXml(writer, "font", myItemModel, myItemRow, "L_FNAME", font);
      Integer isBig = ViewModels.getValueAt(myItemModel, myItemRow, "B_BIG", Integer.class);
      if (isBig != null) writer.writeXml("big", ""+isBig);
    writer.putETag("b");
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
    protected void addButton(final XmlToTableOptions inout, final JButton button, final String css) {
      myButton = button;
      myRdItemPanel =
            ((RdTableLayout)inout.tableLayout).add(this, css, false);
    }
    // RdTableNode implementation:------------------------
    @Override
    public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
        myRdItemPanel = newPanel;
    }
    // end RdTableNode implementation---------------------
    /**
     * Do not call. Is called from xmlToTable. Insert into item model.
     */
    @Override
    protected void insertIntoItemModel(final String actionType, final JButton button,
          final Color background, final Color foreground, final Font font, final Object imageNr,
          final Integer isBig, final String css, final XmlToTableOptions inout)
    throws IOException
    {
      // Each call appends a fresh row, and the NR read here lets getItemRow locate it again later.
      myItemRow = myItemModel.insertRow();
      myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
      // set type
      ViewModels.setValueAt(myItemModel, 4, myItemRow, "TYPE");
      // Type code 4 is the value this class writes for its rows.
      SimpleRdTableNode.writeCss(css, myItemModel, myItemRow);
      String bCl = actionType;
      // Without an explicit action type, the type is derived from the button's action. It is set
      // only for an AbstractButtonAction with non-empty params, for example a class name followed
      // by a space and "x=1". Otherwise B_CL stays null.
      if (bCl == null) {
        final Action buttonAction = button.getAction();
        final Class<?> cls = buttonAction.getClass();
        if (AbstractButtonAction.class.isAssignableFrom(cls)) {
          String params = ((AbstractButtonAction) buttonAction).getParams();
          if (params != null && !params.isEmpty())
            bCl = cls.getName() + " " + params;
        }
      }
      //
      ViewModels.silentSetValue(myItemModel, bCl, myItemRow, "B_CL");
      String text = button.getText();
      // Strips the 10-character " ***err***" suffix, so "Save ***err***" is stored as "Save".
      if (Strings.nullToEmpty(text).endsWith(" ***err***"))
        text = text.substring(0, text.length() -10);
      ViewModels.silentSetValue(myItemModel, text, myItemRow, "L_TEXT");
      //
      try { RdImageNode.setImageIntoModel(imageNr, myItemModel, myItemRow, inout.context); }
      catch (SQLException exc) { throw new IOException(exc); }
      //
      Color dbg = Defaults.getColor(inout.defaults, "bBackground");
      // Only colors differing from the defaults are stored, so the row keeps inheriting the
      // defaults. Objects.equals treats two nulls as equal.
      if (!Objects.equals(background, dbg)) {
          RdColor.tBgColorToModel(background, myItemModel, myItemRow);
      }
      Color dfg = Defaults.getColor(inout.defaults, "bForeground");
      if (!Objects.equals(foreground, dfg)) {
          RdColor.lFgColorToModel(foreground, myItemModel, myItemRow);
      }
      Font dFont = Defaults.getFont(inout.defaults, "bFont");
      if (!Objects.equals(font, dFont))
        RdFont.fontToModel(font, myItemModel, myItemRow, "L_FNAME", RdFont.getNnFont(dFont));
      if (!Objects.equals(isBig, inout.defaults.bIsBig))
          ViewModels.silentSetValue(myItemModel, isBig, myItemRow, "B_BIG");
      //
      ViewPanel viewPanel = myItemModel.getViewPanel();
      // When the item model is shown in a table, the new row is selected there.
      if (viewPanel != null)
        JTables.selectModelRowOf(viewPanel.getJTable(), myItemRow);
    }
  @Override
  public Component getLabel() { return null; } // no label
  @Override
  public Component getComponent() { return myButton; }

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
    // The action is rebuilt when either the action class or the text changed, because setAction
    // takes both together with the icon.
    if (   ViewModels.isModified(myItemModel, myItemRow, "B_CL")
        || ViewModels.isModified(myItemModel, myItemRow, "L_TEXT"))
    {
      Object iNr = ViewModels.getValueAt(myItemModel, myItemRow, "I_NR");
      ImageIcon icon = null;
      // With no I_NR value the action is built without an icon.
      if (iNr != null) {
        try {
          Image image = RdImageNode.getImage(iNr, myOptions.context);
          icon = new ImageIcon(image);
        } catch (SQLException exc) { throw new IOException(exc); }
      }
      String actionType = ViewModels.getValueAt(myItemModel, myItemRow, "B_CL",   String.class);
      String text       = ViewModels.getValueAt(myItemModel, myItemRow, "L_TEXT", String.class);
      setAction(actionType, myButton, text, icon, myViewPanel, (ViewModel) myOptions.dataModel, myTableMode);

      // The flags are cleared only after setAction succeeds. An IOException from the image lookup
      // leaves them set.
      ViewModels.setModified(myItemModel, myItemRow, "B_CL",   false);
      ViewModels.setModified(myItemModel, myItemRow, "L_TEXT", false);
    }
    if (ViewModels.isModified(myItemModel, myItemRow, "B_BIG")) {
      Integer isBig = ViewModels.getValueAt(myItemModel, myItemRow, "B_BIG", Integer.class);
      // A null column falls back to defaults.bIsBig. The margin is copied from a throwaway
      // XJButton, so a value of 1 builds XJButton(false) and any other value builds
      // XJButton(true).
      if (isBig == null) isBig = myOptions.defaults.bIsBig;
      myButton.setMargin(new XJButton(isBig.intValue() != 1).getMargin());
      ViewModels.setModified(myItemModel, myItemRow, "B_BIG",   false);
    }
    if (RdColor.tBgIsColorModified(myItemModel, myItemRow)) {
      Color color = RdColor.tBgModelToColor(myItemModel, myItemRow);
      // Lookup order is model value, then the "bBackground" default, then the system background.
      // An RdNullColor also selects the system background.
      if (color == null) {
        color = Defaults.getColor(myOptions.defaults, "bBackground");
      }
      if (color == null || color instanceof RdNullColor)
        myButton.setBackground(Defaults.SYSTEM_DEFAULT_BG);
      else
        myButton.setBackground(color);
      RdColor.tBgResetColorModified(myItemModel, myItemRow);
    }
    if (RdColor.lFgIsColorModified(myItemModel, myItemRow)) {
      Color color = RdColor.lFgModelToColor(myItemModel, myItemRow);
      if (color == null) {
        color = Defaults.getColor(myOptions.defaults, "bForeground");
      }
      myButton.setForeground(color!=null ? color : Defaults.SYSTEM_DEFAULT_FG);
      RdColor.lFgResetColorModified(myItemModel, myItemRow);
    }
    if (RdFont.isFontModified(myItemModel, myItemRow, "L_FNAME")) {
      Font font = Defaults.getFont(myOptions.defaults, "bFont");
      font = RdFont.getNnFont(font);
      // Font columns are applied on top of the non-null default font, and a null result falls back
      // to the system font.
      font = RdFont.modelToFont(myItemModel, myItemRow, "L_FNAME", font);
      myButton.setFont(font!=null ? font : Defaults.SYSTEM_DEFAULT_FONT);
      RdFont.resetFontModified(myItemModel, myItemRow, "L_FNAME");
    }
  }
  @Override
  public String getName() { return "buttonItem: " + myButton.getText(); }
  @Override
  public XmlToRdOptions getOptions() { return myOptions; }
}
