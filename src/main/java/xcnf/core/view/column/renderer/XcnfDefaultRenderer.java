/*
 * Base renderer that shows a value's string form in one opaque JLabel per instance, created lazily
 * and reused for every cell. Text, border and alignment are kept in fields and pushed onto the
 * label on each getLabel call, so subclasses change them through the setters and then fetch the
 * label. The table and model rendering paths both end in the same label. getText renders a cell
 * through the model path, which subclasses may override, to read the resulting text back.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.model.ViewModel;

public abstract class XcnfDefaultRenderer extends AbstractCellRenderer {

    /**
     * Opaque so that background colours set by subclasses and callers are painted; a JLabel is
     * transparent by default.
     */
    private final Supplier<JLabel> labelSupplier = Suppliers.memoize(() -> {
        JLabel label = new JLabel();
        label.setOpaque(true);
        return label;
    });

    private String text;

    private Border border;

    private int horizontalAlignment;

    protected XcnfDefaultRenderer() {
    }

    /**
     * The clone copies the settings but gets its own label through the field initialiser.
     */
    protected XcnfDefaultRenderer(XcnfDefaultRenderer original) {
        Objects.requireNonNull(original, "original must not be null");
        setViewContext(original.getViewContext());

        text = original.getText();
        border = original.getBorder();
        horizontalAlignment = original.getHorizontalAlignment();
    }

    @Override
    public void setParams(String params) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        return getComponent(value);
    }

    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
        return getComponent(value);
    }

    protected final JLabel getLabel() {
        JLabel label = labelSupplier.get();
        label.setText(text);
        label.setBorder(border);
        label.setHorizontalAlignment(horizontalAlignment);
        return label;
    }

    protected final String getText() {
        return text;
    }

    protected final void setText(String text) {
        this.text = text;
    }

    protected final void setHorizontalAlignment(int alignment) {
        horizontalAlignment = alignment;
    }

    protected final int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    protected final void setBorder(Border border) {
        this.border = border;
    }

    protected final Border getBorder() {
        return border;
    }

    private JLabel getComponent(Object value) {
        // A null value shows as an empty string.
        setText(Objects.toString(value, ""));
        return getLabel();
    }

    @Override
    public String getText(IDataModel model, Object value, int row, int column) {
        JLabel label = (JLabel) getModelCellRendererComponent(model, value, row, column);
        return label != null ? label.getText() : "";
    }

    @Override
    public String getSortText(ViewModel model, Object value, int valueIndex, int column) {
        // Sort text is computed without a row, so -1 is passed in its place.
        return getText(model, value, -1, column);
    }

    @Override
    public boolean renderNull() {
        return false;
    }

    @Override
    public boolean isNumber() {
        return false;
    }

    /**
     * Resolves a column name relative to the prefix of the given column: with column
     * 'orders.total' and name 'code', the model is asked for 'orders.code'; if the column name has
     * no dot, the name is looked up unchanged.
     */
    protected int findColumn(IDataModel model, int columnIndex, String columnName) {
        String columnNamePrefix = getColumNamePrefix(model, columnIndex);
        String columnNameToFind = columnNamePrefix == null ? columnName : columnNamePrefix + columnName;

        return model.findColumn(columnNameToFind);
    }

    private static String getColumNamePrefix(final IDataModel model, int columnIndex) {
        String name = model.getColumnName(columnIndex);
        int pos = name.lastIndexOf('.');
        return pos == -1 ? null : name.substring(0, pos + 1);
    }
}
