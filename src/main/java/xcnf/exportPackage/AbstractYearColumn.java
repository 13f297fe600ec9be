package xcnf.exportPackage;

import com.google.common.base.Suppliers;

import java.util.Date;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

/**
 * An added column whose value is made from the date in another column (named by the parameters),
 * shown by a {@link CrossDateRenderer} of the subclass's type.
 */
public abstract class AbstractYearColumn implements IAddColumn {
  private final String columnName;
  private final Supplier<AbstractColumnDesc> columnDescSupplier = Suppliers.memoize(() -> {
    final AbstractColumnDesc cd = new ColumnDescString(getColumnName());
    cd.columnLabel = cd.columnName;
    cd.maskLabel = cd.columnName;
    cd.parseParams();
    final CrossDateRenderer renderer = new CrossDateRenderer();
    renderer.setParams(getCrossDateRendererType());
    cd.setCellRenderer(renderer);
    return cd;
  });

  private String myDateColumn;
  private int myDateColumnIndex = -1;

  protected AbstractYearColumn(String columnName) {
    this.columnName = columnName;
  }

  /** The type of the {@link CrossDateRenderer} that shows the values. */
  protected abstract String getCrossDateRendererType();

  /** The value of the column for a date. */
  protected abstract Object makeValueOf(Date date);

  @Override
  public void parseParams(String params) {
    myDateColumn = params;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public AbstractColumnDesc makeCd(ViewModel dataModel) {
    return columnDescSupplier.get();
  }

  @Override
  public Object makeValue(ViewModel dataModel, int row) {
    return makeValue(dataModel, dataModel.getData()[dataModel.getValueIndex(row)], row);
  }

  @Override
  public Object makeValue(ViewModel dataModel, Object[] value, int row) {
    if (myDateColumnIndex == -1) {
      myDateColumnIndex = dataModel.findColumn(myDateColumn);
      if (myDateColumnIndex == -1) {
        Global.err(dataModel.getViewContext(), "can't find column " + myDateColumn);
        return null;
      }
    }
    final Date date = (Date) value[myDateColumnIndex];
    return date == null ? null : makeValueOf(date);
  }
}
