/*
 * Wraps a unary operand with integer constant 0 on the left, so MINUS_OP gives 0 - x.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
final class MinusNode extends OperationNode {

    public MinusNode(IDipNode rightHandNode, int operator) {
        super(new ConstantNode(INTEGER_TYPE, 0), operator, rightHandNode);
    }

}
