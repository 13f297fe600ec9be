/*
 * Evaluates binary operators over dynamically typed values. evaluate computes the left operand and
 * short-circuits OR and AND on it. It then computes the right operand and calls convertTypes,
 * which converts both operands in place to a common type chosen per operator. Equality and
 * ordering produce booleans; other operators dispatch on the common type to typed arithmetic
 * helpers. Every result is written into the single reused myValue. The static converters are also
 * called from NegNode and SwitchNode.
 */
package xcnf.core.dip;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import xcnf.core.app.XCNFSettings;

@Deprecated(forRemoval = false)
public class OperationNode implements IDipNode {

    /**
     * Messages for a DipException: either the operator has no meaning for the resolved type, or a
     * value cannot be converted.
     */
    private final static String NO_APPLICABLE_OPERATION = "operation not applicable";
    private final static String INVALID_TYPE_CONVERSION = "invalid type conversion";

    /**
     * Holds the result of every evaluation of this node; each call overwrites it, so callers must
     * read a result before evaluating the node again.
     */
    private final DipValue myValue = new DipValue();

    private IDipNode              myLh;
    private IDipNode              myRh;
    private final int                   myOp;


    public OperationNode(IDipNode leftHandNode, int operator, IDipNode rightHandNode) {
        myLh = leftHandNode;
        myOp = operator;
        myRh = rightHandNode;
    }

    /**
     * Replaces both children after construction; the operator cannot change because myOp is final.
     */
    public void setNodes(IDipNode leftHandNode, IDipNode rightHandNode) {
        myLh = leftHandNode;
        myRh = rightHandNode;
    }

    protected IDipNode getRh() {
        return myRh;
    }

    @Override
    public IDipNode getNode(IParams params, IDipNode dstNode) throws DipException {
        // Uses DipParser.copyValue only when both children are ConstantNode instances; otherwise
        // the node returns itself.
        if (myLh instanceof ConstantNode && myRh instanceof ConstantNode) return DipParser.copyValue(this, dstNode, params);
        return this;
    }

    @Override
    public IDipValue evaluate(IParams params) throws DipException {
        IDipValue lhv = myLh.evaluate(params);
        // For OR, a left value that converts to TRUE is returned and the right side never runs;
        // for AND, FALSE does the same. A NULL left value falls through to the right side.
        if (myOp == LOG_OR_OP ) {
            OperationNode.toBoolean(lhv);
            if (lhv.getValue() == Boolean.TRUE) return lhv;
        }
        else if (myOp == LOG_AND_OP) {
            OperationNode.toBoolean(lhv);
            if (lhv.getValue() == Boolean.FALSE) return lhv;
        }
        IDipValue rhv = myRh.evaluate(params);
        // Conversion mutates the operand values in place, and these may be the child nodes' own
        // result objects.
        convertTypes(lhv, rhv);
        // Example: 2 < 3.5 widens 2 to 2.0 in convertSimple, and compare returns TRUE; 2 + 3 takes
        // the default branch, and evaluateInteger gives 5.
        switch (myOp) {
            case EQUAL_OP:
            case NOT_EQUAL_OP:
                return comp(lhv, rhv);
            case LESS_OP:
            case LESS_EQUAL_OP:
            case GREATER_OP:
            case GREATER_EQUAL_OP:
                return compare(lhv, rhv);
            default:
                // Arithmetic with a NULL side yields NULL instead of failing. Otherwise the left
                // type, which conversion has made common to both sides, picks the typed helper.
                if (lhv.getType() == NULL_TYPE || rhv.getType() == NULL_TYPE) {
                    myValue.setType(NULL_TYPE);
                    myValue.setValue(null);
                    return myValue;
                }
                return evaluate(lhv.getValue(), rhv.getValue(), lhv.getType());
        }
    }

