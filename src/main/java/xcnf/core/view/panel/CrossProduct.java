package xcnf.core.view.panel;

import java.awt.Component;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.BuildinKeylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.column.renderer.CenterRenderer;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.SimpleViewQuery;

/**
 * Prepares a cross-product view between current master-view and a detail view.
 * 
 * This will be done by transcription of the "star" of the detail view into the current master view as 
 * additional columns.
 * By transcription of the star of the detail view, all effort for definition of a special view layout
 * for the presentation will be spared.
 */
final class CrossProduct {
  private static final Logger logger = LoggerFactory.getLogger(CrossProduct.class);
  private static final String OPTIONS_VIEWNAME = "XCNF_CROSS";

  private final ViewModel master; // current master-view
  private final int[] selected; // selected rows
  private final ViewModel detail; // the selected detail-view
  private ViewModel reducedDetail; // the query-result of the detail dialog

  private Component myLocator; // the component, where the locator stands
  private ViewModel myViewModel; // the view-model for the cross-product view
  private ViewPanel myOptionsPanel; //the view panel representing the options for cross product
  private Integer myColumnAtt; // PK of the column-att or tree att
  private Integer myRowAtt; // PK of the row attribute
  private boolean myInterval; // intervall of row attribute
  private Integer myValueAtt; // PK of the value column att
  private int myColumnAttWidth; // width of the column-Att
  private boolean myAllDetails; // all the detail-records, not samabled to the master rows
  private String myTitleSort; //The columns on which the title should be sorted
  
  private AbstractColumnDesc[] myLinkCd; // the column-descriptions of the detail-view representing the linked
  // attributes to the master
  private AbstractColumnDesc myValueCd; // the column-descriptor for the value att of the detail-view, or null
  private AbstractColumnDesc myTitleCd; // the column-descriptor of the detail-view, which is used for the master
  // column titles
  private AbstractColumnDesc myRowCd; // the column-descriptor for the row values
  private int myMasterRowIndex; //the index of the RowColumn 
  private int[] masterKeyIndices; //the indices of the master columns, which represent the key to the detail
  private int myMasterColumns; //Number of columns in master

  public CrossProduct(final ViewModel master, final int[] selected, final ViewModel detail) {
    this.master = master;
    this.selected = selected;
    this.detail = detail;
  }

  /**
   * Key 0 maps to "<x>", and key k+1 maps to detail column k as "label(name)". For example, two
   * detail columns give keys 0, 1 and 2.
   */
  private static BuildinKeylist makeKeylist(final String keylistName, final ViewModel detail) {
    final int columns = detail.getColumnCount();
    final Object[][] value = new Object[columns + 1][2];
    value[0][0] = 0;
    value[0][1] = "<x>";
    for (int k = 0; k < columns; k++) {
      final AbstractColumnDesc columnDesc = detail.getColumnDesc(k);
      value[k + 1][0] = k + 1;
      value[k + 1][1] = columnDesc.columnLabel + "(" + columnDesc.columnName + ")";
    }
    final BuildinKeylist keylist = new BuildinKeylist(keylistName, value);
    keylist.load();
    return keylist;
  }

