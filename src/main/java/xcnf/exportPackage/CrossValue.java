/*
 * Accumulates one aggregate over the cells of a single ViewModel column, chosen by one of the bit
 * constants: count, sum, average, min, max, count of distinct values, the main-column value at the
 * row where another column is smallest or largest, or a sorted distinct concatenation. The
 * constructor takes the first row, and each further row goes through the package-private addValue,
 * which remembers the last model, row and column it saw. getValue reads the result. compareTo,
 * equals and hashCode all work on that value, so instances sort by their aggregate.
 */
package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.IntegerRenderer;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.model.ViewModel;

public final class CrossValue implements Comparable<CrossValue> {
	/**
	 * Each function is a distinct bit, but func is always tested with ==, so a CrossValue holds
	 * exactly one function and not a combination.
	 */
	public static final int N_FUNCTION = 0x01;
	public static final int SUM_FUNCTION = 0x02;
	public static final int MITTELWERT_FUNCTION = 0x04;
	public static final int MIN_FUNCTION = 0x08;
	public static final int MAX_FUNCTION = 0x10;
	public static final int N_DIFF_FUNCTION = 0x20;
	public static final int MIN_DATUM_FUNCTION = 0x40;
	public static final int MAX_DATUM_FUNCTION = 0x80;
	public static final int CONCAT_FUNCTION = 0x100;

	private ViewModel model;
	private int row;
	private int column;
	private int otherColumn = -1;
	private final int func;
	/**
	 * Running result: the cell value, a sum or an extreme, a Map of distinct values for
	 * N_DIFF_FUNCTION once a second distinct value appears, or a list of rendered strings for
	 * CONCAT_FUNCTION. For the datum functions it holds the main-column value from the row where
	 * otherAgg reached its extreme.
	 */
	private Object agg;
	private Object otherAgg;
	/**
	 * Starts at 1 because the constructor row counts as the first value. N_DIFF and CONCAT instead
	 * reset it to 0 and add that row explicitly.
	 */
	private int count = 1;
	private CellRenderer renderer;
	/**
	 * Cached concatenation, reused by complete reads.
	 */
	private String result;

	CrossValue(ViewModel model, int row, int column, int func, String param, CellRenderer renderer) {
		this.model = model;
		this.row = row;
		this.column = column;
		this.func = func;
		final AbstractColumnDesc cd = model.getColumnDesc(column);
		// With no renderer given, numeric sum, average, min and max reuse the column's own
		// renderer; otherwise the given renderer, possibly null, is kept and getRenderer fills it
		// later.
		this.renderer = renderer == null && checkFunc(func) && isNumberColumnDesc(cd) ? cd.getRenderer() : renderer;
		if (func == MIN_DATUM_FUNCTION || func == MAX_DATUM_FUNCTION) {
			// param names the column whose min or max decides which row's main value is kept.
			otherColumn = model.findColumn(param);
		}
		// These two functions build their aggregate from the first row at once, so count restarts
		// at 0 and this addValue call counts it.
		if (func == N_DIFF_FUNCTION || func == CONCAT_FUNCTION) {
			count = 0;
			addValue(model, row, column);
		}
	}

	private static boolean checkFunc(final int func) {
		return func == SUM_FUNCTION || func == MITTELWERT_FUNCTION
				|| func == MIN_FUNCTION || func == MAX_FUNCTION;
	}

	private static boolean isNumberColumnDesc(final AbstractColumnDesc cd) {
		return cd instanceof ColumnDescDecimal && !(cd instanceof ColumnDescKeylist)
				|| cd instanceof ColumnDescDouble;
	}

