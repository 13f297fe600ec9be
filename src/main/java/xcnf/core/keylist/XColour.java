/*
 * Defines a fixed keylist of colour codes: each int constant is a key, and the DATA table pairs
 * every key with its display label. Each instance is created with a keylist name and passes that
 * name, together with a copy of DATA, to the BuildinKeylist constructor; nothing here reads or
 * changes the entries after construction.
 */
package xcnf.core.keylist;

/**
 * Master keylist for all the fixed "xcolour" values.
 * 
 */
public final class XColour extends BuildinKeylist {

	/**
	 * Key 0 is the empty choice, shown with the label " --- " instead of a colour name, so the
	 * codes for real colours start at 1.
	 */
	public final static int NONE = 0;
	/**
	 * Codes run consecutively from 0 in alphabetical order of the names, and DATA lists its rows
	 * in the same order, so a key equals its row index (for example GOLD = 17 sits in row 17);
	 * inserting a colour mid-list shifts every later code and row together.
	 */
	public final static int AQUA = 1;
	public final static int BLACK = 2;
	public final static int BLUE = 3;
	public final static int BLUE_GREY = 4;
	public final static int BLUE2 = 5;
	public final static int BRIGHT_GREEN = 6;
	public final static int BROWN = 7;
	public final static int CORAL = 8;
	public final static int DARK_BLUE = 9;
	public final static int DARK_BLUE2 = 10;
	public final static int DARK_GREEN = 11;
	public final static int DARK_PURPLE = 12;
	public final static int DARK_RED = 13;
	public final static int DARK_RED2 = 14;
	public final static int DARK_TEAL = 15;
	public final static int DARK_YELLOW = 16;
	public final static int GOLD = 17;
	/**
	 * The numeric suffix of the GRAY constants is part of the label ("gray 25") and has no
	 * relation to the key value.
	 */
	public final static int GRAY_25 = 18;
	public final static int GRAY_50 = 19;
	public final static int GRAY_80 = 20;
	public final static int GREEN = 21;
	public final static int ICE_BLUE = 22;
	public final static int INDIGO = 23;
	public final static int IVORY = 24;
	public final static int LAVENDER = 25;
	public final static int LIGHT_BLUE = 26;
	public final static int LIGHT_GREEN = 27;
	public final static int LIGHT_ORANGE = 28;
	public final static int LIGHT_TURQUOISE = 29;
	public final static int LIGHT_TURQUOISE2 = 30;
	public final static int LIME = 31;
	public final static int OCEAN_BLUE = 32;
	public final static int OLIVE_GREEN = 33;
	public final static int ORANGE = 34;
	public final static int PALE_BLUE = 35;
	public final static int PALETTE_BLACK = 36;
	public final static int PERIWINKLE = 37;
	public final static int PINK = 38;
	public final static int PINK2 = 39;
	public final static int PLUM = 40;
	public final static int PLUM2 = 41;
	public final static int RED = 42;
	public final static int ROSE = 43;
	public final static int SEA_GREEN = 44;
	public final static int SKY_BLUE = 45;
	public final static int TAN = 46;
	public final static int TEAL = 47;
	public final static int TEAL2 = 48;
	public final static int TURQUOISE = 49;
	public final static int TURQOISE2 = 50;
	public final static int VERY_LIGHT_YELLOW = 51;
	public final static int VIOLET = 52;
	public final static int VIOLET2 = 53;
	public final static int WHITE = 54;
	public final static int YELLOW = 55;
	/**
	 * YELLOW2 = 56 is the largest key, which gives DATA 57 rows; a colour appended after it would
	 * take 57 and needs a matching row at the end of DATA.
	 */
	public final static int YELLOW2 = 56;
	
	
    /** The table content */
	private final static Object[][] DATA = {
			{ NONE, " --- " },
		    {AQUA, "aqua" },
		    {BLACK, "black" },
		    {BLUE, "blue" },
		    {BLUE_GREY, "blue grey" },
		    {BLUE2, "blue2" },
		    {BRIGHT_GREEN, "bright green" },
		    {BROWN, "brown" },
		    {CORAL, "coral" },
		    {DARK_BLUE, "dark blue" },
		    {DARK_BLUE2, "dark blue 2" },
		    {DARK_GREEN, "dark green" },
		    {DARK_PURPLE, "dark purple" },
		    {DARK_RED, "dark red" },
		    {DARK_RED2, "dark red 2" },
		    {DARK_TEAL, "dark teal" },
		    {DARK_YELLOW, "dark yellow" },
		    {GOLD, "gold" },
		    {GRAY_25, "gray 25" },
		    {GRAY_50, "gray 50" },
		    {GRAY_80, "gray 80" },
		    {GREEN, "green" },
		    {ICE_BLUE, "ice blue" },
		    {INDIGO, "indigo" },
		    {IVORY, "ivory" },
		    {LAVENDER, "lavender" },
		    {LIGHT_BLUE, "light blue" },
		    {LIGHT_GREEN, "light green" },
		    {LIGHT_ORANGE, "light orange" },
		    {LIGHT_TURQUOISE, "light turquoise" },
		    {LIGHT_TURQUOISE2, "light turquoise 2" },
		    {LIME, "lime" },
		    {OCEAN_BLUE, "ocean blue" },
		    {OLIVE_GREEN, "olive green" },
		    {ORANGE, "orange" },
		    {PALE_BLUE, "pale blue" },
		    {PALETTE_BLACK, "palette black" },
		    {PERIWINKLE, "periwinkle" },
		    {PINK, "pink" },
		    {PINK2, "pink 2" },
		    {PLUM, "plum" },
		    {PLUM2, "plum 2" },
		    {RED, "red" },
		    {ROSE, "rose" },
		    {SEA_GREEN, "sea green" },
		    {SKY_BLUE, "sky blue" },
		    {TAN, "tan" },
		    {TEAL, "teal" },
		    {TEAL2, "teal 2" },
		    {TURQUOISE, "turquoise" },
		    {TURQOISE2, "turqoise 2" },
		    {VERY_LIGHT_YELLOW, "very light yellow" },
		    {VIOLET, "violet" },
		    {VIOLET2, "violet 2" },
		    {WHITE, "white" },
		    {YELLOW, "yellow" },
		    {YELLOW2, "yellow 2" }
	    };
    
	
    /**
     * Creates a XColour object for the specified keylist.
     * 
     * @param keylistName the name of the keylist
     */
	XColour(String keylistName) {
		// DATA.clone() copies only the outer array, so each instance gets its own outer array
		// while the row arrays inside it are still shared with DATA.
		super(keylistName, DATA.clone());
	}

}