    /**
     * Picks the conversion rule by operator. Logical operators force both sides to boolean, and
     * comparisons widen toward the higher type code. Arithmetic converts within a range of codes:
     * ADD within INTEGER..STRING, MINUS, MULT and DIV within INTEGER..DOUBLE, and bit operators
     * within INTEGER..LONG. Any other operator leaves both values untouched.
     */
    private void convertTypes(IDipValue leftHandValue, IDipValue rightHandValue) throws DipException {
        switch (myOp) {
            case LOG_OR_OP:
            case LOG_AND_OP:
                toBoolean(leftHandValue);
                toBoolean(rightHandValue);
                break;
            case EQUAL_OP:
            case NOT_EQUAL_OP:
            case LESS_OP:
            case LESS_EQUAL_OP:
            case GREATER_OP:
            case GREATER_EQUAL_OP:
                convertSimple(leftHandValue, rightHandValue);
                break;
            case ADD_OP:
                convertBounds(leftHandValue, rightHandValue, INTEGER_TYPE, STRING_TYPE);
                break;
            case MINUS_OP:
            case MULT_OP:
            case DIV_OP:
                convertBounds(leftHandValue, rightHandValue, INTEGER_TYPE, DOUBLE_TYPE);
                break;
            case BIT_OR_OP:
            case BIT_AND_OP:
                convertBounds(leftHandValue, rightHandValue, INTEGER_TYPE, LONG_TYPE);
                break;
        }
    }

    /**
     * Converts the side with the lower type code to the other side's type. Example: BOOLEAN (2)
     * against STRING (6) turns the boolean into "1" or "0". NULL is always lower but stays NULL,
     * because every converter returns early on NULL. If the higher code is STRUCT, ARRAY or NONE,
     * convertTo throws.
     */
    private static void convertSimple(IDipValue leftHandValue, IDipValue rightHandValue) throws DipException {
        int leftHandType   = leftHandValue.getType();
        int rightHandType  = rightHandValue.getType();
        if (leftHandType < rightHandType)
            convertTo(rightHandValue.getType(), leftHandValue);
        else if (rightHandType < leftHandType)
            convertTo(leftHandValue.getType(), rightHandValue);
    }

    /**
     * Fits both operands into the type-code range from lower to upper. If only the right side is
     * in range, the left side takes its type. If neither side is in range and neither code exceeds
     * upper, both become lower. In every remaining case both become upper.
     */
    private static void convertBounds(IDipValue leftHandValue, IDipValue rightHandValue, int lower, int upper) throws DipException {
        int leftHandType   = leftHandValue.getType();
        int rightHandType  = rightHandValue.getType();
        if (lower <= leftHandType && leftHandType <= upper) {
            // If both are in range, the lower code widens. If the right side is outside the range,
            // it takes the left's type, so for MINUS, 2 - "3" becomes 2 - 3.
            if (lower <= rightHandType && rightHandType <= upper)
                convertSimple(leftHandValue, rightHandValue);
            else
                convertTo(leftHandValue.getType(), rightHandValue);
        }
        else if (lower <= rightHandType && rightHandType <= upper) {
            // Only the right side is in range, so the left side adopts its type; for ADD, true + 5
            // becomes 1 + 5 = 6.
            convertTo(rightHandValue.getType(), leftHandValue);
        }
        else if (upper>=leftHandType && upper>=rightHandType) {
            // Neither side is in range and neither exceeds upper, so both codes lie below lower
            // (NULL, DATE or BOOLEAN). Both go to lower; for ADD, true + true becomes 1 + 1 = 2.
            convertTo(lower, leftHandValue);
            convertTo(lower, rightHandValue);
        }
        else {
            // At least one side lies above upper, so both go to upper; under MINUS, "3" - true
            // becomes 3.0 - 1.0 = 2.0.
            convertTo(upper, leftHandValue);
            convertTo(upper, rightHandValue);
        }

    }

    /**
     * Equality compares the converted payloads with Objects.equals. After widening, 1 == 1.0
     * compares 1.0 with 1.0 and is TRUE. NULL == NULL is TRUE, and NULL == 5 is FALSE because the
     * NULL side stays null.
     */
    private IDipValue comp(IDipValue leftHandValue, IDipValue rightHandValue) {
        Object leftHandValueObject  = leftHandValue.getValue();
        Object rightHandValueObject = rightHandValue.getValue();
        myValue.setType(BOOLEAN_TYPE);
        if (myOp == OperationNode.EQUAL_OP)
            myValue.setValue(Objects.equals(leftHandValueObject, rightHandValueObject));
        else
            myValue.setValue(!Objects.equals(leftHandValueObject, rightHandValueObject));
        return myValue;
    }

