/*
 * Builds a compact bar of four icon-only buttons that move the row selection of the table held by
 * the ViewPanel: to the first row, one row back, one row forward, and to the last row. Each
 * button's Action calls a private method. That method fetches the current ViewTable from the
 * ViewPanel, works out a view row index and passes it to JTables.selectViewRowOf. makePanel must
 * be called after construction to create and lay out the buttons.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.basic.BasicBorders;

import xcnf.core.Icons;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

final class NaviPanel extends JPanel {
	private static final long serialVersionUID = 1L;
    /**
     * Queried again on every click, so the buttons follow whatever table the ViewPanel currently
     * holds and do nothing while it holds none.
     */
    private final ViewPanel myViewPanel;

	public NaviPanel(final ViewPanel viewPanel) {
		super(new BorderLayout());
        myViewPanel = viewPanel;
    }

    /**
     * Back buttons go into a WEST sub-panel and forward buttons into an EAST sub-panel, each pair
     * split WEST/EAST, so the two pairs sit at opposite ends of this panel.
     */
    public JPanel makePanel() {
        // The cast relies on the basic button border being a CompoundBorder. Only its outside part
        // is kept, and the inner margin is replaced by an empty border, which keeps the buttons
        // small.
        final Border buttonBorder = ((CompoundBorder) BasicBorders.getButtonBorder()).getOutsideBorder();
        final Border margin = BorderFactory.createEmptyBorder();
        final Border smallBorder = new CompoundBorder(buttonBorder, margin);

        final JPanel pp1 = new JPanel(new BorderLayout());
        final JPanel pp2 = new JPanel(new BorderLayout());

        final Action endBackAction = new AbstractAction("endBack", Icons.firstIcon()) {
			private static final long serialVersionUID = 1L;
			@Override
            public void actionPerformed(final ActionEvent e) {
                endBack();
            }
        };
        pp1.add(createButton(endBackAction, smallBorder), BorderLayout.WEST);
        final Action stepBackAction = new AbstractAction("stepBack", Icons.prevIcon()) {
			private static final long serialVersionUID = 1L;
			@Override
            public void actionPerformed(final ActionEvent e) {
                stepBack();
            }
        };
        pp1.add(createButton(stepBackAction, smallBorder), BorderLayout.EAST);

        final Action stepForwardAction = new AbstractAction("stepForward", Icons.nextIcon()) {
			private static final long serialVersionUID = 1L;
			@Override
            public void actionPerformed(final ActionEvent e) {
                stepForward();
            }
        };
        pp2.add(createButton(stepForwardAction, smallBorder), BorderLayout.WEST);
        final Action endForwardAction = new AbstractAction("endForward", Icons.lastIcon()) {
			private static final long serialVersionUID = 1L;
			@Override
            public void actionPerformed(final ActionEvent e) {
                endForward();
            }
        };
        pp2.add(createButton(endForwardAction, smallBorder), BorderLayout.EAST);

        add(pp1, BorderLayout.WEST);
        add(pp2, BorderLayout.EAST);

        // Returning this lets the caller build and add the panel in one expression.
        return this;
    }

    private static JButton createButton(final Action buttonAction, final Border buttonBorder) {
        final JButton button = new XJButton(buttonAction);
        button.setBorder(buttonBorder);
        // The Action has already set the button text from its name, so clearing it leaves only the
        // icon.
        button.setText("");
        return button;
    }

    private void endBack() {
        final ViewTable viewTable = myViewPanel.getCnfTable();
        if (viewTable == null) {
            return;
        }
        final JTable table = viewTable.getComponent();

        final int rows = table.getRowCount();
        if (rows == 0) {
            return;
        }

        // Row 0 is a view index, so this is the first row as currently sorted or filtered, not the
        // first model row.
        JTables.selectViewRowOf(table, 0, true);
    }

    private void stepBack() {
        final ViewTable viewTable = myViewPanel.getCnfTable();
        if (viewTable == null) {
            return;
        }
        final JTable table = viewTable.getComponent();

        final int[] selectedViewRows = table.getSelectedRows();
        int viewRowIndex = -1;

        // With one selected row the target is the row above it. With several, it is the row above
        // the topmost one, e.g. {4, 7, 5} gives 3. With none, the index stays -1.
        if (selectedViewRows.length == 1) {
            viewRowIndex = selectedViewRows[0] - 1;
        } else if (selectedViewRows.length > 1) {
            viewRowIndex = selectedViewRows[0] - 1;
            for (int i = 1; i < selectedViewRows.length; i++) {
                if (selectedViewRows[i] - 1 < viewRowIndex) {
                    viewRowIndex = selectedViewRows[i] - 1;
                }
            }
        }

        JTables.selectViewRowOf(table, viewRowIndex, true);
    }

    private void stepForward() {
        final ViewTable viewTable = myViewPanel.getCnfTable();
        if (viewTable == null) {
            return;
        }
        final JTable table = viewTable.getComponent();

        final int[] selectedViewRows = table.getSelectedRows();
        int viewRowIndex = -1;

        // Mirrors stepBack: the target is the row below the lowest selected row, e.g. {4, 7, 5}
        // gives 8. With no selection the index stays -1.
        if (selectedViewRows.length == 1) {
            viewRowIndex = selectedViewRows[0] + 1;
        } else if (selectedViewRows.length > 1) {
            viewRowIndex = selectedViewRows[0] + 1;
            for (int i = 1; i < selectedViewRows.length; i++) {
                if (selectedViewRows[i] + 1 > viewRowIndex) {
                    viewRowIndex = selectedViewRows[i] + 1;
                }
            }
        }

        JTables.selectViewRowOf(table, viewRowIndex, true);
    }

    private void endForward() {
        final ViewTable viewTable = myViewPanel.getCnfTable();
        if (viewTable == null) {
            return;
        }
        final JTable table = viewTable.getComponent();

        final int rows = table.getRowCount();
        if (rows == 0) {
            return;
        }

        // The last view row, e.g. 10 visible rows gives index 9. The empty-table check above keeps
        // this from becoming -1.
        JTables.selectViewRowOf(table, rows - 1, true);
    }
}
