package xcnf.core.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * An abstract stream to lex the file into tokens.
 * It uses a <code>double linked list</code> to get forwards and backwards information to
 * the symbols read from the underlying stream.
 * <p>
 * The <code>AbstractStream</code> reads the whole input stream into one string and
 * stores it in an internal <code>char array</code>, terminated by the EOF character.
 * 
 */
abstract class AbstractStream extends DoubleLinkedList {

    /** End-Of-File identifier */
    protected final static char EOF = '\uFFFF';
	
    /** The name of an abstract stream */
    protected String myName;

    /** The character set the stream uses */
	private final Charset charset;
	
    /** True if stream is used for conditional terms, false otherwise */
    private final boolean termParserMode;
    
    /**
     * Root node of the symbol table; init gives it type 38, and every lexed symbol is appended
     * behind it.
     */
    private final Symbol mySymList = new Symbol("");
    
    /**
     * Cursor for nextSymbol, pushbSym and reset.
     */
    private Symbol myCurrent;
    
    /**
     * The whole input plus one trailing EOF character. The lexing methods index it without bounds
     * checks and rely on stopping at that EOF.
     */
    protected char[] myBuffer;
    
    /**
     * Index of the next unread character in myBuffer.
     */
    private int myPos;
    
    /**
     * Buffer offset where the symbol being lexed starts.
     */
    private int mySymPos;
    
    /**
     * When true, whitespace becomes its own symbol (type 44) instead of being skipped.
     */
    private boolean myWhiteSpace;
    
    /**
     * When false, comment symbols (type 8) are lexed but not added to the table.
     */
    private boolean myComments;
    
    private boolean myStripString;
    
    protected int myLine;
    
    protected int myColumn;
    
    
    /**
     * Creates an abstract stream with the given name using the specified character set.
     * 
     * @param name the name of the stream
     * @param charset the charset of the stream
     */
    protected AbstractStream(String name, Charset charset) {
    	// Defaults to normal mode, where an unterminated block comment is an error.
    	this(name, charset, false);
    }
    
    /**
     * Creates an abstract stream with the given name using the specified character set.
     * 
     * @param name the name of the stream
     * @param charset the charset of the stream
     * @param termParserMode true for conditional terms, false otherwise
     */
    protected AbstractStream(String name, Charset charset, boolean termParserMode) {
    	myName = name;
    	this.charset = charset;
    	this.termParserMode = termParserMode;
    }
    
    /**
     * Initializes the abstract stream.
     */
    protected final void init() {
    	
        // planting the root node (type 38 = end of file)
        mySymList.setType(Symbol.EOF_SYM);
        mySymList.setSource(myName);
        mySymList.setLine(0);
        mySymList.setColumn(0);
        mySymList.setError(null);
        myCurrent = mySymList;
        
        // Lines and columns count from 1.
        myLine = 1;
        myColumn = 1;
    }
    
    public final int getSymPos() { 
        return mySymPos;
    }           

    /**
     * Reads the whole input first, then lexes until a symbol of symType or the EOF symbol. A read
     * failure is rethrown as LexException with the resource name.
     */
    public final void parse(int symType) throws LexException {
        try {
        	readAllChars();
        } catch (IOException exc) {
            throw new LexException("Problem to read resource: " + myName, exc);
        }
        
        myLine = 1;
        myColumn = 1;
        
        parseUntil(symType);
    }
    
    private void readAllChars() throws IOException {
    	// Closing the reader also closes the stream returned by getInputStream.
    	try (Reader reader = new BufferedReader(new InputStreamReader(getInputStream(), charset))) {
    		final char[] buffer = new char[16384];
    		final StringBuilder contents = new StringBuilder();
    		int length;
	    	while ((length = reader.read(buffer)) != -1) {
	    		contents.append(buffer, 0, length);
	    	}
	    	// terminate the contents with the end-of-file marker
	    	contents.append(EOF);
	    	myBuffer = contents.toString().toCharArray();
    	}
    }
    
    /**
     * @return the input stream to read from
     * @throws IOException if stream can't be created
     */
    protected abstract InputStream getInputStream() throws IOException;
    
    /** 
     * Returns the current Symbol and shifts its position
     * in the symbol table to the next symbol.
     *
     * @return The current Symbol object.
     */
    public final Symbol nextSymbol() {
        // Advances the cursor and returns the symbol it was on before.
        myCurrent = (Symbol) myCurrent.next();
        return (Symbol) myCurrent.back();
    }
    
