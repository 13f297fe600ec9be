/*
 * Table model whose columns come in pairs: a type column holding an Integer size-constraint code
 * and a size column holding a Double. Editing either cell of a pair rewrites the other through
 * getSize or getType, so the two stay consistent. The pairs are read from a whitespace-separated
 * parameter string, which is stored by parseParams and parsed by configure. configure must run
 * before any edit, because both pair lookups read the index arrays it builds.
 */
package xcnf.core.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

public class WidthModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    private static final int SIZE_CONSTRAINT_ABSOLUTE = 1;

    private static final int SIZE_CONSTRAINT_RELATIVE = 2;

    private static final int SIZE_CONSTRAINT_FILL = 3;

    private static final int SIZE_CONSTRAINT_PREFERRED = 4;

    private static final int SIZE_CONSTRAINT_MINIMUM = 5;

    @ConfigurableField(editor = EditorString.class, label = "params", description = "The width model parameters.")
    @EditorString.EdOptsString
    private String params;

    /**
     * Parallel arrays: tIndex[i] is the type column and sIndex[i] the size column of pair i.
     */
    private int[] tIndex;

    private int[] sIndex;

    /**
     * @deprecated use configurable constructor as early as possible
     */
    @Deprecated(since = "11.1", forRemoval = true)
    public WidthModel() {
        // Delegates with a null view context.
        this(null);
    }

    @ConfigurableConstructor
    public WidthModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void parseParams(String params) {
        this.params = params;
    }

    @Override
    public void configure() {
        // Tokens are read as type/size column-name pairs, and an odd trailing token is dropped by
        // the integer division. Example: "xf a t1 s1 t2 s2" has 6 tokens, so ni is 3; the "xf"
        // pair is skipped (o=1), leaving 2 pairs.
        final StringTokenizer st = new StringTokenizer(params);
        final int ni = st.countTokens() / 2;
        int o = 0;
        if (params.startsWith("xf")) {
            // skip the leading token pair of xf parameters
            st.nextToken();
            st.nextToken();
            o = 1;
        }
        tIndex = new int[ni - o];
        sIndex = new int[ni - o];
        for (int i = 0; i < tIndex.length; i++) {
            tIndex[i] = findColumn(st.nextToken());
            sIndex[i] = findColumn(st.nextToken());
        }
    }

    @Override
    public boolean isModified() {
        // Always false, so edits to this model are never reported as modifications.
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // The new value is stored first, then its partner cell is recomputed through
        // super.setValueAt, which does not trigger this pairing again. Example: setting type 2
        // while the size is 3.0 rewrites the size to 0.5; setting a size of -1.0 sets the type to
        // 3.
        super.setValueAt(value, row, col);
        int t = isTypeColumn(col);

        if (t != -1) {
            final Double size = (Double) super.getValueAt(row, t);
            super.setValueAt(getSize((Integer) value, size), row, t);
        } else {
            t = isSizeColumn(col);
            if (t != -1) {
                super.setValueAt(getType((Double) value), row, t);
            }
        }
    }

    /**
     * Returns the paired size column when col is a type column, else -1; isSizeColumn is the
     * mirror lookup.
     */
    private int isTypeColumn(int col) {
        for (int i = 0; i < tIndex.length; i++) {
            if (tIndex[i] == col) {
                return sIndex[i];
            }
        }
        return -1;
    }

    private int isSizeColumn(int col) {
        for (int i = 0; i < sIndex.length; i++) {
            if (sIndex[i] == col) {
                return tIndex[i];
            }
        }
        return -1;
    }

    /**
     * Normalises a size for a type code. Absolute sizes below 1 or null become 60.0, and relative
     * sizes outside [0,1) or null become 0.5. The fill, preferred and minimum codes map to the
     * fixed markers -1.0, -2.0 and -3.0, and an unknown code gives null.
     */
    public static Double getSize(Integer tval, Double sval) {
        if (tval == null) {
            return null;
        }
        switch (tval) {
            case SIZE_CONSTRAINT_ABSOLUTE:
                if (sval == null) {
                    return 60.0;
                }
                if (sval < 1) return 60.0;
                return sval;
            case SIZE_CONSTRAINT_RELATIVE:
                if (sval == null || sval < 0.0) {
                    return 0.5;
                }
                if (sval >= 1.0) return 0.5;
                return sval;
            case SIZE_CONSTRAINT_FILL:
                return -1.0;
            case SIZE_CONSTRAINT_PREFERRED:
                return -2.0;
            case SIZE_CONSTRAINT_MINIMUM:
                return -3.0;
            default:
                return null;
        }
    }

    /**
     * Reverses getSize: the three marker values map back to their codes, any other value below 1.0
     * counts as relative, and anything else counts as absolute.
     */
    public static Integer getType(Double sval) {
        if (sval == null) {
            return null;
        }
        if (Utilities.isDoubleEquals(sval, -1.0)) {
            return SIZE_CONSTRAINT_FILL;
        }
        if (Utilities.isDoubleEquals(sval, -2.0)) {
            return SIZE_CONSTRAINT_PREFERRED;
        }
        if (Utilities.isDoubleEquals(sval, -3.0)) {
            return SIZE_CONSTRAINT_MINIMUM;
        }
        if (sval < 1.0) return SIZE_CONSTRAINT_RELATIVE;
        if (sval < 0.0) return SIZE_CONSTRAINT_PREFERRED;
        return SIZE_CONSTRAINT_ABSOLUTE;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only size cells get extra treatment; every other column follows the superclass rule.
        final int index = isSizeColumn(col);
        if (index == -1) {
            return super.isCellEditable(row, col);
        }
        final Integer type = (Integer) getValueAt(row, index);
        if (type != null) {
            // When the type is one of the fixed markers, its size cell is locked, since getSize
            // would overwrite any edit with the marker.
            switch (type) {
                case SIZE_CONSTRAINT_FILL:
                case SIZE_CONSTRAINT_PREFERRED:
                case SIZE_CONSTRAINT_MINIMUM:
                    return false;
            }
        }
        return super.isCellEditable(row, col);
    }

}