    /**
     * Any NULL side yields NULL instead of a boolean. Otherwise the payloads, which conversion has
     * made the same class, are compared with compareTo. The result starts as TRUE and flips to
     * FALSE when the sign contradicts the operator.
     */
    private IDipValue compare(IDipValue lhv, IDipValue rhv) {
        if (lhv.getType() == NULL_TYPE || rhv.getType() == NULL_TYPE) {
            myValue.setType(NULL_TYPE);
            myValue.setValue(null);
            return myValue;
        }
        @SuppressWarnings("unchecked")
        var leftHandValueObject  = (Comparable<Object>)lhv.getValue();
        var rightHandValueObject = (Comparable<Object>)rhv.getValue();
        myValue.setType(BOOLEAN_TYPE);
        // Example: "9" < 10 first converts 10 to "10" because STRING has the higher code;
        // String.compareTo then gives a positive result, so LESS yields FALSE.
        int res = leftHandValueObject.compareTo(rightHandValueObject);
        Object value = Boolean.TRUE;
        switch (myOp) {
            case LESS_OP:       if (res >= 0) value = Boolean.FALSE; break;
            case LESS_EQUAL_OP: if (res  > 0) value = Boolean.FALSE; break;
            case GREATER_OP:    if (res <= 0) value = Boolean.FALSE; break;
            case GREATER_EQUAL_OP: if (res < 0) value = Boolean.FALSE; break;
        }
        myValue.setType(BOOLEAN_TYPE);
        myValue.setValue(value);
        return myValue;
    }

    /**
     * Dispatches on the common type after conversion; a type without a case here, such as STRUCT
     * or ARRAY, raises a DipException.
     */
    private IDipValue evaluate(Object lhv, Object rhv, int type) throws DipException {
        switch (type) {
            case DATE_TYPE:
                return null;
            case BOOLEAN_TYPE:
                return evaluateBoolean((boolean)lhv, (boolean)rhv);
            case INTEGER_TYPE:
                return evaluateInteger((int)lhv, (int)rhv);
            case LONG_TYPE:
                return evaluateLong((long)lhv, (long)rhv);
            case DOUBLE_TYPE:
                return evaluateDouble((double)lhv, (double)rhv);
            case STRING_TYPE:
                return evaluateString((String)lhv, (String)rhv);
            default:
                String msg = "can't operate on unknown type " + printType(type);
                throw new DipException(msg);
        }
    }

    /**
     * Only OR and AND are defined on booleans; any other operator throws NO_APPLICABLE_OPERATION.
     */
    private IDipValue evaluateBoolean(boolean leftHandBoolean, boolean rightHandBoolean) throws DipException {
        Object res = Boolean.FALSE;
        switch (myOp) {
            case LOG_OR_OP:  if ( leftHandBoolean || rightHandBoolean) res = Boolean.TRUE; break;
            case LOG_AND_OP: if ( leftHandBoolean && rightHandBoolean) res = Boolean.TRUE; break;
            default: throw new DipException(NO_APPLICABLE_OPERATION);
        }
        myValue.setType(BOOLEAN_TYPE);
        myValue.setValue(res);
        return myValue;
    }

    /**
     * int arithmetic wraps on overflow, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE. Division
     * truncates toward zero (7 / 2 is 3), and a zero divisor throws ArithmeticException rather
     * than DipException.
     */
    private IDipValue evaluateInteger(int leftHandIntValue, int rightHandIntValue) throws DipException {
        Object res;
        switch (myOp) {
            case ADD_OP:    res = leftHandIntValue + rightHandIntValue; break;
            case MINUS_OP:  res = leftHandIntValue - rightHandIntValue; break;
            case MULT_OP:   res = leftHandIntValue * rightHandIntValue; break;
            case DIV_OP:    res = leftHandIntValue / rightHandIntValue; break;
            case BIT_OR_OP: res = leftHandIntValue | rightHandIntValue; break;
            case BIT_AND_OP:res = leftHandIntValue & rightHandIntValue; break;
            default: throw new DipException(NO_APPLICABLE_OPERATION);
        }
        myValue.setType(INTEGER_TYPE);
        myValue.setValue(res);
        return myValue;
    }

