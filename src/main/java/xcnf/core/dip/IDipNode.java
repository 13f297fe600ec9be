/*
 * Contract for expression tree nodes, plus the shared type codes for values and the operator codes
 * that select OperationNode's behaviour.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
public interface IDipNode {

    /**
     * Type codes are ordered: OperationNode converts the operand with the lower code to the higher
     * one, so this numbering sets the widening order, e.g. INTEGER to DOUBLE to STRING.
     */
    int NULL_TYPE           = 0;
    int DATE_TYPE           = 1;
    int BOOLEAN_TYPE        = 2;
    int INTEGER_TYPE        = 3;
    int LONG_TYPE           = 4;
    int DOUBLE_TYPE         = 5;
    int STRING_TYPE         = 6;
    int STRUCT_TYPE         = 10;
    int ARRAY_TYPE          = 11;
    int NONE_TYPE           = 100;

    int IF_OP        =  0;
    int THEN_ELSE_OP =  1;
    int LOG_OR_OP    =  2;
    int LOG_AND_OP   =  3;
    int EQUAL_OP     =  4;
    int NOT_EQUAL_OP =  5;
    int LESS_OP      =  6;
    int LESS_EQUAL_OP=  7;
    int GREATER_OP   =  8;
    int GREATER_EQUAL_OP=  9;
    int ADD_OP       = 10;
    int MINUS_OP     = 11;
    int MULT_OP      = 12;
    int DIV_OP       = 13;
    int BIT_OR_OP    = 14;
    int BIT_AND_OP   = 15;

    /**
     * getNode returns either this node or the result of DipParser.copyValue.
     */
    IDipNode getNode(IParams params, IDipNode node) throws DipException;
    IDipValue evaluate(IParams params) throws DipException;


}
