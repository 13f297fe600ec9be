/*
 * A modal dialog that wraps a SelectDialogPanel with a button bar and runs the selection the panel
 * describes against the panel's view. OK, add, intersect and diff all go through select, which
 * stops editing, runs the chosen kind of select on the panel's view panel, restores the table
 * selection and hides the dialog. Cancel and window closing both restore and reload the panel and
 * set the flag that isCancelled reports. When saved selections are enabled, load and store open a
 * second, lazily built view of stored search preferences and hand the chosen row's ID to the panel
 * through setContext. Showing the dialog pushes it as the editor listener and hiding pops it, so
 * pressing enter in a field clicks OK.
 */
package xcnf.xselectPackage;

import com.google.common.base.Suppliers;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;

/*
 * select via db or memory
 * 
 */

/**
 * Provides a <code>SelectDialogPanel</code> and starts the selection on
 * the view panel of that select panel.
 * 
 */
public final class SelectDialog extends JDialog implements EditorListener {  // NO_UCD (use default)

  private static final long serialVersionUID = 1L;

  /**
   * Kinds of select passed to select: NORMAL_SELECT clears and reloads the view's rows, or only
   * counts them when control is held on OK, while the other three call the panel's addSelect,
   * intersectSelect and diffSelect.
   */
  static final int NORMAL_SELECT = 1, UNION_SELECT = 2, INTERSECT_SELECT = 3, DIFF_SELECT = 4;


  /**
   * Which preferences dialog is open. The preferences view's selection listener throws
   * IllegalStateException while this is NONE, so loadCriteria and storeCriteria set it before
   * touching that view and reset it in their finally blocks.
   */
  private enum CriteriaMode {NONE, LOAD, STORE}

  // CHECKSTYLE.OFF: AttributeRepresentation
  private final JButton allOffButton =               new XJButton(true);
  private final JButton layoutButton =               new XJButton(true);
  private final JButton addButton =                  new XJButton(true);
  private final JButton intersectButton =            new XJButton(true);
  private final JButton diffButton =                 new XJButton(true);
  /**
   * Load, store and OK are CtrlButtons; OK's listener reads isControlDown from its source to
   * choose counting over a full select.
   */
  private final JButton loadButton =                 new CtrlButton(true);
  private final JButton storeButton =                new CtrlButton(true);
  private final JButton okButton =                   new CtrlButton(true);
  private final JButton cancelButton =               new XJButton(true);
  private final JPanel buttonPanel =                 new JPanel(new BorderLayout());
  private final JPanel ocPanel =                     new JPanel();
  private final JPanel mPanel =                      new JPanel();
  private final JPanel sPanel =                      new JPanel();
  private final JPanel mainPanel =                   new JPanel(new BorderLayout());
  private final String myViewName;
  private final SelectDialogPanel mySelectPanel;
  private CriteriaMode criteriaMode = CriteriaMode.NONE;
  // CHECKSTYLE.ON: AttributeRepresentation
  private boolean hasBeenCancelled;

  /**
   * Read once per dialog; it picks the column names below and, in makeSearchPreferencesViewPanel,
   * the preferences view name and context column, between two stored-preferences layouts.
   */
  private final boolean legacyMode = XCNFSettings.getInstance().isSaveSelLegacyMode();
  private final String preferencesIdColumnName = legacyMode ? "BDO_NR" : "ID";
  /**
   * The legacy creator name carries a "B." qualifier: storeCriteria filters with it as is, while
   * makeSearchPreferencesViewPanel strips everything up to the dot, so "B.ERZ_BENUTZER_NR" is
   * looked up as "ERZ_BENUTZER_NR".
   */
  private final String preferencesCreatorColumnName = legacyMode ? "B.ERZ_BENUTZER_NR" : "CREATOR";
  @SuppressWarnings("UnstableApiUsage")
  private final Supplier<ViewPanel> searchPreferencesViewPanelSupplier = Suppliers.memoize(this::makeSearchPreferencesViewPanel);
  /**
   * Null until a load or store picks a row; while null, setSelection leaves the preferences list
   * unselected.
   */
  private Long preferencesId;           // preferences saved under ID


