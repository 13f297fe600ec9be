/*
 * Keeps the table's row selection across a commit by saving it as model rows.
 */
package xcnf.core.view.panel;

/**
 * ViewPanel that saves the row selection over commit.
 */
@Deprecated(forRemoval = true, since = "11.0")
public final class SaveSelectionViewPanel extends xcnf.core.view.panel.SimpleViewPanel {
	private static final long serialVersionUID = 1L;

	@Override
	protected int[] saveCommitSel() {
		return xcnf.core.swing.JTables.selectedModelRowsOf(getJTable());
	}

	@Override
	protected void restoreCommitSel(int[] selected) {
		getJTable().clearSelection(); 
		
		// Converts the saved model rows to view rows, keeping only those that still exist after
		// the commit.
		int[] selectedRowsToView = xcnf.core.swing.JTables.toExistingViewRowsOf(getJTable(), selected);
		
		for (int selectedRowToView : selectedRowsToView) {
			getJTable().addRowSelectionInterval(selectedRowToView, selectedRowToView);
		}

	}

}