    /**
     * Same operators as the int case in 64-bit arithmetic; bit operations on long values end up
     * here because bit operators widen no further than LONG.
     */
    private IDipValue evaluateLong(long leftHandLongValue, long rightHandLongValue) throws DipException {
        Object res;
        switch (myOp) {
            case ADD_OP:     res = leftHandLongValue + rightHandLongValue; break;
            case MINUS_OP:   res = leftHandLongValue - rightHandLongValue; break;
            case MULT_OP:    res = leftHandLongValue * rightHandLongValue; break;
            case DIV_OP:     res = leftHandLongValue / rightHandLongValue; break;
            case BIT_OR_OP:  res = leftHandLongValue | rightHandLongValue; break;
            case BIT_AND_OP: res = leftHandLongValue & rightHandLongValue; break;
            default: throw new DipException(NO_APPLICABLE_OPERATION);
        }
        myValue.setType(LONG_TYPE);
        myValue.setValue(res);
        return myValue;
    }

    /**
     * Division by zero follows IEEE rules and yields Infinity or NaN. Bit operators never arrive
     * here because converting a double within INTEGER..LONG throws.
     */
    private IDipValue evaluateDouble(double leftHandDoubleValue, double rightHandDoubleValue) throws DipException {
        Object res;
        switch (myOp) {
            case ADD_OP:   res = leftHandDoubleValue + rightHandDoubleValue; break;
            case MINUS_OP: res = leftHandDoubleValue - rightHandDoubleValue; break;
            case MULT_OP:  res = leftHandDoubleValue * rightHandDoubleValue; break;
            case DIV_OP:   res = leftHandDoubleValue / rightHandDoubleValue; break;
            default: throw new DipException(NO_APPLICABLE_OPERATION);
        }
        myValue.setType(DOUBLE_TYPE);
        myValue.setValue(res);
        return myValue;
    }

    /**
     * Only ADD applies to strings, and it converts a numeric partner to text first: 1 + "a" gives
     * "1a", and 1.5 + "a" gives "1,5a".
     */
    private IDipValue evaluateString(String leftHandValue, String rightHandValue) throws DipException {
        Object res;
        if (myOp == ADD_OP) {
            res  = leftHandValue + rightHandValue;
        }
        else {
            throw new DipException(NO_APPLICABLE_OPERATION);
        }
        myValue.setType(STRING_TYPE);
        myValue.setValue(res);
        return myValue;
    }

    /**
     * Converts a value in place to the requested type code and leaves it alone if it already has
     * that code. Targets without a converter, such as NULL, STRUCT or ARRAY, throw with both type
     * names.
     */
    static void convertTo(int type, IDipValue value) throws DipException {
        if (value.getType() == type) return;
        switch (type) {
            case DATE_TYPE:
                toDate(value);
                break;
            case BOOLEAN_TYPE:
                toBoolean(value);
                break;
            case INTEGER_TYPE:
                toInteger(value);
                break;
            case LONG_TYPE:
                toLong(value);
                break;
            case DOUBLE_TYPE:
                toDouble(value);
                break;
            case STRING_TYPE:
                toString(value);
                break;
            default:
                String srcType = printType(value);
                String dstType = printType(type);
                String msg     = "can't convert from " + srcType + " to " + dstType;
                throw new DipException(msg);
        }
    }

    /**
     * Numeric zero becomes false and any other number true. A string is false only when exactly
     * "0" or "false", so "False" and "" are true. NULL stays NULL, and DATE throws.
     */
    public static void toBoolean(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == BOOLEAN_TYPE) return;
        switch (type) {
            case INTEGER_TYPE:
                Integer integerValue = (Integer)value.getValue();
                value.setValue(integerValue != 0);
                break;
            case LONG_TYPE:
                Long longValue = (Long)value.getValue();
                value.setValue(longValue != 0);
                break;
            case DOUBLE_TYPE:
                Double doubleValue = (Double)value.getValue();
                value.setValue( doubleValue != 0);
                break;
            case STRING_TYPE:
                String stringValue = (String)value.getValue();
                value.setValue(!("0".equals(stringValue) || "false".equals(stringValue)));
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(BOOLEAN_TYPE);
    }

    /**
     * Accepts only BOOLEAN (true gives 1) and STRING. LONG and DOUBLE throw DipException, and a
     * string such as "1.5" makes Integer.valueOf throw NumberFormatException.
     */
    public static void toInteger(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == INTEGER_TYPE) return;
        switch (type) {
            case BOOLEAN_TYPE:
                Boolean booleanValue = (Boolean)value.getValue();
                value.setValue(booleanValue ? 1 : 0);
                break;
            case STRING_TYPE:
                String stringValue = (String)value.getValue();
                value.setValue(Integer.valueOf(stringValue));
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(INTEGER_TYPE);
    }

