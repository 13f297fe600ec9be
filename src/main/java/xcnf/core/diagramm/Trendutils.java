package xcnf.core.diagramm;

import com.google.common.base.MoreObjects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.jfreechart.XYKurvenSource;
import xcnf.core.view.model.ViewModel;

/**
 * Methods related to trends.
 * 
 */
public final class Trendutils {
	/**
	 * Logging.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(Trendutils.class);

	private Trendutils() {
	}

	/**
	 * Data and calculation results for a trend line.
	 */
	public static final class TrendData {

		/** Der niedrigste Y-Wert. */
		double yMin = Double.MAX_VALUE;
		/** Der hoechste Y-Wert. */
		double yMax = -Double.MAX_VALUE;
		/** Der niedrigste X-Wert. */
		double xMin = Double.MAX_VALUE;
		/** Der hoechste X-Wert. */
		double xMax = -Double.MAX_VALUE;
		/** Die Steigung der Geraden. */
		double slope;
		/** Der Y-Achsenabschnitt der Geraden. */
		double yStart;
		/** Die Standard-Abweichung. */
		double stdErr;
		/** Die Y-Achsen Durchschnittswert aller Pointe. */
		double avg;
		/** Die Anzahl der Items. */
		long valueCount;
		/** Die Wertunit. */
		String unit;


		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
								.add("yMin", yMin)
							   .add("yMax", yMax)
							   .add("slope", slope)
							   .add("yStart", yStart)
							   .add("stdErr", stdErr)
							   .toString();
		}
	}

	/**
	 * Aggregate the series data into a {@link TrendData} object.
	 * @param model to calculate
	 * @param series we calculate for
	 * @return the trend data or <code>null</code> if series does not contain any numeric y values
	 */
	public static TrendData calculateTrend(XYKurvenSource model, int series) {
		int n = model.getItemCount(series);
		double sumx = 0.0;
		double sumy = 0.0;
		double sumxy = 0.0;
		double sumx2 = 0.0;
		double sumy2 = 0.0;
		TrendData trendData = new TrendData();
		for (int item = 0; item < n; item++) {
			double xItemValue = model.getXValue(series, item);
			double y = model.getYValue(series, item);
			// Only y is checked for NaN; x values enter as they are.
			if (Double.isNaN(y)) {
				continue;
			}

			trendData.valueCount++;

			trendData.yMax = Math.max(trendData.yMax, y);
			trendData.yMin = Math.min(trendData.yMin, y);
			trendData.xMax = Math.max(trendData.xMax, xItemValue);
			trendData.xMin = Math.min(trendData.xMin, xItemValue);
			sumx += xItemValue;
			sumy += y;
			sumxy += xItemValue * y;
			sumx2 += xItemValue * xItemValue;
			sumy2 += y * y;
		}

		// No numeric y value was found, so no trend exists.
		if (trendData.valueCount == 0) {
			return null;
			}
		
		trendData.avg = sumy / trendData.valueCount;
		// Least squares: slope = (n*Sxy - Sx*Sy) / (n*Sxx - Sx^2). Example: (0,1), (1,3), (2,5)
		// gives n=3, Sx=3, Sy=9, Sxy=13, Sxx=5, so f1=12, f2=6, slope 2, yStart (9-6)/3 = 1.
		double f1 = trendData.valueCount * sumxy - sumx * sumy;
		double f2 = trendData.valueCount * sumx2 - sumx * sumx;
		double f3 = trendData.valueCount * sumy2 - sumy * sumy;
		// When all x values are equal, f2 is 0; the slope is then 0 and yStart equals the mean of
		// y.
		trendData.slope = f2 == 0.0 ? 0.0 : f1 / f2;
		trendData.yStart = (sumy - trendData.slope * sumx) / trendData.valueCount;
		// The standard error uses n-2 degrees of freedom, so with two or fewer points it is set to
		// 0.
		if (trendData.valueCount <= 2) {
			trendData.stdErr = 0.0;
		} else {
			// f2 is reused here for the variance of the residuals.
			f2 = (f3 - (f2 == 0.0 ? 0.0 : f1 * f1 / f2)) / (trendData.valueCount * (trendData.valueCount - 2));
			// Rounding can make the variance slightly negative; clamping keeps sqrt from returning
			// NaN.
			if (f2 < 0.0) {
				f2 = 0.0;
			}
			trendData.stdErr = Math.sqrt(f2);
		}

		ViewModel viewModel = model.getViewModel();
		trendData.unit = findUnit(viewModel);
		return trendData;
	}

	/**
	 * Finds the unit of the values in the given {@link ViewModel}.
	 * This will use the first occurrence of <code>DIMENSION_NR</code> which will usually be unique.
	 * Failing that, the first value of a column named <code>DIMENSION</code> will be used.
	 * 
	 * @param viewModel to find the unit in
	 * @return the text of the value of <code>DIMENSION_NR</code> of the first row or the first
	 * element in a column named <code>DIMENSION</code> or the string <code>"Unbekannt"</code>.
	 */
	private static String findUnit(ViewModel viewModel) {
		// DIMENSION_NR is preferred, and DIMENSION is the fallback.
		final int dimCol = findFirstColumn(viewModel, "DIMENSION_NR", "DIMENSION");
		if (dimCol == -1) {
			return "Unbekannt";
		}
		// The unit is taken from row 0 only.
		Object value = viewModel.getValueAt(0, dimCol);
		return viewModel.getColumnDesc(dimCol).getRenderedValue(viewModel, 0, value);
	}

	/**
	 * Find the first contained column.
	 * 
	 * @param viewModel to check
	 * @param names columns names to check for
	 * @return the first column found or -1 if none is contained.
	 */
	private static int findFirstColumn(ViewModel viewModel, String... names) {
		for (String colName : names) {
			int colnr = viewModel.findColumn(colName);
			if (colnr > -1) {
				return colnr;
			}
			LOGGER.trace("No column {}", colName);
		}
		return -1;
	}
}