    /** 
     * Shifts the position marker in the symbol table to
     * the preceding symbol and returns this symbol.
     *
     * @return the preceding Symbol.
     */
    public final Symbol pushbSym() {
        myCurrent = (Symbol) myCurrent.back();
        return myCurrent;
    }
    
    /** 
     * Returns the current Symbol.
     *
     * @return The current Symbol object.
     */
    public final Symbol getResetSym() {
        return myCurrent;
    }

    /**
     * Set the position maker to start position of the stream.
     */
    void reset() {
        // Same start position that parseUntil leaves the cursor at.
        myCurrent = (Symbol) mySymList.firstOf();
    }

    /**
     * Set the position maker to given position of the stream.
     * @param sym the new position
     */
    void reset(Symbol sym) {
        myCurrent = sym; 
    }

    /** 
     * Parses the symbol table from the current input stream
     * up until the symbol with given symbol-type. The last
     * symbol is also inserted into the symbol table.
     *
     * @param type the type of the symbol which should be parsed last.
     */
    protected final void parseUntil(int type) {
        // Always lexes at least one symbol. Passing 38 lexes the whole input, and the final EOF
        // symbol is appended as well.
        Symbol current;
        do {
            // Skipped whitespace still advances line and column, so the next symbol records where
            // it really starts.
            if ( !(myWhiteSpace) ) {
                skipWhiteSpace();
            }
            
            current = new Symbol();
            mySymPos = myPos;
            current.setSource(myName);
            current.setLine(myLine);
            current.setColumn(myColumn);
            current.setPos(mySymPos);
            
            // begin with parsing white space wihtout a value
            // the whole white space must be matched to the Symbol WHITESPACE
            if (myWhiteSpace) {
                // Whitespace is stored as a symbol of its own, and lexing restarts with a fresh
                // symbol for the following token.
                boolean trueWhiteSpace = parseWhiteSpace(current);
                if (trueWhiteSpace) {
                    // concatenate value
                    current.setSize(myPos - mySymPos);
                    if (current.getValue() == null) {
                        current.setValue(new String(myBuffer, mySymPos, current.getSize()));
                    }
                    // and add complete white space to symbol table
                    mySymList.append(current);
                    // start with real symbol
                    current = new Symbol();
                    mySymPos = myPos;
                    current.setSource(myName);
                    current.setLine(myLine);
                    current.setColumn(myColumn);
                    current.setPos(mySymPos);
                }
            }
            
            // read the current input character
            char currentChar = myBuffer[myPos++];
            // try to find a symbol which matches the current character
            switch(currentChar) {
                case '{':
                    current.setType(Symbol.LBRACE_SYM);
                    break;
                case '}':
                    current.setType(Symbol.RBRACE_SYM);
                    break;
                case '(':
                    current.setType(Symbol.LPARENTH_SYM);
                    break;
                case ')':
                    current.setType(Symbol.RPARENTH_SYM);
                    break;
                case '[':
                    current.setType(Symbol.LBRACK_SYM);
                    break;
                case ']':
                    current.setType(Symbol.RBRACK_SYM);
                    break;
                case '<':
                    current.setType(Symbol.LESS_SYM);
                    break;
                case '>':
                    current.setType(Symbol.GREATER_SYM);
                    break;
                case '.':
                    current.setType(Symbol.PERIOD_SYM);
                    break;
                case ':':
                    current.setType(Symbol.COLON_SYM);
                    break;
                case ';':
                    current.setType(Symbol.SEMI_SYM);
                    break;
                case ',':
                    current.setType(Symbol.COMMA_SYM);
                    break;
                case '!':
                    current.setType(Symbol.EXCLAM_SYM);
                    break;
                case '@':
                    current.setType(Symbol.AT_SYM);
                    break;
                case '$':
                    current.setType(Symbol.DOLLAR_SYM);
                    break;
                case '~':
                    current.setType(Symbol.TILDE_SYM);
                    break;
                case '-':
                    parseCommentOrMinus(current);
                    break;
                case '+':
                    current.setType(Symbol.PLUS_SYM);
                    break;
                case '=':
                    current.setType(Symbol.EQUAL_SYM);
                    break;
                case '*':
                    current.setType(Symbol.STAR_SYM);
                    break;
                case '%':
                    current.setType(Symbol.PERCENT_SYM);
                    break;
                case '/':
                    parseCommentOrSlash(current);
                    break;
                case '\\':
                    current.setType(Symbol.BSLASH_SYM);
                    break;
                case '_':
                    parseName(current);
                    break;
                case '\'':
                    parseString(current);
                    break;
                case EOF:
                    current.setType(Symbol.EOF_SYM);
                    break;
                default:
                    // isLetter and isDigit accept any Unicode letter or digit, not only ASCII.
                    if (Character.isLetter(currentChar)) {
                        parseName(current);
                    }
                    else if (Character.isDigit(currentChar)) {
                        parseInteger(current);
                    } 
                    else {
                        // unknown character
                        current.setType(Symbol.UNKNOWN_SYM);
                    }
            }
            
            // concatenate the symbol value
            current.setSize(myPos - mySymPos);
            // A value set by parseName is kept. Stripping applies only to error-free strings:
            // 'it''s' has size 7 and gives the value it''s, with the doubled quote left in. A
            // string with an error keeps its delimiters.
            if (current.getValue() == null) { 
                // variable valueString is not yet set
                if (myStripString && current.getType() == Symbol.STRING_SYM
                && current.getError() == null) { // no error in string
                    // strip off the delimiters
                    current.setValue(new String(myBuffer,
                                                    mySymPos + 1, current.getSize() - 2));
                    }
                else {
                    current.setValue(new String(myBuffer, mySymPos, current.getSize()));
                }
            }
            // add current symbol to symbol table, comments (type 8) only if enabled
            if ( !(current.getType() == Symbol.COMMENT_SYM && !myComments) ) {
                // Line and column still advance past a dropped comment.
                mySymList.append(current);
            }
            myColumn += myPos - mySymPos;
        }
        // repeat parsing until
        // either a symbol is find with the given symbol or the EOF is reached
        while (current.getType() != type && current.getType() != Symbol.EOF_SYM);
        // set the symbol table back to the beginning of the list
        myCurrent = (Symbol) mySymList.firstOf();
    }
    
