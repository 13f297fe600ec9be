/*
 * Panel for choosing export columns. It shows the column model in a CnfView grid with Set and
 * Reset buttons that write true or false into the "P" cell of every selected row. The buttons are
 * enabled only while rows are selected and the grid model is expanded. Their state is rechecked on
 * each finished selection change and each table model change, which this panel listens for after
 * building the buttons. setEditable switches click-to-edit on or off.
 */
package xcnf.exportPackage.dialog;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.Labels;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.ViewPanel;

/**
 * The panel for editing column selection in the export dialog.
 */
public class ColumnSelectionPanel
    extends JPanel
    implements ListSelectionListener, TableModelListener {

  /** the {@code serialVersionUID} */
  private static final long serialVersionUID = 1L;

  private final GridColumnModel myColumnModel;
  protected ViewPanel myGridPanel;
  private XJButton mySetButton;
  private XJButton myResetButton;
  /**
   * the wrapped {@code CnfView}.
   */
  protected final CnfView cnfView;

  public ColumnSelectionPanel(ViewModel parent, GridColumnModel columnModel, String treeSpec) {
    myColumnModel = columnModel;
    // The grid view wraps the parent model and this column model; initialize later takes its grid
    // panel.
    cnfView = new CnfView(null, parent, myColumnModel, 1, false);
    initialize(this, treeSpec);
  }

  protected void initialize(final Container pane, String treeSpec) {

    pane.setLayout(new BorderLayout());

    myGridPanel = cnfView.getGridPanel();
    // A single click starts editing; setEditable switches this between 1 and 0.
    myGridPanel.getCnfTable().setEditingClickCount(1);
    myGridPanel.getCnfTable().setSurrendersFocusOnKeystroke(false);
    myGridPanel.getJTable().getSelectionModel().addListSelectionListener(this);
    pane.add(myGridPanel.getComponent(), BorderLayout.CENTER);

    pane.add(buildButtonPanel(), BorderLayout.SOUTH);

    // The buttons already exist here, so model events, including those the doExpand below may
    // fire, can safely reach updateButtonState.
    getGridModel().addTableModelListener(this);

    myGridPanel.doExpand();

    updateButtonState();
  }

  private JPanel buildButtonPanel() {
    mySetButton = new XJButton(true);
    mySetButton.setText(Labels.setLabel());
    mySetButton.addActionListener(e -> setSelectedColumns(true));
    myResetButton = new XJButton(true);
    myResetButton.setText(Labels.resetLabel());
    myResetButton.addActionListener(e -> setSelectedColumns(false));

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(mySetButton);
    buttonPanel.add(myResetButton);
    return buttonPanel;
  }

  private void setSelectedColumns(Boolean columnPresent) {
    JTable tab = myGridPanel.getJTable();
    // Without a selection nothing is written.
    if (tab.getSelectionModel().isSelectionEmpty())
      return;

    // Model row indices are used because the writes below go to the model rather than the view.
    int selectedRows[] = JTables.selectedModelRowsOf(tab);
    // The selection is saved before the writes and restored after clearing it, so the same rows
    // stay selected afterwards.
    myGridPanel.saveSelection();

    int pIndex = getGridModel().findColumn("P");
    for (int row : selectedRows) {
      getGridModel().setValueAt(columnPresent, row, pIndex);
    }

    tab.clearSelection();
    myGridPanel.restoreSelection();
  }

  // implements TableModelListener
  @Override
  public void tableChanged(TableModelEvent e) {
    updateButtonState();
  }

  // implements ListSelectionListener
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips intermediate events while a selection is still being dragged.
    if (!e.getValueIsAdjusting())
      updateButtonState();
  }

  private void updateButtonState() {
    boolean isEnabled = myGridPanel.getJTable().getSelectedRowCount() > 0 && getGridModel().isExpanded();
    mySetButton.setEnabled(isEnabled);
    myResetButton.setEnabled(isEnabled);
  }

  public void columnMoved() {
    assert myGridPanel != null;

    // Only a reduced grid gets the expand-then-reduce round trip; an expanded one is left as is.
    if (!myGridPanel.getViewModel().isExpanded()) {
      myGridPanel.doExpand();
      myGridPanel.doReduce();
    }
  }

  protected GridColumnModel getColumnModel() {
    return myColumnModel;
  }

  private ViewModel getGridModel() {
    return myGridPanel.getViewModel();
  }

  public void setEditable(boolean b) {
    myGridPanel.getCnfTable().setEditingClickCount(b ? 1 : 0);
  }

}
