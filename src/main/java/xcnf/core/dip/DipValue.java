/*
 * Mutable pair of a type code from IDipNode and its payload. OperationNode and ElementNode each
 * keep one instance and overwrite it through the setters on every evaluation instead of allocating
 * a new result.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
public final class DipValue implements IDipValue {

    private int      type;
    private Object   value;

    /**
     * The no-argument form starts as NULL_TYPE with a null payload.
     */
    public DipValue() {
        this(IDipNode.NULL_TYPE);
    }
    public DipValue(int type) {
        this(type, null);
    }

    public DipValue(int type, Object value) {
        this.type  = type;
        this.value = value;
    }

    @Override
    public final int getType() {
        return type;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

}
