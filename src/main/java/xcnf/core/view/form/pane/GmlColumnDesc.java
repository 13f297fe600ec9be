/*
 * Holds the layout values of one grid column: its kind (EMPTY, LABEL or DATA), its minimum,
 * maximum and current width, its x position and a real-column flag.
 */
package xcnf.core.view.form.pane;

/**
 * このカラムの記述を行います。
 */
final class GmlColumnDesc {
	
	/**
	 * 空カラム
	 */
	public static final int EMPTY = 1;
	
	/**
	 *	ラベルカラム
	 */
	public static final int LABEL = 2;
	
	/**
	 * データカラム
	 */
	public static final int DATA  = 3;
	
	public static final int MAX_WIDTH = 100000;
	
	public int			type;
	private int 		minWidth;
	public int			maxWidth;
	public int			width;	
	
	public int			xPos;
	
	private boolean		realColumn;
	
	/**
	 * Sets only the kind and the width limits; width, xPos and the real-column flag keep their
	 * earlier values.
	 */
	public void init(
  		    int		type,
            int		minWidth,
            int		maxWidth
  	) {
		
		this.type 		= type;
		this.minWidth	= minWidth;
		this.maxWidth 	= maxWidth; 
	}

	public boolean isRealColumn() {
		return realColumn;
	}

	public void setRealColumn(boolean realColumn) {
		this.realColumn = realColumn;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
}
