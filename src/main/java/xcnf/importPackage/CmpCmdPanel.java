package xcnf.importPackage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmpCmdPanel extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(CmpCmdPanel.class);

  /** Delete button. */

  private JButton delButton;

  /** Copy button. */

  private JButton copyButton;

  /** Insert button. */

  private JButton insButton;

  /** Type value set on an inserted destination row. */

  private final Integer myDst = Integer.valueOf(1);

  /** Sort value set on the source and destination rows of an insertion. */

  private final Integer mySort = Integer.valueOf(2);

  /** If true, a close button is provided. */

  private boolean hasOk;

  /**
   * Creates a command panel with a button bar to manipulate the selected rows. The selected rows
   * can be deleted, the values of source rows can be copied into their related destination rows
   * ('&Uuml;bernehmen'), or new destination rows can be inserted for them ('Einf&uuml;gen'). If the
   * panel is opened as dialog, a close button is available.
   */

  public CmpCmdPanel() {
    super(new BorderLayout());
  }

  @Override
  public void parseParams(final Object pParams) {
    // Only the exact string "dialog" turns on the close button; null or any other value leaves it
    // off. This must run before init, which reads the flag once.
    if ("dialog".equals(pParams)) {
      hasOk = true;
    }
  }

  @Override
  public void init() {
    final JPanel leftButtonPanel = new JPanel();
    this.delButton = new XJButton("Löschen");
    this.delButton.addActionListener(pE -> {
      doDel();
    });
    this.copyButton = new XJButton("Übernehmen");
    this.copyButton.addActionListener(pE -> {
      doCopy();
    });
    this.insButton = new XJButton("Einfügen");
    this.insButton.addActionListener(pE -> {
      doIns();
    });
    leftButtonPanel.add(this.delButton);
    leftButtonPanel.add(this.copyButton);
    leftButtonPanel.add(this.insButton);
    add(leftButtonPanel, BorderLayout.CENTER);
    final JPanel rightButtonPanel = new JPanel();
    final Action save =
        new AbstractAction(Labels.saveLabel()) { // NOPMD anon inner length
          private static final long serialVersionUID = 1L;

          @Override
          public void actionPerformed(final ActionEvent pE) {
            doSave();
          }
        };
    final JButton saveButton = new XJButton(save);
    getViewPanel().getActionHandler().add(save, ActionHandler.MODIFIED);
    rightButtonPanel.add(saveButton);
    // The close button is added only here, so setting hasOk after init adds nothing.
    if (this.hasOk) {
      final JButton okButton = new XJButton(Labels.closeLabel());
      okButton.addActionListener(pE -> {
        doOk();
      });
      rightButtonPanel.add(okButton);
    }
    add(rightButtonPanel, BorderLayout.EAST);
    this.getViewPanel().getJTable().getSelectionModel()
    .addListSelectionListener(pE -> {
      if (!pE.getValueIsAdjusting()) {
        adjustButtons();
      }
    });
  }

  /**
   * Enables/disables the action buttons.
   */

  private void adjustButtons() {
    // With no selection all buttons are off. Otherwise all start enabled and each selected row can
    // only turn buttons off, so a mixed selection keeps just the buttons every row allows.
    if (this.getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
      this.delButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      this.insButton.setEnabled(false);
    } else {
      this.delButton.setEnabled(true);
      this.copyButton.setEnabled(true);
      this.insButton.setEnabled(true);
      final CmpViewModel cmpViewModel = (CmpViewModel) this.getViewPanel().getViewModel()
          .getBaseModel();
      final int sortIndex = cmpViewModel.getSortIndex();
      final int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
      /* check source/destination groups */
      for (final int row : selected) {
        // Sort 1 allows delete only, 2 copy only, 3 insert only, and 4 nothing. Any other value
        // adds no restriction.
        final int sort = ((Integer) cmpViewModel.getValueAt(
            this.getViewPanel().getViewModel().getBaseRow(row), sortIndex)).intValue();
        switch (sort) {
        case 1:
          this.copyButton.setEnabled(false);
          this.insButton.setEnabled(false);
          break;
        case 2:
          this.delButton.setEnabled(false);
          this.insButton.setEnabled(false);
          break;
        case 3:
          this.delButton.setEnabled(false);
          this.copyButton.setEnabled(false);
          break;
        case 4:
          this.delButton.setEnabled(false);
          this.copyButton.setEnabled(false);
          this.insButton.setEnabled(false);
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Deletes the selected rows.
   */

  private void doDel() {
    final int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
    final ViewModel m = this.getViewPanel().getViewModel();
    // Listeners stay off for the whole deletion and are switched back on afterwards.
    m.setListenersDisabled(true);
    m.deleteRows(selected);
    m.setListenersDisabled(false);
  }

  /**
   * Copies the selected elements from source to destination.
   */

  private void doCopy() {
    final CmpViewModel cmpViewModel = (CmpViewModel) this.getViewPanel().getViewModel()
        .getBaseModel();
    final boolean[] cmpColumn = cmpViewModel.getCmpColumn();
    final ViewModel m = this.getViewPanel().getViewModel();
    int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
    final int[] copied = new int[selected.length];
    // Selected indices are view rows. They are mapped to base rows because the source/destination
    // pairs are laid out in base-model order.
    for (int i = 0; i < selected.length; i++) {
      selected[i] = m.getBaseRow(selected[i]);
    }
    cmpViewModel.setListenersDisabled(true);
    for (int i = 0; i < selected.length; i++) {
      final int row = selected[i];
      final int typ =
          ViewModels.getValueAt(cmpViewModel, row, "$XTYP", Integer.class).intValue();
      // Only rows with $XTYP 2 are copied, into the row directly above them. Other rows store -1,
      // which matches no row index, so markRows skips them.
      if (typ != 2) {
        copied[i] = -1;
      } else {
        copy(cmpViewModel, row, row - 1, cmpColumn);
        copied[i] = row - 1;
        ViewModels.setValueAt(cmpViewModel, Boolean.FALSE, row, "$XMOD");
        ViewModels.setValueAt(cmpViewModel, Boolean.FALSE, row - 1, "$XMOD");
      }
    }
    cmpViewModel.setListenersDisabled(false);
    markRows(copied);
  }

  /**
   * Copies content from source row to destination row.
   *
   * @param viewModel   View model.
   * @param srcRow      Source row.
   * @param dstRow      Destination row.
   * @param copyColumn  Copy marks.
   */

  private static void copy(final ViewModel viewModel, final int srcRow, final int dstRow,
      final boolean[] copyColumn) {
    final int columns = viewModel.getColumnCount();
    for (int columnIndex = 0; columnIndex < columns; columnIndex++) {
      // copyColumn needs at least getColumnCount entries. Unflagged columns keep the destination's
      // value.
      if (copyColumn[columnIndex]) {
        final Object value = viewModel.getValueAt(srcRow, columnIndex);
        viewModel.setValueAt(value, dstRow, columnIndex);
      }
    }
  }

  /**
   * Creates destination elements related to the selected source elements.
   */

  public void doIns() {
    logger.debug("doIns");
    final CmpViewModel cmpViewModel = (CmpViewModel) this.getViewPanel().getViewModel()
        .getBaseModel();
    final boolean[] cmpColumn = cmpViewModel.getCmpColumn();
    final ViewModel m = this.getViewPanel().getViewModel();
    int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
    for (int i = 0; i < selected.length; i++) {
      selected[i] = m.getBaseRow(selected[i]);
    }
    cmpViewModel.setListenersDisabled(true);
    final int[] inserted = new int[selected.length];
    // All rows are inserted first and then moved. Each inserted entry is replaced by the row's
    // final index.
    for (int i = 0; i < selected.length; i++) { // insert elements and set to active
      inserted[i] = insert(cmpViewModel, selected[i], cmpColumn);
    }
    for (int i = 0; i < selected.length; i++) {
      // move elements in group 2 to final position
      inserted[i] = moveRow(cmpViewModel, i, selected, inserted);
    }
    cmpViewModel.setListenersDisabled(false);
    markRows(inserted);
  }

  /**
   * Marks rows at view for inserting or copying.
   *
   * @param touched Inserted or copied rows.
   */

  private void markRows(final int[] touched) {
    final ViewModel viewModel = this.getViewPanel().getViewModel();
    final JTable table = this.getViewPanel().getJTable();
    // The selection is rebuilt through getBaseRow, so the touched rows are selected even if the
    // view reorders them.
    table.clearSelection();
    final int rows = viewModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final int baseRow = viewModel.getBaseRow(i);
      if (inTouched(touched, baseRow)) {
        table.addRowSelectionInterval(i, i);
      }
    }
  }

  /**
   * Verifies if row is in the list of inserted or copied element.
   *
   * @param touched List.
   * @param row      Row to check.
   *
   * @return True if row is in list, false otherwise.
   */

  private static boolean inTouched(final int[] touched, final int row) {
    for (final int element : touched) {
      if (element == row) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a related destination element for a source element.
   *
   * @param viewModel   The related view mode.
   * @param srcRow      The source element index.
   * @param copyColumn  Copy flags.
   *
   * @return Index of the created row.
   */

  private int insert(final ViewModel viewModel, final int srcRow, final boolean[] copyColumn) {
    // The destination gets $XTYP 1 and both rows get $XSORT 2. This is the pair the renderer
    // compares, with the destination directly above the source.
    final int dstRow = viewModel.insertRow();
    logger.debug("Inserted new row '{}' into view '{}'.", Integer.valueOf(dstRow),
        viewModel.getViewDesc().getViewName());
    copy(viewModel, srcRow, dstRow, copyColumn);
    ViewModels.setValueAt(viewModel, this.myDst, dstRow, "$XTYP");
    ViewModels.setValueAt(viewModel, this.mySort, srcRow, "$XSORT");
    ViewModels.setValueAt(viewModel, Boolean.FALSE, srcRow, "$XINS");
    ViewModels.setValueAt(viewModel, this.mySort, dstRow, "$XSORT");
    return dstRow;
  }

  /**
   * Moves a row up to group 2/4 with next entry.
   *
   * @param viewModel View model to use.
   * @param selIndex  Index of selection.
   * @param selected  List of selections.
   * @param inserted  List of inserted elements.
   *
   * @return New index of the inserted row.
   */

  private static int moveRow(final ViewModel viewModel, final int selIndex, final int[] selected,
      final int[] inserted) {
    int srcRow = selected[selIndex];
    // The loop stops at row 0 because it reads the row above. The source climbs over rows with
    // $XSORT 3 or 4, stops right after passing a 4, and stops at once at any lower value.
    while (srcRow > 0) {
      final int sort =
          ViewModels.getValueAt(viewModel, srcRow - 1, "$XSORT", Integer.class).intValue();
      if (sort > 2) {
        srcRow = viewModel.upElement(srcRow);
        adjustSelected(selected, srcRow);
        if (sort == 4) {
          break;
        }
      } else {
        break;
      }
    }
    selected[selIndex] = srcRow;
    // Example: if the source ends at 5 and the new row was inserted at 10, five moves bring the
    // new row to 5 and push the source to 6. The destination then sits directly above its source,
    // as doCopy and the renderer expect.
    final int moves = inserted[selIndex] - selected[selIndex];
    int insRow = inserted[selIndex];
    for (int i = 0; i < moves; i++) {
      insRow = viewModel.upElement(insRow);
      // Each move pushes the row above down by one, so any selected index equal to the new
      // position is bumped.
      adjustSelected(selected, insRow);
    }
    return insRow;
  }

  /**
   * Adjusts index of selected elements.
   *
   * @param selected  Selected elements.
   * @param row       Row index to adjust.
   */

  private static void adjustSelected(final int[] selected, final int row) {
    for (int i = 0; i < selected.length; i++) {
      if (selected[i] == row) {
        selected[i]++;
      }
    }
  }

  /**
   * Commits the changes of the view.
   */

  private void doSave() {
    getViewPanel().doCommit();
  }

  /**
   * Checks for unsaved changes and closes the dialog, or hides the frame if there is no dialog.
   */

  private void doOk() {
    this.getViewPanel().checkForSaveOnClose();
    final JDialog dialog = this.getViewPanel().getParentDialog();
    // A dialog is hidden and disposed; without a dialog the frame is only hidden.
    if (dialog != null) {
      dialog.setVisible(false);
      dialog.dispose();
    } else {
      this.getViewPanel().getParentFrame().setVisible(false);
    }
  }

}