	/**
	 * Folds one more row into the aggregate. Example for MITTELWERT_FUNCTION with values 2, 4, 6:
	 * after construction count is 1; the second call loads agg = 2 from the remembered row, adds 4
	 * to get 6, and count becomes 2; the third call gives 12 and count 3, so getValue returns 4.0.
	 */
	void addValue(final ViewModel model, final int row, final int column) {
		if (func == N_DIFF_FUNCTION) {
			final Object value = model.getValueAt(row, column);
			if (value != null) {
				if (agg == null) {
					agg = value;
					count++;
				} else if (agg instanceof Map) {
					@SuppressWarnings("unchecked")
					final Map<Object, Boolean> aggMap = (Map) agg;

					// put returns null only for a value not seen before, so count grows once per
					// distinct value; A, A, B yields counts 1, 1, 2.
					if (aggMap.put(value, Boolean.TRUE) == null) {
						count++;
					}
				} else if (!agg.equals(value)) {
					// The first distinct value is held in agg directly; a second distinct value
					// moves both into a map.
					final Map<Object, Boolean> aggMapp = new HashMap<>();
					aggMapp.put(agg, Boolean.TRUE);
					aggMapp.put(value, Boolean.TRUE);
					agg = aggMapp;
					count++;
				}
			}
		} else if (func == CONCAT_FUNCTION) {
			final AbstractColumnDesc cd = model.getColumnDesc(column);
			final String renderedValue = cd.getRenderedValue(model, row, model.getValueAt(row, column));
			// Empty renderings are skipped and add nothing to the list.
			if (Strings.isNullOrEmpty(renderedValue)) {
				return;
			} else if (agg instanceof ArrayList) {

				// Duplicates are dropped so the joined text lists each rendering once.
				if (!valuePresent((List<String>) agg, renderedValue)) {
					((List) agg).add(renderedValue);
				}
			} else {
				final List<String> list = new ArrayList<>();
				list.add(renderedValue);
				agg = list;
			}
			return;
		} else {
			// For the remaining functions agg is read lazily from the row remembered by the
			// constructor or the previous call, before the new row is combined with it.
			if (agg == null) {
				agg = getModel().getValueAt(getRow(), getColumn());
			}
			if (otherColumn != -1 && otherAgg == null) {
				otherAgg = getModel().getValueAt(getRow(), otherColumn);
			}

			if (agg != null) {
				Object value = model.getValueAt(row, column);
				// Wrapped values are combined on their inner values, and the result is written
				// back into the original wrapper so agg keeps its adapter type.
				if (agg instanceof ValueAdapter && value instanceof ValueAdapter) {
					ValueAdapter saveSum = (ValueAdapter) agg;
					agg = saveSum.getValue();
					value = ((ValueAdapter) value).getValue();
					addValue(value, otherColumn != -1 ? model.getValueAt(row, otherColumn) : null);
					saveSum.setValue(agg);
					agg = saveSum;
				} else {
					Object otherValue = otherColumn != -1 ? model.getValueAt(row, otherColumn) : null;
					addValue(value, otherValue);
				}
			}
			count++;
		}

		// The remembered row lets getValue fall back to that cell while agg is null. CONCAT
		// returns before this point, so it does not update these fields.
		this.model = model;
		this.row = row;
		this.column = column;
	}

	private static boolean valuePresent(List<String> aggs, String value) {
		return aggs.stream().anyMatch(element -> element.equals(value));
	}

	/**
	 * Multiple-choice columns keep selected options as bits and merge with OR: 3 and 1 give 3,
	 * where a plain sum would give 4.
	 */
	private static long calculateAgg(final boolean isMultipleChoice, final Number aggNumber, final Number valueNumber) {
		return isMultipleChoice ? aggNumber.longValue() | valueNumber.longValue()
				: aggNumber.longValue() + valueNumber.longValue();
	}

	private void addValue(final Object value, final Object otherValue) {
		final AbstractColumnDesc cd = model.getColumnDesc(column);
		switch (func) {
			case SUM_FUNCTION:
			case MITTELWERT_FUNCTION:

				addSumValue(cd, value);
				return;

			case MIN_FUNCTION:
				agg = getMin(agg, value, null);
				return;

			case MAX_FUNCTION:
				agg = getMax(agg, value, null);
				return;

			case MIN_DATUM_FUNCTION:
				otherAgg = getMin(otherAgg, otherValue, value);
				return;

			case MAX_DATUM_FUNCTION:
				otherAgg = getMax(otherAgg, otherValue, value);
				return;

			case CONCAT_FUNCTION:
				final Object renderValue = cd.getRenderedValue(getModel(), getRow(), value);
				agg = agg instanceof String ? agg.toString() + " / " + renderValue.toString() : renderValue;
				return;
		}
	}

	/**
	 * Values combine only when agg has the same boxed type; on a mismatch agg is left unchanged.
	 * Strings are joined with " / ", and Booleans reduce to a logical AND.
	 */
	private void addSumValue(final AbstractColumnDesc cd, final Object value) {
		if (value instanceof Integer) {
			if (agg instanceof Integer) {
				agg = (int) calculateAgg(cd instanceof ColumnDescMultipleChoice, (Integer) agg, (Integer) value);
			}
		} else if (value instanceof Long) {
			if (agg instanceof Long) {
				agg = calculateAgg(cd instanceof ColumnDescMultipleChoiceLong, (Long) agg, (Long) value);
			}
		} else if (value instanceof Double) {
			if (agg instanceof Double) {
				agg = (Double) agg + (Double) value;
			}
		} else if (value instanceof String) {
			if (agg instanceof String) {
				agg = agg.toString() + " / " + value.toString();
			}
		} else if (value instanceof Boolean) {
			if (agg instanceof Boolean) {
				if (!(boolean) agg || !(boolean) value) {
					agg = Boolean.FALSE;
				}
			}
		}
	}

