package xcnf.structuredPackage;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.SequentialDbi;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SequentialViewModelDetailAdapter;
import xcnf.core.view.model.SimpleSequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** derivation of SimpleSequentialViewModel implementing join functions */
public final class NewJoinedModel extends SimpleSequentialViewModel {

  /** serial version */
  private static final long serialVersionUID = 1L;

  /** logger */
  private static final Logger LOGGER = LoggerFactory.getLogger(NewJoinedModel.class);

  /** master panel */
  private final ViewPanel mySeqMasterPanel;

  /** array of selected rows */
  private final int[] mySelected;

  /** master model */
  private final SequentialViewModel mySeqMasterModel;

  /** size of result */
  private final int mySize;

  /** detail models */
  private SequentialViewModel[] myDetailModel;

  /** detail link descriptor */
  private LinkDesc[] myDetailLinkDesc;

  /** last value for color switch */
  private Object myLastValue;

  /** last color for color switch */
  private Color myLastColor;

  /** switch value counter for color switch */
  private int mySwitchCount;

  /**
   * Creates a new instance of JoinedModel
   *
   * @param masterPanel master panel
   * @param selected selected rows
   * @param masterModel master model
   * @param size size of result
   */
  public NewJoinedModel(
      ViewPanel masterPanel, int[] selected, SequentialViewModel masterModel, int size) {

    super(masterModel.getViewContext());
    mySeqMasterPanel = masterPanel;
    mySelected = Objects.requireNonNull(selected);
    mySeqMasterModel = masterModel;
    mySize = size;
    myViewDesc = new ViewDesc();
  }

  /** configures JoinedModel, the method for overwriting and further customization */
  @Override
  public void configure() {}

  /**
   * the factory method for JoinedModel instances
   *
   * @return result model
   */
  public ViewModel make() {
    // Without detail models the join adds nothing, so the master model itself is the result.
    if (myDetailModel == null || myDetailModel.length <= 0) {
      return mySeqMasterModel;
    }
    // Columns must exist before configure() so that overrides see the joined column layout.
    makeColumns();
    configure();
    if (mySeqMasterModel.getM() != null) {
      setMasterModel(mySeqMasterModel.getM(), mySeqMasterModel.getLinkDesc());
    }
    // Fills the first page of up to mySize joined rows.
    nextLoad(true);

    // A switch column of -1 means no colour switching. Other negative values (the master's group
    // size) are not passed on: this model's banding reads the switch column's values.
    int swColumn = mySeqMasterModel.getSwitchColumn();
    if (swColumn >= 0) {
      setSwitchColumn(swColumn, mySeqMasterModel.getTableColor(0, swColumn));
    }

    return this;
  }

  /**
   * builds detail structure for given spec.
   *
   * @param tokenizer Tokenizer for spec
   * @param token first token for spec
   * @return next token after the spec
   */
  public String buildDetails(StringTokenizer tokenizer, String token) {
    try {
      if (token == null) {
        if (!tokenizer.hasMoreTokens()) {
          return null;
        }
        token = tokenizer.nextToken();
      }

      if (!"[".equals(token)) {

        return token;
      }

      List<ViewModel> detailModels = new ArrayList<ViewModel>();
      List<LinkDesc> linkDescs = new ArrayList<LinkDesc>();
      // Detail panels built below are created with modifyViewDesc as the system modifier. Nested
      // calls save and restore it in turn, and the finally block restores the caller's modifier
      // even if parsing fails.
      ViewDescModifier save = ViewModelGenerator.systemModifier;
      ViewModelGenerator.systemModifier = NewJoinedModel::modifyViewDesc;

      try {
        token = tokenizer.nextToken();
        // Spec form is "[" followed by link names, each optionally followed by its own bracketed
        // detail spec, then "]".
        while (!"]".equals(token)) {
          LinkDesc linkDesc = getLink(token);
          // An unknown link name is skipped together with its bracketed spec, if any.
          if (linkDesc == null) {
            token = skipInner(tokenizer);
            continue;
          }
          ViewPanel detailPanel = mySeqMasterPanel.makeDetailPanel(linkDesc, false);
          detailPanel.setFilterPanel(null);
          detailPanel.init();
          SequentialViewModel detailModel;
          if (detailPanel.getViewModel() instanceof SequentialViewModel) {
            detailModel = (SequentialViewModel) detailPanel.getViewModel();
            ((SequentialDbi) detailModel.getDbi()).setRetrievalSize(10);
            // Detaches the detail panel so it is not notified while the join steps through its
            // model.
            detailPanel.getViewModel().removeTableModelListener((TableModelListener) detailPanel);
          } else {
            detailModel = new SequentialViewModelDetailAdapter(detailPanel.getViewModel());
          }
          // An empty selection means master rows are used as they are, with no remapping.
          NewJoinedModel joinedModel = new NewJoinedModel(detailPanel, new int[0], detailModel, 10);
          token = tokenizer.nextToken();
          token = joinedModel.buildDetails(tokenizer, token);
          detailModels.add(joinedModel.make());
          linkDescs.add(linkDesc);
        }
      } finally {
        ViewModelGenerator.systemModifier = save;
      }

      // Each entry is either a nested join or its unchanged master model.
      myDetailModel = detailModels.toArray(SequentialViewModel[]::new);
      myDetailLinkDesc = linkDescs.toArray(LinkDesc[]::new);

      if (mySeqMasterModel.getRowCount() > 0) {
        refreshDetails();
      }

      // Returns the token following the closing "]".
      return tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    } catch (Exception exc) {
      // On any parse or build error, details are dropped so that make() returns the plain master
      // model.
      LOGGER.error("invalid detailSpec (last token: '" + token + "')", exc);
      myDetailModel = null;
      return "]";
    }
  }

