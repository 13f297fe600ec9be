/*
 * Paints cells of IDataModel tables. The cell's own column renderer, taken from the model's edit
 * description, builds the component, and this class then sets alignment, border and colours from
 * the model, selection and focus. Null values in not-null editable cells are shown as a marker
 * label in the settings' not-null colour. Optional switch rendering stripes rows in blocks of
 * switchSize view rows, and it is turned off whenever the model names its own switch column.
 * Borders are static and shared by all instances, built by recreateBorders from the column spacing
 * setting, and the table of the last focused selected cell is kept statically for getLasttable.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Component;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;

/**
 * Renderer for default table col cells
 *
 */
public class XcnfRenderer extends XcnfDefaultRenderer {
    /**
     * Shared by all instances; null until recreateBorders runs, and stays null when the column
     * spacing is zero or less.
     */
    private static Border myNormalBorder;

    private static Border myFocusBorder;

    private static Border mySelectedBorder;

    /**
     * Table that last painted a selected cell with focus; set during rendering and read through
     * getLasttable.
     */
    private static JTable lastTable;

    private final static Color FOCUS_COLOR = new Color(70, 96, 166);

    protected final static Color SELECTED_COLOR = new Color(10, 36, 106);

    public final static Color NONE_COLOR = Color.WHITE;

    public final static Color SWITCH_COLOR = new Color(230, 230, 230);

    /**
     * One not-null marker per renderer, created on first use; its background is read from the
     * settings at that moment.
     */
    private final Supplier<NotNullLabel> notNullLabelSupplier = Suppliers.memoize(() -> NotNullLabel.newNotNullLabel());

    protected boolean switchRendering;

    /**
     * Number of consecutive rows that share one stripe colour when switch rendering is on.
     */
    protected int switchSize = 1;

    public XcnfRenderer() {
    }

    public XcnfRenderer(boolean switchRendering, int switchSize) {
        this.switchRendering = switchRendering;
        this.switchSize = switchSize;
    }

    protected XcnfRenderer(XcnfRenderer original) {
        super(original);
        switchRendering = original.switchRendering;
        switchSize = original.switchSize;
    }

    @Override
    public CellRenderer makeClone() {
        return new XcnfRenderer(this);
    }

    public void setSwitchRendering(boolean switchRendering) {
        this.switchRendering = switchRendering;
    }

    public void setSwitchRendering(boolean switchRendering, int switchSize) {
        this.switchRendering = switchRendering;
        this.switchSize = switchSize;
    }

