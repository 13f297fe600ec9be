/*
 * Serves one curve's table-model rows to JFreeChart as an interval and table XY dataset. Each
 * series is a row of the map inherited from KurvenSource, and each entry of that row is a data row
 * index into the model. X comes from one column, or from the midpoint of a start and end column. Y
 * values go through adjustValue before they are returned. Start and end accessors give bar and
 * deviation renderers their intervals.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.Kurve;

public class XYKurvenSource extends KurvenSource implements IntervalXYDataset, TableXYDataset {

  private static final Logger LOGGER = LoggerFactory.getLogger(XYKurvenSource.class);

  /**
   * Holds -1 until getItemCount() first counts the distinct X values.
   */
  private int itemCount = -1;

  public XYKurvenSource(Kurve kurve) {
    super(kurve);
  }

  public int getSeriesCount() {
    return map.length;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public String getSeriesKey(int series) {
    try {
      String ret = getLegend(series);
      // An empty legend falls back to the name of the series' Y column; a NullPointerException
      // anywhere in this lookup gives an empty key.
      return ret.length() == 0 ? myModel.getColumnDesc(yCol[series]).getColumnName() : ret;
    } catch (final NullPointerException exc) {
      LOGGER.debug("Exception generating series key.", exc);
      return "";
    }
  }


  @SuppressWarnings("rawtypes")
  @Override
  public int indexOf(Comparable seriesKey) {
    // A linear search that compares keys as strings, so seriesKey must be a String; it returns the
    // first match, or -1.
    for (int series = 0; series < getSeriesCount(); series++) {
      if (getSeriesKey(series).compareTo((String) seriesKey) == 0) {
        return series;
      }
    }
    return -1;
  }


  @Override
  public DomainOrder getDomainOrder() {
    String viewOrder = myModel.getViewDesc().getViewOrder();
    String xColName = myModel.getColumnDesc(startXCol).getColumnName();
    // The order is reported only when the view's sort order names the X column and there are at
    // least two rows; it is then taken from the first and last X of series 0, for example 5 then 9
    // gives ASCENDING.
    if ((viewOrder != null) && viewOrder.contains(xColName) && (getDataRowCount() > 1)) {
      double start = getXValue(0, 0);
      double end = getXValue(0, getItemCount(0) - 1);
      if (start < end) {
        return DomainOrder.ASCENDING;
      } else if (start > end) {
        return DomainOrder.DESCENDING;
      }
    }
    return null;
  }

  public int getItemCount(int series) {
    return map[series].length;
  }

  public Double getX(int series, int item) {
    Object obj = null;
    if (xCol >= 0) {
      Object[][] data = myModel.getData();
      int idx = map[series][item];
      // A data row index beyond the model data leaves obj null, and the item index is then used as
      // X.
      if (idx < data.length) {
        Object[] row = data[idx];
        obj = row[xCol];
      }
    } else {
      // if x is not a single column, so it is split over start x und end x, the mean is calculated and provided as x value
      Object von = myModel.getData()[map[series][item]][startXCol];
      Object bis = myModel.getData()[map[series][item]][endXCol];
      if ((von instanceof Date) && (bis instanceof Date)) {
        // The midpoint of the two dates in milliseconds; for example, 1000 and 3000 give 2000.
        long time = ((Date)von).getTime() + (((Date)bis).getTime() - ((Date)von).getTime()) / 2;
        obj = new Date(time);
      }
    }
    if (obj instanceof Number) {
      return ((Number)obj).doubleValue();
    } else if (obj instanceof Date) {
      return (double)((Date)obj).getTime();
    }
    // Values that are neither numbers nor dates fall back to the item index as X.
    return (double)item;
  }

  public double getXValue(int series, int item) {
    Double num = getX(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  public Number getY(int series, int item) {
    int col = yCol[0];
    // With three Y columns, the middle one is the value and the outer two are the start and end Y.
    if (yCol.length == 3) {
      // Ausnahme für XYABarKurve
      col = yCol[1];
    }
    // Items past the series length give 0 instead of reading the model.
    if (item >= (map[series].length)) {
      return 0;
    }
    Object obj = null;
    Object[][] data = myModel.getData();
    int idx = map[series][item];
    if (idx < data.length) {
      Object[] row = data[idx];
      obj = row[col];
    }
    // A cell that is not a Number throws ClassCastException here; a null cell stays null.
    return adjustValue((Number)obj);
  }

  public double getYValue(int series, int item) {
    Number num = getY(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  public Number getStartX(int series, int item) {
    Object obj = myModel.getData()[map[series][item]][startXCol];
    if (obj instanceof Number) {
      return (Number)obj;
    } else if (obj instanceof Date) {
      return (((Date)obj).getTime());
    }
    return item;
  }

  public double getStartXValue(int series, int item) {
    Number num = getStartX(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  public Number getEndX(int series, int item) {
    Object obj = myModel.getData()[map[series][item]][endXCol];
    if (obj instanceof Number) {
      return (Number)obj;
    } else if (obj instanceof Date) {
      return (((Date)obj).getTime());
    }
    return item;
  }

  public double getEndXValue(int series, int item) {
    Number num = getEndX(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  public Number getStartY(int series, int item) {
    Number obj = (Number)myModel.getData()[map[series][item]][yCol[0]];
    return adjustValue(obj);
  }

  public double getStartYValue(int series, int item) {
    Number num = getStartY(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  public Number getEndY(int series, int item) {
    int col = yCol[0];
    if (yCol.length == 3) {
      // Ausnahme für XYABarKurve
      col = yCol[2];
    }

    Number obj = (Number)myModel.getData()[map[series][item]][col];
    return adjustValue(obj);
  }

  public double getEndYValue(int series, int item) {
    Number num = getEndY(series, item);
    return (num == null ? Double.NaN : num.doubleValue());
  }

  protected Number adjustValue(Number num) {
    // A linear transform; for example, 10 with faktor 2 and offset 5 gives 25, and null stays
    // null.
    return num == null? null : Double.valueOf(num.doubleValue() * faktor.doubleValue() + offset.doubleValue());
  }

  /** Number of distinct x values over all series; computed once and cached */
  @Override
  public int getItemCount() {
    if (itemCount >= 0)
      return itemCount;

    // X values shared by several series count once; for example, series with X {1,2} and {2,3}
    // give 3.
    Set<Double> items = new HashSet<>();
    for (int series = 0; series < getSeriesCount(); series++) {
      for (int item = 0; item < getItemCount(series); item++) {
        items.add(getX(series, item));
      }
    }
    itemCount = items.size();
    return itemCount;
  }

}
