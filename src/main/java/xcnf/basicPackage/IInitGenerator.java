package xcnf.basicPackage;

import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * Extends ValueGenerator with a variant that also receives the model and the cell position along
 * with the base value, and may throw.
 */
public interface IInitGenerator extends ValueGenerator {
	/**
	 * Method to make Value depending on this model.
	 * 
	 * @param model       the model
	 * @param rowIndex    the row index
	 * @param columnIndex the column index
	 * @param value       the data object on which the value is based.
	 * @return Value according to implemented gen specifications.
	 */
	public Object makeValueAl(ViewModel model, int rowIndex, int columnIndex, Object value) throws Exception;
}
