/*
 * Holds the element names of the form-layout XML that the builder's nodes read and write; as
 * interface fields they are implicitly public, static and final.
 */
package xcnf.core.view.form.builder;

interface Tags {

	String TABLE 			= "table";
	String DEFAULTS			= "def";
	String COLS				= "cols";
	String ROWS				= "rows";
	String EMPTY_BORDER 	= "emptyBorder";
	String LINE_BORDER 		= "lineBorder";
	String COMPOUND_BORDER 	= "compoundBorder"; 
	String TITLED_BORDER 	= "titledBorder";
	String ETCHED_BORDER 	= "etchedBorder";
	String NO_BORDER		= "noBorder";
	String TOP 				= "top";
	String LEFT 			= "left";
	String BOTTOM 			= "bottom";
	String RIGHT 			= "right";
	String THICKNESS 		= "thickness";
	String ROUNDED 			= "rounded";
	String POS 				= "pos";
	String JUST 			= "just";
	String COLOR 			= "color";
	String ETCH_TYPE 		= "et";
	String SHADOW	 		= "shadow";
	String RED 				= "red";
	String GREEN 			= "green";
	String BLUE 			= "blue";
	String TITLE 			= "title";
	String BACKGROUND 		= "bg";
	String HGAP 			= "hgap";
	String VGAP 			= "vgap";
	String MASK_ITEM 		= "mi";
	String MASK_FIELD 		= "mf";
	String LABEL 			= "l";
	String KEY_ITEM 		= "ki";
	String KEY_FIELD 		= "kf";
	/**
	 * Holds a node's layout constraints, written from RdTableLayout.constraintsToString; the net
	 * item writes its label's constraints here.
	 */
	String CSS 				= "css";
	String LABEL_CSS 		= "lcss";
	String VALUE_CSS 		= "vcss";
	String FIELD_CSS 		= "fcss";
	String SEL_COLOR 		= "sc";
	String UNSEL_COLOR 		= "uc";
	/**
	 * Holds the data-model column an item is bound to; net items write it from the column's edit
	 * description.
	 */
	String COLUMN_NAME 		= "column";
	String KEY 				= "k";
	/**
	 * Root element written by RdPanelNode, both for a panel cell and for the panel defaults.
	 */
	String PANEL_ITEM 		= "pi";
	String LINK_ITEM 		= "li";
	String DATA_PANEL	 	= "dp";
	String PANE_PARAMS	 	= "pp";
	String DP_PARAMS	 	= "dpp";
	String NR				= "nr";
	/**
	 * Holds a net source's size; RdNetItemNode writes it only when the size is not -1.
	 */
	String N				= "n";
	String NAME				= "name";
	String STYLE			= "style";
	String SIZE				= "size";
	String CLASS			= "class";
	String FONT				= "font";
	String BUTTON			= "b";
	String ACTION			= "a";
	String FOREGROUND		= "fg";
	String CHOICE			= "ch";
	String CHOICE_ITEM		= "ci";
	String CHOICE_FIELD		= "cf";
	String CHOICE_MASK		= "cm";
	/**
	 * Root element of a net item with a label; NET_FIELD below is the root for a field-only net
	 * item.
	 */
	String NET_ITEM			= "cni";
	String NET_FIELD		= "cnf";
	String TEXT				= "text";
	String BIG				= "big";
	String IMAGE			= "i";
	String TYPE				= "t";
	String VALUE_COLUMN		= "vc";
	String FIELD_COLUMN		= "fc";
	String SPACE_COLUMN		= "sc";
	String CUSTOM			= "cst";

}
