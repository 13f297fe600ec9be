/*
 * Refers to a variable through IParams. It caches the integer handle from resolveHandle so that
 * later lookups use the handle instead of the name.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
final class VariableNode implements IDipNode {

    private final DipValue value = new DipValue();

    private final char       escape;
    private final int        src;
    private final String     name;
    /**
     * -1 means no handle yet; resolveHandle is called again on every getNode or evaluate while it
     * keeps returning -1.
     */
    private int              handle;

    public VariableNode(char escape, int src, String name) {
        this.escape = escape;
        this.src    = src;
        this.name   = name;
        this.handle = -1;
    }

    @Override
    public IDipNode getNode(IParams params, IDipNode node) throws DipException {
        if (handle == -1) {
            handle = params.resolveHandle(escape, src, name);
        }
        // The static check decides between DipParser.copyValue and returning this node unchanged.
        boolean isStatic = (handle == -1) ? params.isStatic(escape, src, name)
                                          : params.isStatic(escape, src, handle);
        return isStatic ?  DipParser.copyValue(this, node, params) : this;
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        if (handle == -1) {
            handle = params.resolveHandle(escape, src, name);
            if (handle == -1) {
                // Without a handle, the name-based lookup is used; the node's own DipValue is
                // passed as the value argument in both lookups.
                return params.resolveVariable(escape, src, name, value);
            }
        }
        return params.resolveVariable(escape, src, handle, value);
    }

}
