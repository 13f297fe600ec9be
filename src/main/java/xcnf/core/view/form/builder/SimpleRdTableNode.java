/*
 * Converts a form table between its XML specification and the editor's models: one row of the item
 * model, plus one row in each of seven linked tabs (label, mask label, panel, link, button,
 * choice, table). Writing walks those models and the RdTableLayout grid back out to XML. While
 * reading, the raw XML of each child element is kept and later replayed through a dispatcher that
 * creates the matching Rd node for each tag; nested tables recurse one level deeper. The table's
 * own row is located again by its NR value whenever it is needed. When update sees edited
 * defaults, background or name, the node serialises itself, clears every model and the layout, and
 * parses that text back in using the same panel.
 */
package xcnf.core.view.form.builder;

import com.google.common.base.MoreObjects;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Parsing shares one options object with child nodes, and this class swaps its panel, layout, item
 * lists and net source description in and out around nested reads, so those fields must be put
 * back after each step.
 */
class SimpleRdTableNode extends XtTableNode
    implements RdTableNode {

  /**
   * Tabs whose models rebuildTableNode empties before reparsing; they are the same seven tabs that
   * insertDefaultRows and the DefaultsToTable methods add rows to.
   */
  private static final String[] LINK_MODELS_TO_CLEAR = {"LABEL", "MASK_LABEL", "PANEL",
      "LINK", "BUTTON", "CHOICE", "TABLE"};

  /**
   * Raw XML of each child element, captured by saveXml during parsing and replayed by
   * readElements; rebuildTableNode empties it before reparsing so chunks are not read twice.
   */
  private final List<String> myXmlSave = new ArrayList<>();
  private String name;
  /**
   * Written to the TYPE column of this table's item-model row.
   */
  protected int type = 15;
  /**
   * NR value read back from this table's item-model row after insertion; it is used to find the
   * row again and to tag each linked tab row as belonging to this table.
   */
  private Object itemNr;
  /**
   * Nesting depth; saveXml reads children at level + 1, and nested tables are created one level
   * deeper.
   */
  private final int level;
  /**
   * Options this node was parsed with; update and rebuildTableNode read from it, and a rebuild
   * replaces it with the new options.
   */
  protected XmlToRdOptions options;
  protected JPanel panel;
  protected ViewModel myItemModel;
  /**
   * Cached row in myItemModel, -1 until insertIntoItemModel adds the row; getItemRow re-checks it
   * because rows may have moved.
   */
  protected int myItemRow = -1;
  protected RdItemPanel myRdItemPanel;
  protected final CnfBase myBase;

  public SimpleRdTableNode(XmlToRdOptions inout, CnfBase base, ViewModel itemModel,
      int level) {
    this.options = inout;
    myBase = base;
    myItemModel = itemModel;
    this.level = level;
  }

  /**
   * Writes a bare cnf field that holds only the source's column name, used for net sources with no
   * item placed in the grid.
   */
  private static void writeNetField(final XmlOutWriter writer, NetSource netSource)
      throws IOException {
    writer.putSTag("cnf");
    writer.writeXml("column", netSource.getColumnName());
    writer.putETag("cnf");
  }

  /**
   * True when the row holds any table-level default: a border, a background, or a non-null
   * horizontal or vertical gap.
   */
  private static boolean hasDefaults(final ViewModel model, final int row) {
    if (RdBorder.hasDefaultBorder(model, row, "T_BORDER_TYPE")) {
      return true;
    }
    if (RdColor.tBgHasDefaultColor(model, row)) {
      return true;
    }
    Object value = ViewModels.getValueAt(model, row, "T_HGAP");
    if (value != null) {
      return true;
    }
    value = ViewModels.getValueAt(model, row, "T_VGAP");
    return value != null;
  }

  /**
   * Writes the table-level defaults as a nested table element inside the def block; writes nothing
   * when the TABLE tab has no row for masterRow or that row holds no default.
   */
  private static void defaultsToXml(final XmlOutWriter writer, final RdToXmlOptions inout,
      int masterRow)
      throws IOException {
    ViewPanel itemPanel = inout.itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("TABLE").getViewModel();
    // After filtering by the master row and refreshing, the code reads row 0 as the TABLE tab row
    // for this item.
    model.setMasterRow(masterRow);
    model.refresh(null);
    if (model.getRowCount() == 0) {
      return;
    }
    int row = 0;
    if (hasDefaults(model, 0)) {
      writer.putSTag("table");
      writer.nl();
      if (RdBorder.hasDefaultBorder(model, 0, "T_BORDER_TYPE")) {
        RdBorder.borderToXml(writer, inout, model, 0, RdBorder.BorderBaseType.T, true);
      }
      if (RdColor.tBgHasDefaultColor(model, 0)) {
        RdColor.tBgColorToXml(writer, model, 0);
      }
      Object value = ViewModels.getValueAt(model, 0, "T_HGAP");
      if (value != null) {
        writer.writeXml("hgap", value.toString());
      }
      value = ViewModels.getValueAt(model, 0, "T_VGAP");
      if (value != null) {
        writer.writeXml("vgap", value.toString());
      }
      writer.putETag("table");
    }
  }

  /**
   * True when the TABLE tab row for the given master row has an edited border, background, hgap or
   * vgap; false when the tab has no row for it.
   */
  private static boolean defaultUpdated(final ViewPanel itemPanel, final int row)
      throws IOException {
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel itemModel = tvp.getPanelByName("TABLE").getViewModel();
    itemModel.setMasterRow(row);
    itemModel.refresh(null);
    if (itemModel.getRowCount() == 0) {
      return false;
    }
    int itemRow = 0;
    if (RdBorder.isBorderModified(itemModel, 0)) {
      return true;
    }
    if (RdColor.tBgIsColorModified(itemModel, 0)) {
      return true;
    }
    if (ViewModels.isModified(itemModel, 0, "T_HGAP")) {
      return true;
    }
    return ViewModels.isModified(itemModel, 0, "T_VGAP");
  }

  @Override
  public final XmlToRdOptions getOptions() {
    return options;
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public void rdToXml(final XmlOutWriter writer, final String css,
      final RdToXmlOptions inout)
      throws IOException {
    // Re-resolves myItemRow first, because rows may have moved since it was cached.
    getItemRow(false);
    writer.putSTag("table");
    writer.nl();
    if (css != null) {
      writer.writeXml("css", css);
    }
    if (name != null) {
      writer.writeXml("name", name);
    }
    // During a rebuild, newDefaults holds the defaults to emit; they sit in options.defaults only
    // while the def block is written, and the previous defaults are then put back.
    if (options.newDefaults != null) {
      Defaults def = options.defaults;
      options.defaults = options.newDefaults;
      allDefaultsToXml(writer, inout);
      options.defaults = def;
    } else {
      allDefaultsToXml(writer, inout);
    }
    // Column and row sizes come from the live layout, so size edits made in the grid are saved;
    // writeCols gives the text form.
    String cols = writeCols(inout.tableLayout.getColumn());
    writer.writeXml("cols", cols);
    String rows = writeRows(inout.tableLayout.getRow());
    writer.writeXml("rows", rows);
    getItemRow(false);
    // The table's own border, background and gaps are read from its item row, after the def block
    // and the sizes.
    RdBorder.borderToXml(writer, inout, myItemModel, myItemRow, RdBorder.BorderBaseType.T, true);
    RdColor.tBgColorToXml(writer, myItemModel, myItemRow);
    Integer hgap = ViewModels.getValueAt(myItemModel, myItemRow, "T_HGAP", Integer.class);
    if (hgap != null) {
      writer.writeXml("hgap", hgap.toString());
    }
    Integer vgap = ViewModels.getValueAt(myItemModel, myItemRow, "T_VGAP", Integer.class);
    if (vgap != null) {
      writer.writeXml("vgap", vgap.toString());
    }
    // Children go last, inside this table element.
    writeElements(writer, inout);
    writer.putETag("table");
  }

  /**
   * Emits a def element holding the defaults of each element kind, in the order label, mask item,
   * panel, button, link, choice, table; it writes nothing when hasAnyDefaults finds none.
   */
  private void allDefaultsToXml(final XmlOutWriter writer, final RdToXmlOptions inout)
      throws IOException {
    if (!hasAnyDefaults(inout)) {
      return;
    }
    writer.putSTag("def");
    writer.nl();
    getItemRow(false);
    RdLabelNode.defaultsToXml(writer, inout, myItemRow);
    RdMaskItemNode.defaultsToXml(writer, inout, myItemRow);
    RdPanelNode.defaultsToXml(writer, inout, myItemRow);
    RdButtonNode.defaultsToXml(writer, inout, myItemRow);
    RdLinkNode.defaultsToXml(writer, inout, myItemRow);
    RdChoiceItemNode.defaultsToXml(writer, inout, myItemRow);
    defaultsToXml(writer, inout, myItemRow);
    writer.putETag("def");
  }

  /**
   * Returns the named tab's model, filtered to this table's item row and refreshed, so that
   * callers can read row 0 as this table's row in that tab.
   */
  private ViewModel loadRefreshedLinkModel(TabbedViewPanel tvp, String linkName) throws IOException {
    ViewModel viewModel = tvp.getPanelByName(linkName).getViewModel();
    viewModel.setMasterRow(myItemRow);
    viewModel.refresh(null);
    return viewModel;
  }

  /**
   * Checks the same seven tabs that allDefaultsToXml writes and stops at the first one holding a
   * default, so the def element is skipped when all of them are empty.
   */
  private boolean hasAnyDefaults(final RdToXmlOptions inout)
      throws IOException {
    ViewPanel itemPanel = inout.itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    getItemRow(false);
    int row = 0;

    ViewModel tableModel = loadRefreshedLinkModel(tvp, "TABLE");
    if (hasDefaults(tableModel, 0)) {
      return true;
    }
    ViewModel choiceModel = loadRefreshedLinkModel(tvp, "CHOICE");
    if (RdChoiceItemNode.hasDefaults(choiceModel, 0)) {
      return true;
    }
    ViewModel buttonModel = loadRefreshedLinkModel(tvp, "BUTTON");
    if (RdButtonNode.hasDefaults(buttonModel, 0)) {
      return true;
    }
    ViewModel panelModel = loadRefreshedLinkModel(tvp, "PANEL");
    if (RdPanelNode.hasDefaults(panelModel, 0)) {
      return true;
    }
    ViewModel linkModel = loadRefreshedLinkModel(tvp, "LINK");
    if (RdLinkNode.hasDefaults(linkModel, 0)) {
      return true;
    }
    ViewModel labelModel = loadRefreshedLinkModel(tvp, "LABEL");
    if (RdLabelNode.hasDefaults(labelModel, 0)) {
      return true;
    }
    ViewModel masLabelModel = loadRefreshedLinkModel(tvp, "MASK_LABEL");
    return RdMaskItemNode.hasDefaults(masLabelModel, 0);
  }

  /**
   * Ordinary child nodes are serialised into a buffer, column by column and top to bottom within
   * each column. Net items are written straight to writer by writeNetItems, so in the output they
   * come before the buffered elements.
   */
  private static void writeElements(final XmlOutWriter writer, final RdToXmlOptions inout)
      throws IOException {
    RdToXmlOptions nInout = inout;
    try (StringWriter stringWriter = new StringWriter(); XmlOutWriter xmlWriter = new XmlOutWriter(
        stringWriter)) {
      RdItemPanel[][] map = ((RdTableLayout) nInout.tableLayout).getMap();
      // The map is indexed [column][row], and the length of its first column gives the row count;
      // a null map or a null first column means no iterations.
      int columnCount = map != null ? map.length : 0;
      int rowCount = (map == null) || (map[0] == null) ? 0
          : map[0].length;
      for (int column = 0; column < columnCount; column++) {
        for (int row = 0; row < rowCount; row++) {
          if (map[column][row] == null) {
            continue;
          }
          RdTableNode node = map[column][row].getNode();
          if (node == null) {
            continue;
          }
          if (node instanceof SimpleRdTableNode) {
            // inner tables are written from their saved spec with the current css
            RdInnerTableNode innerTableNode = (RdInnerTableNode) node;
            // Only the css inside the inner table's saved spec is swapped, so its new grid
            // position is kept and the rest of its XML is reused unchanged.
            String css = innerTableNode.getCss();
            String spec = innerTableNode.getSpec();
            spec = replaceCss(spec, css);
            xmlWriter.putRawContents(spec);
          } else if (!(node instanceof RdNetItemNode)) {
            node.rdToXml(xmlWriter, null, inout);
          }
        }
      }
      writeNetItems(writer, inout);
      writer.putRawContents(stringWriter.toString(), " ");
    }
  }

  /**
   * Goes through the net sources in order. For each one it writes the first grid net item whose
   * getNetSource returns that same object (an identity comparison), or a bare cnf field when no
   * placed item uses it. Returns at once when the description has no source list.
   */
  private static void writeNetItems(final XmlOutWriter writer, final RdToXmlOptions inout)
      throws IOException {
    if (inout.rnsd.netSources == null) {
      return;
    }
    RdItemPanel[][] map = ((RdTableLayout) inout.tableLayout).getMap();
    int columnCount = map != null ? map.length : 0;
    int rowCount = (map == null) || (map[0] == null) ? 0 : map[0].length;
    for (NetSource netSource : inout.rnsd.netSources) {
      boolean found = false;
      for (int column = 0; column < columnCount; column++) {
        for (int row = 0; row < rowCount; row++) {
          if (map[column][row] == null) {
            continue;
          }
          RdTableNode node = map[column][row].getNode();
          if (!(node instanceof RdNetItemNode)) {
            continue;
          }
          RdNetItemNode netItemNode = (RdNetItemNode) node;
          if (netSource != netItemNode.getNetSource(inout)) {
            continue;
          }
          node.rdToXml(writer, null, inout);
          found = true;
          break;
        }
        // The found flag carries the break out of the outer loop, so each source is written at
        // most once.
        if (found) {
          break;
        }
      }
      // net sources without a placed item are written as plain fields
      if (!found) {
        writeNetField(writer, netSource);
      }
    }
  }

  /**
   * Replaces the text between the first css start tag and the following end tag, and expects spec
   * to contain both. For example, a spec whose css element holds 1,1, given css 2,3, comes back
   * holding 2,3, with everything else unchanged.
   */
  private static String replaceCss(final String spec, final String css) {
    int start = spec.indexOf("<css>");
    int end = spec.indexOf("</css>");
    return spec.substring(0, start + "<css>".length())
        + css + spec.substring(end);
  }

  /**
   * Values are separated by spaces. The layout's FILL, PREFERRED and MINIMUM constants become
   * fill, pref and min, and any other value is appended as a double. So {FILL, 120.0, PREFERRED}
   * gives "fill 120.0 pref", and an empty array gives an empty string.
   */
  private static String writeCols(final double[] cols) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < cols.length; i++) {
      if (i > 0) {
        result.append(' ');
      }
      if (Utilities.isDoubleEquals(cols[i], TableLayout.FILL)) {
        result.append("fill");
      } else if (Utilities.isDoubleEquals(cols[i], TableLayout.PREFERRED)) {
        result.append("pref");
      } else if (Utilities.isDoubleEquals(cols[i], TableLayout.MINIMUM)) {
        result.append("min");
      } else {
        result.append(cols[i]);
      }
    }
    return result.toString();
  }

  /**
   * Row sizes use the same text form as columns.
   */
  private static String writeRows(final double[] rows) {
    return writeCols(rows);
  }

  /**
   * Parses the table through the superclass, rebuilds the editor grid with the parsed sizes, and
   * then replays the saved child XML into it.
   */
  @Override
  public void xmlToRd(final XmlInReader reader, final XmlToRdOptions inout)
      throws IOException {
    List<IMaskItem> saveList = inout.maskItemList;
    List<IDataPanel> saveLinkList = inout.linkItemList;
    // Fresh lists during super.xmlToTable keep the items it collects apart from the caller's
    // lists, which are restored right after.
    inout.maskItemList = new ArrayList<IMaskItem>();
    inout.linkItemList = new ArrayList<IDataPanel>();
    super.xmlToTable(reader, inout);
    inout.maskItemList = saveList;
    inout.linkItemList = saveLinkList;
    // The parsed sizes are captured before the grid is emptied; every row and column is then
    // removed and reinserted with the same sizes through RdTableLayout's insert methods. Deletion
    // runs from the last index down so that the remaining indices stay valid.
    double[] columns = inout.tableLayout.getColumn();
    double[] rows = inout.tableLayout.getRow();
    inout.panel.removeAll();
    if (rows.length > 0) {
      for (int i = rows.length - 1; i >= 0; i--) {
        inout.tableLayout.deleteRow(i);
      }
    }
    if (columns.length > 0) {
      for (int i = columns.length - 1; i >= 0; i--) {
        inout.tableLayout.deleteColumn(i);
      }
    }
    if (columns.length > 0) {
      for (int i = 0; i < columns.length; i++) {
        ((RdTableLayout) inout.tableLayout).insertColumn(i, columns[i]);
      }
    }
    if (rows.length > 0) {
      for (int i = 0; i < rows.length; i++) {
        ((RdTableLayout) inout.tableLayout).insertRow(i, rows[i]);
      }
    }
    ((RdTableLayout) inout.tableLayout).demarkAll();
    // Without mustUse, children are read into a throwaway XtJPanel with a plain TableLayout. With
    // mustUse, the current panel and layout are used and the flag is cleared for the duration of
    // the read, so it applies to this level only.
    JPanel savePanel = inout.panel;
    TableLayout saveTableLayout = inout.tableLayout;
    boolean saveMustUse = inout.mustUse;
    if (!inout.mustUse) {
      inout.panel = new XtJPanel();
      inout.tableLayout = new TableLayout();
      inout.panel.setLayout(inout.tableLayout);
    } else {
      inout.mustUse = false;
    }
    try {
      // Each table starts its children with an empty net source description; nsd and rnsd point to
      // the same object.
      inout.rnsd = new RdNetSourceDesc();
      inout.nsd = inout.rnsd;
      readElements(inout);
    } finally {
      // Restoring is skipped when inout had no panel at the start, which leaves the throwaway
      // panel and layout in place.
      if (savePanel != null) {
        inout.panel = savePanel;
        inout.tableLayout = saveTableLayout;
        inout.mustUse = saveMustUse;
      }
    }
    // Selects the first row of the item table after loading.
    JTables.selectFirstRowOf(inout.itemPanel.getJTable());
  }

  /**
   * Records the created table panel and places this node in the editor grid at css, keeping the
   * returned cell as myRdItemPanel.
   */
  @Override
  protected void addTable(final TableLayout layout, final JPanel panel, final JPanel table,
      final String css) {
    this.panel = table;
    myRdItemPanel = ((RdTableLayout) layout).add(this, css, false);
  }

  /**
   * The first call inserts a new item row; later calls only re-locate it. NR is read back from the
   * row because it, not the row index, is what identifies this table later.
   */
  @Override
  protected void insertIntoItemModel() {
    if (myItemRow == -1) {
      myItemRow = myItemModel.insertRow();
    } else {
      getItemRow(false);
    }
    itemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
    ViewModels.setValueAt(myItemModel, type, myItemRow, "TYPE");
    ViewModels.setValueAt(myItemModel, name, myItemRow, "NAME");
  }

  /**
   * The table's gaps, background and border are written into the item row only for an
   * RdTableLayout target; other layouts leave the model unchanged.
   */
  @Override
  protected void fillItemModel(final XmlToTableOptions inout, final int hgap, final int vgap,
      final Color background, final Border border) throws IOException {
    getItemRow(false);
    if (inout.tableLayout instanceof RdTableLayout) {
      toModel(hgap, vgap, background, border, myItemModel, myItemRow, inout);
    }
  }

  /**
   * Gives each of the seven linked tabs one row tagged with this table's NR and with every
   * modified flag cleared, and returns at once for options that are not XmlToRdOptions. itemNr
   * must already be set by insertIntoItemModel, or the rows are tagged with null.
   */
  @Override
  protected void insertDefaultRows(final XmlToTableOptions inout) {
    if (!(inout instanceof XmlToRdOptions)) {
      return;
    }
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("LABEL").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("MASK_LABEL").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("PANEL").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("LINK").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("BUTTON").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("CHOICE").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
    model = tvp.getPanelByName("TABLE").getViewModel();
    row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void labelDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // The defaults are captured before super parses the label defaults, so that only values the
    // XML changed get stored. The comparisons below are by reference, so a replaced object counts
    // as changed even when it is equal.
    Color defaultFg = Defaults.getColor(inout.defaults, "lForeground");
    Font defaultFont = Defaults.getFont(inout.defaults, "lFont");
    super.labelDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("LABEL").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (inout.defaults.lForeground != defaultFg) {
      RdColor.lFgColorToModel(inout.defaults.lForeground, model, row);
    }
    if (inout.defaults.lFont != defaultFont) {
      RdFont.fontToModel(inout.defaults.lFont, model, row, "L_FNAME", defaultFont);
    }
    // Flags are cleared before confirm, so defaultUpdated does not report the loaded defaults as
    // edits.
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void maskLabelDefaultsToTable(final XmlInReader reader,
      final XmlToTableOptions inout)
      throws IOException {
    // Follows the label pattern; mask label defaults go to the MASK_LABEL tab but use the label
    // foreground and font columns.
    Color defaultFg = Defaults.getColor(inout.defaults, "mlForeground");
    Font defaultFont = Defaults.getFont(inout.defaults, "mlFont");
    super.maskLabelDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("MASK_LABEL").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (inout.defaults.mlForeground != defaultFg) {
      RdColor.lFgColorToModel(inout.defaults.mlForeground, model, row);
    }
    if (inout.defaults.mlFont != defaultFont) {
      RdFont.fontToModel(inout.defaults.mlFont, model, row, "L_FNAME", defaultFont);
    }
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void panelDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Panel defaults go to the PANEL tab and reuse the table border and background columns.
    Border defaultBorder = Defaults.getBorder(inout.defaults, "pBorder");
    Color defaultBg = Defaults.getColor(inout.defaults, "pBackground");
    super.panelDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("PANEL").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (inout.defaults.pBorder != defaultBorder) {
      RdBorder.borderToModel(inout.defaults.pBorder, model, row, RdBorder.BorderBaseType.T);
    }
    if (inout.defaults.pBackground != defaultBg) {
      RdColor.tBgColorToModel(inout.defaults.pBackground, model, row);
    }
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void buttonDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Compared with Objects.equals, so only values whose content changed are stored; background,
    // foreground, font and B_BIG each land in their own column.
    Color defaultBg = Defaults.getColor(inout.defaults, "bBackground");
    Color defaultFg = Defaults.getColor(inout.defaults, "bForeground");
    Font defaultFont = Defaults.getFont(inout.defaults, "bFont");
    Integer defaultIsBig = inout.defaults.bIsBig;
    super.buttonDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel buttonModel = tvp.getPanelByName("BUTTON").getViewModel();
    int row = buttonModel.insertRow();
    ViewModels.setValueAt(buttonModel, itemNr, row, "NR");
    if (!Objects.equals(inout.defaults.bBackground, defaultBg)) {
      RdColor.tBgColorToModel(inout.defaults.bBackground, buttonModel, row);
    }
    if (!Objects.equals(inout.defaults.bForeground, defaultFg)) {
      RdColor.lFgColorToModel(inout.defaults.bForeground, buttonModel, row);
    }
    if (!Objects.equals(inout.defaults.bFont, defaultFont)) {
      RdFont.fontToModel(inout.defaults.bFont, buttonModel, row, "L_FNAME", defaultFont);
    }
    if (!Objects.equals(inout.defaults.bIsBig, defaultIsBig)) {
      ViewModels.setValueAt(buttonModel, inout.defaults.bIsBig, row, "B_BIG");
    }
    resetModified(buttonModel, row);
    buttonModel.confirm();
  }

  @Override
  protected void choiceDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Snapshot of every choice default taken before parsing. Each field that differs afterwards is
    // written to its own column of the new CHOICE row, and unchanged fields stay empty.
    Integer defaultType = inout.defaults.cType;
    Double defaultVcolSize = inout.defaults.cVcolSize;
    Double defaultFcolSize = inout.defaults.cFcolSize;
    Double defaultScolSize = inout.defaults.cScolSize;
    Integer defaultCols = inout.defaults.cCols;
    Border defaultBorder = Defaults.getBorder(inout.defaults, "cBorder");
    Color defaultBg = Defaults.getColor(inout.defaults, "cBackground");
    Color defaultFg = Defaults.getColor(inout.defaults, "cForeground");
    Font defaultFont = Defaults.getFont(inout.defaults, "cFont");
    Integer defaultHgap = inout.defaults.cHgap;
    Integer defaultVgap = inout.defaults.cVgap;
    String defaultValueCss = inout.defaults.cValueCss;
    String defaultFieldCss = inout.defaults.cFieldCss;
    super.choiceDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("CHOICE").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (!Objects.equals(inout.defaults.cType, defaultType)) {
      ViewModels.setValueAt(model, inout.defaults.cType, row, "C_TYPE");
    }
    if (!Objects.equals(inout.defaults.cVcolSize, defaultVcolSize)) {
      ViewModels.setValueAt(model, inout.defaults.cVcolSize, row, "C_VCOL_SIZE");
    }
    if (!Objects.equals(inout.defaults.cFcolSize, defaultFcolSize)) {
      ViewModels.setValueAt(model, inout.defaults.cFcolSize, row, "C_FCOL_SIZE");
    }
    if (!Objects.equals(inout.defaults.cScolSize, defaultScolSize)) {
      ViewModels.setValueAt(model, inout.defaults.cScolSize, row, "C_SCOL_SIZE");
    }
    if (!Objects.equals(inout.defaults.cCols, defaultCols)) {
      ViewModels.setValueAt(model, inout.defaults.cCols, row, "C_COLS");
    }
    if (!Objects.equals(inout.defaults.cBorder, defaultBorder)) {
      RdBorder.borderToModel(inout.defaults.cBorder, model, row, RdBorder.BorderBaseType.T);
    }
    if (!Objects.equals(inout.defaults.cBackground, defaultBg)) {
      RdColor.tBgColorToModel(inout.defaults.cBackground, model, row);
    }
    if (!Objects.equals(inout.defaults.cForeground, defaultFg)) {
      RdColor.lFgColorToModel(inout.defaults.cForeground, model, row);
    }
    if (!Objects.equals(inout.defaults.cFont, defaultFont)) {
      RdFont.fontToModel(inout.defaults.cFont, model, row, "L_FNAME", defaultFont);
    }
    if (!Objects.equals(inout.defaults.cHgap, defaultHgap)) {
      ViewModels.setValueAt(model, inout.defaults.cHgap, row, "T_HGAP");
    }
    if (!Objects.equals(inout.defaults.cVgap, defaultVgap)) {
      ViewModels.setValueAt(model, inout.defaults.cVgap, row, "T_VGAP");
    }
    if (!Objects.equals(inout.defaults.cValueCss, defaultValueCss)) {
      ViewModels.setValueAt(model, inout.defaults.cValueCss, row, "C_VALUE_CSS");
    }
    if (!Objects.equals(inout.defaults.cFieldCss, defaultFieldCss)) {
      ViewModels.setValueAt(model, inout.defaults.cFieldCss, row, "C_FIELD_CSS");
    }
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void linkDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Only the link border is tracked; it is compared by reference and stored in the LINK tab.
    Border defaultBorder = Defaults.getBorder(inout.defaults, "lBorder");
    super.linkDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("LINK").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (inout.defaults.lBorder != defaultBorder) {
      RdBorder.borderToModel(inout.defaults.lBorder, model, row, RdBorder.BorderBaseType.T);
    }
    resetModified(model, row);
    model.confirm();
  }

  @Override
  protected void tableDefaultsToTable(final XmlInReader reader, final XmlToTableOptions inout)
      throws IOException {
    // Table-level defaults: an override of border, background, hgap or vgap is stored in the TABLE
    // tab row, which hasDefaults and defaultsToXml later read back.
    Border defaultBorder = Defaults.getBorder(inout.defaults, "tBorder");
    Color defaultBg = Defaults.getColor(inout.defaults, "tBackground");
    Integer defaultHgap = inout.defaults.tHgap;
    Integer defaultVgap = inout.defaults.tVgap;
    super.tableDefaultsToTable(reader, inout);
    ViewPanel itemPanel = ((XmlToRdOptions) inout).itemPanel;
    TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
    ViewModel model = tvp.getPanelByName("TABLE").getViewModel();
    int row = model.insertRow();
    ViewModels.setValueAt(model, itemNr, row, "NR");
    if (!Objects.equals(inout.defaults.tBorder, defaultBorder)) {
      RdBorder.borderToModel(inout.defaults.tBorder, model, row, RdBorder.BorderBaseType.T);
    }
    if (!Objects.equals(inout.defaults.tBackground, defaultBg)) {
      RdColor.tBgColorToModel(inout.defaults.tBackground, model, row);
    }
    if (!Objects.equals(inout.defaults.tHgap, defaultHgap)) {
      ViewModels.setValueAt(model, inout.defaults.tHgap, row, "T_HGAP");
    }
    if (!Objects.equals(inout.defaults.tVgap, defaultVgap)) {
      ViewModels.setValueAt(model, inout.defaults.tVgap, row, "T_VGAP");
    }
    resetModified(model, row);
    model.confirm();
  }

  /**
   * isLabel is ignored, since a table has no label component (getLabel returns null).
   */
  @Override
  public void setRdItemPanel(final RdItemPanel newPanel, final boolean isLabel) {
    myRdItemPanel = newPanel;
  }

  /**
   * A gap of -1 means "not set" and is stored as null, so hgap 5 with vgap -1 gives T_HGAP 5 and
   * T_VGAP null. These writes go through silentSetValue.
   */
  private static void toModel(final int hgap, final int vgap, Color background,
      Border border,
      final ViewModel model, final int row, XmlToTableOptions inout)
      throws IOException {
    Integer tHgap = hgap != -1 ? Integer.valueOf(hgap) : null;
    ViewModels.silentSetValue(model, tHgap, row, "T_HGAP");
    Integer tVgap = vgap != -1 ? Integer.valueOf(vgap) : null;
    ViewModels.silentSetValue(model, tVgap, row, "T_VGAP");
    // A background or border equal to the inherited table default is stored as null, so the row
    // records only overrides.
    Color defaultBackground = Defaults.getColor(inout.defaults, "tBackground");
    if (Objects.equals(background, defaultBackground)) {
      background = null;
    }
    RdColor.tBgColorToModel(background, model, row);
    Border defaultBorder = Defaults.getBorder(inout.defaults, "tBorder");
    if (Objects.equals(border, defaultBorder)) {
      border = null;
    }
    RdBorder.borderToModel(border, model, row, RdBorder.BorderBaseType.T);
  }

  /**
   * Replays every saved child chunk, in the order saveXml captured them.
   */
  private void readElements(final XmlToRdOptions inout) throws IOException {
    for (String xml : myXmlSave) {
      readElement(xml, myBase, level, inout);
    }
  }

  /**
   * Parses one saved chunk, creating an Rd node for each start tag and letting that node read its
   * own element. An unrecognised tag ends the whole chunk, so anything after it is skipped.
   */
  static void readElement(final String xml, final CnfBase base, final int level,
      final XmlToRdOptions inout)
      throws IOException {
    XmlInReader reader = new XmlInReader(new StringReader(xml));
    String tag;
    while ((tag = reader.getStartTag()) != null) {
      switch (tag) {
        case "mi":
          new RdMaskItemNode(inout).xmlToRd(reader, inout);
          break;
        case "mf":
          new RdMaskFieldNode(inout).xmlToRd(reader, inout);
          break;
        case "l":
          new RdLabelNode(inout).xmlToRd(reader, inout);
          break;
        case "pi":
          new RdPanelNode(inout).xmlToRd(reader, inout);
          break;
        case "b":
          new RdButtonNode(inout).xmlToRd(reader, inout);
          break;
        case "li":
          new RdLinkNode(inout).xmlToRd(reader, inout);
          break;
        case "dp":
          new RdDpNode(inout).xmlToRd(reader, inout);
          break;
        case "i":
          new RdImageNode(inout).xmlToRd(reader, inout);
          break;
        case "cst":
          new RdCustomNode(inout).xmlToRd(reader, inout);
          break;
        case "ci":
          new RdChoiceItemNode(inout).xmlToRd(reader, inout);
          break;
        case "cf":
          new RdChoiceFieldNode(inout).xmlToRd(reader, inout);
          break;
        case "cni":
          new RdNetItemNode(false, inout, null).xmlToRd(reader, inout);
          break;
        case "cnf":
          new RdNetItemNode(true, inout, null).xmlToRd(reader, inout);
          break;
        case "ki":
          new RdKeyItemNode(false, inout).xmlToRd(reader, inout);
          break;
        case "kf":
          new RdKeyItemNode(true, inout).xmlToRd(reader, inout);
          break;
        case "table":
          // A nested table gets its own net source description, and the outer one is restored in
          // finally even if parsing fails.
          RdNetSourceDesc saveRnsd = inout.rnsd;
          inout.rnsd = new RdNetSourceDesc();
          inout.nsd = inout.rnsd;
          try {
            // The inner table receives the whole chunk as its spec, plus the next nesting level.
            new RdInnerTableNode(inout, base, xml, inout.itemModel, level + 1).xmlToRd(reader,
                inout);
          } finally {
            inout.rnsd = saveRnsd;
            inout.nsd = saveRnsd;
          }
          break;
        default:
          return;
      }
    }
  }

  /**
   * Captures the raw XML of the child content at the next level, keeps it for readElements, and
   * hands back a reader over the same text so that the caller still parses it.
   */
  @Override
  protected XmlInReader saveXml(final XmlInReader reader) throws IOException {
    String xml = reader.getXmlRawContents(true, level + 1, 1);
    myXmlSave.add(xml);
    return new XmlInReader(new StringReader(xml));
  }

  @Override
  public Component getLabel() {
    return null;
  }

  @Override
  public Component getComponent() {
    return panel;
  }

  @Override
  public ViewModel getItemModel() {
    return myItemModel;
  }

  /**
   * label is ignored; the cached row is refreshed in place and returned.
   */
  @Override
  public int getItemRow(boolean label) {
    myItemRow = getItemRow(myItemModel, myItemRow, itemNr);
    return myItemRow;
  }

  /**
   * Returns -1 when the row was never inserted or NR is no longer present. It first checks whether
   * the cached index still holds itemNr, then scans every row. For example, if the cached index is
   * 3 but the row with this NR has moved to 2, the scan returns 2.
   */
  static int getItemRow(final ViewModel itemModel, int itemRow, Object itemNr) {
    if (itemRow == -1) {
      return -1;
    }
    if (itemRow < itemModel.getRowCount()) {
      if (ViewModels.getValueAt(itemModel, itemRow, "NR").equals(itemNr)) {
        return itemRow;
      }
    }
    int rows = itemModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      if (ViewModels.getValueAt(itemModel, i, "NR").equals(itemNr)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Parses a css such as "col1,row1[,col2,row2][,h[,v]]", with commas treated as spaces. Missing
   * parts default to a one-cell span and alignment 2. For example, "1,2,3,2,l,t" sets XPOS 1, YPOS
   * 2, CLS 3, RWS 1, HALIGN 1, VALIGN 1.
   */
  static void writeCss(final String css, final ViewModel itemModel, final int itemRow) {
    String localCss = css;
    localCss = localCss.replace(',', ' ');
    StringTokenizer tokenizer = new StringTokenizer(localCss);
    int col1 = Integer.parseInt(tokenizer.nextToken());
    int row1 = Integer.parseInt(tokenizer.nextToken());
    int col2 = col1;
    int row2 = row1;
    int halign = 2;
    int valign = 2;
    boolean halignRead = false;
    String token;
    char character;
    while (tokenizer.hasMoreTokens()) {
      token = tokenizer.nextToken();
      // Only the first character decides. The first letter token is the horizontal alignment and
      // any later one the vertical, so in "0,0,c,b" c gives halign 2 and b gives valign 3.
      character = token.charAt(0);
      switch (character) {
        case 'l':
        case 'r':
        case 'c':
        case 'f':
        case 't':
        case 'b':
          if (halignRead) {
            valign = vAlignToXf(character);
            break;
          }
          halign = hAlignToXf(character);
          halignRead = true;
          break;
        default:
          // A token that is not a letter starts the end cell, and the token after it is its row.
          col2 = Integer.parseInt(token);
          row2 = Integer.parseInt(tokenizer.nextToken());
      }
    }
    ViewModels.setValueAt(itemModel, col1, itemRow, "XPOS");
    ViewModels.setValueAt(itemModel, row1, itemRow, "YPOS");
    // The end cell is inclusive, so cells 1 to 3 give a span of 3.
    ViewModels.setValueAt(itemModel, col2 - col1 + 1, itemRow, "CLS");
    ViewModels.setValueAt(itemModel, row2 - row1 + 1, itemRow, "RWS");
    ViewModels.setValueAt(itemModel, halign, itemRow, "HALIGN");
    ViewModels.setValueAt(itemModel, valign, itemRow, "VALIGN");
  }

  /**
   * A rebuild is triggered only by an edited default in any tab, an edited table background, or a
   * new name; the new name is taken before rebuilding so the regenerated XML carries it.
   */
  @Override
  public void update() throws IOException {
    getItemRow(false);
    boolean modified = updateDefs();
    if (RdColor.tBgIsColorModified(myItemModel, myItemRow)) {
      modified = true;
    }
    if (ViewModels.isModified(myItemModel, myItemRow, "NAME")) {
      name = ViewModels.getValueAt(myItemModel, myItemRow, "NAME", String.class);
      modified = true;
    }
    if (modified) {
      rebuildTableNode(options.defaults);
    }
  }

  /**
   * |= does not short-circuit, so all seven tabs are checked and refreshed even after one reports
   * a change.
   */
  private boolean updateDefs()
      throws IOException {
    ViewPanel itemPanel = options.itemPanel;
    boolean modified = false;
    getItemRow(false);
    modified |= RdLabelNode.defaultUpdated(itemPanel, myItemRow);
    modified |= RdMaskItemNode.defaultUpdated(itemPanel, myItemRow);
    modified |= RdPanelNode.defaultUpdated(itemPanel, myItemRow);
    modified |= RdButtonNode.defaultUpdated(itemPanel, myItemRow);
    modified |= RdLinkNode.defaultUpdated(itemPanel, myItemRow);
    modified |= RdChoiceItemNode.defaultUpdated(itemPanel, myItemRow);
    modified |= defaultUpdated(itemPanel, myItemRow);
    return modified;
  }

  /**
   * Serialises the table with the given defaults, clears the grid and every model, and reparses
   * the text into the same panel and layout. defaults must not be null.
   */
  private void rebuildTableNode(Defaults defaults) throws IOException {
    // newDefaults makes rdToXml write these defaults into the def block.
    options.newDefaults = defaults;
    try (Writer stringWriter = new StringWriter();
        XmlOutWriter xmlWriter = new XmlOutWriter(stringWriter)) {
      rdToXml(xmlWriter, null, options);
      String spec = stringWriter.toString();
      // Cleared right after the write, so later rdToXml calls use options.defaults again.
      options.newDefaults = null;
      options.panel.removeAll();
      options.panel.setBackground(Defaults.SYSTEM_DEFAULT_BG);

      ((RdTableLayout) options.tableLayout).clear();
      options.itemModel.clear();
      options.itemModel.confirm();

      TabbedViewPanel tvp = options.itemPanel.getTabbedViewPanel();
      // The linked tabs are emptied too, because the reparse inserts fresh rows for this table in
      // each of them.
      for (String linkName : LINK_MODELS_TO_CLEAR) {
        tvp.getPanelByName(linkName).getViewModel().clear();
      }

      // Emptied because saveXml refills the list during the reparse.
      myXmlSave.clear();
      XmlInReader reader = new XmlInReader(new StringReader(spec));
      // Parsing starts from a copy of the parent's defaults (or null), and the def block written
      // above applies this table's defaults on top of them.
      defaults = defaults.parent != null ? defaults.parent.clone() : null;
      XmlToRdOptions newOptions = new XmlToRdOptions(defaults);
      newOptions.tableMode = options.tableMode;
      newOptions.dataModel = options.dataModel;
      newOptions.panel = options.panel;
      newOptions.tableLayout = options.tableLayout;
      // mustUse makes xmlToRd rebuild into the existing panel and layout instead of a throwaway
      // one.
      newOptions.mustUse = true;
      newOptions.itemModel = options.itemModel;
      newOptions.itemPanel = options.itemPanel;
      newOptions.viewPanel = options.viewPanel;
      newOptions.maskItemList = options.maskItemList;
      newOptions.context = options.context;
      options.maskItemList.clear();
      options.linkItemList.clear();
      // The item model was cleared, so -1 makes insertIntoItemModel insert a new row.
      myItemRow = -1;
      xmlToRd(reader, newOptions);
      // The new options replace the old ones only after the reparse has finished.
      options = newOptions;
      ((RdTableLayout) options.tableLayout).repaintGui();
    }
  }

  /**
   * Clears the modified flag on every column of the row, so the isModified checks in update and
   * defaultUpdated see only later edits.
   */
  private static void resetModified(final ViewModel model, final int row) {
    final int columns = model.getColumnCount();
    for (int k = 0; k < columns; k++) {
      model.setModified(row, k, false);
    }
  }

  /**
   * If a name element comes next, it is consumed and its text becomes the table name; otherwise
   * the name is left unchanged.
   */
  @Override
  protected void readName(final XmlInReader reader) throws IOException {
    if (reader.tryStartTag("name")) {
      reader.getStartTag();
      name = reader.readXml();
    }
  }

  @Override
  public final String toString() {
    return MoreObjects.toStringHelper(this).add("name", name).add("type", type)
        .add("level", level).toString();
  }

  /**
   * Maps t to 1, b to 3 and f to 4; any other letter, c included, gives 2.
   */
  private static int vAlignToXf(final char vAlign) {
    switch (vAlign) {
      case 't':
        return 1;
      case 'b':
        return 3;
      case 'f':
        return 4;
      default:
        return 2;
    }
  }

  /**
   * Maps l to 1, r to 3 and f to 4; any other letter, c included, gives 2.
   */
  private static int hAlignToXf(final char hAlign) {
    switch (hAlign) {
      case 'l':
        return 1;
      case 'r':
        return 3;
      case 'f':
        return 4;
      default:
        return 2;
    }
  }
}
