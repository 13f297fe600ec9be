/*
 * Lets nodes resolve variables by name or by cached integer handle, ask whether a variable is
 * static, and look up functions by name.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
public interface IParams {

    IDipValue resolveVariable(char escape, int src, String name, IDipValue value) throws DipException;
    /**
     * VariableNode treats -1 as "no handle" and then uses the name-based overloads.
     */
    int resolveHandle(char escape, int src, String name) throws DipException;
    IDipValue resolveVariable(char escape, int src, int handle, IDipValue value) throws DipException;

    boolean isStatic(char escape, int src, String name) throws DipException;
    boolean isStatic(char escape, int src, int handle) throws DipException;

    FunctionNode getFunction(String name) throws DipException;


}
