package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

/**
 * Makes the value of a cell, e.g. the initial value of a new row or the value set on update.
 */
public interface ValueGenerator {

  /**
   * @param vm    the model (may be null when no model is at hand)
   * @param row   the row index (-1 without row)
   * @param col   the column index
   * @param value the configured value the generator may build on
   * @return the generated value
   */
  public Object makeValue(ViewModel vm, int row, int col, Object value) throws Exception;
}