  /**
   * The default entry point; every pertnent action will be done within this
   * 
   * @param locator
   *          the locator stands at
   */
  public void open(final Component locator) throws IOException, SQLException {
    myLocator = locator;
    // The cross-product view works on a copy of the selected master rows only.
    myViewModel = master.copy(selected, true, false);
    myViewModel.confirm();
    ViewDesc viewDesc = myViewModel.getViewDesc();
    // Gives each detail view its own layout context, so every master x detail pairing keeps its
    // own options and layout.
    viewDesc.layoutContext = "$cp$" + detail.getViewDesc().getViewName();
    BuildinKeylist keylist = null;
    try {
      keylist = loadOptions(); // cross product options -> myOptionsPanel
      if (doOptions()) { // do cross-product options dialog
        return;
      }
    } finally {
      // The keylist is removed on abort and on exceptions as well.
      if (keylist != null) {
        myViewModel.getViewContext().getInstance(KeylistManager.class).remove(keylist);
      }
    }

    makeReducedDetail(); // stores the reduced query result of the detail view into "reducedDetail"
    multiplyMaster(); // multiply the master with the existing values of "Row"-Column
    extendMaster(); // extend the master with the matching value-columns of the detail
    final ViewFrameGenerator vfg = ViewFrameGenerator.generator(myViewModel.getViewContext());
    final ViewDescModifier viewDescModifier = (viewContext, viewDescToModify) -> {
      viewDescToModify.setEditable(false);
      ViewDescs.disableActionsForView(viewDescToModify, StdFunc.ActionType.REFRESH);
      ViewDescs.disableActionsForView(viewDescToModify, StdFunc.ActionType.SELECT);
    };
    vfg.viewModifier(viewDescModifier);

    checkInsertLayout(viewDesc);
    final ViewContext ctx = myViewModel.getViewContext();
    ViewDesc.loadViewLayout(ctx, viewDesc, viewDesc.getViewName(), ViewContexts.getLayoutProfileFor(ctx), false);
    for (int k = 0; k < viewDesc.cd.length; k++) {
      viewDesc.cd[k].columnPresent = false;
    }
    ColumnDescs.loadColumnLayout(viewDesc.cd, viewDesc.getColumnLayout(), myViewModel);
    vfg.setViewModel(myViewModel, viewDesc);
    final ViewFrame viewFrame = vfg.generateViewFrame();
    viewFrame.setVisible(true);
    viewFrame.setTitle(master.getViewDesc().getViewTitle() + " x " + detail.getViewDesc().getViewTitle());
  }

  private void checkInsertLayout(final ViewDesc viewDesc) throws SQLException {
    // A profile-0 layout for this view name and context is created only once. Later runs load
    // whatever was saved.
    final String profileExistsSql = "select count(*) from xcnf_view_layout where profile_nr=0 and view_name=? and context=?";
    if (SqlExecutor.selectSingleValue(myViewModel.getViewContext().getDataSource(),
        profileExistsSql, Integer.class, viewDesc.getViewName(), viewDesc.layoutContext).intValue() == 0) {
      viewDesc.setColumnLayout(viewDesc.getColumnLayout() + "<Wert-Spalten> 0 80");
      viewDesc.setScrollable(true);
      viewDesc.save(myViewModel.getViewContext(), "0");
    }
  }

  /**
   * Create the keylist an load the corresponding options
   */
  private BuildinKeylist loadOptions() {
    final ColumnDescModifier columnDescModifier = new SimpleColumnDescModifier(
        "TITLE_COLUMN typeParams SLI_Cross\n" +
            "TITLE_COLUMN editorParams \"SLI_Cross : [ 0 != KEY ]\"\n" +
            "ROW_COLUMN typeParams SLI_Cross\n" +
            "ROW_COLUMN editorParams \"SLI_Cross : [ 0 != KEY ]\"\n" +
            "VALUE_COLUMN typeParams SLI_Cross\n" +
            "VALUE_COLUMN editorParams SLI_Cross\n" +
            "TITLE_SORT typeParams SLI_Cross\n" +
        "TITLE_SORT editorParams \"SLI_Cross VALUE KEY\"");
    final ViewContext viewContext = myViewModel.getViewContext();
    final BuildinKeylist sliCrossKeylist = makeKeylist("SLI_Cross", detail);
    viewContext.getInstance(KeylistManager.class).add(makeKeylist("SLI_Cross", detail));
    String layoutProfile = ViewContexts.getLayoutProfileFor(viewContext);
    String layoutContext = myViewModel.getViewDesc().layoutContext;
    myOptionsPanel = XViewDialogs.initOptions(viewContext, OPTIONS_VIEWNAME, null, layoutProfile, layoutContext,
        null, columnDescModifier);
    setOptions();
    return sliCrossKeylist;
  }

