/*
 * Conditional choice: the condition is converted to boolean, then only the chosen branch is
 * evaluated and its result is returned as is.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
final class SwitchNode implements IDipNode {

    private final IDipNode eval;
    private final IDipNode leftHand;
    private final IDipNode rightHand;

    public SwitchNode(IDipNode eval, IDipNode leftHand, IDipNode rightHand) {
        this.eval = eval;
        this.leftHand = leftHand;
        this.rightHand = rightHand;
    }

    @Override
    public IDipNode getNode(IParams params, IDipNode node) throws DipException {
        // Uses DipParser.copyValue only when the condition and both branches are ConstantNode
        // instances.
        if (eval instanceof ConstantNode && leftHand instanceof ConstantNode && rightHand instanceof ConstantNode)
            return DipParser.copyValue(this, node, params);
        return this;
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        IDipValue ifValue = eval.evaluate(params);
        // Conversion follows OperationNode.toBoolean, so 0, "0" and "false" select rightHand,
        // while other numbers and strings select leftHand. A DATE condition throws there.
        OperationNode.convertTo(BOOLEAN_TYPE, ifValue);
        switch (ifValue.getType()) {
            // A NULL condition is returned itself, and neither branch is evaluated.
            case NULL_TYPE:
                return ifValue;
            case BOOLEAN_TYPE:
                return   (boolean)ifValue.getValue() ? leftHand.evaluate(params)
                                                     : rightHand.evaluate(params);
            default:
                throw new DipException("invalid switch value: " + OperationNode.printType(ifValue));
        }
    }


}