    /**
     * Reports 0 while switch rendering is off, whatever switchSize holds.
     */
    public int getSwitchSize() {
        return switchRendering ? switchSize : 0;
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     * java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column) {
        Component rendererComponent;
        Color columnColor = NONE_COLOR;
        Color foregroundColor = null;
        boolean switchRend = switchRendering;

        // Tables whose model is not an IDataModel get the plain text label, left aligned, then
        // white and black colours or stripes according to the instance's switch setting.
        if (!(table.getModel() instanceof IDataModel)) {
            rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            ((JLabel) rendererComponent).setHorizontalAlignment(SwingConstants.LEFT);
        } else {
            // The model calls below use model indices, while the stripe calculation later uses the
            // view row, so stripes follow the displayed order.
            int modelRow = table.convertRowIndexToModel(row);
            int modelColumn = table.convertColumnIndexToModel(column);
            IDataModel model = (IDataModel) table.getModel();
            rendererComponent = getModelCellRendererComponent(model, value, modelRow, modelColumn);
            if (rendererComponent instanceof JLabel) {
                ((JLabel) rendererComponent).setHorizontalAlignment(model.getAlignment(modelColumn));
            } else if (rendererComponent instanceof JCheckBox) {
                ((JCheckBox) rendererComponent).setHorizontalAlignment(model.getAlignment(modelColumn));
            }
            columnColor = getTableColor(model, modelRow, modelColumn);
            foregroundColor = getForegroundColor(model, modelRow, modelColumn).orElse(null);

            // A model with its own switch column (anything but -1) overrides this renderer's
            // striping.
            if (model.getSwitchColumn() != -1) {
                switchRend = false;
            }

            ((JComponent)rendererComponent).setBorder(getNormalBorder());
            // An XColourRenderer column is checked only after rendering, because
            // hasBackgroundColour and hasForegroundColour describe the cell just rendered through
            // it.
            CellRenderer tcr = model.getEditDesc(modelColumn).getRenderer();
            if (tcr instanceof XColourRenderer) {
                columnColor = getTableColor(model, modelRow, modelColumn);
                switchRend = (model.getSwitchColumn() == -1) && switchRendering;
                // When the row supplied a colour code, the colours it set are kept and only the
                // parts without a code get the usual selection, stripe or table colour; the method
                // returns here and skips the final adjustment below.
                if (((XColourRenderer) tcr).hasBackgroundColour() || ((XColourRenderer) tcr).hasForegroundColour()) {
                    if (isSelected) {
                        if (hasFocus) {
                            lastTable = table;
                        }
                        onSelectedHandleBorder(rendererComponent, hasFocus);
                    }
                    if (!((XColourRenderer) tcr).hasBackgroundColour()) {
                        if (switchRend) {
                            if (isSelected) {
                                rendererComponent.setBackground(SELECTED_COLOR);
                            } else {
                                // With switchSize 2, view rows 0-1 get SWITCH_COLOR, rows 2-3 get
                                // the table colour, and so on.
                                rendererComponent.setBackground((row / switchSize) % 2 == 0 ? SWITCH_COLOR : columnColor);
                            }
                        } else if (!(rendererComponent instanceof NotNullLabel)) {
                            // A selected cell with focus keeps the background it was rendered with
                            // and is marked by the focus border alone.
                            if (isSelected) {
                                if (!hasFocus) {
                                    rendererComponent.setBackground(SELECTED_COLOR);
                                }
                            } else {
                                rendererComponent.setBackground(columnColor);
                            }
                        }
                    }
                    if (!((XColourRenderer) tcr).hasForegroundColour()) {
                        if (switchRend || !(rendererComponent instanceof NotNullLabel)) {
                            rendererComponent.setForeground(isSelected ? columnColor :
                                    Color.BLACK);
                        }
                    }
                    return rendererComponent;
                }
            }
        }

        ((JComponent)rendererComponent).setBorder(getNormalBorder());
        // All other cells end here: switch rendering stripes the row; otherwise the model's table
        // and foreground colours, or the selection colours, are applied.
        return switchRend ? adjustRendererComponentOnSwitchRendering(rendererComponent, isSelected, hasFocus, row)
                : adjustRendererComponent(rendererComponent, isSelected, hasFocus, row, column, table, columnColor,
                foregroundColor);
    }

    /**
     * Switch rendering ignores the model's colours: selected cells get white on SELECTED_COLOR
     * with a selection or focus border, and the rest get black on SWITCH_COLOR or white. With
     * switchSize 3, rows 0-2 get SWITCH_COLOR and rows 3-5 white.
     */
    private Component adjustRendererComponentOnSwitchRendering(
            Component rendererComponent,
            boolean isSelected,
            boolean hasFocus,
            int row) {
        if (isSelected) {
            rendererComponent.setForeground(NONE_COLOR);
            rendererComponent.setBackground(SELECTED_COLOR);
            return onSelectedHandleBorder(rendererComponent, hasFocus);
        } else {
            rendererComponent.setForeground(Color.BLACK);
            rendererComponent.setBackground((row / switchSize) % 2 == 0 ? SWITCH_COLOR
                    : NONE_COLOR);
            return rendererComponent;
        }
    }

    /**
     * Applies selection or regular colours to the component; not-null markers are left untouched.
     */
    private static Component adjustRendererComponent(Component rendererComponent,
                                                     boolean isSelected, boolean hasFocus, int row, int column,
                                                     JTable table, Color backgroundColor, Color foregroundColor) {

        if (rendererComponent instanceof XcnfRenderer.NotNullLabel) {
            return rendererComponent;
        }
        if (isSelected) {
            rendererComponent.setForeground(NONE_COLOR);
            if (hasFocus) {
                lastTable = table;
            }

            // Selected editable cells are painted with FOCUS_COLOR and read-only ones with
            // SELECTED_COLOR, so the selection shows whether the cell can be edited.
            rendererComponent.setBackground(table.isCellEditable(row, column) ? FOCUS_COLOR : SELECTED_COLOR);
            return onSelectedHandleBorder(rendererComponent, hasFocus);
        } else {
            // Unselected cells use the model's colours, with the foreground defaulting to black
            // when the model gives none.
            rendererComponent.setForeground(foregroundColor != null ? foregroundColor : Color.BLACK);
            rendererComponent.setBackground(backgroundColor);
        }

        return rendererComponent;
    }