  /**
   * 
   * @return true, if aborted
   */
  private boolean doOptions() {
    final ViewContext viewContext = myViewModel.getViewContext();
    String layoutProfile = ViewContexts.getLayoutProfileFor(viewContext);
    String layoutContext = myViewModel.getViewDesc().layoutContext;
    ViewPanel result = XViewDialogs.openOptions(viewContext, myLocator, OPTIONS_VIEWNAME, myOptionsPanel,
        layoutProfile, layoutContext, true);
    // A null result means the dialog was cancelled.
    if (result == null) {
      return true;
    }
    // Read again, because the user may have changed the values loaded by loadOptions.
    setOptions();
    return false;
  }

  private void setOptions() { // get various properties from the options
    final ViewModel optionsModel = myOptionsPanel.getViewModel();
    myColumnAtt = ViewModels.getValueAt(optionsModel, 0, "TITLE_COLUMN", Integer.class);
    // ROW_COLUMN may be null, meaning the master is not multiplied.
    myRowAtt = ViewModels.getValueAt(optionsModel, 0, "ROW_COLUMN", Integer.class);
    myInterval = ViewModels.getValueAt(optionsModel, 0, "INTERVAL", Boolean.class).booleanValue();
    myValueAtt = ViewModels.getValueAt(optionsModel, 0, "VALUE_COLUMN", Integer.class);
    // COLUMN_WIDTH may be absent, in which case value columns are 80 wide. INTERVAL and
    // ALL_DETAILS must hold values, because they are unboxed.
    Integer width = ViewModels.getValueAtQuietly(optionsModel, 0, "COLUMN_WIDTH", Integer.class);
    myColumnAttWidth = width != null ? width.intValue() : 80;
    myAllDetails = ViewModels.getValueAt(optionsModel, 0, "ALL_DETAILS", Boolean.class).booleanValue();
    myTitleSort = ViewModels.getValueAt(optionsModel, 0, "TITLE_SORT", String.class);
  }

