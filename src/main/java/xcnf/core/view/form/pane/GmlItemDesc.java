/*
 * Holds the layout values of one grid item: its component, item kind, row and column span,
 * vertical gap, alignment, y position, column and border flag. The alignment constants and the
 * item-kind constants are separate value sets that reuse the same numbers.
 */
package xcnf.core.view.form.pane;

import java.awt.Component;

/**
 * アイテムの情報を保管します
 *
 */
final class GmlItemDesc {
	public static final int FILL 		 = 0;
	
	public static final int CENTER 		 = 1;
	
	public static final int LEFT		 = 2;
	
	public static final int RIGHT 		 = 3;
		
	public static final int LABEL_ITEM	 = 1;
	
	public static final int ATTRIBUTE_ITEM  = 2;
	
	public static final int SEPARATOR_ITEM  = 3;
	
	public static final int EMPTY_ITEM  	= 4;
	
	public Component	comp;
	
	public int			type;

	public int 			rows 		= 1;
	
	public int 			columns		= 1;

	public int 			vgap;
	
	public int 			align 		= FILL;
	
	public int			yPos;
	
	public int			column;
	
	public boolean		border;
	
	public int			columnIndex = -1;
	
	public GmlItemDesc() {
		
	}
	
	/**
	 * The no-argument constructor keeps the defaults instead: one row, one column, zero gap and
	 * FILL.
	 */
	public GmlItemDesc(int rows,int columns,int vgap, int  align) {
		init(rows,columns,vgap,align);
	}
	
	private void init(int rows,int columns,int vgap, int  align) {
		this.rows 	= rows;
		this.columns= columns;
		this.vgap 	= vgap;
		this.align 	= align;
	}
}
