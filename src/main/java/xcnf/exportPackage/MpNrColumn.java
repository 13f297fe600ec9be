/*
 * Adds a string column holding a period label for each row's date. parseParams reads the date
 * column name and an optional period number. makeValue looks up the date column once, then asks
 * the database for a label for each distinct date and caches it, so repeated dates cost one query.
 * Subclasses override getLabel to show the period start or end instead of its number.
 */
package xcnf.exportPackage;

import com.google.common.base.Suppliers;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public class MpNrColumn implements IAddColumn {
  /**
   * Period used when params carry no number.
   */
  private static final int DEFAULT_PERIODE = 14;
  private String myDateColumn;
  protected int myPeriode;
  private final String columnName;
  /**
   * Memoized: the descriptor is built on the first makeCd and the same instance is returned
   * afterwards; getColumnName is called inside, so a subclass's name is used.
   */
  private final Supplier<AbstractColumnDesc> columnDescSupplier = Suppliers.memoize(() -> {
    AbstractColumnDesc columnDesc = new ColumnDescString(getColumnName());
    columnDesc.columnLabel = columnDesc.columnName;
    columnDesc.maskLabel = columnDesc.columnName;
    return columnDesc;
  });
  /**
   * -1 means the date column has not been found yet.
   */
  private int myDateColumnIndex = -1;
  protected final ColumnDescDate myDateCd = new ColumnDescDate();
  /**
   * Label per date; "***err" results are cached as well, since computeIfAbsent keeps any non-null
   * value.
   */
  private final Map<Date, String> myHt = new HashMap<>();

  protected MpNrColumn(String columnName) {
    this.columnName = columnName;
  }

  public MpNrColumn() {
    this("$MpNrColumn");
  }

  @Override
  public void parseParams(String params) {
    final int pos = params.indexOf(' ');
    if (pos != -1) {
      myDateColumn = params.substring(0, pos);
      // e.g. "MESSDATUM 12" gives column MESSDATUM and period 12; "MESSDATUM " with a trailing
      // space gives 14; non-numeric text throws NumberFormatException.
      myPeriode = (params.length() > pos + 1) ? Integer.parseInt(params.substring(pos + 1)) : DEFAULT_PERIODE;
    } else {
      myDateColumn = params;
      myPeriode = DEFAULT_PERIODE;
    }
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  @Override
  public AbstractColumnDesc makeCd(ViewModel viewModel) {
    return columnDescSupplier.get();
  }

  @Override
  public Object makeValue(ViewModel viewModel, int row) {
    final Object[][] data = viewModel.getData();
    // The view row is mapped to its row in the raw data array.
    final int valueIndex = viewModel.getValueIndex(row);
    return makeValue(viewModel, data[valueIndex], row);
  }

  @Override
  public Object makeValue(ViewModel viewModel, Object[] value, int row) {
    if (myDateColumnIndex == -1) {
      myDateColumnIndex = viewModel.findColumn(myDateColumn);
      // The index stays -1 on failure, so the lookup and error repeat on every call.
      if (myDateColumnIndex == -1) {
        Global.err(viewModel.getViewContext(), "can't find column " + myDateColumn);
        return null;
      }
    }
    // The cell must hold a Date; a null date gives null without a query.
    final Date date = (Date) value[myDateColumnIndex];
    return (date == null) ? null : myHt.computeIfAbsent(date, key -> getLabel(viewModel.getViewContext(), date));
  }

  protected String getLabel(ViewContext ctx, Date date) {
    final String now = myDateCd.storeValue(date);
    final String sql = "select zeitraum_pkg.f_messjahr_periode (now," + myPeriode + ") from (select " + now + " as now from dual)";
    try {
      final Integer nowValue = SqlExecutor.<Integer>selectOptionalValue(ctx.getDataSource(), sql, Integer.class).orElse(null);
      if (nowValue == null) {
        return "***err";
      }
      final String periode = nowValue.toString();
      // Pads one digit, e.g. 5 gives "Periode 05" and 14 gives "Periode 14".
      return "Periode " + ((periode.length() < 2) ? "0" : "") + periode;
    } catch (SQLException exc) {
      Global.err(ctx, "can't select periode", exc);
      return "***err";
    }
  }

}
