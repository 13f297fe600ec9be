/*
 * Logical negation: the operand's value is converted to boolean in place and then flipped.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
final class NegNode extends OperationNode {

    public NegNode(int operand, IDipNode rightHandNode) {
        super(new ConstantNode(BOOLEAN_TYPE, Boolean.TRUE), operand, rightHandNode);
    }


    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        IDipValue rightHandValue = getRh().evaluate(params);
        // toBoolean rewrites the child's value object itself; for example, integer 5 becomes TRUE
        // and is then set to false.
        OperationNode.toBoolean(rightHandValue);
        boolean value = (boolean)rightHandValue.getValue();
        rightHandValue.setValue(!value);
        return rightHandValue;
    }

}