  /**
   * Diese Methode holt die Datensaetze aus dem zweiten View, die fuer
   * den Master relevant sind. (Nur die zugehoerigen Detaildatensaetze werden
   * angefasst)
   */
  private void makeReducedDetail() throws IOException {
    reducedDetail = ViewModelGenerator.generator(myViewModel.getViewContext()).viewName(detail.getViewDesc().getViewName())
        .generateViewModel();
    final List<AbstractColumnDesc> columnList = new ArrayList<>(); // holds the columns to fetch
    final LinkDesc linkDesc = detail.getLinkDesc(); // get the links
    final LinkColumnDesc[] linkColumnDescs = linkDesc.linkColumn;
    // Key-link detail columns come first in the fetch list, so the result keeps the fields needed
    // to match master rows.
    myLinkCd = Arrays.stream(linkColumnDescs)
        .filter(LinkColumnDesc::isKeyLink)
        .map(linkColumnDesc -> {
          final String detailColumn = linkColumnDesc.detailColumn;
          final AbstractColumnDesc detailColumnDesc = ViewModels.findColumnDesc(reducedDetail, detailColumn);
          checkAddColumn(detailColumnDesc, columnList);
          return detailColumnDesc;
        }).toArray(AbstractColumnDesc[]::new);
    
    //The detail columns which will be hand-picked from the options 
    myValueCd = null;
    final AbstractColumnDesc[] columnDescs = reducedDetail.getAllColumnDescs();
    // Option values are 1-based keylist keys, because key 0 is the "<x>" entry from makeKeylist.
    // Title and row exclude 0 through their editor parameters.
    myTitleCd = columnDescs[myColumnAtt.intValue() - 1]; // the title column (key in the result-view)
    checkAddColumn(myTitleCd, columnList);
    myRowCd = myRowAtt != null ? columnDescs[myRowAtt.intValue() - 1] : null; // the row column (key in the result-view)
    checkAddColumn(myRowCd, columnList);
    // A value attribute of 0 means no value column is fetched.
    myValueCd = myValueAtt.intValue() > 0 ? columnDescs[myValueAtt.intValue() - 1] : null; // the value column to fetch
    checkAddColumn(myValueCd, columnList);
    final List<AbstractColumnDesc> sortColumns = getSortColumns(columnList);
    final StringBuilder buf = new StringBuilder();
    final SqlSplitter spl = new SqlSplitter();
    String query = reducedDetail.getViewDesc().getQuery();
    spl.parseSql(query);
    buf.append("select");
    final String select = spl.getSelect(true);
    parseColumns(columnList, select, buf);
    // This must run after parseColumns, because it reads the renumbered column indices. The list
    // is reversed, so the first TITLE_SORT column is the last sort applied at the end of this
    // method.
    final int[] sortIndex = getSortIndex(sortColumns); //Sort index for dialog display must be reversed!
    buf.append("\nfrom\n").append(spl.getFrom(false));
    boolean containsWhere = reducedDetail.getViewDesc().isContainsWhere();
    // The where part is appended only when the view has one, and the same flag is passed to
    // setQuery.
    if (containsWhere) {
      buf.append("\nwhere\n").append(spl.getWhere(false));
    }
    query = buf.toString();

    reducedDetail.getViewDesc().setQuery(query);
    final int size = columnList.size();
    final AbstractColumnDesc[] newCds = new AbstractColumnDesc[size];
    for (final AbstractColumnDesc columnDesc : columnList) {
      // parseColumns has renumbered every listed column to its position in the new select list, 0
      // to size-1, so each descriptor lands in its own slot of newCds.
      newCds[columnDesc.columnIndex] = columnDesc;
    }
    ((IViewModelDbi) reducedDetail).setColumnDesc(myViewModel.getViewContext(), newCds);
    reducedDetail.getDbi().setQuery(new SimpleViewQuery(query), containsWhere); // set the query
    reducedDetail.getDbi().setOrderBy(null); //A sort column might not be part of the queries result set        
    // Without ALL_DETAILS, only detail records linked to the selected master rows are loaded.
    if (!myAllDetails) {
      reducedDetail.setMasterModel(master, linkDesc);
      reducedDetail.setMasterRows(selected);
    }
    reducedDetail.refresh(null);
    for (final int element : sortIndex) {
      reducedDetail.sort(element, true);
    }
  }

  /**
   * TITLE_SORT holds 1-based column numbers separated by whitespace. For example, "3 1" gives
   * columns 2 and 0. Tokens that are not numbers are logged and skipped. Sort columns are also
   * added to the fetch list so that they exist in the result.
   */
  private List<AbstractColumnDesc> getSortColumns(final List<AbstractColumnDesc> list) {
    final List<AbstractColumnDesc> sortColumns = new ArrayList<>();
    if (myTitleSort == null) {
      return sortColumns;
    }
    myTitleSort = myTitleSort.trim();
    if (myTitleSort.isEmpty())
      return sortColumns;
    final StringTokenizer tokenizer = new StringTokenizer(myTitleSort);
    while (tokenizer.hasMoreTokens()) {
      final String token = tokenizer.nextToken();
      try {
        int columnIndex = Integer.parseInt(token) - 1;
        AbstractColumnDesc columnDesc = reducedDetail.getColumnDesc(columnIndex);
        sortColumns.add(columnDesc);
        if (list != null) {
          checkAddColumn(columnDesc, list);
        }
      } catch (final NumberFormatException ignored) {
        Loggers.logIgnoredThrowable(logger, ignored);
      }
    }
    return sortColumns;
  }

  private static int[] getSortIndex(final List<AbstractColumnDesc> sortColumns) {
    final int size = sortColumns.size();
    final int[] sortIndex = new int[size];
    for (int k = 0; k < size; k++) {
      final AbstractColumnDesc sortColumn = sortColumns.get(size - 1 - k);
      sortIndex[k] = sortColumn.columnIndex;
    }
    return sortIndex;
  }

