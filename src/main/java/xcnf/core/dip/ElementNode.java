/*
 * Indexes into an array value. It evaluates the array operand first and the index operand second,
 * reads the element reflectively, and tags it with the type code from DipParser.getDipType.
 */
package xcnf.core.dip;

import java.lang.reflect.Array;

@Deprecated(forRemoval = false)
final class ElementNode implements IDipNode {

    private final IDipNode array;
    private final IDipNode index;
    private final DipValue value = new DipValue();

    public ElementNode(IDipNode array, IDipNode index) {
        this.array = array;
        this.index = index;
    }

    @Override
    public IDipNode getNode(IParams params, IDipNode node) throws DipException {
        // Uses DipParser.copyValue only when both operands are ConstantNode instances; otherwise
        // the node returns itself.
        if (array instanceof ConstantNode && index instanceof ConstantNode) return DipParser.copyValue(this, node, params);
        return this;
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        IDipValue arrayValue = array.evaluate(params);
        // A NULL array short-circuits: that NULL value is returned and the index is never
        // evaluated.
        if (arrayValue.getType() == NULL_TYPE) return arrayValue;
        if (arrayValue.getType() != ARRAY_TYPE)
            throw new DipException("array type expected");
        IDipValue indexValue = index.evaluate(params);
        if (indexValue.getType() == NULL_TYPE) return indexValue;
        if (indexValue.getType() != INTEGER_TYPE)
            throw new DipException("integer index expected");
        // Array.get works on any Java array, boxing primitive elements; an out-of-range index
        // raises ArrayIndexOutOfBoundsException from Array.get, not a DipException.
        Object element = Array.get(arrayValue.getValue(), (int)indexValue.getValue());
        // The same DipValue is reused on every call, so an earlier result held by a caller is
        // overwritten.
        value.setType(DipParser.getDipType(element));
        value.setValue(element);
        return value;
    }

}
