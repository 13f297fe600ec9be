package xcnf.core.parser;

import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;

/**
 * <p>
 * Parser for simple string terms, matched with a SQL <code>like</code>.
 * </p>
 */
public final class StringTermParser2 implements ISqlTermParser2 {
	/**
	 * Inserted verbatim into the SQL text as the left side of the like.
	 */
	private final String			attribute;
	/**
	 * When true, both the column and the bound value are wrapped in lower(), giving a
	 * case-insensitive match.
	 */
	private final boolean			ignoreCase;

	private StringTermParser2(String attribute, boolean ignoreCase) {
		this.attribute = attribute;
		this.ignoreCase = ignoreCase;
	}


	/**
	 * The lowerCase flag becomes ignoreCase. The resulting SQL contains only the attribute and a
	 * "?" placeholder; the parsed text travels as the binding value.
	 */
	public static Condition parseCondition(String attributeName, String selectValue, boolean lowerCase) throws LexException {
		Stream stream = new Stream(StringTermParser2.class.getSimpleName(), true);
		ISqlTermParser2 parser = new SqlTermParser2(new StringTermParser2(attributeName, lowerCase));
		// start at line 1, column 1
		stream.parse(selectValue, 1, 1, Symbol.EOF_SYM);

		return parser.parse(stream);
	}	


	@Override
	public Condition parse(Stream stream) throws LexException {
		final String bindingValue;
		final Symbol symbol = stream.nextSymbol();
		switch (symbol.getType()) {
			case Symbol.STRING_SYM:
				bindingValue = symbol.getValue();
				break;
			default:
				// Push the symbol back so basicString reads it again as the first piece of the
				// term.
				stream.pushbSym();
				bindingValue = basicString(stream);
		}

		return newStringMatchCondition(attribute, bindingValue, ignoreCase );
	}


	/**
	 * Creates a <code>like</code> condition for the attribute.
	 *
	 * @param attribute The attribute in question
	 * @param bindingValue The term's binding value
	 * @param ignoreCase Whether both sides are compared in lower case
	 * @return The condition instance
	 */
	private static Condition newStringMatchCondition(String attribute, String bindingValue, boolean ignoreCase) {
		final StringBuilder sql = new StringBuilder();
		addAttribute(sql, attribute, ignoreCase);
		sql.append(" like ");
		addAttribute(sql, "?", ignoreCase);

		// Outer quotes are stripped from the bound value, not from the SQL.
		return new SimpleCondition(sql.toString(), stripSuperfluosQuotes(bindingValue));
	}
 
	private static void addAttribute(StringBuilder buf, String attribute, boolean ignoreCase) {
		if (ignoreCase) {
			buf.append("lower(");
		}
		buf.append(attribute);
		if (ignoreCase) {
			buf.append(')');
		}
	}
	
	/**
	 * Remove superfluous quotes.
	 * <p>
	 * A value enclosed in doubled single quotes or in single quotes
	 * is returned without them.
	 * </p>
	 */
	private static String stripSuperfluosQuotes(String selectValue) {
		// The four-character minimum keeps a bare "''" out of this branch, where its two halves
		// would overlap. It falls to the next branch instead and becomes "". Example: "''ab''"
		// gives "ab".
		if (selectValue.length() >= "''''".length() && selectValue.startsWith("''") && selectValue.endsWith("''")) {
			return selectValue.substring(2, selectValue.length() - 2);
		} 
		else if (selectValue.length() > 1 && selectValue.startsWith("'") && selectValue.endsWith("'")){
			// Example: "'ab'" gives "ab"; a lone "'" is returned unchanged.
			return selectValue.substring(1, selectValue.length() - 1);
		} else {
			return selectValue;
		}
	}

	/**
	 * Parse and put together a possible composed string.
	 *
	 * @return The assembled string parsed.
	 */
	private String basicString(Stream stream) {
		final StringBuilder strBld = new StringBuilder();
		Symbol symbol = stream.nextSymbol();
		strBld.append(valueOf(symbol));
		for (boolean basicStr = true; basicStr;) {
			Symbol lastSym = symbol;
			symbol = stream.nextSymbol();
			switch (symbol.getType()) {
				// The closing parenthesis belongs to the enclosing term, so it is pushed back. EOF
				// is consumed.
				case Symbol.RPARENTH_SYM:
					stream.pushbSym();
					// falls through
				case Symbol.EOF_SYM:
					basicStr = false;
					break;
				default:
					// this is a basic sequence, only if consecutive symbols are consecutive
					if ((lastSym.getPos() + lastSym.getSize()) == symbol.getPos()) {
						strBld.append(valueOf(symbol));
					} else {
						stream.pushbSym();
						basicStr = false;
					}
			}
		}

		return strBld.toString();
	}


	private String valueOf(Symbol symbol) {
		// The wildcard symbol is replaced by "%", the SQL like wildcard for any run of characters.
		return (symbol.getType() == getWildcardSymbol())
			? "%" 
			: symbol.getValue();
	}


}
