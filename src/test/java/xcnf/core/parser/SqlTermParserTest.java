/*
 * Each helper wires an SqlTermParser that carries the column name to a type-specific term parser,
 * which in turn wraps a plain value parser, the same chain the column descriptions build. getSql
 * passes the typed text through that chain and returns a condition on the column or throws
 * LexException. The wildcard is read from XCNFSettings, so the like cases follow the configured
 * character.
 */
package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;

/** A search criterion typed into a field becomes its SQL condition, as the column descriptions chain the parsers. */
class SqlTermParserTest {

    private static String integerTerm(String term) throws LexException {
        ISqlTermParser itp = new IntegerParser();
        ISqlTermParser ntp = new IntegerTermParser();
        ISqlTermParser stp = new SqlTermParser();
        stp.setAttribute("NR");
        stp.setInner(ntp);
        ntp.setInner(itp);
        return SqlTermParser.getSql(term, stp);
    }

    private static String doubleTerm(String term) throws LexException {
        ISqlTermParser dtp = new DoubleParser();
        // The supplier gives ',' as decimal separator, so "1,5" reads as 1.5 and a like term
        // translates the column's commas to points.
        ISqlTermParser ntp = new DoubleTermParser(() -> ',');
        ISqlTermParser stp = new SqlTermParser();
        stp.setAttribute("WERT");
        stp.setInner(ntp);
        ntp.setInner(dtp);
        return SqlTermParser.getSql(term, stp);
    }

    private static String dateTerm(String term) throws LexException {
        ISqlTermParser dp = new DateParser(false);
        ISqlTermParser dtp = new DateTermParser(false);
        ISqlTermParser stp = new SqlTermParser();
        stp.setAttribute("DATUM");
        stp.setInner(dtp);
        dtp.setInner(dp);
        return SqlTermParser.getSql(term, stp);
    }

    @Test
    void termsBecomeConditions() throws LexException {
        final char wildcard = XCNFSettings.getInstance().getWildcard();
        // A bare value becomes an equality, and or stays between the two conditions.
        assertEquals("NR=4 or NR=10", integerTerm("4 or 10"));
        assertEquals("(NR >=5 and NR<=9) or NR!=3", integerTerm("(>=5 and <=9) or !=3"));
        assertEquals("NR= -5", integerTerm("-5"));
        // With the wildcard the term turns into a like on to_char(NR): the wildcard becomes %
        // while _ passes through unchanged.
        assertEquals("to_char(NR)like '_2%'", integerTerm("_2" + wildcard));
        assertEquals("WERT=1.5", doubleTerm("1,5"));
        assertEquals("translate(to_char(WERT),',','.')like '1.5%'", doubleTerm("1,5" + wildcard));
        // Relative dates: -3d becomes sysdate-3, and <+2M compares with the first day of the month
        // two months ahead, built from add_months and trunc 'MM'.
        assertEquals("DATUM >=(sysdate-3)", dateTerm(">=-3d"));
        assertEquals("DATUM<trunc(add_months(sysdate,+2),'MM')", dateTerm("<+2M"));
        // A date with the wildcard compares the formatted text, with day and month padded to two
        // digits.
        assertEquals("to_char(DATUM,'dd.mm.yyyy hh24:mi:ss') like '01.02.2020%'", dateTerm("1.2.2020" + wildcard));
    }

    @Test
    void dateWithTimeKeepsTheBlankTheMaskExpects() throws LexException {
        // The year 20 expands to 2020 and the missing seconds become 00; the blank between date
        // and time stays, as the mask dd.mm.yyyy hh24:mi:ss needs it.
        assertEquals("DATUM=to_date('01.02.2020 12:30:00','dd.mm.yyyy hh24:mi:ss')", dateTerm("1.2.20 12:30"));
    }

    @Test
    void malformedTermGivesTheParsersError() {
        // The message marks the failing token between *** markers, here the 3 after a lone !.
        LexException exc = assertThrows(LexException.class, () -> integerTerm("4 or !3"));
        assertTrue(exc.getMessage().contains("*** 3 ***"), exc.getMessage());
        // Two values with no or/and between them fail, as does a number with two decimal commas.
        assertThrows(LexException.class, () -> integerTerm("4 5"));
        assertThrows(LexException.class, () -> doubleTerm("1,5,5" + XCNFSettings.getInstance().getWildcard()));
    }
}
