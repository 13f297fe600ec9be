/*
 * Parses DIP expression strings with DipParser.parseExpr into an IDipNode tree and checks what
 * evaluate returns. Constant expressions are parsed and evaluated with null params. The cell test
 * parses once against an ExpParams object and then evaluates the same node again after changing
 * the value behind @x, so the node reads that value when it is evaluated, not when it is parsed.
 */
package xcnf.core.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import xcnf.xdip.ExpParams;

/** DIP expressions evaluate, here with the value of an exported cell given through the xdip export params. */
class DipParserTest {

    /**
     * Parses and evaluates in one step with no params, so only expressions without cell references
     * fit here.
     */
    private static Object eval(String expr) throws DipException {
        return DipParser.parseExpr(expr, null).evaluate(null).getValue();
    }

    @Test
    void expressionsEvaluate() throws DipException {
        // Multiplication binds tighter: 2 * 3 = 6, then 1 + 6 = 7, an Integer; the L suffix on the
        // next line makes the result a Long, 24L.
        assertEquals(7, eval("1 + 2 * 3"));
        assertEquals(24L, eval("12L * 2"));
        assertEquals("ab", eval("'a' + 'b'"));
        assertEquals("y", eval("3 > 2 && 1 == 1 ? 'y' : 'n'"));
        assertEquals(true, eval("!(1 < 2) || 2 >= 2"));
        // decode checks 2 against the search values 1 and 2 in turn and yields the result paired
        // with the match, 'two'.
        assertEquals("two", eval("decode(2, 1, 'one', 2, 'two', 'x')"));
        assertEquals(5, eval("nvl(null, 5)"));
        // 'abcdef' with 1 and 3 gives "bc", the same as String.substring(1, 3).
        assertEquals("bc", eval("substr('abcdef', 1, 3)"));
    }

    /** Function arguments group as the whole expression does, and a boolean operand takes part as a number. */
    @Test
    void functionArgumentsAndMixedOperands() throws DipException {
        // 5 - 2 - 1 must group to the left: (5 - 2) - 1 = 2, where right grouping would give 5 -
        // (2 - 1) = 4.
        assertEquals(2, eval("toInteger(5 - 2 - 1)"));
        // 2 + 3 * 6 = 20, so the comparison inside toBoolean is true.
        assertEquals(true, eval("toBoolean(20 == 2 + 3 * 6)"));
        // true counts as 1 here: 2 - 1 = 1.
        assertEquals(1, eval("2 - true"));
    }

    @Test
    void cellValueThroughExportParams() throws DipException {
        ExpParams params = new ExpParams();
        IDipNode node = DipParser.parseExpr("@x > 10 ? 'big' : decode(@x, 1, 'one', 'other')", params);
        // With 20, 20 > 10 picks 'big'; with 1, the decode branch matches 1 and gives 'one'.
        params.setX(20);
        assertEquals("big", node.evaluate(params).getValue());
        params.setX(1);
        assertEquals("one", node.evaluate(params).getValue());
    }

    @Test
    void syntaxErrorGivesDipException() {
        // An unclosed parenthesis and two operands with no operator between them both fail while
        // parsing, before any evaluation.
        assertThrows(DipException.class, () -> DipParser.parseExpr("(1 + 2", null));
        assertThrows(DipException.class, () -> DipParser.parseExpr("1 2", null));
    }
}
