package xcnf.core.view;

import java.io.Serializable;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Basis for building update statements and saving view layouts.
 */
public abstract class SqlSave implements Serializable {
  /**
   * firstLayoutValue and the layout helpers (saveString, saveInt, saveBoolean) build the layout
   * statement; firstTypeValue and the saveType* helpers build the type statement, so both can be
   * built in parallel.
   */
  private static final long serialVersionUID = 1L;
  /**
   * default View context "*"
   */
  public String layoutContext = "*";
  /**
   * true while the next value is the first one of the statement (no leading comma)
   */
  protected boolean firstLayoutValue;
  /**
   * Must be set to true before the first saveType* call, or the statement starts with a comma;
   * fields start out false.
   */
  protected boolean firstTypeValue;

  protected SqlSave() {
  }

  /**
   * save statements
   */
  final void saveLayoutTransactional(ViewContext context, String viewName, String updateLayoutStmt) {
    try {
      // The cache is invalidated only after the transactional save returns, so a failed save
      // leaves cached layouts as they were.
      ViewContexts.applyInTransaction(context, dataSource -> {
        saveLayout(context, viewName, updateLayoutStmt);
        return null;
      });
      context.getInstance(ViewCache.class).invalidate(viewName);
    } catch (final Exception outerException) {
      // Any failure, whether in the save or in the cache invalidation, is rethrown as
      // IllegalStateException.
      throw new IllegalStateException("can't save layout", outerException);
    }
  }

  private Void saveLayout(final ViewContext context, String viewName, String updateLayoutStmt)
      throws Exception {
    String userLayoutProfile;
    // The update runs first; the query below then decides whether a user row must be created or a
    // redundant one removed.
    SqlExecutor.executeCmd(context, updateLayoutStmt);
    userLayoutProfile = ViewContexts.getUserLayoutProfileFor(context);
    /*
     * abschliessend User-Profil in XCNF_VIEW_LAYOUT aufteilen: falls es kein 'eigenes'
     * User-Profil gibt (== kommt nicht in XCNF_VIEW_LAYOUT vor) -> uXCNF_x
     * muss es kreiert werden
     */
    ViewModelGenerator<?> vmg = ViewModelGenerator.generator(context).viewName("XCNF_VIEW_LAYOUT");
    vmg.where("VIEW_NAME='" + viewName + "'").andWhere("CONTEXT='" + layoutContext + "'")
        .andWhere("PROFILE_NR in (" + userLayoutProfile + ",0)");
    ViewModel vm = vmg.generateViewModel();
    // Rows are read for this view and context and for both the user's layout profile and profile
    // 0. More than two rows leaves only the update applied.
    switch (vm.getRowCount()) {
    case 0: // erstmaliges Speichern des Layout
      // No row matched the update yet, so a row for the user's profile is inserted and saved, and
      // the update is run again to fill it.
      insertLayout(vm, viewName);
      vm.save(false); // Profil = 0
      SqlExecutor.executeCmd(context, updateLayoutStmt); // Profil = uXCNF_x
      vm.refresh(null);
      break;
    case 1: // ein vorhandenes Layout entweder uXCNF_x oder XCNF_x
      Integer pNr = ViewModels.getValueAt(vm, 0, "PROFILE_NR", Integer.class);
      // The profile number is compared as text with the user's layout profile string.
      if (userLayoutProfile.equals(pNr.toString()))
        SqlExecutor.executeCmd(context, updateLayoutStmt); // Profil = uXCNF_x
      else { // insert XCNF_x
        insertLayout(vm, viewName);
        // alle Werte aus Zeile 0 (Profil 0) in Zeile 1 kopieren
        copyLayout(vm);
        vm.save(false); // Profil = 0
        SqlExecutor.executeCmd(context, updateLayoutStmt); // Profil = uXCNF_x
        vm.refresh(null);
        // After the refresh, both rows are compared; the user row is dropped if it adds nothing.
        cmpDeleteLayout(vm); // XCNF_x wieder loeschen, wenn XCNF_x == XCNF_0
      }
      break;
    case 2: // XCNF_x und uXCNF_x
      // Layout auch regulaer gespeichert -> XCNF_x == uXCNF_x -> loeschen
      cmpDeleteLayout(vm);
      break;
    default:
      break;
    }
    return null;
  }

  private static void copyLayout(ViewModel viewModel) {
    // PROFILE_NR is skipped so the copied row keeps the user profile set by insertLayout.
    int profileNrIndex = viewModel.findColumn("PROFILE_NR");
    int columns = viewModel.getColumnCount();
    for (int k = 0; k < columns; ++k)
      if (k != profileNrIndex) {
        Object value = viewModel.getValueAt(0, k);
        viewModel.setValueAt(value, 1, k);
      }
  }

  private void insertLayout(final ViewModel viewModel, final String viewName) {
    int row = viewModel.insertRow();
    // The layout profile must be a decimal integer string; otherwise parseInt throws
    // NumberFormatException.
    int pNr = Integer.parseInt(ViewContexts.getUserLayoutProfileFor(viewModel.getViewContext()));
    ViewModels.setValueAt(viewModel, pNr, row, "PROFILE_NR");
    ViewModels.setValueAt(viewModel, viewName, row, "VIEW_NAME");
    ViewModels.setValueAt(viewModel, layoutContext, row, "CONTEXT");
  }