    /**
     * A DATE becomes its epoch milliseconds through Date.getTime; DOUBLE has no case and throws.
     */
    public static void toLong(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == LONG_TYPE) return;
        switch (type) {
            case DATE_TYPE:
                Date dateValue = (Date)value.getValue();
                value.setValue(dateValue.getTime());
                break;
            case BOOLEAN_TYPE:
                Boolean booleanValue = (Boolean)value.getValue();
                value.setValue(booleanValue ? 1L : 0L);
                break;
            case INTEGER_TYPE:
                Number numberValue = (Number) value.getValue();
                value.setValue(numberValue.longValue());
                break;
            case STRING_TYPE:
                String stringValue = (String)value.getValue();
                value.setValue(Long.valueOf(stringValue));
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(LONG_TYPE);
    }

    /**
     * A decimal comma is accepted by turning ',' into '.', so "2,5" parses as 2.5, the same form
     * toString writes for doubles.
     */
    public static void toDouble(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == DOUBLE_TYPE) return;
        switch (type) {
            case BOOLEAN_TYPE:
                Boolean booleanValue = (Boolean)value.getValue();
                value.setValue(booleanValue ? 1.0 : 0.0);
                break;
            case INTEGER_TYPE:
            case LONG_TYPE:
                Number numberValue = (Number)value.getValue();
                value.setValue(numberValue.doubleValue());
                break;
            case STRING_TYPE:
                String stringValue = (String)value.getValue();
                value.setValue(Double.valueOf(stringValue.replace(',', '.')));
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(DOUBLE_TYPE);
    }

    /**
     * Booleans become "1" or "0", and dates use the XCNFSettings date-time format. Doubles swap
     * '.' for ',', so 2.5 becomes "2,5".
     */
    public static void toString(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == STRING_TYPE) return;
        switch (value.getType()) {
            case DATE_TYPE:
                String str = XCNFSettings.getDateTimeFormat().format((Date)value.getValue());
                value.setValue(str);
                break;
            case BOOLEAN_TYPE:
                Boolean booleanValue = (Boolean)value.getValue();
                value.setValue(booleanValue ? "1" : "0");
                break;
            case INTEGER_TYPE:
            case LONG_TYPE:
                value.setValue(Objects.toString(value.getValue()));
                break;
            case DOUBLE_TYPE:
                String res = Objects.toString(value.getValue());
                res = res.replace('.', ',');
                value.setValue(res);
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(STRING_TYPE);
    }

    /**
     * A LONG is taken as epoch milliseconds. A string is parsed with the XCNFSettings format, as
     * in toString, and a ParseException is wrapped in DipException. INTEGER, DOUBLE and BOOLEAN
     * throw.
     */
    public static void toDate(IDipValue value) throws DipException {
        int type = value.getType();
        if (type == NULL_TYPE || type == DATE_TYPE) return;
        switch (value.getType()) {
            case LONG_TYPE:
                Long millis = (Long)value.getValue();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);
                value.setValue(cal.getTime());
                break;
            case STRING_TYPE:
                try {
                    Date date = XCNFSettings.getDateTimeFormat().parse((String)value.getValue());
                    value.setValue(date);
                }
                catch (ParseException exc) {
                    throw new DipException(exc);
                }
                break;
            default:
                throw new DipException(INVALID_TYPE_CONVERSION);
        }
        value.setType(DATE_TYPE);
    }

    static String printType(IDipValue value) {
        return printType(value.getType());
    }

    /**
     * Used only in messages; NULL, ARRAY and NONE all print as "unknown type".
     */
    private static String printType(int type) {
        switch (type) {
            case DATE_TYPE: return "Date";
            case BOOLEAN_TYPE: return "Boolean";
            case INTEGER_TYPE: return "Integer";
            case LONG_TYPE: return "Long";
            case DOUBLE_TYPE: return "Double";
            case STRING_TYPE: return "String";
            case STRUCT_TYPE: return "Struct";
            default: return "unknown type";
        }
    }

}
