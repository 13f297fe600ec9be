package xcnf.core.parser;

import com.google.common.base.MoreObjects;

/**
 * A lexical token: a type code from the constants below, its text value, its extent in the stream
 * (pos and size), and line, column and source for messages. Single-character, literal and special
 * codes lie from 1 to 46; reserved words start at 100. Code 0 matches no constant.
 */
public final  class Symbol extends DoubleLinkedList {
    //Init symbols
    /** The Symbol SYM_INIT */
    public static final int INIT_SYM            = 1;
    
    /** The Symbol SYM_REFERENCE */
    public static final int REFERENCE_SYM       = 2;

    /** The Symbol SYM_NAME */
    public static final int NAME_SYM            = 3;

    /** The Symbol SYM_INT */
    public static final int INT_SYM             = 4;

    /** The Symbol SYM_STRING */
    public static final int STRING_SYM          = 5;

    /** The Symbol SYM_BINSTR */
    public static final int BINSTR_SYM          = 6;

    /** The Symbol SYM_HEXSTR */
    public static final int HEXSTR_SYM          = 7;

    /** The Symbol SYM_COMMENT */
    public static final int COMMENT_SYM         = 8;

    /** The Symbol SYM_ERROR_COMMENT */
    public static final int COMMENT_ERR        = 9;

    //special symbols
    /** The Symbol SYM_LBRACE */
    public static final int LBRACE_SYM          = 10;

    /** The Symbol SYM_RBRACE */
    public static final int RBRACE_SYM          = 11;

    /** The Symbol SYM_LPARENTH */
    public static final int LPARENTH_SYM        = 12;

    /** The Symbol SYM_RPARENTH */
    public static final int RPARENTH_SYM        = 13;
    
    /** The Symbol SYM_LBRACK */
    public static final int LBRACK_SYM          = 14;
    
    /** The Symbol SYM_RBRACK */
    public static final int RBRACK_SYM          = 15;

    /** The Symbol SYM_COMMA */
    public static final int COMMA_SYM           = 16;
    
    /** The Symbol SYM_LESS */
    public static final int LESS_SYM            = 17;
    
    /** The Symbol SYM_GREATER */
    public static final int GREATER_SYM         = 18;
    
    /** The Symbol SYM_PERIOD */
    public static final int PERIOD_SYM          = 19;
    
    /** The Symbol SYM_COLON */
    public static final int COLON_SYM           = 20;

    /** The Symbol SYM_SEMIC */
    public static final int SEMI_SYM            = 21;

    /** The Symbol SYM_AT */
    public static final int AT_SYM              = 22;

    /** The Symbol SYM_SQUOTE */
    public static final int SQUOTE_SYM          = 23;

    /** The Symbol SYM_DQUOTE */
    public static final int DQUOTE_SYM          = 24;

    /** The Symbol SYM_HYPHEN */
    public static final int HYPHEN_SYM          = 25;
    
    /** The Symbol SYM_EXCLAM */
    public static final int EXCLAM_SYM          = 26;

    /** The Symbol SYM_BAR */
    public static final int BAR_SYM             = 27;
    
    /** The Symbol SYM_AND */
    public static final int AND_SYM             = 28;
    
    /** The Symbol SYM_DEFINE */
    public static final int DEFINE_SYM          = 29;

    /** The Symbol SYM_RANGE */
    public static final int RANGE_SYM           = 30;

    /** The Symbol SYM_ELIPSIS */
    public static final int ELLIPSIS_SYM        = 31;

    /** The Symbol SYM_ARROW */
    public static final int ARROW_SYM           = 32;

    /** The Symbol SYM_SLASH */
    public static final int SLASH_SYM           = 33;

    /** The Symbol SYM_BSLASH */
    public static final int BSLASH_SYM          = 34;

    /** The Symbol SYM_TILDE */
    public static final int TILDE_SYM           = 35;

    /** The Symbol SYM_DOLLAR */
    public static final int DOLLAR_SYM          = 36;

    /** The Symbol SYM_AUTH */
    public static final int AUTH_SYM            = 37;

    /** The Symbol SYM_EOF */
    public static final int EOF_SYM             = 38;
 
    /** The Symbol SYM_MARK */
    public static final int MARK_SYM             = 39;
    
    /** The Symbol INVALID SYM */
    public static final int INVALID_SYM         = 40;
    
