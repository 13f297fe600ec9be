/*
 * Swing table that replaces the inherited header renderer with one that draws each column title on
 * a single reused label, adding an ascending or descending sort icon to the column the table
 * currently sorts by. The renderer is an inner class because it reads the enclosing table's
 * columnToSort and ascendingSort on every paint. The table installs it through
 * createTableHeaderRenderer, so changing those fields and repainting the header is enough to move
 * or flip the icon.
 */
package xcnf.core.view.table;

import com.google.common.html.HtmlEscapers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * Class overrides headerrenderer of the default AbstractViewTable
 */
public class SimpleViewTable extends AbstractViewTable {

    private static final long serialVersionUID = 1L;

    public SimpleViewTable(ViewModel model, GridColumnModel gridColumnModel) {
        super(model, gridColumnModel);
    }

    /**
     * Both icons are looked up next to AbstractViewTable, not this class, so the GIF resources
     * must live in that class's package.
     */
    private static final Icon ASCENDING_ICON = new ImageIcon(AbstractViewTable.class.getResource("AscendSort.gif"));

    private static final Icon DESCENDING_ICON = new ImageIcon(AbstractViewTable.class.getResource("DescendSort.gif"));

    @Override
    public void configure() {
        configure(false, true);
   }

    private final class CustomHeaderRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        /**
         * This is the one component returned for every header cell. Each call overwrites its text,
         * colour and icon, so nothing from the previously painted column survives.
         */
        final JLabel headerLabel;

        CustomHeaderRenderer() {

            headerLabel = new JLabel();

            headerLabel.setVerticalTextPosition(JLabel.BOTTOM);
            headerLabel.setHorizontalAlignment(JLabel.CENTER);
            headerLabel.setHorizontalTextPosition(JLabel.RIGHT);
            headerLabel.setVerticalTextPosition(JLabel.CENTER);
            headerLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

            final JPanel labelPanel = new JPanel(new BorderLayout());
            labelPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

            final JLabel headerTextLabel = new JLabel();
            headerTextLabel.setHorizontalAlignment(JLabel.CENTER);
            headerTextLabel.setHorizontalTextPosition(JLabel.RIGHT);
            headerTextLabel.setVerticalTextPosition(JLabel.CENTER);
            labelPanel.add(headerTextLabel, BorderLayout.WEST);

            final JLabel sortIconLabel = new JLabel();
            labelPanel.add(sortIconLabel, BorderLayout.EAST);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                          Object value,
                                                          boolean isSelected,
                                                          boolean hasFocus,
                                                          int row,
                                                          int col) {

            // A null header value renders as an empty title. Multi-line titles switch to HTML: the
            // text is escaped first so characters like < show literally, then newlines become <br>
            // and spaces &nbsp; so a line does not wrap, e.g. "Net\nSum" becomes
            // <html><center>Net<br>Sum</center></html>.
            String headerText = Objects.toString(value, "");
            if (headerText.indexOf('\n') != -1) {
                headerText = HtmlEscapers.htmlEscaper().escape(headerText);
                headerText = "<html><center>" + headerText.replace("\n", "<br>").replace(" ", "&nbsp;") + "</center></html>";
            }
            headerLabel.setText(headerText);
            headerLabel.setForeground(table.isEnabled() ? Color.BLACK : Color.GRAY);
            // The view index can differ from the model index after the user drags columns, and the
            // sort column is compared as a model index.
            final int modelIndex = table.convertColumnIndexToModel(col);

            headerLabel.setIcon(modelIndex == columnToSort ? getSortIcon() : null);

            return headerLabel;
        }

        private Icon getSortIcon() {
            return ascendingSort ? ASCENDING_ICON : DESCENDING_ICON;
        }

    }

    @Override
    protected final boolean isEmerging() {
        return false;
   }

    @Override
    protected TableCellRenderer createTableHeaderRenderer() {
        return new CustomHeaderRenderer();
    }

}
