/*
 * Adapts a JTable backed by a ViewModel to ITableValueRetriever, returning each cell as the text
 * the XcnfRenderer would display.
 */
package xcnf.core.view;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import xcnf.basicPackage.ITableValueRetriever;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;

public final class ViewTableValueRetriever implements ITableValueRetriever {

    private final JTable table;

    /**
     * Rejects, with IllegalArgumentException, any table whose model is not a ViewModel.
     */
    public ViewTableValueRetriever(JTable table) {
        if (!(table.getModel() instanceof ViewModel)) {
            throw new IllegalArgumentException();
        }
        this.table = table;
    }

    /**
     * Renders the cell unselected and unfocused with a new renderer on each call, and reads the
     * label text; if the component is not a JLabel, the raw cell value is returned.
     */
    @Override
    public Object getValueAt(int row, int column) {
        final Object value = table.getValueAt(row, column);
        final CellRenderer renderer = new XcnfRenderer();
        final Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
        return (component instanceof JLabel) ? ((JLabel) component).getText() : value;
    }

}