    /** The Symbol UNKNOWN SYM */
    public static final int UNKNOWN_SYM         = 41;

    /** The Symbol EQUAL_SYM */
    public static final int EQUAL_SYM           = 42;

    /** The Symbol STAR_SYM */
    public static final int STAR_SYM            = 43;

    /** WHITE SPACE SYM */
    public static final int WHITE_SPACE_SYM     = 44;

    /** PERCENT SYM */
    public static final int PERCENT_SYM       = 45;
    
    /**
     * A new code gets no name in getTypeString until a case is added there. Until then it prints
     * as INTERNAL ERROR, and isNameOrKeyw treats it as neither a name nor a keyword.
     */
    public static final int PLUS_SYM          = 46;

    //Reserved words
    /** The Symbol SYM_SELECT */
    public static final int SELECT_KEYW       = 100;

    /** The Symbol SYM_FROM */
    public static final int FROM_KEYW         = 101;

    /** The Symbol SYM_AS */
    public static final int AS_KEYW           = 102;

    /** The Symbol SYM_WHERE */
    public static final int WHERE_KEYW        = 103;

    /** The Symbol SYM_ORDER */
    public static final int ORDER_KEYW        = 104;

    /** The Symbol SYM_BY */
    public static final int BY_KEYW           = 105;

    /** The Symbol SYM_TABLE */
    public static final int TABLE_KEYW        = 106;

    /** The Symbol SYM_DISTINCT */
    public static final int DISTINCT_KEYW     = 107;

    /** The Symbol NULL_KEYW */
    public static final int NULL_KEYW         = 108;

    /** The Symbol SYM_AND */
    public static final int AND_KEYW          = 109;

    /** The Symbol SYM_OR */
    public static final int OR_KEYW           = 110;

    /** The Symbol SYM_WITH */
    public static final int WITH_KEYW         = 111;

    /** The Symbol SYM_INNER */
    public static final int INNER_KEYW         = 112;

    /** The Symbol SYM_LEFT */
    public static final int LEFT_KEYW         = 113;

    /** The Symbol SYM_RIGHT */
    public static final int RIGHT_KEYW        = 114;

    /** The Symbol SYM_OUTER */
    public static final int OUTER_KEYW        = 115;

    /** The Symbol SYM_CROSS */
    public static final int CROSS_KEYW        = 116;

    /** The Symbol SYM_NATURAL */
    public static final int NATURAL_KEYW      = 117;

    /** The Symbol SYM_JOIN */
    public static final int JOIN_KEYW         = 118;

    /** The Symbol SYM_ON */
    public static final int ON_KEYW           = 119;

    //the symbol type
    private int type;

    //the value, if applicable.
    private String value;

    //its size, fast reference
    private int size;

    //source code origination, if possible.
    private String source;
    
    //Line number in source file.
    private int line;

    //Column in source file.
    private int column;

    //Error message in error case.
    private String error;
    
    //the initial position in the stream
    private int pos;

    /**
     * Create symbol with no value.
     */
    public Symbol() {
      // The type stays 0 until setType is called, so toString shows INTERNAL ERROR for a fresh
      // symbol. Size, pos, line and column start at 0.
      this(null);
    }

    /**
     * Create symbol with specified value.
     *
     * @param value sets this symbol's value
     */
    public Symbol(String value) {
      this.value = value;
    }
    