  /**
   * Ignores null and keeps the first insertion order, so a column chosen twice is fetched once.
   */
  private static void checkAddColumn(final AbstractColumnDesc columnDesc, final List<AbstractColumnDesc> list) {
    if (columnDesc != null && !list.contains(columnDesc)) {
      list.add(columnDesc);
    }
  }

  /**
   * Walks the select items in order and renumbers each listed column from its original select
   * position to its position in the new select. For example, listed columns at positions 4 and 1
   * become 1 and 0, giving "select c1, c4". The loop ends only once every listed column has been
   * placed, so each one must match a select item.
   */
  private static void parseColumns(final List<AbstractColumnDesc> columnList, final String select, final StringBuilder buf)
        throws LexException {
    final int size = columnList.size();
    final Stream stream = new Stream("");
    stream.parse(select, 1, 1, Symbol.EOF_SYM);
    Symbol sym = stream.nextSymbol(); //skip SELECT
    if ("select".equals(sym.getValue())) {
      sym = stream.nextSymbol();
    }
    // Any symbol other than type 107 already belongs to the first column, so it is pushed back for
    // parseColumn.
    if (sym.getType() != Symbol.DISTINCT_KEYW) {
      stream.pushbSym();
    }
    int count = 0;
    int index = 0;
    while (true) {
      final String sel = ColumnDescs.parseColumn(stream, false);
      for (final AbstractColumnDesc columnDesc : columnList) {
        if (index == columnDesc.columnIndex) {
          columnDesc.columnIndex = count;
          addColumn(buf, sel, count++);
          break; // loop columnList
        }
      }
      if (count >= size) {
        return;
      }
      index++;
    }
  }

  private static void addColumn(final StringBuilder buf, final String sel, final int count) {
    if (count > 0) {
      buf.append(',');
    }
    buf.append("\n    ").append(sel);
  }

  /**
   * Create records on the master equivalent to the outer join of the master
   * with the values of dependent column "Row"
   */
  private void multiplyMaster() {
    if (myRowCd == null) {
      return; // We have no add'l values for row, no multiplying the master
    }
    final AbstractColumnDesc newCd = myRowCd.makeClone();
    final int currentColumn = myViewModel.getColumnCount();
    myMasterRowIndex = currentColumn;
    newCd.columnIndex = myViewModel.getColumnCount();
    newCd.columnName = "$cd" + currentColumn;
    newCd.editable = 0;
    myViewModel.addColumns(new AbstractColumnDesc[] {
        newCd
    });
    final int rowColumn = reducedDetail.findColumn(myRowCd.columnName);
    Object value;
    final Map<Object, Object> rowValues = new HashMap<>();
    // Sorting first puts the first row value into the existing master rows. Each further distinct
    // value appends a copy of the original mRows rows. For example, 3 master rows and row values
    // A, B and null give 9 rows.
    reducedDetail.sort(rowColumn, true); // sort by RowColumn
    int rows = reducedDetail.getRowCount();
    value = reducedDetail.getValueAt(0, rowColumn);
    for (int j = 0; j < myViewModel.getRowCount(); j++) { // inset the first RowColumn
      myViewModel.setValueAt(value, j, currentColumn);
    }
    // The initializer is cleared while rows are inserted and restored afterwards.
    final RowInitializer init = myViewModel.getRowInitializer(); // prevent inserting a row
    myViewModel.setRowInitializer(null);
    // HashMap.get cannot tell a missing key from a null value, so a null row value is stored under
    // this instance and turned back into null before it is written.
    value = value != null ? value : this;
    rowValues.put(value, value);
    // This count is taken before any insert, so copies are made only from the original rows.
    int mRows = myViewModel.getRowCount();
    for (int i = 1; i < rows; i++) {
      value = reducedDetail.getValueAt(i, rowColumn);
      value = value != null ? value : this;
      if (rowValues.get(value) == null) {
        rowValues.put(value, value);
        value = value == this ? null : value;
        for (int j = 0; j < mRows; j++) {
          final int newRow = myViewModel.insertRow();
          copyRow(myViewModel, j, newRow);
          myViewModel.setValueAt(value, newRow, currentColumn);
        }
      }
    }
    myViewModel.setRowInitializer(init); // restore RowInitializer
  }