  /**
   * Row 1 is deleted only if it equals row 0 in every column except PROFILE_NR, X_POS and Y_POS.
   * Two nulls count as equal. The first difference keeps both rows.
   */
  private static void cmpDeleteLayout(ViewModel viewModel) throws Exception {
    int columns = viewModel.getColumnCount();
    final int profileNrIndex = viewModel.findColumn("PROFILE_NR");
    final int xPosIndex = viewModel.findColumn("X_POS");
    final int yPosIndex = viewModel.findColumn("Y_POS");
    for (int columnIndex = 0; columnIndex < columns; ++columnIndex)
      if (columnIndex != profileNrIndex && columnIndex != xPosIndex && columnIndex != yPosIndex) {
        final Object obj0 = viewModel.getValueAt(0, columnIndex);
        final Object obj1 = viewModel.getValueAt(1, columnIndex);
        if (!Objects.equals(obj0, obj1))
          return;
      }
    viewModel.deleteRow(1); // entferne profilabhaengige Zeile
    viewModel.save(false); // Delete
  }

  /**
   * Helfer zum Aufbau des Update Statements
   *
   * @param updateLayoutStmt aufzubauendes Update Statement
   * @param dbColumn         Spaltenname (Property)
   * @param value            neuer Wert
   */
  void saveString(StringBuilder updateLayoutStmt, String dbColumn, String value) {
    // Null and "" are both written as SQL null. Quotes are doubled: value x'y with column A gives
    // A='x''y'. Any later call prefixes a comma.
    if (firstLayoutValue)
      firstLayoutValue = false;
    else
      updateLayoutStmt.append(',');
    updateLayoutStmt.append(dbColumn);
    if (value == null || value.isEmpty())
      updateLayoutStmt.append("=null");
    else
      updateLayoutStmt.append("='").append(String.valueOf(value).replace("'", "''")).append('\'');
  }

  /**
   * Vom XCNF_VIEW_LAYOUT Statement-Helfer Abgewandelt
   *
   * @param updateTypeStmt aufzubauendes Update Statement
   * @param dbColumn       Spaltenname (Property)
   * @param value          neuer Wert
   */
  protected void saveTypeString(StringBuilder updateTypeStmt, String dbColumn, String value) {
    if (firstTypeValue)
      firstTypeValue = false;
    else
      updateTypeStmt.append(',');
    updateTypeStmt.append(dbColumn);
    if (value == null || value.isEmpty())
      updateTypeStmt.append("=null");
    else
      updateTypeStmt.append("='").append(String.valueOf(value).replace("'", "''")).append('\'');
  }

  /**
   * Helfer zum Aufbau des Update Statements
   *
   * @param xcnf_view_layout aufzubauendes Update Statement
   * @param XCNF_VIEW_LAYOUT Spaltenname (Property)
   * @param value            DB Wert
   */
  void saveInt(StringBuilder xcnf_view_layout, String XCNF_VIEW_LAYOUT, int value) {
    // Written unquoted, for example COL=42; there is no null case.
    if (firstLayoutValue)
      firstLayoutValue = false;
    else
      xcnf_view_layout.append(',');
    xcnf_view_layout.append(XCNF_VIEW_LAYOUT).append('=').append(String.valueOf(value));
  }

  /**
   * Helfer zum Aufbau des Update Statements
   *
   * @param updateTypeStmt aufzubauendes Update Statement
   * @param dbColumn       Spaltenname (Property)
   * @param value          DB Wert
   */
  protected void saveTypeInt(StringBuilder updateTypeStmt, String dbColumn, int value) {
    if (firstTypeValue)
      firstTypeValue = false;
    else
      updateTypeStmt.append(',');
    updateTypeStmt.append(dbColumn).append('=').append(String.valueOf(value));
  }

  /**
   * Helfer zum Aufbau des Update Statements
   *
   * @param updateTypeStmt aufzubauendes Update Statement
   * @param dbColumn       Spaltenname (Property)
   * @param value          DB Wert
   * @param nvl            Wert, der als null gespeichert wird
   */
  protected void saveTypeInt(StringBuilder updateTypeStmt, String dbColumn, int value, int nvl) {
    // value equal to nvl is stored as null: with nvl -1, value -1 gives COL=null, and value 5
    // gives COL=5.
    if (firstTypeValue)
      firstTypeValue = false;
    else
      updateTypeStmt.append(',');
    updateTypeStmt.append(dbColumn);
    if (value == nvl)
      updateTypeStmt.append("=null");
    else
      updateTypeStmt.append('=').append(String.valueOf(value));
  }

  /**
   * Helfer zum Aufbau des Update Statements
   *
   * @param xcnf_view_layout aufzubauendes Update Statement
   * @param XCNF_VIEW_LAYOUT Spaltenname (Property)
   * @param value            DB Wert
   */
  void saveBoolean(StringBuilder xcnf_view_layout, String XCNF_VIEW_LAYOUT, boolean value) {
    if (firstLayoutValue)
      firstLayoutValue = false;
    else
      xcnf_view_layout.append(',');
    // true is stored as '1' and false as null, never as a separate false value.
    xcnf_view_layout.append(XCNF_VIEW_LAYOUT).append('=').append(value ? "'1'" : "null");
  }
}
