package xcnf.core.view.form.builder;

import xcnf.basicPackage.IDataModel;

/**
 * Mask/Unmask a set of <code>ClickPanel</code>.
 */
public interface ChoiceMask 
{
/**
 * Parses parameters of the <code>MASK</code> construction.
 */
   default public void parseParams( String par )
   {
   }
/**
 * Masks given click panels (sets a selection).
 * @param model A data model.
 * @param row A row index.
 * @param column A column index.
 * @param panels An array of panels
 * @param editable A <code>true</code> value stands for an editable context
 */   
  public void setMask( IDataModel model, int row, int column,
  						   ClickPanel[] panels, boolean editable );
 
}
