/*
 * This panel drives a three-step import over one view model whose rows pair imported values
 * (columns prefixed I_) with current destination values (the same name without the prefix). Load
 * can first refill a local table from a copy view, then appends the load view's rows, numbers them
 * in RECORD_NR and saves. Check compares each pair, writes difference rows and problem rows into
 * two separate models tagged with myGuiTable, and sets the boolean flag columns PRB, UEN, RCN, RCM
 * and RCD. Store reads those flags to delete, insert or update each row, either with SQL on
 * myDstTable or through a target view model when both myTargetView and myTargetTag are set. The
 * buttons are enabled one at a time, so the steps run in the order load, check, store, and the
 * public name fields must be set before init runs.
 */
package xcnf.importPackage;

import java.awt.BorderLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.Global;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeUpdater;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.generator.SequenceNumber;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.updater.Updater;

/**
 * Command panel for importing data: load, check and store.
 * Columns prefixed with "I_" hold the imported values, the column of the
 * same name without the prefix holds the current value in the destination.
 */
public abstract class CmdPanelImport extends AbstractCmdPanel {
  private static final long serialVersionUID = 1L;
  /**
   * The load button starts enabled. Each successful load or check disables its own button and
   * enables the next one, and store leaves its button enabled.
   */
  private JButton loadButton;
  private JButton checkButton;
  private JButton storeButton;
  /**
   * The model of the owning view panel, taken in init. Every I_ column is matched by name to its
   * unprefixed column in this same model.
   */
  private ViewModel myViewModel;
  /**
   * Created on the first check and reused afterwards. Rows are added by reportProblem and saved at
   * the end of doCheck or after a failed store.
   */
  private ViewModel myProblemsModel;
  private ViewModel myChangesModel;
  /**
   * Set only by makeTargetModel during doStore. While it is non-null, deleteDst, updateDst and
   * insertDst hand each row to the target-view methods instead of building SQL.
   */
  private ViewModel myTargetModel;
  private CopyDesc myCopyDesc;
  private Updater myUpdater;
  /**
   * Filled on the first insertTarget call and reused for later rows. These are parallel arrays:
   * the target-model column myDstIndex[k] is copied back into the view column mySrcIndex[k].
   */
  private int[] mySrcIndex;
  private int[] myDstIndex;

  // indices in myViewModel
  private int mySrcKeyIndex;
  private int myDstKeyIndex;
  /**
   * RECORD_NR holds each row's position as written by doLoad. It links change and problem rows
   * back to their view row.
   */
  private int myRecordNrIndex;
  /**
   * Boolean flag columns. doCheck and the report methods set PRB, UEN, RCN, RCM and RCD; doStore
   * reads UEN, RCD and RCN and sets UNN on every row it processes.
   */
  private int myPrbIndex;
  private int myUenIndex;
  private int myRcnIndex;
  private int myRcmIndex;
  private int myRcdIndex;
  private int myUnnIndex;
  // indices in myChangesModel
  private int cRecordNrIndex;
  private int cColumnNameIndex;
  private int cOldValueIndex;
  private int cNewValueIndex;
  private int cViewNameIndex;
  // indices in myProblemsModel
  private int pRecordNrIndex;
  private int pColumnNameIndex;
  private int pProblemIndex;
  private int pZusatzIndex;
  private int pViewNameIndex;
  /**
   * Created on the first row that needs a SQL insert, and only when mySnName is set. Its generated
   * value becomes the myPkColumn value of each inserted row.
   */
  private SequenceNumber mySn;

  /**
   * name of view
   */
  public String myCopyView;

  /**
   * remote table/view
   */
  protected String myRemoteTable;

  /**
   * local table
   */
  public String myLocalTable;

  /**
   * view to load imported data
   */
  public String myLoadView;

  /**
   * name of key column in view
   */
  public String mySrcKey;

  /**
   * name of key column in table
   */
  public String myDstKey;

  /**
   * name of temporary gui table
   */
  public String myGuiTable;

  /**
   * name of sequence number, optional
   */
  public String mySnName;

  /**
   * name of valid column, optional
   */
  public String myValidColumn;

  /**
   * name of destination table
   */
  public String myDstTable;

  /**
   * name of primary key column in destination if exists
   */
  public String myPkColumn;

  /**
   * name of the variable holding the date of the last import, or null
   */
  public String myLastImport;