    /**
     * Maps a code to its constant's name for diagnostics and toString. It never returns null: the
     * initial empty string is always overwritten, either by a case or by the default.
     */
    public static String getTypeString(int tokenType) {
        String typeText = "";

        switch (tokenType) {
            case INIT_SYM:              typeText = "INIT_SYM";      break;
            case REFERENCE_SYM:         typeText = "REFERENCE_SYM"; break;
            case NAME_SYM:              typeText = "NAME_SYM";      break;
            case INT_SYM:               typeText = "INT_SYM";       break;
            case STRING_SYM:            typeText = "STRING_SYM";    break;
            case BINSTR_SYM:            typeText = "BINSTR_SYM";    break;
            case HEXSTR_SYM:            typeText = "HEXSTR_SYM";    break;
            case COMMENT_SYM:           typeText = "COMMENT_SYM";   break;
            // This entry keeps the constant's own name, COMMENT_ERR, rather than a _SYM suffix.
            case COMMENT_ERR:          typeText = "COMMENT_ERR";    break;
            case LBRACE_SYM:            typeText = "LBRACE_SYM";    break;
            case RBRACE_SYM:            typeText = "RBRACE_SYM";    break;
            case LPARENTH_SYM:          typeText = "LPARENTH_SYM";  break;
            case RPARENTH_SYM:          typeText = "RPARENTH_SYM";  break;
            case LBRACK_SYM:            typeText = "LBRACK_SYM";    break;
            case RBRACK_SYM:            typeText = "RBRACK_SYM";    break;
            case COMMA_SYM:             typeText = "COMMA_SYM";     break;
            case LESS_SYM:              typeText = "LESS_SYM";      break;
            case GREATER_SYM:           typeText = "GREATER_SYM";   break;
            case PERIOD_SYM:            typeText = "PERIOD_SYM";    break;
            case COLON_SYM:             typeText = "COLON_SYM";     break;
            case SEMI_SYM:              typeText = "SEMI_SYM";      break;
            case AT_SYM:                typeText = "AT_SYM";        break;
            case SQUOTE_SYM:            typeText = "SQUOTE_SYM";    break;
            case DQUOTE_SYM:            typeText = "DQUOTE_SYM";    break;
            case HYPHEN_SYM:            typeText = "HYPHEN_SYM";    break;
            case EXCLAM_SYM:            typeText = "EXCLAM_SYM";    break;
            case BAR_SYM:               typeText = "BAR_SYM";       break;
            case AND_SYM:               typeText = "AND_SYM";       break;
            case DEFINE_SYM:            typeText = "DEFINE_SYM";    break;
            case RANGE_SYM:             typeText = "RANGE_SYM";     break;
            case ELLIPSIS_SYM:          typeText = "ELLIPSIS_SYM";  break;
            case ARROW_SYM:             typeText = "ARROW_SYM";     break;
            case SLASH_SYM:             typeText = "SLASH_SYM";     break;
            case BSLASH_SYM:            typeText = "BSLASH_SYM";    break;
            case TILDE_SYM:             typeText = "TILDE_SYM";     break;
            case DOLLAR_SYM:            typeText = "DOLLAR_SYM";    break;
            case AUTH_SYM:              typeText = "AUTH_SYM";      break;
            case EQUAL_SYM:             typeText = "EQUAL_SYM";     break;
            case STAR_SYM:              typeText = "STAR_SYM";      break;
            case EOF_SYM:               typeText = "EOF_SYM";       break;
            case MARK_SYM:              typeText = "MARK_SYM";      break;
            case INVALID_SYM:           typeText = "INVALID_SYM";   break;
            case UNKNOWN_SYM:           typeText = "UNKNOWN_SYM";   break;
            case WHITE_SPACE_SYM:       typeText = "WHITE_SPACE_SYM"; break;
            case PERCENT_SYM:           typeText = "PERCENT_SYM";   break;
            
            //keywords
            case SELECT_KEYW:      typeText = "SELECT_KEYW";  break;
            case FROM_KEYW:        typeText = "FROM_KEYW";    break;
            case WHERE_KEYW:       typeText = "WHERE_KEYW";   break;
            case ORDER_KEYW:       typeText = "ORDER_KEYW";   break;
            case BY_KEYW:          typeText = "BY_KEYW";      break;
            case AS_KEYW:          typeText = "AS_KEYW";      break;
            case TABLE_KEYW:       typeText = "TABLE_KEYW";   break;
            case DISTINCT_KEYW:    typeText = "DISTINCT_KEYW";break;
            case NULL_KEYW:        typeText = "NULL_KEYW"; break;
            case AND_KEYW:         typeText = "AND_KEYW"; break;
            case OR_KEYW:          typeText = "OR_KEYW"; break;
            case WITH_KEYW:        typeText = "WITH_KEYW"; break;
            case INNER_KEYW:       typeText = "INNER_KEYW"; break;
            case LEFT_KEYW:        typeText = "LEFT_KEYW"; break;
            case RIGHT_KEYW:       typeText = "RIGHT_KEYW"; break;
            case OUTER_KEYW:       typeText = "OUTER_KEYW"; break;
            case CROSS_KEYW:       typeText = "CROSS_KEYW"; break;
            case NATURAL_KEYW:     typeText = "NATURAL_KEYW"; break;
            case JOIN_KEYW:        typeText = "JOIN_KEYW"; break;
            case ON_KEYW:          typeText = "ON_KEYW"; break;
            // Any code without a case of its own lands here, including 0 and out-of-range values.
            default:                    typeText = "INTERNAL ERROR";
        }

        return typeText;
    }
    
    
    /**
     * True for NAME_SYM and for each reserved word from 100 to 119 except NULL_KEYW (108), which
     * the DIP parser reads as the null constant. Punctuation, literals and the
     * single-character AND_SYM (28) give false; only AND_KEYW (109) counts as a word.
     */
    public static boolean isNameOrKeyw(int type) {
        switch (type) {
            // Every label below falls through to the single return true.
            case NAME_SYM:      
            //keywords
            case SELECT_KEYW:      
            case FROM_KEYW:        
            case WHERE_KEYW:       
            case ORDER_KEYW:       
            case BY_KEYW:          
            case AS_KEYW:          
            case TABLE_KEYW:       
            case DISTINCT_KEYW:    
            case AND_KEYW:         
            case OR_KEYW:          
            case WITH_KEYW:        
            case INNER_KEYW:       
            case LEFT_KEYW:        
            case RIGHT_KEYW:       
            case OUTER_KEYW:       
            case CROSS_KEYW:       
            case NATURAL_KEYW:     
            case JOIN_KEYW:
            case ON_KEYW:
                return true;
            default:
                return false;
        }
    }
    