  /**
   * Constructs the <code>SelectDialog</code>.
   * 
   * @param viewName viewname (needed for storing layout template)
   * @param panel select panel
   */
  public SelectDialog(final String viewName, final SelectDialogPanel panel) {
    // Owned by the main frame; DOCUMENT_MODAL blocks input to the windows of that frame's document
    // while the dialog is shown.
    super(Global.getMainFrame(), Dialog.ModalityType.DOCUMENT_MODAL);
    myViewName = viewName;
    mySelectPanel = panel;
    init();
    // Only this constructor reloads the panel before packing; the nested-view constructor below
    // does not.
    panel.reload();
    // it will be shown with 'setVisible' - so 'packing' here is thoughtful
    pack();
    }
  /**
   * Constructs the <code>SelectDialog</code>.
   *
   * @param parent parent dialog for dialog-position recognition
   *               this constructor is only for nested views
   * @param viewName viewname (needed for storing layout template)
   * @param panel select panel
   */
  public SelectDialog(final JDialog parent, final String viewName, final SelectDialogPanel panel) {
    super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
    myViewName = viewName;
    mySelectPanel = panel;
    init();
    pack();
    }

  /**
   * Is called, when editing has been stopped.
   *
   * @param enter <code>true</code> when enter-key has been pressed
   */
  @Override
  public void editingStopped(final boolean enter) {
    // Focus moves to OK after any stop; only an enter press also runs a normal select through
    // doClick.
    okButton.requestFocus();
    if (enter) {
      okButton.doClick();
      }
    }

  /**
   * Shows the dialog
   * 
   * @param b visible/invisible flag
   */
  @Override
  public void setVisible(final boolean b) {
    // Each show pushes this dialog onto the editor listener stack and each hide pops it, so
    // editingStopped reaches this dialog only while it is visible.
    if (b) {
      okButton.requestFocus();
      EditorControl.pushListener(this);
      XCursor.setDefaultCursor();
      }
    else {
      EditorControl.popListener();
      }
    super.setVisible(b);
    }

  /**
   * Check if the current panel is cancelled from the outside.
   * 
   * @return true, if the user selected cancel.
   */
  public boolean isCancelled() {
    return hasBeenCancelled;
    }

  /**
   * Wires every button to its handler, puts all-off and layout on the left, load and store in the
   * middle when saved selections are on, and cancel, add, intersect, diff and OK on the right,
   * then titles the dialog after the view.
   */
  private void init() {
    // Closing the window behaves exactly like the cancel button, which also hides the dialog.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() { @Override public void windowClosing(final WindowEvent evt) { cancelButtonActionPerformed(); } });
    allOffButton.setText(Labels.allOffLabel());
    allOffButton.addActionListener(event -> allOffButtonActionPerformed());
    loadButton.setText("Laden");
    loadButton.addActionListener(event -> loadCriteria());
    storeButton.setText("Speichern");
    storeButton.addActionListener(event -> storeCriteria());
    layoutButton.setText(Labels.saveLayoutLabel());
    layoutButton.addActionListener(event -> layoutButtonActionPerformed());
    addButton.setText("Hinzufügen");
    addButton.addActionListener(event -> select(UNION_SELECT, false));
    intersectButton.setText("Verschneiden");
    intersectButton.addActionListener(event -> select(INTERSECT_SELECT, false));
    diffButton.setText("Abziehen");
    diffButton.addActionListener(event -> select(DIFF_SELECT, false));
    cancelButton.setText(Labels.cancelLabel());
    cancelButton.addActionListener(event -> cancelButtonActionPerformed());
    okButton.setText("    " + Labels.okLabel() + "    ");
    okButton.addActionListener(event -> {
      final boolean ctrlDown = (event.getSource() instanceof CtrlButton) && ((CtrlButton) event.getSource()).isControlDown();
      select(NORMAL_SELECT, ctrlDown);
      // Cleared after select has already hidden the dialog, so isCancelled reads false after OK
      // even if an earlier cancel set it; add, intersect and diff leave the flag unchanged.
      hasBeenCancelled = false;
      });
    sPanel.add(allOffButton);
    sPanel.add(layoutButton);
    if (XCNFSettings.getInstance().isSaveSel()) {
      mPanel.add(loadButton);
      mPanel.add(storeButton);
      }
    ocPanel.add(cancelButton);
    ocPanel.add(addButton);
    ocPanel.add(intersectButton);
    ocPanel.add(diffButton);
    ocPanel.add(okButton);
    buttonPanel.add(sPanel, BorderLayout.WEST);
    buttonPanel.add(mPanel, BorderLayout.CENTER);
    buttonPanel.add(ocPanel, BorderLayout.EAST);
    mainPanel.add(mySelectPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(mainPanel);
    final ViewPanel viewPanel = mySelectPanel.getViewPanel();
    final String viewTitle = ViewDescs.getViewTitle(viewPanel.getViewContext(), viewPanel.getViewDesc());
    setTitle(Labels.selectDialogLabel() + " - " + viewTitle);
    // Runs once per dialog, at construction and before any select.
    mySelectPanel.saveLastValues();
    }

  /**
   * Turns off all selector- and columnfields.
   */
  private void allOff() {
    // Disables every column, selector and link-selector description of the view model, then
    // reloads the panel so its fields show the change; a null link-selector list is skipped.
    final ViewModel viewModel = mySelectPanel.getViewPanel().getViewModel();
    Arrays.stream(viewModel.getAllColumnDescs()).forEach(columnDesc -> columnDesc.setEnabled(false));
    Arrays.stream(viewModel.getAllSelectorDescs()).forEach(columnDesc -> columnDesc.setEnabled(false));
    final List<SelectorDesc> selectorDescs = viewModel.getLinkSelectorDescs();
    if (selectorDescs != null) {
      selectorDescs.stream().forEach(selectorDesc -> selectorDesc.setEnabled(false));
      }
    mySelectPanel.reload();
    }

  /**
   * Saves the layout
   * 
   *
   * @param selPanel current select dialog panel
   * @param viewName viewname of the dialog
   */
  public static void saveLayout(final ISelectDialogPanel selPanel, final String viewName) {
    // Writes the panel's current size as one 'select' row per layout profile and view, e.g. a 400
    // by 300 panel stores "<w>400</w><h>300</h>"; the merge updates an existing row or inserts a
    // new one, and an SQLException is reported through Global.err rather than thrown.
    final ViewContext ctx = selPanel.getViewPanel().getViewContext();

    try {
      final Dimension dim = selPanel.getSize();
      // Making the current size the preferred size means a later pack keeps it.
      selPanel.setPreferredSize(dim);
      final String value = "<" + "w" + ">" + dim.width + "</" + "w" + ">" + "<" + "h" + ">" + dim.height + "</" + "h" + ">";
      final String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);

      final String sql =
         "merge into XCNF_PARAMETER using dual on (PROFILE_NR=? and VIEW_NAME=? and CONTEXT='0' and NAME='select')" +
         "when matched then update set VALUE=? " +
         "when not matched then insert (PROFILE_NR,VIEW_NAME,CONTEXT,NAME,VALUE)" +
         "values(?,?,'0','select',?)";
      // Arguments follow the placeholders: profile and view name for the match, value for the
      // update, then profile, view name and value again for the insert.
      SqlExecutor.executeCmdInTransaction(ctx, sql, layoutProfile, viewName, value, layoutProfile, viewName, value);
      }
    catch (final SQLException exception) {
      Global.err(ctx, "can't save layout", exception);
      }
    }

