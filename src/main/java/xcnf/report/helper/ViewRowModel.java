/*
 * A row view that keeps only a table model and a row index, forwarding every field access to the
 * model with that index. It holds no copied data, so it reflects the model's current contents.
 * Name-based lookups are resolved through getColumnIndex, except the rendered value, whose name is
 * passed to the model directly.
 */
package xcnf.report.helper;

import java.awt.Color;
import java.io.IOException;
import java.util.Optional;

/**
 * A single row in the model.
 */
public final class ViewRowModel implements IViewRowModel {

    /**
     * The linked model.
     */
    private final IViewTableModel model;
    /**
     * The index of the row.
     */
    private final int row;

    /**
     * Creates data row for a given model.
     *
     * @param model The model this line is related.
     * @param row   The row index in the model.
     */
    public ViewRowModel(final IViewTableModel model, final int row) {
        this.model = model;
        this.row = row;
    }

    @Override
    public IViewTableModel getLinkedModel(String modelname) throws IOException {
        // The local variable shadows the field. The linked model is fetched from the parent model
        // and then loaded for this row's index. An IOException from load propagates to the caller.
        IViewTableModel model = this.model.getLinkedModel(modelname);
        model.load(row);

        return model;
    }

    @Override
    public final int getRowIndex() {
        return row;
    }

    @Override
    public Object getValueAt(int field) {
        return model.getValueAt(row, field);
    }

    @Override
    public Object getValueAt(String field) {
        // Resolves the name to an index first, then uses the plain table model lookup.
        return model.getValueAt(row, model.getColumnIndex(field));
    }

    @Override
    public String getRenderedValueAt(int field) {
        return model.getRenderedValueAt(row, field);
    }

    @Override
    public String getRenderedValueAt(String field) {
        // Passes the column name through; the model does the resolution.
        return model.getRenderedValueAt(row, field);
    }

    @Override
    public final IViewTableModel getFullModel() {
        return model;
    }

    @Override
    public Optional<Color> getForegroundColor(String field) {
        // Resolves the name, then delegates to the index overload.
        return getForegroundColor(model.getColumnIndex(field));
    }

    @Override
    public Optional<Color> getForegroundColor(int field) {
        return model.getForegroundColor(row, field);
    }

    @Override
    public Color getTableColor(String field) {
        // Same name-to-index resolution as for foreground colors.
        return getTableColor(model.getColumnIndex(field));
    }

    @Override
    public Color getTableColor(int field) {
        return model.getTableColor(row, field);
    }

    @Override
    public Object[] getKeyValues() {
        // Asks the model for the key values of this row's index.
        return model.getKeyValues(row);
    }
}