  /**
   * Copies all column values of row src into row dst
   */
  private static void copyRow(final ViewModel viewModel, final int src, final int dst) {
    final int columns = viewModel.getColumnCount();
    for (int k = 0; k < columns; k++) {
      final Object value = viewModel.getValueAt(src, k);
      viewModel.setValueAt(value, dst, k);
    }
  }

  /**
   * Holt die Werte-Spalte aus den Detail-Datensaetzen und traegt sie in die
   * durchdupilizierten Masterdatensaetze ein. Der Titel der Werte-Spalte wird
   * als Titel der neuen Spalte benutzt.
   */
  private void extendMaster() {
    final Set<Object> titles = new HashSet<>();
    final Map<String, Object> map = new HashMap<>();
    // Value columns start at this index. Index myMasterColumns itself holds the virtual
    // "[Wert-Spalten]" column.
    myMasterColumns = myViewModel.getColumnCount(); // number of columns in master
    int currentColumn = myMasterColumns;
    final List<AbstractColumnDesc> addColumns = new ArrayList<>();
    final AbstractColumnDesc virtualCd = ColumnDescVirtual.makeColumnDescVirtual(1, "[Wert-Spalten]");
    virtualCd.columnIndex = currentColumn++;
    virtualCd.columnLabel = virtualCd.columnName;
    virtualCd.maskLabel = virtualCd.columnLabel;
    virtualCd.editable = 0;
    int rows = reducedDetail.getRowCount();
    for (int i = 0; i < rows; i++) {
      Object title = reducedDetail.getValueAt(i, myTitleCd.columnIndex);
      // A null title still gets its own "<null>" column.
      if (title == null) {
        title = "<null>";
      } else {
        final AbstractColumnDesc columnDesc = reducedDetail.getColumnDesc(myTitleCd.columnIndex);
        title = columnDesc.getRenderedValue(reducedDetail, i, title);
      }
      // Without a value column, "x" only marks that a detail record exists for the cell.
      final Object value = myValueCd != null ? reducedDetail.getValueAt(i, myValueCd.columnIndex) : "x";
      // Value columns are created in the order their titles first appear in reducedDetail's
      // current row order, which was set by the TITLE_SORT sorts or, when a row column exists, by
      // multiplyMaster's sort.
      if (titles.add(title)) { // If new title, add new column
        final AbstractColumnDesc newCd = myValueCd != null ? myValueCd.makeClone() : new ColumnDescString();
        if (newCd.typeParams == null) {
          newCd.typeParams = "";
        }
        // The center renderer is added only when typeParams has no '{' section, so an existing one
        // is kept.
        if (newCd.typeParams.indexOf('{') == -1) {
          newCd.typeParams += " {r <t>" + CenterRenderer.class.getName() + "</t> }";
        }
        newCd.columnIndex = currentColumn;
        // "$cd" plus the column index gives every added column a distinct name.
        newCd.columnName = "$cd" + currentColumn++;
        newCd.columnLabel = (String) title;
        newCd.maskLabel = newCd.columnLabel;
        newCd.editable = 0;
        newCd.dependent = true;
        newCd.columnWidth = myColumnAttWidth;
        addColumns.add(newCd);
      }
      // The key is title, "$", then the row value, then the link values joined by "/". For
      // example, title "Red", row "S" and links 7 and 3 give "Red$S/7/3". getMasterKey must build
      // the same format. For each key, only the first non-null value is kept.
      String key = title + "$" + getKey(i);
      if (map.get(key) == null && value != null) {
        map.put(key, value);
      }
    }
    final AbstractColumnDesc[] newCds = new AbstractColumnDesc[addColumns.size() + 1];
    newCds[0] = virtualCd;
    for (int k = 1; k < newCds.length; k++) {
      newCds[k] = addColumns.get(k - 1);
    }
    myViewModel.addColumns(newCds); // add the new columns to the master
    rows = myViewModel.getRowCount();
    final int columns = myViewModel.getColumnCount();
    for (int i = 0; i < rows; i++) {
      final String key = getMasterKey(i);
      // Starts after the "[Wert-Spalten]" virtual column. Each column label is the title that was
      // used when the map key was built.
      for (int k = myMasterColumns + 1; k < columns; k++) {
        final String columnLabel = myViewModel.getColumnDesc(k).columnLabel;
        final String mapKey = columnLabel + "$" + key;
        myViewModel.setValueAt(map.get(mapKey), i, k);
      }
    }
    if (myInterval) {
      fillInterval();
    }
    myViewModel.confirm();
  }