    private static Component onSelectedHandleBorder(Component rendererComponent, boolean hasFocus) {
        // Focus gets the yellow line border and plain selection the SELECTED_COLOR line border,
        // both built by recreateBorders.
        if (rendererComponent instanceof JComponent) {
            ((JComponent) rendererComponent).setBorder(hasFocus ? getFocusBorder() : getSelectedBorder());
        }
        return rendererComponent;
    }

    protected Color getTableColor(IDataModel model, int row, int column) {
        return model.getTableColor(row, column);
    }

    protected Optional<Color> getForegroundColor(IDataModel model, int row, int column) {
        return model.getForegroundColor(row, column);
    }
    
    /**
     * @see xcnf.core.view.column.renderer.XcnfDefaultRenderer#getModelCellRendererComponent(IDataModel,
     *      java.lang.Object, int, int)
     */
    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        CellRenderer tcr = model.getEditDesc(column).getRenderer();
        // A null value is shown as the not-null marker only when the column's renderer does not
        // draw nulls itself and the cell is both required and editable; otherwise rendering goes
        // to the column's renderer, or to the plain label when the column has none.
        if (value == null && (tcr == null || !tcr.renderNull()) && model.isNotNull(row, column)
                && model.isCellEditable(row, column)) {
            return getNotNullLabel();
        }
        if (tcr != null) {
            return tcr.getModelCellRendererComponent(model, value, row, column);
        }
        return super.getModelCellRendererComponent(model, value, row, column);
    }

    /**
     * @return the component used for displaying a cell
     */
    public Component getColouredComponent(IDataModel model, Object value, int row, int column) {
        // Needs no JTable: colours and alignment come straight from the model, with no selection,
        // focus or striping, and the not-null marker keeps its own colours.
        Component rendererComponent = getModelCellRendererComponent(model, value, row, column);
        if (!(rendererComponent instanceof NotNullLabel)) {
            Color foreground = model.getForegroundColor(row, column).orElse(Color.BLACK);
            Color background = model.getTableColor(row, column);
            rendererComponent.setForeground(foreground);
            rendererComponent.setBackground(background);
        }
        if (rendererComponent instanceof JLabel) {
            ((JLabel) rendererComponent).setHorizontalAlignment(model.getAlignment(column));
        }
        return rendererComponent;
    }

    public static void recreateBorders() {
        // Until this runs, all three borders are null. With a positive spacing, normal cells get
        // that much empty space left and right, and the focus and selection borders keep the left
        // space and draw a one-pixel line; otherwise the normal border is null.
        final int space = XCNFSettings.getInstance().getTableColSpace();
        if (space > 0) {
            myNormalBorder = BorderFactory.createEmptyBorder(0, space, 0, space);
            myFocusBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, space, 0, 0),
                    BorderFactory.createLineBorder(Color.YELLOW, 1));
            mySelectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, space, 0, 0),
                    BorderFactory.createLineBorder(SELECTED_COLOR, 1));
        } else {
            myNormalBorder = null;
            myFocusBorder = BorderFactory.createLineBorder(Color.YELLOW, 1);
            mySelectedBorder = BorderFactory.createLineBorder(SELECTED_COLOR, 1);
        }
    }

    /**
     * Marker label for required empty cells, built only through newNotNullLabel, which makes it
     * opaque so its settings colour is painted; other methods test for this type to leave its
     * colours untouched.
     */
    protected static final class NotNullLabel extends JLabel {

        private static final long serialVersionUID = 1L;

        private NotNullLabel() {
            super();
        }

        static NotNullLabel newNotNullLabel() {
            return new NotNullLabel().init();
        }

        private NotNullLabel init() {
            setBackground(XCNFSettings.getInstance().getNotNullColor());
            setOpaque(true);
            return this;
        }
    }

    protected final JLabel getNotNullLabel() {
        return notNullLabelSupplier.get();
    }

    public static JTable getLasttable() {
        return lastTable;
    }

    protected static Border getNormalBorder() {
        return myNormalBorder;
    }

    protected static Border getFocusBorder() {
        return myFocusBorder;
    }

    protected static Border getSelectedBorder() {
        return mySelectedBorder;
    }

}
