package xcnf.core.view.datatransfer;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import xcnf.core.view.table.ExtendedTableModel;

/**
 * Rows copied from a view: the model holding them, the copy description (tag) they were copied
 * with and where they came from.
 */
public final class CopyBuffer {

    private final Object source;
    private final String tag;
    private final ExtendedTableModel model;

    /**
     * @param source where the rows came from
     * @param tag the copy description the rows were copied with
     * @param model the copied rows
     */
    public CopyBuffer(Object source, String tag, ExtendedTableModel model) {
        this.source = source;
        this.tag = tag;
        this.model = Objects.requireNonNull(model);
    }

    public Object getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public ExtendedTableModel getModel() {
        return model;
    }

    /**
     * @return whether the buffer holds no rows
     */
    public boolean isEmpty() {
        return model.getRowCount() == 0;
    }

    /**
     * @param newTag another copy description
     * @return a buffer of the same rows and source with that tag
     */
    public CopyBuffer copyWithTag(String newTag) {
        return new CopyBuffer(source, newTag, model);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("source", source)
                .add("tag", tag)
                .add("rows", model.getRowCount())
                .toString();
    }
}