  /** refreshes detail models */
  private void refreshDetails() {
    if (myDetailModel == null || myDetailModel.length == 0) {
      return;
    }

    int masterRow = mySeqMasterModel.getCurrentRow();
    // With a selection, the current row is a position within it. For example, selected {4, 7, 9}
    // and current row 1 give master row 7.
    int mappedMasterRow = mySelected.length == 0 ? masterRow : mySelected[masterRow];

    for (SequentialViewModel element : myDetailModel) {
      element.setMasterRow(mappedMasterRow);
      try {
        // Closing before refresh(null) makes each detail re-query for the new master row.
        element.close();
        element.refresh(null);
      } catch (IOException exc) {
        String viewName = element.getViewDesc().getViewName();
        LOGGER.error("can't refresh detail model " + viewName, exc);
      }
    }
  }

  /**
   * viewDescModifier for detail queries
   *
   * @param viewContext view Context
   * @param viewDesc viewdescriptor to be modified
   */
  public static void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
    // Detail queries must not preselect a row or carry a header spec.
    viewDesc.setSelectFirst(false);
    viewDesc.setHeaderSpec(null);
  }

  /**
   * skips inner specification
   *
   * @param tokenizer stringtokenizer
   * @return next token
   */
  private static String skipInner(StringTokenizer tokenizer) {
    String token = tokenizer.nextToken();
    // No bracket follows, so this token is already the next link name or the closing "]".
    if (!"[".equals(token)) {
      return token;
    }
    while (!"]".equals(token = tokenizer.nextToken()))
      ;
    return tokenizer.nextToken();
  }

  /**
   * returns attribute viewDesc
   *
   * @return ViewDesc description
   */
  @Override
  public ViewDesc getViewDesc() {
    return mySeqMasterModel.getViewDesc();
  }

  /**
   * sets the master row
   *
   * @param masterRow master row
   */
  @Override
  public void setMasterRow(int masterRow) {
    mySeqMasterModel.setMasterRow(masterRow);
  }

  /**
   * returns link descriptor for given link name
   *
   * @param linkName link name
   * @return LinkDesc descriptor for link
   */
  private LinkDesc getLink(String linkName) {
    ViewDesc viewDesc = mySeqMasterModel.getViewDesc();
    ViewContext ctx = mySeqMasterModel.getViewContext();
    LinkDesc[] linkDescs;
    // For view GEW_MST on system type FISGEW, links come from the master panel if it is a
    // ViewPanel, otherwise from a cloned set in the ViewCache.
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
        && "GEW_MST".equals(viewDesc.getViewName())) {
      /* works only for FIS_GEW */
      Object parent = mySeqMasterModel.getViewPanel();
      if (parent instanceof ViewPanel) {
        linkDescs = ((ViewPanel) parent).getLinkDescs();
      } else {
        linkDescs =
            ctx.getInstance(ViewCache.class)
                .makeLinkDescsClone(viewDesc.getViewName(), viewDesc.getLinkMask(ctx));
      }
    } else {
      linkDescs = viewDesc.getLinkDescs(ctx);
    }

    if (linkDescs != null) {
      for (LinkDesc linkDesc : linkDescs) {

        if (linkDesc.linkName.equals(linkName)) {
          return linkDesc;
        }
      }
    }
    // A null result makes buildDetails skip this link.
    return null;
  }

  /**
   * fills row at rowIndex-
   *
   * @param newRow row index to be filled
   */
  private void fillRow(int newRow) {
    // Column order must match makeColumns: master columns first, then each detail's columns in
    // detail order.
    int columnCount = 0;

    int masterColumns = mySeqMasterModel.getColumnCount();
    for (int i = 0; i < masterColumns; i++) {
      Object value = mySeqMasterModel.getValueAt(i);
      setValueAt(value, newRow, columnCount++);
    }

    for (SequentialViewModel detailModel : myDetailModel) {
      int detailColumns = detailModel.getColumnCount();

      for (int column = 0; column < detailColumns; column++) {
        // An exhausted detail contributes nulls, so a master row without detail rows still yields
        // one joined row.
        Object value = (detailModel.hasMore()) ? detailModel.getValueAt(column) : null;
        setValueAt(value, newRow, columnCount++);
      }
    }
  }

  /**
   * adds next row
   *
   * @return row index
   */
  private int addRow() {
    myRowCount = myRowCount + 1;
    return myRowCount - 1;
  }

  /**
   * Returns false, cause the cells cannot be altered.
   *
   * @param row the row alterable the cell
   * @param column alterable the cell
   * @return false
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    return false;
  }

  /**
   * getDbi returns the used Dbi
   *
   * @return Dbi
   */
  @Override
  public Dbi getDbi() {
    return mySeqMasterModel.getDbi();
  }

  /**
   * returns column index or -1
   *
   * @param columnName column name
   * @return column index or -1
   */
  @Override
  public int findColumn(String columnName) {
    for (int i = 0; i < myColumnCount; i++) {
      if (myColumnDesc[i].columnName.equals(columnName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * indicates if cell is modified
   *
   * @param row row
   * @param column column
   * @return true, if cell is marked modified
   */
  @Override
  public boolean isModified(int row, int column) {
    return false;
  }

  /**
   * getModified indicates whether ViewModel is modified.
   *
   * @return true, if ViewModel is modified
   */
  @Override
  public boolean isModified() {
    return false;
  }

  /**
   * indicates whether row is new
   *
   * @param rowIndex row index
   * @return true, if row is new
   */
  @Override
  public boolean isNew(int rowIndex) {
    return false;
  }

  /** generate column descriptors for join */
  private void makeColumns() {
    int masterColumns = mySeqMasterModel.getColumnCount();
    int columnCount = masterColumns;
    for (SequentialViewModel element : myDetailModel) {
      columnCount += element.getColumnCount();
    }

    myColumnDesc = new AbstractColumnDesc[columnCount];
    myColumnCount = columnCount;

    columnCount = 0;

    for (int i = 0; i < masterColumns; i++) {
      myColumnDesc[columnCount++] = mySeqMasterModel.getColumnDesc(i).makeClone();
    }

    for (int i = 0; i < myDetailModel.length; i++) {
      int detailColumns = myDetailModel[i].getColumnCount();

      for (int detailColumn = 0; detailColumn < detailColumns; detailColumn++) {
        AbstractColumnDesc columnDesc = myDetailModel[i].getColumnDesc(detailColumn).makeClone();
        // Prefixing the link name keeps column names unique. For example, link ORD and column NR
        // give "ORD.NR".
        columnDesc.columnName = myDetailLinkDesc[i].linkName + "." + columnDesc.columnName;
        columnDesc.columnLabel = columnDesc.columnLabel + "\n(" + myDetailLinkDesc[i].buttonLabel +
            ")";
        myColumnDesc[columnCount++] = columnDesc;
      }
    }
    for (int k = 0; k < myColumnDesc.length; k++) {
      myColumnDesc[k].columnIndex = k;
      myColumnDesc[k].setViewModel(this);
    }

    // getViewDesc() returns the master's descriptor, so this replaces the master view's column
    // descriptors.
    getViewDesc().cd = myColumnDesc;
  }

  /**
   * indicates whether cell requires an entry
   *
   * @param row row
   * @param columnIndex column
   * @return true, if cell requires an entry
   */
  @Override
  public boolean isNotNull(int row, int columnIndex) {
    return false;
  }

  /**
   * Initializes the JoinedModel
   *
   * @param rows expected row count
   */
  @Override
  public void init(int rows) {

    // Every row is allocated up front, and the row map starts as the identity.
    myRowCount = rows;
    myInsertIndex = rows;
    myInsertBase = rows;

    if (myColumnCount == 0) {
      myColumnCount = getAllColumnDescs().length;
    }

    myDataSpace = rows;
    allocateDataSpace();
    myIndexSpace = rows;
    allocateIndexSpace();
    for (int i = 0; i < myRowCount; i++) {
      myRowMap[i] = i;
    }
    myMod = false;
    myIns = 0;
    myDel = 0;
    currentRow = 0;
  }

  /**
   * refresh join model (with new where term)
   *
   * @param whereTerm the value of the where term to be executed
   * @throws IOException when reading the result
   */
  @Override
  public void refresh(String whereTerm) throws IOException {
    // whereTerm is not used; the join re-reads from the start of the master model.
    mySeqMasterModel.rewind();
    refreshDetails();

    nextLoad(true);
    currentRow = 0;
  }

  /**
   * rewind the joined model
   *
   * @throws IOException when reading the result
   */
  @Override
  public void rewind() throws IOException {
    refresh(lastWhereTerm);
    // Clearing the colour makes getTableColor restart from the master's colour.
    myLastColor = null;
  }

  /**
   * checks whether more rows are to be available
   *
   * @return true, if more rows are to be fetched from the db / buffer
   */
  @Override
  public boolean hasMore() {

    // Once the current page is used up, the next page is loaded.
    return currentRow < myRowCount || nextLoad(true);
  }

  /** closes result set of master and detail models */
  @Override
  public void close() {
    mySeqMasterModel.close();
    for (SequentialViewModel element : myDetailModel) {
      if (element != null) {
        element.close();
      }
    }
  }

  /**
   * loads the next rows up to the result size
   *
   * @param fire tableDataChanged fired
   * @return true on success
   */
  @Override
  protected boolean nextLoad(boolean fire) {

    if (!mySeqMasterModel.hasMore()) {
      init(0);
      return false;
    }
    // Allocates a full page, then resets the count so addRow fills it from index 0.
    init(mySize);
    myRowCount = 0;

    while (mySeqMasterModel.hasMore()) {

      try {
        if (join(0)) {
          if (fire) {
            fireTableDataChanged();
          }
          return true;
        }
      } catch (Exception exc) {
        LOGGER.error("can't perform join", exc);
      }

      // Details are re-queried only when the master actually moved to a new row.
      if (mySeqMasterModel.next(true)) {
        refreshDetails();
      }
    }

    // The master is exhausted before the page filled.
    return false;
  }

  /**
   * Recursively forms the cross product of detail rows for the current master row. For example,
   * details with 2 and 3 rows give 6 joined rows. Returns true once the page holds mySize rows.
   */
  private boolean join(int detailIndex) throws Exception {
    if (detailIndex >= myDetailModel.length) {
      int newRow = addRow();
      fillRow(newRow);
      return getRowCount() >= mySize;
    }

    SequentialViewModel detailModel = myDetailModel[detailIndex];

    // An empty detail is skipped, and fillRow puts nulls in its columns.
    if (!detailModel.hasMore()) {
      return join(detailIndex + 1);
    }

    while (detailModel.hasMore()) {
      if (join(detailIndex + 1)) {
        return true;
      }

      detailModel.next(true);
      if (detailModel.hasMore()) {
        // Each new row of this detail restarts every later detail from its first row.
        for (int i = detailIndex + 1; i < myDetailModel.length; i++) {
          myDetailModel[i].rewind();
        }
      }
    }

    return false;
  }

  /**
   * navigate next row
   *
   * @param fire tableDataChanged fired
   * @return next row available
   */
  @Override
  public boolean next(boolean fire) {
    boolean result = super.next(fire);
    if (currentRow % mySize == 0) {
      result = super.next(fire);
    }
    return result;
  }

  /**
   * Get the color for the current table row and column.
   *
   * @param rowIndex row of current table cell
   * @param columnIndex column of current table cell
   * @return color for current cell
   */
  @Override
  public Color getTableColor(int rowIndex, int columnIndex) {

    // -1 disables colour switching.
    if (getSwitchColumn() == -1) {
      return super.getTableColor(rowIndex, columnIndex);
    }

    // The colour starts from the master's colour for this column and then toggles between
    // NONE_COLOR and SWITCH_COLOR.
    if (myLastColor == null) {
      myLastColor = mySeqMasterModel.getTableColor(0, columnIndex);
      myLastValue = getValueAt(rowIndex, getSwitchColumn());
    }

    if (getSwitchColumn() >= 0) {
      Object currentValue = getValueAt(rowIndex, getSwitchColumn());

      if (!Objects.equals(currentValue, myLastValue)) {
        myLastValue = currentValue;
        if (XcnfRenderer.NONE_COLOR.equals(myLastColor)) {
          myLastColor = XcnfRenderer.SWITCH_COLOR;
        } else if (XcnfRenderer.SWITCH_COLOR.equals(myLastColor)) {
          myLastColor = XcnfRenderer.NONE_COLOR;
        }
      }
    } else {
      // A negative switch column -n switches on every n-th call. For example, -3 switches on calls
      // 3, 6 and 9.
      int count = -getSwitchColumn();
      mySwitchCount++;

      if (count == mySwitchCount) {
        mySwitchCount = 0;
        if (XcnfRenderer.NONE_COLOR.equals(myLastColor)) {
          myLastColor = XcnfRenderer.SWITCH_COLOR;
        } else if (XcnfRenderer.SWITCH_COLOR.equals(myLastColor)) {
          myLastColor = XcnfRenderer.NONE_COLOR;
        }
      }
    }

    return myLastColor;
  }

  /** @return master model */
  @Override
  public SequentialViewModel getMasterModel() {
    return mySeqMasterModel;
  }
}