  private void allOffButtonActionPerformed() {
    // When stopEditing returns false the action is skipped and the dialog stays open unchanged.
    if (!EditorControl.stopEditing()) { return; }
    allOff();
    }

  private void layoutButtonActionPerformed() {
    if (!EditorControl.stopEditing()) { return; }
    saveLayout(mySelectPanel, myViewName);
    }

  private void cancelButtonActionPerformed() {
    // The finally block hides the dialog, restores and reloads the panel and sets the cancel flag
    // even if cancelEditing throws.
    try {
      EditorControl.cancelEditing();
      }
    finally {
      setVisible(false);
      mySelectPanel.restore();
      mySelectPanel.reload();
      hasBeenCancelled = true;
      }
    }

  /**
   * Lists all stored preferences for this view, preselects the current ID and blocks on the modal
   * dialog; on OK with a row selected, that row's ID is loaded into the panel under a wait cursor.
   * The dialog is disposed and the mode reset on every path.
   */
  private void loadCriteria() {
    ViewDialog dialog = null;
    // Must precede get and setSelection, since clearing and selecting rows fires the listener,
    // which throws while the mode is NONE.
    criteriaMode = CriteriaMode.LOAD;

    final ViewPanel searchPreferencesViewPanel = searchPreferencesViewPanelSupplier.get();
    final ViewModel viewModel = searchPreferencesViewPanel.getViewModel();
    try {
      final int column = viewModel.findColumn(preferencesIdColumnName);
      // prepare view panel
      final OkAbbCmdPanel cmd = (OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel();
      final ViewDialogGenerator vdg = ViewDialogGenerator.generator(searchPreferencesViewPanel.getViewContext());
      vdg.setViewPanel(searchPreferencesViewPanel);
      // A null filter lists every preference row of this view, unlike storeCriteria, which lists
      // only the current user's.
      searchPreferencesViewPanel.getViewModel().refresh(null);
      dialog = vdg.makeViewDialog();
      dialog.setTitle("Sucheinstellungen laden");
      Utilities.centerDialogToReference(dialog, this);
      setSelection(searchPreferencesViewPanel, column, preferencesId);
      // fire it
      dialog.setVisible(true);
      if (cmd.isCancelled()) { return; }
      final int selectedRow = JTables.selectedModelRowOf(searchPreferencesViewPanel.getJTable());
      // OK without a selected row loads nothing.
      final boolean okButtonPressedAndNoRowSelected = selectedRow == -1;
      if (okButtonPressedAndNoRowSelected) { return; }
      // do it
      XCursor.setWaitCursor(mySelectPanel);
      try {
        preferencesId = (Long) viewModel.getValueAt(selectedRow, column);
        mySelectPanel.setContext(preferencesId, true);
        }
      finally {
        XCursor.setDefaultCursor(mySelectPanel);
        }
      }
    catch (final IOException exc) {
      Global.err(viewModel.getViewContext(), "can't load criteria:" + exc.getMessage(), exc);
      }
    finally {
      if (dialog != null) {
        dialog.dispose();
        }
      criteriaMode = CriteriaMode.NONE;
      }
    }

  /**
   * Clears the table selection, then selects the first model row whose value in column equals the
   * ID, e.g. ID 42 found in row 3 selects row 3; a null ID or no match leaves nothing selected.
   */
  private static void setSelection(final ViewPanel panel, final int column, final Object bdoNrToSelect) {
    final JTable table = panel.getJTable();
    table.clearSelection();
    if (bdoNrToSelect == null) { return; }
    final ViewModel model = panel.getViewModel();
    final int rows = model.getRowCount();
    for (int row = 0; row < rows; row++) {
      final Object bdoNr = model.getValueAt(row, column);
      if (bdoNr.equals(bdoNrToSelect)) {
        JTables.selectModelRowOf(table, row, true);
        return;
        }
      }
    }

  /**
   * Lists only the current user's preferences, filtered as "CREATOR=7" for user 7 outside legacy
   * mode, and on OK with a row selected takes that row's ID. Any exception is reported, not only
   * IOException as in loadCriteria.
   */
  private void storeCriteria() {
    ViewDialog dialog = null;
    criteriaMode = CriteriaMode.STORE;

    final ViewPanel searchPreferencesViewPanel = searchPreferencesViewPanelSupplier.get();
    final ViewModel model = searchPreferencesViewPanel.getViewModel();
    try {
      // prepare view panel
      final int column = ViewModels.findColumn(model, preferencesIdColumnName);
      final OkAbbCmdPanel cmd = (OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel();
      final ViewDialogGenerator vdg = ViewDialogGenerator.generator(model.getViewContext());
      vdg.setViewPanel(searchPreferencesViewPanel);
      searchPreferencesViewPanel.getViewModel().refresh(preferencesCreatorColumnName + '=' + ViewContexts.getUserIdFor(model.getViewContext()));
      dialog = vdg.makeViewDialog();
      dialog.setTitle("Sucheinstellungen speichern");
      Utilities.centerDialogToReference(dialog, this);
      setSelection(searchPreferencesViewPanel, column, preferencesId);
      // fire it
      dialog.setVisible(true);
      if (cmd.isCancelled()) { return; }
      final int row = JTables.selectedModelRowOf(searchPreferencesViewPanel.getJTable());
      if (row == -1) { return; }
      // do it
      preferencesId = (Long) model.getValueAt(row, column);
      // Edits made in the preferences list are saved before the panel is pointed at the chosen ID
      // and saves its own criteria.
      model.save(false);
      mySelectPanel.setContext(preferencesId, false);
      mySelectPanel.save();
      }
    catch (final Exception exc) {
      Global.err(model.getViewContext(), "can't store criteria:" + exc.getMessage(), exc);
      }
    finally {
      if (dialog != null) {
        dialog.dispose();
        }
      criteriaMode = CriteriaMode.NONE;
      }
    }

  /**
   * Builds a view over the preferences table restricted to rows whose context column names the
   * select panel's view, with no initial data and an OK/Cancel command panel. OK starts disabled;
   * the listener enables it on a single selected row, and in LOAD mode only while the list has no
   * unsaved modification.
   */
  ViewPanel makeSearchPreferencesViewPanel() {
    // set up viewpanel listing the stored search preferences of this view
    final ViewPanel viewPanel = mySelectPanel.getViewPanel();
    final String searchPreferencesViewName = legacyMode ? "GEW_SEL_BDO" : "XCNF_SEARCH_PREFERENCES";
    final String searchPreferencesContextColumn = legacyMode ? "VIEW_NAME" : "CONTEXT";
    final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewPanel.getViewContext());
    vpg.viewName(searchPreferencesViewName);
    vpg.andWhere(searchPreferencesContextColumn + '=' + '\'' + viewPanel.getViewName() + '\'');
    // No rows are fetched here; loadCriteria and storeCriteria each refresh the model before
    // showing the dialog.
    vpg.noData();
    vpg.columnModifier((viewName, columnDescs) -> {
      final int index = ColumnDescs.findColumnByName(columnDescs, searchPreferencesContextColumn);
      // Defaults for new rows: the context column gets this dialog's view name and the creator
      // column the current user's ID.
      columnDescs[index].initParams = myViewName;
      // New rows belong to the current user, whose rows alone storeCriteria lists.
      final int creatorIndex = ColumnDescs.findColumnByName(columnDescs, preferencesCreatorColumnName.substring(preferencesCreatorColumnName.indexOf('.') + 1));
      columnDescs[creatorIndex].initParams = String.valueOf(ViewContexts.getUserIdFor(viewPanel.getViewContext()));
      });
    vpg.setCmdPanel(OkAbbCmdPanel.class, null);
    final ViewPanel searchPreferencesViewPanel = vpg.generateViewPanel();
    searchPreferencesViewPanel.init();
    searchPreferencesViewPanel.start();
    final ListSelectionModel searchPreferencesSelectionModel = searchPreferencesViewPanel.getJTable().getSelectionModel();
    final JButton searchPreferencesOkButton = ((OkAbbCmdPanel) searchPreferencesViewPanel.getCmdPanel()).getOkButton();
    searchPreferencesOkButton.setEnabled(false);
    searchPreferencesSelectionModel.addListSelectionListener(event -> {
      // Adjusting events are skipped, so the OK state is computed once per finished selection
      // change.
      if (event.getValueIsAdjusting()) { return; }
      final boolean selected = searchPreferencesViewPanel.getJTable().getSelectedRowCount() > 0;
      final boolean enable;
      switch (criteriaMode) {
        case LOAD:
          enable = selected && !searchPreferencesViewPanel.checkForModification();
          break;
        case STORE:
          enable = selected;
          break;
        case NONE:
        default:
          throw new IllegalStateException();
        }
      searchPreferencesOkButton.setEnabled(enable);
      });
    searchPreferencesViewPanel.getJTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    return searchPreferencesViewPanel;
    }

  /**
   * Stops editing, disables cancel for the run and saves the table selection, then runs the chosen
   * select. A normal select without control clears the model, refreshes and loads from the
   * database; with control it only counts. Errors are reported, and cancel is re-enabled and the
   * dialog hidden either way.
   */
  private void select(final int selectType, final boolean controlDown) {
    if (!EditorControl.stopEditing()) { return; }  /* we don't cancel the Dialog here!?! */

    cancelButton.setEnabled(false);
    mySelectPanel.myViewPanel.saveSelection();
    // Global.ignoreCase is shared static state, set from the panel's case option on every select.
    Global.ignoreCase = !mySelectPanel.isCaseSensitive();
    // Clearing first means a normal select shows only the rows of this query.
    if ((selectType == NORMAL_SELECT) && !controlDown) {
      mySelectPanel.myViewPanel.getViewModel().clear();
      }
    try {
      switch (selectType) {
        case NORMAL_SELECT: {
          if (controlDown) {
            mySelectPanel.myViewPanel.selectCount();
            }
          else {
            mySelectPanel.myViewPanel.getViewModel().refreshDbi(true, null, false);
            }
          } break;
        case UNION_SELECT:
          mySelectPanel.addSelect();
          break;
        case INTERSECT_SELECT:
          mySelectPanel.intersectSelect();
          break;
        case DIFF_SELECT:
          mySelectPanel.diffSelect();
          break;
        default: // nothing by intention
        }
      // Only a full normal select loads rows; a count leaves the model as it was.
      if ((selectType == NORMAL_SELECT) && !controlDown) {
        mySelectPanel.myViewPanel.getViewModel().loadFromDbi();
        }
      mySelectPanel.myViewPanel.restoreSelection();
      // The view's parent frame, when there is one, is made visible after the select.
      if (mySelectPanel.myViewPanel.getParentFrame() != null) {
        mySelectPanel.myViewPanel.getParentFrame().setVisible(true);
        }
      }
    catch (final Exception exc) {
      Global.err(mySelectPanel.myViewPanel.getViewContext(), exc);
      }
    finally {
      // The dialog is hidden whether the select succeeds or fails, with cancel enabled again for
      // its next showing.
      cancelButton.setEnabled(true);
      setVisible(false);
      }
    }
  } /* class SelectDialog */