  /**
   * name of target view, used together with myTargetTag
   */
  public String myTargetView;

  /**
   * tag of target view, used together with myTargetView
   */
  public String myTargetTag;

  /**
   * BorderLayout lets init place the button panel in the center region.
   */
  protected CmdPanelImport() {
    super(new BorderLayout());
  }

  @Override
  public void init() {
    // Builds the three buttons, clears what an earlier run left in the temporary tables, resolves
    // the flag and key column indices, and fills the view model.
    JPanel buttonPanel = new JPanel ();
    loadButton = new XJButton("Einlesen");
    loadButton.addActionListener(e -> doLoad());
    checkButton = new XJButton ("Pr\u00fcfen");
    checkButton.setEnabled(false);
    checkButton.addActionListener(e -> {
      try {
        doCheck ();
      } catch (Exception exc1) {
          Global.err (getViewContext(), "Pr\u00fcfung fehlgeschlagen", exc1);
      }
    });
    storeButton = new XJButton ("\u00dcbernehmen");
    storeButton.setEnabled(false);
    storeButton.addActionListener(e -> {
      doStore();		
    });

    buttonPanel.add(loadButton);
    buttonPanel.add(checkButton);
    buttonPanel.add(storeButton);
    add (buttonPanel, "Center");
    // This must run after the name fields are set, because the gui table name and the view_name
    // filter both come from myGuiTable; xcnf_import_record is emptied completely.
    deleteTmp();
    myViewModel = getViewPanel().getViewModel();
    // findColumn yields -1 for a missing column, as the checks in this class show. The key and
    // flag indices are used later without such a check.
    mySrcKeyIndex = myViewModel.findColumn(mySrcKey);
    myDstKeyIndex = myViewModel.findColumn(myDstKey);
    myRecordNrIndex = myViewModel.findColumn ("RECORD_NR");
    myPrbIndex = myViewModel.findColumn ("PRB");
    myUenIndex = myViewModel.findColumn ("UEN");
    myRcnIndex = myViewModel.findColumn ("RCN");
    myRcmIndex = myViewModel.findColumn ("RCM");
    myRcdIndex = myViewModel.findColumn ("RCD");
    myUnnIndex = myViewModel.findColumn ("UNN");
    try {
      // An IOException is rethrown unchecked, so a failed initial refresh aborts init.
      myViewModel.refresh(null);
    } catch (IOException exc) {
        throw new IllegalStateException (exc);
    }
  }

  /**
   * Each deletion runs in its own transaction. A failure is only reported, so the remaining
   * deletions still run.
   */
  private void deleteTmp () {
    deleteGuiTable();
    deleteRecords();
    deleteChanges();
    deleteProblems();
  }

  private void deleteGuiTable () {
    executeCmdInTransactionAndHandleErrors("delete from " +myGuiTable);
  }

  private void deleteRecords () {
    executeCmdInTransactionAndHandleErrors("delete from xcnf_import_record");
  }

  private void deleteChanges () {
    executeCmdInTransactionAndHandleErrors("delete from xcnf_import_change where view_name=?", myGuiTable);
  }

  private void deleteProblems() {
    executeCmdInTransactionAndHandleErrors("delete from xcnf_import_problem where view_name=?", myGuiTable);
  }

  /**
   * A SQLException is reported through Global.err and not rethrown, so callers continue as if the
   * statement had succeeded.
   */
  private void executeCmdInTransactionAndHandleErrors (String sql, Object... args) {
    try {
      SqlExecutor.executeCmdInTransaction (getViewContext(), sql, args);
    }
    catch (SQLException exc) {
      Global.err (getViewContext(), exc.getMessage(), exc);
    }
  }

