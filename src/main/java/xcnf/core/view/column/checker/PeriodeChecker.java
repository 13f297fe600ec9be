/*
 * Validates a period string by tokenizing it. The first four symbols must be an integer, a period,
 * an integer and a period, in that order. Non-string values give null and empty strings pass
 * unchanged.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

public final class PeriodeChecker extends AbstractLegacyChoiceValueChecker {

    private String myType;

    @Override
    public void setParams(String params) {
        // The parameter selects the error message: "von", "bis", or anything else for the combined
        // text.
        myType = params;
    }

    @Override
    public Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int col) throws Exception {
        if (!(value instanceof String)) {
            return null;
        }
        String x = (String) value;
        if (x.isEmpty()) {
            return value;
        }
        Stream stream = new Stream("");
        // The stream is created empty and receives the input through parse before any symbol is
        // read.
        stream.parse(x);
        Symbol symbol = stream.nextSymbol();
        // Any mismatch throws at once, and symbols after the fourth are never read.
        if (symbol.getType() != Symbol.INT_SYM) {
            throw createParseException();
        }
        symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.PERIOD_SYM) {
            throw createParseException();
        }
        symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.INT_SYM) {
            throw createParseException();
        }
        symbol = stream.nextSymbol();
        if (symbol.getType() != Symbol.PERIOD_SYM) {
            throw createParseException();
        }
        return value;
    }

    private Exception createParseException() {
        if ("von".equals(myType)) {
            return new Exception("ung\u00fcltige Periode-von");
        } else if ("bis".equals(myType)) {
            return new Exception("ung\u00fcltige Periode-bis");
        }
        return new Exception("ung\u00fcltige Periode-von/bis");
    }
}