    private void skipWhiteSpace() {
        char currentChar;
        
        // Bounded by the buffer length, though the trailing EOF already stops it; myPos is left on
        // the first non-whitespace character.
        while (myPos < myBuffer.length) {
            currentChar = myBuffer[myPos++];
            switch (currentChar) {
                case ' ':
                case '\t':
                case '\r':
                    myColumn++;
                    break;
                case '\n':
                    myLine++;
                    myColumn = 1;
                    break;
                default:
                    myPos--;
                    return;
            }
        }
    }
    
    /**
     * Returns false, and leaves the type unset, when no whitespace was consumed.
     */
    private boolean parseWhiteSpace(Symbol sym) {
        char currentChar;
        boolean whiteSpaceFound = false;
        
        while (true) {
            currentChar = myBuffer[myPos++];
            switch (currentChar) {
                case ' ':
                case '\t':
                case '\r':
                    myColumn++;
                    whiteSpaceFound = true;
                    break;
                case '\n':
                    myLine++;
                    myColumn = 1;
                    whiteSpaceFound = true;
                    break;
                default:
                    myPos--;
                    // set WHITESPACE and return true if realWhiteSpace was found before
                    if (whiteSpaceFound) {
                        sym.setType(Symbol.WHITE_SPACE_SYM);
                    }
                    return whiteSpaceFound;
            }
        }
    }
    
    /**
     * "--" starts a line comment. A lone '-' is put back unread and becomes minus (type 25).
     */
    private void parseCommentOrMinus(Symbol sym) {
        char currentChar = myBuffer[myPos++];
        switch (currentChar) {
            case '-':
                skipSingleLineComment(sym);
                break;
            default:
                myPos--;
                sym.setType(Symbol.HYPHEN_SYM);
        }
    }
    
    private void parseCommentOrSlash(Symbol sym) {
        char currentChar = myBuffer[myPos++];
        switch (currentChar) {
            case '/':
                skipSingleLineComment(sym);
                break;
            case '*':
                parseCComment(sym);
                break;
            default:
                myPos--;
                sym.setType(Symbol.SLASH_SYM);
        }
    }
    
    private void parseCComment(Symbol sym) {
        char currentChar;
        int commentStartPos = myPos;
        sym.setType(Symbol.COMMENT_SYM);
        // continue appending char until comment end is found or EOF
        while (true) {
            currentChar = myBuffer[myPos++];
            switch (currentChar) {
                case '\n':
                    myLine++;
                    myColumn = 1;
                    break;
                case '*':
                    if (myBuffer[myPos] == '/') {
                        myPos++;
                        return;
                    }
                    break;
                case EOF:
                	if (termParserMode) {
                		// not a comment in a term: treat the '/' as a plain slash
                		myPos = commentStartPos - 1;
                        sym.setType(Symbol.SLASH_SYM);
                	}
                	else {
                        // Leaves EOF unread so the main loop emits the EOF symbol next.
                        myPos--;
                        sym.setError("comment exceeds end-of-file");
                	}
                    return;
            }
        }
    }
    
