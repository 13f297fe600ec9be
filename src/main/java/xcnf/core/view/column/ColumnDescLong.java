/*
 * Decimal column narrowed to Long. Values load through loadLongValueOf, are edited with a
 * LongEditor, and strings parse with Long.valueOf.
 */
package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.LongEditor;

public class ColumnDescLong extends ColumnDescDecimal {
    private static final long serialVersionUID = 1L;

    /**
     * A column built this way has no name.
     */
    public ColumnDescLong() {
        this(null);
    }

    public ColumnDescLong(String columnName) {
        super(columnName);
    }

    @Override
    public final Class<?> getColumnClass() {
        return Long.class;
    }

    @Override
    public Editor<?> newEditor() {
        return Editors.initalizeEditor(getViewContext(), new LongEditor(), null);
    }

    @Override
    public boolean check() {
        return check(Long.class.getSimpleName());
    }

    @Override
    public Long loadValue(Object value) {
        // Null stays null and is never converted.
        return value == null ? null : loadLongValueOf(value);
    }

    @Override
    public Long parseValue(Object value) {
        // The value must be a String. Non-numeric text throws NumberFormatException.
        return Long.valueOf((String) value);
    }
}
