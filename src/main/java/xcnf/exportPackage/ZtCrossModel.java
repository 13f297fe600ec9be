/*
 * Table model for cross-table column rows that fills in a column name for newly added rows. After
 * the typed value is stored, a String written into the ADD_COLUMN_TYPE cell of a new row is passed
 * to CrossTable.makeAddColumn with the view context. The resulting column's name is then written
 * into the same row's COLUMN_NAME cell. Existing rows and other cells get only the plain write.
 */
package xcnf.exportPackage;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class ZtCrossModel extends SimpleViewModel {
  private static final long serialVersionUID = 1L;


  @Deprecated(forRemoval = true)
  public ZtCrossModel() {
    // Passes a null view context, so getViewContext() yields whatever the superclass keeps for
    // null.
    this(null);
  }

  @ConfigurableConstructor
  public ZtCrossModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext vc) {
    super(vc);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    super.setValueAt(aValue, rowIndex, columnIndex);
    // The name is derived only for new rows, and nothing is written when makeAddColumn returns
    // null.
    if (isNew(rowIndex))
      if (aValue instanceof String && ViewModels.isColumnIndexAnyOf(this, columnIndex, "ADD_COLUMN_TYPE")) {
        IAddColumn col = CrossTable.makeAddColumn(getViewContext(), (String)aValue);
        if (col != null) {
          super.setValueAt(col.getColumnName(), rowIndex, ViewModels.findColumn(this, "COLUMN_NAME"));
        }
      }
  }
}
