package xcnf.core.view.column;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Column-description-class of floating-number related table-column. A value equal to a specified null-value
 * is displayed as empty text, any other number is displayed as representation of number.
 * 
 *
 */
public final class ColumnDescDoubleNull extends ColumnDescDouble {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Takes the null-value from the parameters.
	 */
	@Override
	public void parseParams() {
		String params= parseClasses();
		
		if( params!=null ) {
			// params must parse as a double, or NumberFormatException is thrown.
			setCellRenderer( new DoubleNullRenderer(Double.parseDouble(params)));
		}
	}
	
	/**
	 * Creates a renderer which displays a value equal to the null-value given in the type parameters as empty text.
	 */
	@Override
	public CellRenderer getRenderer() {
		if( getCellRenderer()==null ) {
			// typeParams must be set; Double.parseDouble throws NullPointerException on null and
			// NumberFormatException on other text.
			setCellRenderer( new DoubleNullRenderer(Double.parseDouble(typeParams)) );
		}
		return super.getCellRenderer();
	}
	
	/**
	 * Renderer handles display of label which shall be displayed as empty text-label. 
	 */
	final static class DoubleNullRenderer extends XcnfDefaultRenderer {
		
		private final double myNullValue;
		
		public DoubleNullRenderer(double nullValue) {
			myNullValue= nullValue;
		}
		
		private DoubleNullRenderer(DoubleNullRenderer original) {
			super(original);
			this.myNullValue= original.myNullValue;
		}
		
		@Override
		public CellRenderer makeClone() {
			return new DoubleNullRenderer(this);
		}
		
		/**
		 * @see {@link XcnfDefaultRenderer#getModelCellRendererComponent(IDataModel, Object, int, int)}
		 */
		@Override
		public Component getModelCellRendererComponent(IDataModel dataModel,Object value,int row,int column) {
			if( value instanceof Double ) {
				// Compared with isDoubleEquals and not with ==; other values use a freshly created
				// default double format.
				setText(Utilities.isDoubleEquals(((Double)value).doubleValue(), myNullValue)
					? ""
					: XCNFSettings.getInstance().createDoubleFormat().format(value));
			}
			else
				setText(Objects.toString(value, ""));
			return getLabel();
		}
	}
}
