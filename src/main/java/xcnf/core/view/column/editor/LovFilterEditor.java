package xcnf.core.view.column.editor;

import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.view.column.LovField;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

/**
 * extension of the LovEditor which applies a filter on the parent list depending on the current
 * record in the data model.
 *
 */
public final class LovFilterEditor extends LovEditor<LovField> {
  /**
   * All four arrays hold at most 10 filter columns; a LOV definition with more than 10 bracketed
   * columns throws ArrayIndexOutOfBoundsException in getFilter.
   */
  private static final long serialVersionUID = 1L;

  /** list of values from data model, order like the filterIndex-array */
  private final Object[] masterValue = new Object[10];

  /** indices in the data model for the current row */
  private final int[] masterIndex = new int[10];

  /** indices in the parent model for filter columns */
  private final int[] filterIndex = new int[10];

  /** indices in the LOV-list for selectors */
  private final int[] selectorIndex = new int[10];

  /** number of filter columns */
  private int filterCount;


  /**
   * Fills the cell without a dialog, and succeeds only when the filtered list holds exactly one
   * row.
   */
  @Override
  public boolean setSingleValue(IDataModel model, int row, int column) {
    initParams();

    this.myModel = model;
    this.myRow = row;
    this.myColumn = column;

    // create the panel
    boolean firstTime = setupLovPanel();

    // get the filter for the LOV panel
    getFilter();

    // refresh filter values from data model
    refreshValues();

    // filter the list
    SimpleFilterModel fm = (SimpleFilterModel) getLovPanel().getViewModel();
    // Selectors are added only for a newly created panel; a reused panel clears and re-enables
    // the ones it already has.
    doFilter(fm, firstTime);

    // check the list
    if (fm.getRowCount() != 1) {
      // Zero or several matches leave the cell unchanged.
      return false;
    }

    // update data model
    getLovPanel().start();
    LovCmdPanel cmd = (LovCmdPanel) getLovPanel().getCmdPanel();
    cmd.setEditingTable(myTable, myModel, myRow, myColumn);
    cmd.doUpdate(true);

    return true;
  }

  @Override
  public void startCellEditing() {
    initParams();

    // get exclusive control in this process
    EditorControl.push();

    // create the panel
    boolean firstTime;
    // On a setup failure the editor is cancelled and the control pushed above is popped before
    // rethrowing, so the push and pop stay balanced.
    try {
      firstTime = setupLovPanel();
    } catch (ViewGeneratorException ex) {
      cancelCellEditing();
      EditorControl.pop();
      throw ex;
    }

    // get filter info
    if (firstTime) {
      // Filter columns are parsed only for a newly created panel; later calls reuse filterIndex
      // and the selectors already added.
      getFilter();
    }

    // refresh filter values from data model
    refreshValues();

    // filter the list
    ViewPanel lovPanel = getLovPanel();
    SimpleFilterModel fm = (SimpleFilterModel) lovPanel.getViewModel();
    doFilter(fm, firstTime);

    // start the panel
    lovPanel.start();
    AbstractCmdPanel cmd = lovPanel.getCmdPanel();
    // In select mode the command panel gets no target table, so result is set to null below.
    if (!isSelectMode) {
      cmd.setEditingTable(myTable, myModel, myRow, myColumn);
    }

    // The dialog is modal, so setVisible blocks until the user closes it and the result read below
    // reflects that choice.
    JDialog d = new JDialog(Global.getMainFrame(), true);
    lovPanel.setParentDialog(d);
    lovPanel.setPosition();
    d.setTitle(lovPanel.getViewDesc().getViewTitle());
    d.getContentPane().add((JPanel) lovPanel);
    d.pack();
    XCursor.setDefaultCursor();
    d.setVisible(true);
    d.dispose();
    // Popped only after the dialog is disposed, so control stays exclusive for the whole
    // selection.
    EditorControl.pop();

    // get the result value
    result = isSelectMode ? null : myModel.getValueAt(myRow, myColumn);

    // stop the cell editing
    boolean cancelled = ((LovCmdPanel) cmd).isCancelled();
    if (cancelled) {
      cancelCellEditing();
    } else {
      stopCellEditing();
    }
  }


  /** apply filter from model data */
  private void doFilter(SimpleFilterModel filterModel, boolean firstTime) {
    // release/init selectors from last iteration
    if (firstTime) {
      for (int k = 0; k < filterCount; k++) {
        // One selector is registered per filter column on the first call only; later calls
        // re-enable these same indices.
        selectorIndex[k] = filterModel.addSelector(filterIndex[k], 6, null);
      }
    } else {
      // Clears the previous row's values before the new ones are applied.
      filterModel.disableAllSelectors();
    }

    // enable filters only if all master values are set
    if (applyFilter()) {
      for (int k = 0; k < filterCount; k++) {
        filterModel.enableSelector(selectorIndex[k], masterValue[k]);
      }
      filterModel.remap(true);
    }
  }

  /** get filter values and check if needed */
  private boolean applyFilter() {
    for (int k = 0; k < filterCount; k++) {
      if (masterValue[k] == null) {
        return false;
      }
    }
    return true;
  }

  /** get the filter indices from model and LOV field definitions */
  private void getFilter() {
    // A model that is not a ViewModel gets no filter columns.
    filterCount = 0;
    if (!(myModel instanceof ViewModel)) {
      return;
    }
    ViewModel vm = (ViewModel) myModel;

    // Tokens are separated by whitespace, so "[" and "]" must stand alone. For example, "[ @DEPT
    // DEPT_ID ]" pairs model column DEPT with LOV column DEPT_ID in slot 0.
    StringTokenizer st = new StringTokenizer(lovParams);
    boolean opened = false;
    while (st.hasMoreTokens()) {
      String tk = st.nextToken();

      // if we are opened and we got a ']'
      if (opened && "]".equals(tk)) {
        // Checked before the data step so "]" is never read as a column name.
        opened = false;
      }

      // parse data in brackets
      if (opened) {
        // the table model uses a @ before the column name
        if (tk.startsWith("@")) {
          tk = tk.substring(1);
          // Fills the current slot without advancing it, so the "@" column must come before its
          // LOV column.
          masterIndex[filterCount] = vm.findColumn(tk);
        } else {
          filterIndex[filterCount++] = getLovPanel().getViewModel().findColumn(tk);
        }
      }

      // if the last token is a '['
      if ("[".equals(tk)) {
        // Checked after the data step so "[" itself is never read as a column name.
        opened = true;
      }
    }
  }


  /** get master values from data model */
  private void refreshValues() {
    for (int k = 0; k < filterCount; k++) {
      masterValue[k] = myModel.getValueAt(myRow, masterIndex[k]);
    }
  }
}
