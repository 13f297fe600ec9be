package xcnf.core.parser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The reserved words the lexer knows, with their symbol types (see the *_KEYW constants of
 * {@link Symbol}).
 */
final class Keyword {

    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    static {
        KEYWORDS.put("SELECT", Symbol.SELECT_KEYW);
        KEYWORDS.put("FROM", Symbol.FROM_KEYW);
        KEYWORDS.put("AS", Symbol.AS_KEYW);
        KEYWORDS.put("WHERE", Symbol.WHERE_KEYW);
        KEYWORDS.put("ORDER", Symbol.ORDER_KEYW);
        KEYWORDS.put("BY", Symbol.BY_KEYW);
        KEYWORDS.put("TABLE", Symbol.TABLE_KEYW);
        KEYWORDS.put("DISTINCT", Symbol.DISTINCT_KEYW);
        KEYWORDS.put("NULL", Symbol.NULL_KEYW);
        KEYWORDS.put("AND", Symbol.AND_KEYW);
        KEYWORDS.put("OR", Symbol.OR_KEYW);
        KEYWORDS.put("WITH", Symbol.WITH_KEYW);
        KEYWORDS.put("INNER", Symbol.INNER_KEYW);
        KEYWORDS.put("LEFT", Symbol.LEFT_KEYW);
        KEYWORDS.put("RIGHT", Symbol.RIGHT_KEYW);
        KEYWORDS.put("OUTER", Symbol.OUTER_KEYW);
        KEYWORDS.put("CROSS", Symbol.CROSS_KEYW);
        KEYWORDS.put("NATURAL", Symbol.NATURAL_KEYW);
        KEYWORDS.put("JOIN", Symbol.JOIN_KEYW);
        KEYWORDS.put("ON", Symbol.ON_KEYW);
    }

    private Keyword() {
    }

    /**
     * @param name a lexed name
     * @return the symbol type of the keyword, case-insensitive; 0 if the name is no keyword
     */
    static int isKeyword(String name) {
        Integer type = KEYWORDS.get(name.toUpperCase(Locale.ROOT));
        return type == null ? 0 : type;
    }
}
