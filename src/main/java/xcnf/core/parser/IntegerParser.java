/*
 * Parses a single integer literal into the buffer, and offers a rewinding lookahead that tells
 * whether the integer term is a wildcard pattern.
 */
package xcnf.core.parser;

/**
 * Parser of pure number literals.
 */
public final class IntegerParser extends SqlTermParser implements ISqlWildcardParser {

    /** {@inheritDoc} */
    @Override
    public void parse(Stream stream, StringBuilder buf) throws LexException {
        Symbol sym = stream.nextSymbol();
        if (sym.getType() != Symbol.INT_SYM) {
            error(stream, sym);
        }
        buf.append(sym.getValue());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWildcard(Stream stream, StringBuilder buf) throws LexException {
        Symbol resetSym = stream.getResetSym();
        Symbol sym = stream.nextSymbol();
        if (sym.getType() == Symbol.HYPHEN_SYM) {
            sym = stream.nextSymbol();
        }
        // The result is true for an optional hyphen followed by an '_'-prefixed or wildcard
        // symbol, or by an integer followed by one; '12%' gives true, '12' alone gives false.
        if (sym.getValue().startsWith("_") || sym.getType() == wildCardSym) {
            stream.reset(resetSym);
            return true;
        }
        if (sym.getType() != Symbol.INT_SYM) {
            stream.reset(resetSym);
            return false;
        }
        sym = stream.nextSymbol();
        stream.reset(resetSym);
        return sym.getValue().startsWith("_") || sym.getType() == wildCardSym;
    }
}