  /**
   * Fill the cells, enclosed intervall integers/dates
   */
  private void fillInterval() {
    myViewModel.linkSort(); //For loading values virtual rows must be inserted
      // The key columns are the link columns plus the row column, and cells are copied downward
      // from a row whose row value is null.
      final int[] mkIndex = Arrays.copyOf(masterKeyIndices, masterKeyIndices.length + 1);
      mkIndex[mkIndex.length-1] = myMasterRowIndex;
      final int columns = myViewModel.getColumnCount();
      final int rows = myViewModel.getRowCount();
      for (int row = 0; row < rows; row++) {
        Object iValue = myViewModel.getValueAt(row, myMasterRowIndex);
        if (iValue == null) { //if this is this between or analog only integers or dates!
          for (int column = myMasterColumns+1; column < columns; column++) {
            Object value = myViewModel.getValueAt(row, column);
            if (value != null) { //If no value, there is nothing to propagate below
              for (int j = row+1; j < rows; j++) {
                boolean equal = true;
                for (final int element : mkIndex) {
                  Object vMk = myViewModel.getValueAt(j, element);
                  if (!Objects.equals(vMk, myViewModel.getValueAt(row, element))) {
                    equal = false;
                    break;
                  }
                }
                if (!equal) {
                  break;
                }
                myViewModel.setValueAt(value, j, column);
              }
            }
          }
        }
      }
    }

  private String getKey(final int row) {
    final StringBuilder key = new StringBuilder();
    if (myRowCd != null) {
      Object value = reducedDetail.getValueAt(row, myRowCd.columnIndex);
      key.append(value == null ? " " : value);
    }
    for (final AbstractColumnDesc element : myLinkCd) {
      Object value = reducedDetail.getValueAt(row, element.columnIndex);
      appendValue(key, value);
    }
    return key.toString();
  }

  /**
   * '/' is added only when the key already has content, so without a row column the first link
   * value has no leading separator.
   */
  private static void appendValue(final StringBuilder key, final Object value) {
    if (key.length() > 0) {
      key.append('/');
    }
    key.append(Objects.toString(value, " "));
  }

  /**
   * Must stay in the same format as getKey: the row value (null becomes " "), then the link values
   * in the same order as myLinkCd. Both come from filtering the same linkColumn array with
   * isKeyLink.
   */
  private String getMasterKey(final int row) {
    final StringBuilder key = new StringBuilder();
    if(masterKeyIndices == null) {
      getMasterKeyIndex();
    }
    if (myRowCd != null) {
      Object value = myViewModel.getValueAt(row, myMasterRowIndex);
      key.append(value == null ? " " : value);
    }
    for (final int element : masterKeyIndices) {
      final Object value = myViewModel.getValueAt(row, element);
      appendValue(key, value);
    }
    return key.toString();
  }

  /**
   * Computed lazily on the first getMasterKey call. The order matches myLinkCd because the link
   * columns are filtered the same way.
   */
  private void getMasterKeyIndex() {
  	LinkColumnDesc[] linkColumns = detail.getLinkDesc().linkColumn;
  	masterKeyIndices = Arrays.stream(linkColumns)
    .filter(LinkColumnDesc::isKeyLink)
    .mapToInt(linkColumnDesc -> myViewModel.findColumn(linkColumnDesc.masterColumn))
    .toArray();
  }
}
