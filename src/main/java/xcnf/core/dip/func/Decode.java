/*
 * Evaluates a decode call. The first argument is compared for equality with each search argument
 * at odd positions, and the argument right after the first match is evaluated and returned. With
 * an even argument count the last argument is the fallback; with an odd count the fallback is
 * NULL.
 */
package xcnf.core.dip.func;

import xcnf.core.dip.ConstantNode;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.FunctionNode;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.dip.IParams;
import xcnf.core.dip.OperationNode;

 // * decode('${b_carrier_id}', 'EHSB', '01') as slot_id
@Deprecated(forRemoval = false)
public final class Decode extends FunctionNode {

	public static final String NAME = "decode";

	private final IDipValue result = new DipValue(STRING_TYPE);
	/**
	 * One equality node is reused on every call, and its operands are reset before each
	 * comparison.
	 */
	private final OperationNode myOp = new OperationNode(null, EQUAL_OP, null);

	public Decode() {
		super(NAME, -1);
	}

	@Override
	public IDipValue evaluate(IParams params) throws DipException {
		switch (args.length) {
		case 0:
		case 1:
			return null;

		case 2:
			return ConstantNode.NULL_VALUE;

		default:
			if ( (args.length & 0x01) != 0 ) {
				// Если нечетное число аргументов..
				return eval(params, args.length, ConstantNode.NULL_NODE);
			} else {
				// Если четное число аргументов..
				int last = args.length - 1;
				// For decode(x, 'A', '1', 'B', '2', '0'), six arguments give last = 5, so indexes
				// 1 and 3 are tested and args[5] is the fallback.
				return eval(params, last, args[last]);
			}
		}
	}

	private IDipValue eval(IParams params, int cases, IDipNode def) throws DipException {
		IDipNode leftHandNode = this.args[0];
		for (int i = 1; i < cases; i += 2) {
			IDipNode rightHandNode = this.args[i];
			this.myOp.setNodes(leftHandNode, rightHandNode);
			IDipValue res = this.myOp.evaluate(params);
			Object value = res.getValue();
			if ( (value instanceof Boolean) && ((Boolean) value) == true ) {
				return this.args[i + 1].evaluate(params);
			}
		}
		return def.evaluate(params);
	}
}
