package xcnf.core.view.column;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Column description for double with cut to display with given nr of decimal places.
 */
public final class ColumnDescDoubleFormat extends ColumnDescDouble {
	
	private static final long serialVersionUID = 1L;
	
	public ColumnDescDoubleFormat() {
		super();
	}
	
	public ColumnDescDoubleFormat(String columnName, String params) {
		super(columnName);
		// typeParams is read by getRenderer when no renderer is set yet.
		typeParams= params;
	}
	
	/**
	 * Uses specified nr of decimal places for creating renderer of label to display.
	 * @see {@link AbstractColumnDesc#setUpColumnStyle()}
	 * @see {@link DoubleFormatRenderer}
	 */
	@Override
	public void parseParams() {
		String params= parseClasses();
		
		// Without params any existing renderer stays; numberFormat is left unchanged here.
		if( params!=null ) {
			setCellRenderer( new DoubleFormatRenderer(params));
		}
	}

	/**
	 * <p> get effective renderer. If no cell-renderer was found, then {@link DoubleFormatRenderer} is initialized
	 * with the type parameters as nr of decimal places (3 if none are given). 
	 * @see {@link ColumnDescDouble#getRenderer()}
	 */
	@Override
	public CellRenderer getRenderer() {
		if( getCellRenderer()==null ) {
			setCellRenderer(new DoubleFormatRenderer(typeParams));
		}
		return super.getCellRenderer();
	}

	/**
	 * Format specified value with nr of decimal places and here specified method as value for an in-place edit.
	 *
	 * @see {@link IColumnDesc#formatValue(Object)}
	 */
	@Override
	public String formatValue(Object value) {
		// The edit text comes from the renderer, so it shows the same decimal places as the
		// display; null model and -1 indexes are passed.
		return getRenderer().getText(null, value, -1, -1);
	}
	
	/**
	 * Renderer for label to display. Cuts of double values after specified nr of decimal places.
	 */
	final static class DoubleFormatRenderer extends XcnfDefaultRenderer {
		
		private final int myDecPlaces;
		
		public DoubleFormatRenderer(String params) {
			// null means 3 decimal places; non-numeric params throw NumberFormatException.
			myDecPlaces= (params == null) ? 3 : Integer.parseInt(params);
		}

		private DoubleFormatRenderer(DoubleFormatRenderer original) {
			super(original);
			this.myDecPlaces= original.myDecPlaces;
		}
		
		@Override
		public CellRenderer makeClone() {
			return new DoubleFormatRenderer(this);
		}
		
		/**
		 * @see {@link XcnfDefaultRenderer#getModelCellRendererComponent(IDataModel, Object, int, int)}
		 */
		@Override
		public Component getModelCellRendererComponent(IDataModel dataModel,Object value,int row,int column) {
			// Non-Double values show their toString, and null shows as empty text.
			if( value instanceof Double ) 
				setText(Utilities.formatDouble((Double)value, myDecPlaces));
			else
				setText(Objects.toString(value, ""));
			return getLabel();
		}
	}	
}