    private void skipSingleLineComment(Symbol sym) {
        char currentChar;
        sym.setType(Symbol.COMMENT_SYM);
        // continue appending char until end of comment is found or EOF
        while (true) {
            currentChar = myBuffer[myPos++];
            switch (currentChar) {
                case EOF:
                    // Leaves EOF unread so the main loop emits the EOF symbol next.
                    myPos--;
                    return;
                // The newline belongs to the comment symbol.
                case '\n':
                    myLine++;
                    myColumn = 1;
                    return;
            }
        }
    }
    
    private void parseName(Symbol sym) {
        char currentChar;
        boolean identifier = true;
        
        // This reads the second character; parseUntil already consumed the first.
        currentChar = myBuffer[myPos++];
        // for every letter, digit or '_' -> identifier
        while (identifier) {
            if (Character.isLetter(currentChar) || Character.isDigit(currentChar) || currentChar == '_') {
                currentChar = myBuffer[myPos++];
            }
            else {
                identifier = false;
            }
        }
        
        // look if keyword
        myPos--;
        // Setting the value here stops parseUntil from recomputing it.
        sym.setValue(new String(myBuffer, mySymPos, myPos - mySymPos));
        // A result of 0 means not a keyword, so the symbol becomes a plain name (type 3).
        int keywType = Keyword.isKeyword(sym.getValue());
        if (keywType != 0) {
            // it is a known keyword
            sym.setType(keywType);
        }
        else {
            // or a simple name
            sym.setType(Symbol.NAME_SYM);
        }
    }
    
    private void parseInteger(Symbol sym) {
        sym.setType(Symbol.INT_SYM);
        // A lone "0" passes, "007" is flagged, and the digits are still consumed whole.
        if (myBuffer[myPos - 1] == '0' && Character.isDigit(myBuffer[myPos])) {
            sym.setError("leading zeros not allowed in number");
        }
        while (Character.isDigit(myBuffer[myPos])) {
            ++myPos;
        }
        // Trailing letters are not consumed: "12ab" gives a flagged number followed by the name
        // "ab".
        if (Character.isLetter(myBuffer[myPos]) || myBuffer[myPos] == '_') {
            sym.setError("missing delimiter after number");
        }
    }
    
    private void parseString(Symbol sym) {
        char currentChar;
        boolean strEndFound = false;
        
        sym.setType(Symbol.STRING_SYM);
        
        // continue appending char until end of string is found or EOF
        while ( !(strEndFound) ) {
            currentChar = myBuffer[myPos++];
            switch (currentChar) {
                case EOF:
                    // Leaves EOF unread so the main loop emits the EOF symbol next.
                    myPos--;
                    sym.setError("string exceeds end-of-file");
                    return;
                // The newline is consumed into the erroneous string.
                case '\n':
                    myLine++;
                    myColumn = 1;
                    sym.setError("string exceeds end-of-line");
                    return;
                case '\'':
                    // a doubled quote is an escaped quote inside the string
                    if (myBuffer[myPos] == '\'') {
                        myPos++;
                    }
                    else {
                        strEndFound = true;
                    }
                    break;
            }
        }
    }

    /**
     * @param sym a symbol that belongs to this stream
     * @return the remaining characters after the symbol
     */
    public final String getRemainder(Symbol sym) {
        int pos = sym.getPos();
        if (myBuffer.length - pos <= 0) { 
        	return "";
        }
        
        // Excludes the trailing EOF. For "ab;" plus EOF (length 4) and a symbol at offset 2, this
        // returns ";".
        return String.copyValueOf(myBuffer, pos, myBuffer.length - pos - 1);
    }

    /**
     * Copy the region between given positions into a new string.
     */
    public final String getString(int fromPos, int toPos) {
        // fromPos is inclusive and toPos exclusive.
        return String.copyValueOf(myBuffer, fromPos, toPos - fromPos);
    }
    
    /**
     * Specifies if any processed string should be stripped off the delimiter ('...').
     * This value can be changed any time fore each symbol.
     * @param stripString the option to strip off delimiters
     */
    public final void setStripString(boolean stripString) {
        // Read when each symbol's value is built, so a change affects only symbols lexed
        // afterwards.
        myStripString = stripString;
    }

}
