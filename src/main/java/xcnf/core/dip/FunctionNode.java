/*
 * Base for named function nodes. It holds the name, an expected argument count (two unless given)
 * and argument nodes that are set after construction.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
public abstract class FunctionNode implements IDipNode {

    private final String  name;
    private final int     argCount;

    protected IDipNode[]    args;

    protected FunctionNode(String name) {
        this(name, 2);
    }
    protected FunctionNode(String name, int argCount) {
        this.name     = name;
        this.argCount = argCount;
    }

    public final String getName() {
        return name;
    }
    public final int getArgCount() {
        return argCount;
    }

    /**
     * The array is stored as given; getNode loops over it, so it has to be set before getNode
     * runs.
     */
    public void setArguments(IDipNode[] args) {
        this.args      = args;
    }

    @Override
    public IDipNode getNode(IParams params, IDipNode dipNode) throws DipException {
        // With the default isStatic of true, a call whose arguments are all ConstantNode instances
        // goes to DipParser.copyValue; a subclass returning false always keeps the node itself.
        if (isStatic()) {
            for (IDipNode node : args) {
                if (!(node instanceof ConstantNode)) return this;
            }
            return DipParser.copyValue(this, dipNode, params);
        }
        return this;
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        return null;
    }

    public boolean isStatic() {
        return true;
    }

}