    /**
     * Gets this symbol's parse type for the parser.
     *
     * @return this symbol's parse type
     */
    public int getType() {
      return type;
    }

    /**
     * Sets the symbols lexer type.
     *
     * @param type type the symbol type
     */
    void setType(int type) {
      // The setters are package-private, so only code in xcnf.core.parser can change a symbol.
      // Everywhere else a symbol is read-only.
      this.type = type;
    }

    /**
     * Return the symbol value.
     *
     * @return this symbol's value
     */
    public String getValue() {
      // This is null for a symbol made with the no-argument constructor until setValue is called.
      return value;
    }

    /**
     * Sets the symbol value.
     *
     * @param value the textual value of the symbol.
     */
    void setValue(String value) {
      this.value = value;
    }

    /**
     * Return the symbol size / length.
     *
     * @return this symbol's size
     */
    public int getSize() {
      // Together with getPos, this gives the offset just past the symbol: pos + size.
      // StringTermParser2 compares that offset with the next symbol's pos to decide whether two
      // symbols touch.
      return size;
    }

    /**
     * Set the symbol size.
     *
     * @param size sets the symbol size
     */
    void setSize(int size) {
      this.size = size;
    }
    
    /**
     * Gets the source.
     *
     * @return the source of the symbol, if known.
     */
    public String getSource() {
        return this.source;
    }

    /**
     * Sets the source.
     *
     * @param source the source to set
     */
    void setSource(String source) {
        this.source = source;
    }
    
    /**
     * Gets the line.
     *
     * @return the line
     */
    public int getLine() {
        return this.line;
    }

    /**
     * Sets the line.
     *
     * @param line the line to set
     */
    void setLine(int line) {
        this.line = line;
    }

    /**
     * Gets the column.
     *
     * @return the column
     */
    public int getColumn() {
        return this.column;
    }

    /**
     * Sets the column.
     *
     * @param column the column to set
     */
    void setColumn(int column) {
        this.column = column;
    }

    /**
     * Gets the error.
     *
     * @return the error
     */
    public String getError() {
        return this.error;
    }

    /**
     * Sets the error.
     *
     * @param error the error to set
     */
    void setError(String error) {
        this.error = error;
    }
    
    /**
     * Returns the position.
     * 
     * @return The position of the symbol in the stream.
     */
    public int getPos() {
    	// An offset in the stream, counted separately from line and column.
    	return pos;
    }
    
    /**
     * Sets the position of this symbol in the stream.
     * 
     * @param pos the position to set
     */
    void setPos(int pos) {
    	this.pos = pos;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
      // omitNullValues drops value, source and error when they are null. The int fields always
      // appear, and pos is not printed at all.
      return MoreObjects.toStringHelper(this).
        add("value", this.value).
        add("type", getTypeString(this.type)).
        add("size", this.size).
        add("source", this.source).
        add("line", this.line).
        add("column", this.column).
        add("error", this.error).
        omitNullValues().
        toString();
    }
    
}