  protected final void doLoad () {
    // The local table is emptied and refilled from the copy view inside one applyInTransaction
    // call. Any exception ends the load before the load view is read.
    if (myCopyView != null) {
      try {
        ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
          SqlExecutor.executeCmd(dataSource, "delete from " + myLocalTable);
          ViewModel copyModel = ViewModelGenerators.generateViewModel(getViewContext(), myCopyView);
          // Moves each I_ value into its unprefixed column in the copy model before it is saved.
          copyAttributes(copyModel);
          ((IViewModelDbi) copyModel).setInsertBase(0);
          copyModel.save(false);
          return null;
        });
      } catch (Exception e) {
        Global.err(getViewContext(), "can't load from " + myRemoteTable, e);
        return;
      }
    }
    try {
      ViewModel m = ViewModelGenerators.generateViewModel(getViewContext(), myLoadView);

      // The loaded rows are appended to the view model. Then every row, including older ones, gets
      // its position as RECORD_NR: the third row gets 2.
      myViewModel.insertModel(m);
      int rows = myViewModel.getRowCount();
      for (int i = 0; i < rows; i++) {
        myViewModel.setValueAt (i, i, myRecordNrIndex);
      }
      myViewModel.save(true);
    }
    catch (Exception exc) {
      Global.err (getViewContext(), "can't load from " + myLoadView, exc);
      return;
    }
    // The buttons change only after a successful load, so a failed load can simply be retried.
    loadButton.setEnabled(false);
    checkButton.setEnabled(true);
  }

  /**
   * Runs in two passes. The first collects pairs of I_X and X columns, and the second copies every
   * row's I_X value into X. For example, a row with I_NAME "a" ends with NAME "a". A missing X
   * column is reported through Global.err.
   */
  static void copyAttributes (ViewModel m) {
    int columns = m.getColumnCount();
    int[] srcIndex = new int[columns];
    int[] dstIndex = new int[columns];
    int count = 0;

    for (int k = 0; k < columns; k++) {
      AbstractColumnDesc columnDesc = m.getColumnDesc(k);
      String srcName = columnDesc.columnName;
      if (srcName.startsWith("I_")) {
        srcIndex[count] = columnDesc.columnIndex;
        String dstName = srcName.substring(2);
        dstIndex[count] = m.findColumn(dstName);
        if (dstIndex[count] == -1) {
          Global.err (m.getViewContext(), "can't find column " + dstName);
        }
        count++;
      }
    }
    int rows = m.getRowCount();
    for (int i = 0; i < rows; i++) {
      for (int k = 0; k < count; k++) {
        Object value = m.getValueAt (i, srcIndex[k]);
        m.setValueAt (value, i, dstIndex[k]);
      }
    }
  }

  /**
   * Works row by row. When both keys are present, the I_ values are compared. UEN starts as the
   * negation of PRB. A row with only a source key gets RCN true and RCD false. A row with only a
   * destination key gets RCD true and UEN false, so doStore deletes it only if UEN is true by
   * then. For example, srcKey 5 with dstKey null gives RCN true, RCD false and UEN equal to !PRB.
   */
  protected final void doCheck () throws Exception {
    int rows = myViewModel.getRowCount();
    // Both models and their column indices are built once. Later checks append to the same models.
    if (myProblemsModel == null) {
      makeProblemsModel();
    }
    if (myChangesModel == null) {
      makeChangesModel();
    }
    for (int i = 0; i < rows; i++) {
      Object srcKey = myViewModel.getValueAt(i, mySrcKeyIndex);
      boolean srcPresent;
      if (srcKey != null) {
        srcPresent = true;
      }
      else {
        srcPresent = false;
      }
      Object dstKey = myViewModel.getValueAt(i, myDstKeyIndex);
      boolean dstPresent;
      if (dstKey != null) {
        dstPresent = true;
      }
      else {
        dstPresent = false;
      }
      if (srcPresent && dstPresent) {
        // checkChanged runs before PRB is read, so a problem it reports on this row already clears
        // UEN.
        checkChanged (i);
      }
      // The cast and unboxing need a non-null Boolean in PRB. A null value throws a
      // NullPointerException, which the check button's listener reports.
      boolean prb = (Boolean) myViewModel.getValueAt (i, myPrbIndex);
      myViewModel.setValueAt (! prb, i, myUenIndex);
      if (srcPresent) {
        myViewModel.setValueAt (! dstPresent, i, myRcnIndex);
        myViewModel.setValueAt (Boolean.FALSE, i, myRcdIndex);
      }
      else if (dstPresent) {
        myViewModel.setValueAt (Boolean.FALSE, i, myRcnIndex);
        myViewModel.setValueAt (Boolean.TRUE, i, myRcdIndex);
        myViewModel.setValueAt (Boolean.FALSE, i, myUenIndex);
      }
    }
    // The problem and change models are saved only when they hold rows.
    myViewModel.save(true);
    myViewModel.refresh(null);
    if (myProblemsModel.getRowCount() > 0) {
      myProblemsModel.save(true);
    }
    if (myChangesModel.getRowCount() > 0) {
      myChangesModel.save(true);
    }
    checkButton.setEnabled(false);
    storeButton.setEnabled(true);
  }

  /**
   * Only rows where both keys are present reach this method. Equal values, including two nulls,
   * are skipped. Each difference adds one change row and sets RCM. For example, I_CITY "Bern"
   * against CITY "Basel" records old "Basel" and new "Bern". The first I_ column without a
   * counterpart records a problem and ends the scan of that row.
   */
  private void checkChanged (int rowIndex) {
    int columns = myViewModel.getColumnCount();
    for (int k = 0; k < columns; k++) {
      String srcName = myViewModel.getColumnName(k);
      if (srcName.startsWith("I_")) {
        String dstName = srcName.substring(2);
        Object srcObj = myViewModel.getValueAt (rowIndex, k);
        int dstIndex = myViewModel.findColumn(dstName);
        if (dstIndex == -1) {
          reportProblem (srcName, "Ung\u00fcltige Abbildung",
            "Attribut '"+dstName+"' existiert nicht", rowIndex);
          return;
        }
        Object dstObj = myViewModel.getValueAt(rowIndex, dstIndex);
        if (Objects.equals(srcObj, dstObj)) {
          continue;
        }
        reportChange (dstName, dstObj, srcObj, rowIndex);
      }
    }
  }

  /**
   * rowIndex may lie outside the model. doStore passes rows when the failure happens after its
   * loop ends, and 0 when it happens before. In those cases RECORD_NR stays null and PRB is left
   * unchanged.
   */
  private void reportProblem (String srcColumn, String problem, String zusatz, int rowIndex) {
    int row = myProblemsModel.insertRow();
    boolean validRow = rowIndex >= 0 && rowIndex < myViewModel.getRowCount();
    Object recordNr = validRow ? myViewModel.getValueAt (rowIndex, myRecordNrIndex) : null;

    myProblemsModel.setValueAt (myGuiTable, row, pViewNameIndex);
    myProblemsModel.setValueAt (recordNr, row, pRecordNrIndex);
    myProblemsModel.setValueAt (srcColumn, row, pColumnNameIndex);
    myProblemsModel.setValueAt (problem, row, pProblemIndex);
    myProblemsModel.setValueAt (zusatz, row, pZusatzIndex);
    if (validRow) {
      myViewModel.setValueAt (Boolean.TRUE, rowIndex, myPrbIndex);
    }
  }

  private void reportChange (String dstColumn, Object oldValue, Object newValue, int rowIndex) {
    int row = myChangesModel.insertRow();
    Object recordNr = myViewModel.getValueAt (rowIndex, myRecordNrIndex);
    myChangesModel.setValueAt (myGuiTable, row, cViewNameIndex);
    myChangesModel.setValueAt (recordNr, row, cRecordNrIndex);
    myChangesModel.setValueAt (dstColumn, row, cColumnNameIndex);
    // Objects.toString with a null default keeps a null value as null instead of the text "null".
    myChangesModel.setValueAt (Objects.toString(oldValue,null), row, cOldValueIndex);
    myChangesModel.setValueAt (Objects.toString(newValue, null), row, cNewValueIndex);
    myViewModel.setValueAt (Boolean.TRUE, rowIndex, myRcmIndex);
  }

  /**
   * The p* index fields are valid only after this method has run. reportProblem relies on that.
   */
  private void makeProblemsModel () {
    myProblemsModel = ((ViewPanelGenerator)
        ViewPanelGenerator.generator(getViewContext())
        .viewName("XCNF_IMPORT_PROBLEM"))
        .generateViewModel();
    pRecordNrIndex = myProblemsModel.findColumn ("RECORD_NR");
    pColumnNameIndex = myProblemsModel.findColumn ("COLUMN_NAME");
    pProblemIndex = myProblemsModel.findColumn ("PROBLEM");
    pZusatzIndex = myProblemsModel.findColumn ("ZUSATZ");
    pViewNameIndex = myProblemsModel.findColumn ("VIEW_NAME");
  }

  private void makeChangesModel () {
    myChangesModel = ((ViewPanelGenerator)
        ViewPanelGenerator.generator(getViewContext())
        .viewName("XCNF_IMPORT_CHANGE"))
        .generateViewModel();
    cRecordNrIndex = myChangesModel.findColumn ("RECORD_NR");
    cColumnNameIndex = myChangesModel.findColumn ("COLUMN_NAME");
    cOldValueIndex = myChangesModel.findColumn ("OLD_VALUE");
    cNewValueIndex = myChangesModel.findColumn ("NEW_VALUE");
    cViewNameIndex = myChangesModel.findColumn ("VIEW_NAME");
  }

  /**
   * For each row with UEN true: RCD selects a delete, then RCN selects an insert, and otherwise
   * the row is updated; UNN then marks the row as processed. rowIndex is declared outside the try
   * so the catch can name the failing row. Any exception rolls back the data source, shows a
   * dialog and records a problem row.
   */
  protected final void doStore () {
    int rowIndex = 0;
    try {
      myViewModel.save(true);
      if ((myTargetView != null) && (myTargetTag != null)) {
        makeTargetModel (getViewContext());
      }
      int rows = myViewModel.getRowCount();
      for (rowIndex = 0; rowIndex < rows; rowIndex++) {
        // The flags are unboxed. A null flag throws a NullPointerException, which the catch
        // handles like any other failure.
        Boolean uen = (Boolean) myViewModel.getValueAt (rowIndex, myUenIndex);
        if (uen) {
          Boolean rcd = (Boolean) myViewModel.getValueAt (rowIndex, myRcdIndex);
          if (rcd) {
            deleteDst (rowIndex);
          }
          else {
            Boolean rcn = (Boolean) myViewModel.getValueAt (rowIndex, myRcnIndex);
            if (rcn) {
              if ((mySn == null) && (mySnName != null)) {
                mySn = new SequenceNumber (getViewContext(), mySnName, true);
              }
              insertDst (rowIndex);
            }
            else {
              updateDst (rowIndex);
            }
          }
          myViewModel.setValueAt (Boolean.TRUE, rowIndex, myUnnIndex);
        }
      }
      // isModified is read before the save and refresh. The last-import date is written only when
      // it was true.
      boolean isModified = myViewModel.isModified();
      myViewModel.save(true);
      myViewModel.refresh(null);
      if (isModified) {
        updateLastImport();
      }
    }
    catch (Exception exc) {
      getViewContext().getDataSource().rollback();
      Global.err (getViewContext(),  "", exc);
      JOptionPane.showMessageDialog((JPanel) getViewPanel(),
          "Beim \u00dcbernehmen ist ein Fehler aufgetreten",
          "Fehler",
          JOptionPane.ERROR_MESSAGE);
      reportProblem ("<Exception>", exc.getMessage(), "Problem beim Speichern", rowIndex);
      if (myProblemsModel.getRowCount() > 0) {
        try {
          myProblemsModel.save(true);
        } catch (Exception e1) {
          Global.err (getViewContext(), "can't save problems model", e1);
        }
      }
    }
  }

  /**
   * Does nothing when myLastImport is null. Otherwise it stores the current time in the named date
   * variable.
   */
  protected void updateLastImport () throws SQLException {
    if (myLastImport != null) {
      getViewContext().getInstance(VariableManager.class)
        .setDate (myLastImport, Global.getCurrentTime());
    }
  }

  /**
   * When myValidColumn is set, the row is not removed; its valid column is set to 0 instead. For
   * example, with table T, key K and valid column V, the statement is "update T set V=0  where
   * K=?", bound to the destination key.
   */
  private void deleteDst (int row) throws Exception {
    if (myTargetModel != null) {
      deleteTarget(row);
      return;
    }
    Object dstKey = myViewModel.getValueAt(row, myDstKeyIndex);
    String sql = myValidColumn == null 
      ? "delete from " +myDstTable 
      : "update "+myDstTable +" set "+myValidColumn+"=0 ";
    sql += " where "+myDstKey+"=?";
    SqlExecutor.executeCmd (getViewContext(), sql, dstKey);
  }

  /**
   * Only I_ columns whose values differ from their counterparts go into the SET list. If none
   * differ, no statement runs. For example, with I_A changed and I_B equal, the statement is
   * "update T set A=? where K=?" with the arguments new A and the key. The key is added last to
   * match the final placeholder.
   */
  private void updateDst (int row) throws Exception {
    if (myTargetModel != null) {
      updateTarget(row);
      return;
    }
    StringBuilder values = new StringBuilder();
    List<Object> args = new ArrayList<>();
    boolean first = true;
    int columns = myViewModel.getColumnCount();
    int column;
    for (column = 0; column < columns; column++) {
      String srcName = myViewModel.getColumnName(column);
      if (srcName.startsWith("I_")) {
        String dstName = srcName.substring(2);
        Object srcObj = myViewModel.getValueAt (row, column);
        int dstIndex = myViewModel.findColumn(dstName);
        Object dstObj = myViewModel.getValueAt (row, dstIndex);
        if (Objects.equals(srcObj, dstObj)) {
          continue;
        }
        if (first) {
          first = false;				
        }
        else {
          values.append (',');
        }
        values.append(dstName).append("=?");
        args.add(srcObj);
      }
    }
    if (first) {
      return;
    }
    Object dstKey = myViewModel.getValueAt(row, myDstKeyIndex);
    args.add(dstKey);
    String updateString = "update "+myDstTable+" set "+values+" where "+myDstKey+"=?";
    SqlExecutor.executeCmd(getViewContext(), updateString, args.toArray());
  }

  /**
   * Every I_ column is inserted, including those with null values. When mySn exists, its generated
   * value is written as literal text rather than bound. For example, "insert into T (ID, A) values
   * (42, ?)". myPkColumn must then be set.
   */
  private void insertDst (int row) throws Exception {
    if (myTargetModel != null) {
      insertTarget (row);
      return;
    }
    StringBuilder columnList = new StringBuilder ();
    StringBuilder valueList = new StringBuilder ();
    List<Object> args = new ArrayList<>();
    boolean first = true;
    if (mySn != null) {
      columnList.append(myPkColumn);
      valueList.append(mySn.generateValue());
      first = false;
    }
    int columns = myViewModel.getColumnCount();
    for (int k = 0; k < columns; k++) {
      String srcName = myViewModel.getColumnName(k);
      if (srcName.startsWith("I_")) {
        String dstName = srcName.substring(2);
        Object srcObj = myViewModel.getValueAt (row, k);
        if (! first) {
          columnList.append(", ");
          valueList.append(", ");
        }
        columnList.append(dstName);
        valueList.append ('?');
        args.add(srcObj);
        first = false;
      }
    }
    String insertString = "insert into "+myDstTable+" ("+columnList+") values ("+valueList+")";
    SqlExecutor.executeCmd (getViewContext(), insertString, args.toArray());
  }

  /**
   * "1 = 0" loads no rows, so the pasted row is the only one at index 0. When paste returns true,
   * the method returns without copying values back or saving.
   */
  private void insertTarget (int row) throws Exception {
    myTargetModel.refresh("1 = 0");
    int[] selected = new int[1];
    selected[0] = row;
    if (myCopyDesc.paste (null, null, myTargetTag, myViewModel.copy(selected, false, true), myTargetModel, false, false)) {
      return;
    }
    if (mySrcIndex == null) {
      int[] srcIndices = myCopyDesc.getSrcIndices();
      mySrcIndex = getSrcIndex(srcIndices);
      // Source columns that getSrcIndex dropped take their destination columns with them.
      if (mySrcIndex.length != srcIndices.length) {
        int[] dstIndices = myCopyDesc.getDstIndices();
        myDstIndex = new int[mySrcIndex.length];
        int n = 0;
        for (int k = 0; k < srcIndices.length; k++) {
          if (srcIndices[k] != -1) {
            myDstIndex[n++] = dstIndices[k];
          }
        }
      }
    }
    // This branch is reached when no source column was dropped. The CopyDesc destination indices
    // are then used unchanged.
    if (myDstIndex == null) {
      myDstIndex = myCopyDesc.getDstIndices();
    }
    // Copies the stored target values back into the unprefixed view columns, so the view row shows
    // what was saved.
    for (int k = 0; k < mySrcIndex.length; k++) {
      Object value = myTargetModel.getValueAt (0, myDstIndex[k]);
      myViewModel.setValueAt (value, row, mySrcIndex[k]);
    }
    // When an updater exists, it is called around the save: once before and once after.
    makeUpdater();
    if (myUpdater != null) {
      myUpdater.updateBeforeStore(myTargetModel);
      myTargetModel.save(false);
      myUpdater.updateAfterStore((myTargetModel));
    }
    else {
      myTargetModel.save(false);
    }
  }

  /**
   * The target model is filtered to rows whose destination key equals this row's key, using the
   * column's store format. Rows are deleted from last to first so the remaining indices stay
   * valid.
   */
  private void deleteTarget (int row) throws Exception {
    Object dstKey = myViewModel.getValueAt(row, myDstKeyIndex);
    AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(myDstKeyIndex);
    myTargetModel.refresh(myDstKey+"="+columnDesc.storeValue(dstKey));
    int rows = myTargetModel.getRowCount();
    for (int i = rows-1; i >= 0; i--) {
      myTargetModel.deleteRow (i);
    }
    makeUpdater();
    if (myUpdater != null) {
      myUpdater.updateBeforeStore(myTargetModel);
      myTargetModel.save(false);
      myUpdater.updateAfterStore((myTargetModel));
    }
    else {
      myTargetModel.save(false);
    }
  }

  /**
   * Every mapped I_ value is written into row 0 of the key-filtered target model, including
   * unchanged values, unlike updateDst. I_ columns with no match in the target view are skipped.
   */
  private void updateTarget (int row) throws Exception {
    Object dstKey = myViewModel.getValueAt(row, myDstKeyIndex);
    AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(myDstKeyIndex);
    myTargetModel.refresh(myDstKey+"="+columnDesc.storeValue(dstKey));
    int columns = myViewModel.getColumnCount();
    int column;
    for (column = 0; column < columns; column++) {
      String srcName = myViewModel.getColumnName(column);
      if (srcName.startsWith("I_")) {
        String dstName = srcName.substring(2);
        int dstIndex = myTargetModel.findColumn(dstName);
        if (dstIndex != -1) {
          Object value = myViewModel.getValueAt (row, column);
          myTargetModel.setValueAt (value, 0, dstIndex);
        }
      }
    }
    makeUpdater();
    if (myUpdater != null) {
      myUpdater.updateBeforeStore(myTargetModel);
      myTargetModel.save(false);
      myUpdater.updateAfterStore((myTargetModel));
    }
    else {
      myTargetModel.save(false);
    }
  }

  /**
   * An updater is built only once, and only when the target view has an updater description and is
   * editable. A configured updater type is tried first. Otherwise the first whitespace-separated
   * token is taken as the class name, and the whole description is passed to parseParams.
   * Reflection failures become an IllegalStateException, which doStore catches.
   */
  protected final void makeUpdater () {
    String updaterDesc = myTargetModel.getViewDesc().getUpdater();
    if ((updaterDesc != null) && (myUpdater == null)
      && myTargetModel.getViewDesc().isEditable()) {
      try {
        Optional<Updater> optionalConfiguredUpdater = AbstractConfigType.initFrom(new ConfigTypeUpdater(),
            getViewContext(), updaterDesc);
        if (optionalConfiguredUpdater.isPresent()) {
          myUpdater = optionalConfiguredUpdater.get();
        }
        else {
          StringTokenizer tokenizer = new StringTokenizer (updaterDesc);
          String className = tokenizer.nextToken();
          myUpdater = ViewContexts.newInstanceOf(getViewContext(), className, Updater.class);
          myUpdater.parseParams(updaterDesc);
        }
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
        throw new IllegalStateException ("can't create updater: " + updaterDesc, exc);
      }
    }
  }

  /**
   * Replaces each I_X entry with the index of X in the view model and sets every other entry to
   * -1. For example, [index of I_A, index of B] becomes [index of A, -1]. Only when such a -1 was
   * set is the array passed through Utilities.shrinkArray.
   */
  private int[] getSrcIndex (int[] index) {
    boolean mustShrink = false;
    for (int k = 0; k < index.length; k++) {
      String srcName = myViewModel.getColumnName(index[k]);
      if (srcName.startsWith("I_")) {
        String dstName = srcName.substring(2);
        index[k] = myViewModel.findColumn(dstName);
      }
      else {
        mustShrink = true;
        index[k] = -1;
      }
    }
    return mustShrink
      ? Utilities.shrinkArray(index, -1)
      : index;
  }

  /**
   * Called on each doStore when a target is configured. The sort column is cleared while the view
   * is generated, and the CopyDesc is parsed from the target view's paste description for
   * insertTarget to use.
   */
  private void makeTargetModel (ViewContext ctx) {
    myTargetModel = ViewModelGenerators.generateViewModel(ctx, myTargetView, true,
      (viewContext, viewDesc) -> viewDesc.setSortColumn(null));
    myCopyDesc = new CopyDesc(getViewContext());
    myCopyDesc.parseParams(myTargetModel.getViewDesc().getPasteDesc());
  }
  
}