	/**
	 * Returns value if it is strictly below min and both have the same type, otherwise min, so
	 * ties keep the earlier row. On a new minimum it sets agg to otherValue. For MIN_FUNCTION that
	 * is null, and the caller then overwrites agg with the returned value. For the datum functions
	 * it stores the winning row's main-column value. Boolean false ranks below true.
	 */
	private Object getMin(final Object min, final Object value, final Object otherValue) {
		if (value instanceof Integer) {
			if (min instanceof Integer) {
				if ((Integer) value < (Integer) min) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Long) {
			if (min instanceof Long) {
				if ((Long) value < (Long) min) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Double) {
			if (min instanceof Double) {
				if ((Double) value < (Double) min) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof String) {
			if (min instanceof String) {
				if (((String) value).compareTo((String) min) < 0) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Boolean) {
			if (min instanceof Boolean) {
				if (!(boolean) value && (boolean) min) {
					agg = otherValue;
					return value;
				}
			}
		}
		return min;
	}

	/**
	 * Mirrors getMin: only a strictly greater value wins, and true ranks above false.
	 */
	private Object getMax(final Object max, final Object value, final Object otherValue) {
		if (value instanceof Integer) {
			if (max instanceof Integer) {
				if ((Integer) value > (Integer) max) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Long) {
			if (max instanceof Long) {
				if ((Long) value > (Long) max) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Double) {
			if (max instanceof Double) {
				if ((Double) value > (Double) max) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof String) {
			if (max instanceof String) {
				if (((String) value).compareTo((String) max) > 0) {
					agg = otherValue;
					return value;
				}
			}
		} else if (value instanceof Boolean) {
			if (max instanceof Boolean) {
				if ((boolean) value && !(boolean) max) {
					agg = otherValue;
					return value;
				}
			}
		}
		return max;
	}

	CellRenderer getRenderer() {
		// Counts always render as integers, whatever the column type.
		if (func == N_FUNCTION || func == N_DIFF_FUNCTION) {
			return new IntegerRenderer();
		}
		if (agg == null && renderer == null) {
			renderer = model.getColumnDesc(column).getRenderer();
		}

		return renderer;
	}

	public Object getValue(final boolean complete) {
		// A complete read drops the distinct-value map, because count already holds the answer.
		if (agg instanceof Map && complete) {
			agg = null;
		}
		if (func == N_FUNCTION || func == N_DIFF_FUNCTION) {
			return count;
		} else if (func == CONCAT_FUNCTION) {
			// Partial reads, as used by compareTo and hashCode, rebuild the join each time.
			if (result == null || !complete) {
				result = getConcat();
			}
			return result;
		} else if (agg == null) {
			return getModel().getValueAt(getRow(), getColumn());
		} else {
			// The average divides the accumulated sum by the number of rows, as a double for every
			// numeric type.
			if (func == MITTELWERT_FUNCTION) {
				if (agg instanceof Integer) {
					return (double) (int) agg / count;
				} else if (agg instanceof Long) {
					return (double) (Long) agg / count;
				} else if (agg instanceof Double) {
					return (Double) agg / count;
				}
				return agg;
			}
			return agg;
		}
	}

	private String getConcat() {
		final List<String> list = (List) agg;
		// Sorted so the output does not depend on row order; the result is null when nothing
		// non-empty was added.
		final String join = list != null && !list.isEmpty() ? list.stream()
				.sorted()
				.collect(Collectors.joining(" / ")) : null;
		return join;
	}

	@Override
	public int compareTo(final CrossValue crossValue) {
		final Object myValue = getValue(false);
		final Object other = crossValue.getValue(false);
		// Null aggregates sort after all others.
		if (myValue == null) {
			return other == null ? 0 : 1;
		} else if (other == null) {
			return -1;
		} else if (myValue instanceof Comparable && other instanceof Comparable
				&& (myValue.getClass().isAssignableFrom(other.getClass())
				|| other.getClass().isAssignableFrom(myValue.getClass()))) {
			return ((Comparable) myValue).compareTo(other);
		}
		// Values of unrelated types are compared by their string forms.
		return myValue.toString().compareTo(other.toString());
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof CrossValue && compareTo((CrossValue) obj) == 0;
	}

	@Override
	public int hashCode() {
		final Object myValue = getValue(false);
		return myValue == null ? 0 : myValue.hashCode();
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public ViewModel getModel() {
		return model;
	}
}
