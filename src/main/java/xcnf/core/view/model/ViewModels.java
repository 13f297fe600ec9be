/*
 * Static helpers for ViewModel instances, most of them thin adapters: name-based variants resolve
 * a column name to an index with findColumn (usually via TableModels) and then call the model's
 * index-based method. Beyond that, the class copies cells and rows between models, with optional
 * defaults or value mapping. It also walks master-model chains, exposes each row's key column
 * values as lazily read tuples, builds " and "-joined comparison clauses from column descriptors,
 * and starts a background refresh. No state is kept between calls; every method works only on the
 * models passed in.
 */
package xcnf.core.view.model;

import com.google.common.base.Preconditions;

import java.awt.Window;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import xcnf.basicPackage.IDataModel;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.Lambdas;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.ExtendedTableModel;
import xcnf.core.view.table.TableModels;

public final class ViewModels {

	private ViewModels() {
	}

	/**
	 * Returns null when the model has no view panel yet; otherwise the lookup is delegated to the
	 * panel's window search.
	 */
	public static final Window findWindow(ViewModel dataModel) {
		final ViewPanel viewPanel = dataModel.getViewPanel();
		if (viewPanel == null) {
			return null;
		}

		return ViewPanels.findWindow(viewPanel);
	}

	public static final String getViewTitle(ViewModel dataModel) {
		return ViewDescs.getViewTitle(dataModel.getViewContext(), dataModel.getViewDesc());
	}

	public static int findColumn(ViewModel dataModel, String columnName) {
		return TableModels.findColumn(dataModel, columnName);
	}

	public static int[] findColumns(ViewModel dataModel, String[] columnNames) {
		return TableModels.findColumns(dataModel, columnNames);
	}

	/**
	 * Name-based form: the qualified column name is turned into an index first, then the row
	 * search runs on that column.
	 */
	public static final int findRowByStringValue(ViewModel dataModel, String qualifiedKeyColumnName, String keyValue) {
		final int columnIndex = TableModels.findColumn(dataModel, qualifiedKeyColumnName);
		return TableModels.findRowByStringValue(dataModel, columnIndex, keyValue);
	}

	public static final int findRowByValue(ViewModel dataModel, String qualifiedKeyColumnName, Object keyValue) {
		return TableModels.findRowByValue(dataModel, qualifiedKeyColumnName, keyValue);
	}

	public static final int findRowByStringValue(ViewModel dataModel, int keyIndex, String keyValue) {
		return TableModels.findRowByStringValue(dataModel, keyIndex, keyValue);
	}

	public static final int findRowByValue(ViewModel dataModel, int keyIndex, Object keyValue) {
		return TableModels.findRowByValue(dataModel, keyIndex, keyValue);
	}

	/**
	 * The round trip through the column descriptor yields the name in the qualified form produced
	 * by ColumnDescs, whatever form was passed in.
	 */
	public static String qualifiedColumnNameOf(ViewModel dataModel, String columnName) {
		return qualifiedColumnNameOf(dataModel, findColumn(dataModel, columnName));
	}

	public static String qualifiedColumnNameOf(ViewModel dataModel, int columnIndex) {
		final AbstractColumnDesc columnDesc = dataModel.getColumnDesc(columnIndex);
		return ColumnDescs.qualifiedColumnNameOf(columnDesc);
	}

	public static Object getValueAt(ViewModel dataModel, int rowIndex, String columnName) {
		return TableModels.getValueAt(dataModel, rowIndex, columnName);
	}

	/**
	 * Class.cast lets null through as null and throws ClassCastException when the cell holds a
	 * value of another type.
	 */
	public static <T> T getValueAt(ViewModel dataModel, int rowIndex, String columnName, Class<T> requiredType) {
		return requiredType.cast(getValueAt(dataModel, rowIndex, columnName));
	}

	public static <T> T getValueAt(ViewModel dataModel, int rowIndex, int colIndex, Class<T> requiredType) {
		return requiredType.cast(dataModel.getValueAt(rowIndex, colIndex));
	}

	/**
	 * The Optional is empty exactly when the cell value is null.
	 */
	public static Optional<Object> getOptionalValueAt(ViewModel dataModel, int rowIndex, String columnName) {
		return Optional.ofNullable(getValueAt(dataModel, rowIndex, columnName));
	}

	public static <T> Optional<T> getOptionalValueAt(ViewModel dataModel, int rowIndex, String columnName, Class<T> requiredType) {
		return TableModels.getOptionalValueAt(dataModel, rowIndex, columnName, requiredType);
	}

	public static <T> Optional<T> getOptionalValueAt(ViewModel dataModel, int rowIndex, int colIndex, Class<T> requiredType) {
		return TableModels.getOptionalValueAt(dataModel, rowIndex, colIndex, requiredType);
	}

	/**
	 * The index comes from the model's own findColumn rather than TableModels.findColumn; the
	 * quiet handling of the index is left to TableModels.getValueAtQuietly.
	 */
	public static Object getValueAtQuietly(ExtendedTableModel dataModel, int rowIndex, String columnName) {
		final int columnIndex = dataModel.findColumn(columnName);
		return TableModels.getValueAtQuietly(dataModel, rowIndex, columnIndex);
	}

	public static <T> T getValueAtQuietly(ExtendedTableModel dataModel, int rowIndex, String columnName, Class<T> requiredType) {
		return requiredType.cast(getValueAtQuietly(dataModel, rowIndex, columnName));
	}

	public static void setValueAt(ViewModel dataModel, Object aValue, int rowIndex, String columnNames) {
		TableModels.setValueAt(dataModel, aValue, rowIndex, columnNames);
	}

	public static void setValueAtQuietly(ViewModel dataModel, Object value, int rowIndex, String columnName) {
		TableModels.setValueAtQuietly(dataModel, value, rowIndex, columnName);
	}

	public static void silentSetValue(ViewModel dataModel, Object aValue, int row, String columnName) {
		dataModel.silentSetValue(aValue, row, findColumn(dataModel, columnName));
	}

	public static void setVal(ViewModel dataModel, Object aValue, int row, String columnName) {
		dataModel.setVal(aValue, row, findColumn(dataModel, columnName));
	}

	/**
	 * The model's findColumn returns -1 for an unknown name, and the write is then skipped, so
	 * missing columns are ignored instead of failing.
	 */
	public static void silentSetValueQuietly(ViewModel dataModel, Object aValue, int row, String columnName) {
		final int columnIndex = dataModel.findColumn(columnName);
		if (columnIndex != -1) {
			dataModel.silentSetValue(aValue, row, columnIndex);
		}
	}

	/**
	 * The identity mapper copies the source value unchanged, including null.
	 */
	public static void copy(ViewModel srcDataModel, int srcRowID, int srcColumnID, ViewModel dstDataModel, int dstRowID, int dstColumnID) {
		copyWithValueMapping(srcDataModel, srcRowID, srcColumnID, dstDataModel, dstRowID, dstColumnID, UnaryOperator.identity());
	}

	public static void copy(ViewModel srcDataModel, int srcRowID, int srcColumnID, ViewModel dstDataModel, int dstRowID, int dstColumnID,
							Object defaultValue) {
		// A null default means there is nothing to substitute, so plain identity copying is used.
		// Otherwise a null source value is replaced: source null with default 0 writes 0, while
		// source 7 still writes 7.
		if (defaultValue == null) {
			copyWithValueMapping(srcDataModel, srcRowID, srcColumnID, dstDataModel, dstRowID, dstColumnID, UnaryOperator.identity());
		} else {
			copyWithValueMapping(srcDataModel, srcRowID, srcColumnID, dstDataModel, dstRowID, dstColumnID,
					input -> Objects.requireNonNullElse(input, defaultValue));
		}
	}

	/**
	 * Reads with getValueAt, maps, and writes through the destination's setValueAt, so the
	 * destination reacts as to any normal edit.
	 */
	public static void copyWithValueMapping(ViewModel srcDataModel, int srcRowID, int srcColumnID, ViewModel dstDataModel, int dstRowID, int dstColumnID,
											UnaryOperator<Object> valueMapper) {
		final Object valueToCopy = srcDataModel.getValueAt(srcRowID, srcColumnID);
		final Object dstValue = valueMapper.apply(valueToCopy);

		dstDataModel.setValueAt(dstValue, dstRowID, dstColumnID);
	}

	/**
	 * Columns are paired by position: srcColumnIDs[k] goes to dstColumnIDs[k]. The loop runs over
	 * the source array, so the destination array must be at least as long, and any extra
	 * destination entries are ignored.
	 */
	public static void copy(ViewModel srcDataModel, int srcRowID, int[] srcColumnIDs, ViewModel dstDataModel, int dstRowID, int[] dstColumnIDs) {
		for (int k = 0; k < srcColumnIDs.length; k++) {
			copy(srcDataModel, srcRowID, srcColumnIDs[k], dstDataModel, dstRowID, dstColumnIDs[k]);
		}
	}

	/**
	 * defaultValues is indexed in step with the column arrays, so it needs at least
	 * srcColumnIDs.length entries; a null entry copies that column unchanged.
	 */
	public static void copy(ViewModel srcDataModel, int srcRowID, int[] srcColumnIDs, ViewModel dstDataModel, int dstRowID, int[] dstColumnIDs,
							Object[] defaultValues) {
		for (int k = 0; k < srcColumnIDs.length; k++) {
			copy(srcDataModel, srcRowID, srcColumnIDs[k], dstDataModel, dstRowID, dstColumnIDs[k], defaultValues[k]);
		}
	}

	/**
	 * Only columns that exist in both data models are copied.
	 */
	public static void copySafely(ViewModel srcDataModel, int srcRowID, int[] srcColumnIDs, ViewModel dstDataModel, int dstRowID, int[] dstColumnIDs) {
		// An index of -1 marks a column missing on that side, and such pairs are skipped. Example:
		// source {2,-1,4} and destination {0,1,-1} copy only column 2 into column 0.
		for (int k = 0; k < srcColumnIDs.length; k++) {
			if (srcColumnIDs[k] == -1) {
				continue;
			}
			if (dstColumnIDs[k] == -1) {
				continue;
			}
			copy(srcDataModel, srcRowID, srcColumnIDs[k], dstDataModel, dstRowID, dstColumnIDs[k]);
		}
	}

	public static void copySafely(ViewModel srcDataModel, int srcRowID, int[] srcColumnIDs, ViewModel dstDataModel, int dstRowID, int[] dstColumnIDs,
								  Object[] defaultValues) {
		for (int k = 0; k < srcColumnIDs.length; k++) {
			if (srcColumnIDs[k] == -1) {
				continue;
			}
			if (dstColumnIDs[k] == -1) {
				continue;
			}
			copy(srcDataModel, srcRowID, srcColumnIDs[k], dstDataModel, dstRowID, dstColumnIDs[k], defaultValues[k]);
		}
	}

	/**
	 * Never returns null: an empty array stands in both when there is no satellite and when the
	 * satellite reports no base rows.
	 */
	public static int[] retrieveMasterSelection(ViewModel dataModel) {
		final ViewSatellite satellite = dataModel.getSatellite();
		int[] rowIndexes;
		if (satellite == null) {
			rowIndexes = new int[0];
		} else {
			rowIndexes = satellite.getBaseRowIndizes();
		}
		if (rowIndexes == null) {
			rowIndexes = new int[0];
		}
		return rowIndexes;
	}

	public static boolean isModified(ViewModel dataModel, int rowIndex, String columnName) {
		return dataModel.isModified(rowIndex, findColumn(dataModel, columnName));
	}

	public static void setModified(ViewModel dataModel, int rowIndex, String columnName, boolean isModified) {
		dataModel.setModified(rowIndex, findColumn(dataModel, columnName), isModified);
	}

	/**
	 * Returns at the first modified cell; a model with zero columns reports false.
	 */
	public static boolean isModified(ViewModel dataModel, int rowIndex) {
		final int colCount = dataModel.getColumnCount();
		for (int colIndex = 0; colIndex < colCount; colIndex++) {
			if (dataModel.isModified(rowIndex, colIndex))
				return true;
		}
		return false;
	}

	/**
	 * A row is complete unless a column flagged not-null holds null. Nullable columns are never
	 * checked, and zero columns gives true.
	 */
	public static boolean isRowComplete(ViewModel dataModel, int rowIndex) {
		final int cols = dataModel.getColumnCount();
		for (int k = 0; k < cols; k++) {
			if (dataModel.isNotNull(rowIndex, k) && (dataModel.getValueAt(rowIndex, k) == null))
				return false;
		}
		return true;
	}

	/**
	 * Descriptors come in the order of getKeyIndizes, which fixes the order of values in every key
	 * tuple.
	 */
	public static Stream<AbstractColumnDesc> keyColumnDescStreamOf(ViewModel dataModel) {
		return Arrays.stream(dataModel.getKeyIndizes())
				.mapToObj(dataModel::getColumnDesc);
	}

	public static Stream<String> keyColumnNameStreamOf(ViewModel dataModel) {
		return keyColumnDescStreamOf(dataModel)
				.map(ColumnDescs::qualifiedColumnNameOf);
	}

	public static Collection<String> keyColumnNames(ViewModel dataModel) {
		return keyColumnNameStreamOf(dataModel)
				.collect(Collectors.toList());
	}

	/**
	 * The result is a live view, not a copy. Its size and contents are read from the model each
	 * time it is queried or iterated.
	 */
	public static <T> Collection<T> keyTuples(ViewModel viewModel, Function<Iterable<String>, T> keyTupleMapper) {
		return new KeyTuples<>(viewModel, keyTupleMapper);
	}

	/**
	 * Read-only collection with one element per model row; each element is the mapper applied to
	 * that row's key values.
	 */
	private static final class KeyTuples<T> extends AbstractCollection<T> {
		final ViewModel viewModel;
		final Function<Iterable<String>, T> keyTupleMapper;

		KeyTuples(ViewModel viewModel, Function<Iterable<String>, T> keyTupleMapper) {
			this.viewModel = viewModel;
			this.keyTupleMapper = keyTupleMapper;
		}

		@Override
		public int size() {
			return viewModel.getRowCount();
		}

		@Override
		public Iterator<T> iterator() {
			return new Iterator<T>() {
				// Key descriptors are captured once per iterator, while the row count is re-read
				// on every hasNext. Rows added during iteration are therefore visited, but
				// key-column changes are not.
				final AbstractColumnDesc[] keyColumnDescs =
						keyColumnDescStreamOf(viewModel)
								.toArray(AbstractColumnDesc[]::new);
				private int currentRow;

				@Override
				public final boolean hasNext() {
					return currentRow < viewModel.getRowCount();
				}

				@Override
				public final T next() {
					if (!hasNext()) {
						throw new NoSuchElementException();
					}

					// The post-increment advances the cursor only after the current row has been
					// handed to the tuple.
					return keyTupleMapper.apply(getRowKeyTuple(currentRow++));
				}

				private final Collection<String> getRowKeyTuple(int rowIndex) {
					return new RowKeyTuple(rowIndex);
				}

				// A view of one row's key values; nothing is read from the model until the tuple
				// is iterated.
				final class RowKeyTuple extends AbstractCollection<String> {
					final int rowIndex;

					RowKeyTuple(int rowIndex) {
						this.rowIndex = rowIndex;
					}

					@Override
					public final int size() {
						return keyColumnDescs.length;
					}

					@Override
					public final Iterator<String> iterator() {
						return new Iterator<>() {
							// Each iteration of the tuple starts at its first key value.
							int currentKeyIndex;

							@Override
							public final boolean hasNext() {
								return currentKeyIndex < keyColumnDescs.length;
							}

							@Override
							public final String next() {
								if (!hasNext()) {
									throw new NoSuchElementException();
								}

								return getKeyValue(currentKeyIndex++);
							}

							private String getKeyValue(int keyIndex) {
								final AbstractColumnDesc keyColumnDesc = keyColumnDescs[keyIndex];
								// The descriptor's own columnIndex field locates the cell, and
								// storeValue renders the raw value as the String the tuple yields.
								final Object keyValue = viewModel.getValueAt(rowIndex, keyColumnDesc.columnIndex);
								return keyColumnDesc.storeValue(keyValue);
							}
						};
					}
				}
			};
		}
	}

	/**
	 * Follows getMasterModel links upward to the model that has no master; a model without a
	 * master returns itself.
	 */
	public static ViewModel getRootMasterModel(ViewModel dataModel) {
		ViewModel rootModel = dataModel;
		while (rootModel.getMasterModel() != null) {
			rootModel = rootModel.getMasterModel();
		}
		return rootModel;
	}

	public static ViewModel getTopMostUnmodifiedMasterModel(ViewModel dataModel) {
		// A null model fails with NullPointerException carrying the message, and a modified model
		// fails with IllegalStateException, before the chain is walked.
		Preconditions.checkState(!Objects.requireNonNull(dataModel, "View model must not be null!").isModified(), "View model must not be modified!");

		ViewModel topModel = dataModel;
		// The climb stops below the first modified master. Example: unmodified A with unmodified
		// master B, whose master C is modified, returns B.
		while (topModel.getMasterModel() != null && !topModel.getMasterModel().isModified())
			topModel = topModel.getMasterModel();

		return topModel;
	}

	public static <T extends ViewModel> ViewModel fillModelWithSelection(ViewModel srcDataModel, T dstDataModel, int[] rowIndizes) {
		// The destination is initialised to exactly one row per selected index; row k then
		// receives source row rowIndizes[k].
		dstDataModel.init(rowIndizes.length);

		for (int k = 0; k < rowIndizes.length; k++) {
			copyRow(srcDataModel, rowIndizes[k], dstDataModel, k);
		}

		return dstDataModel;
	}

	/**
	 * Copies by column index through getValue and setVal, so the destination must have at least as
	 * many columns, laid out in the same order as the source.
	 */
	public static void copyRow(ViewModel srcDataModel, int rowIndex, ViewModel dstDataModel, int targetRowIndex) {
		final int cols = srcDataModel.getColumnCount();
		for (int index = 0; index < cols; index++) {
			final Object value = srcDataModel.getValue(rowIndex, index);
			dstDataModel.setVal(value, targetRowIndex, index);
		}
	}

	/**
	 * Columns are matched by name rather than position, so the two models may order them
	 * differently. Names in excludeColumns are skipped, and each write resolves the source
	 * column's name in the destination.
	 */
	public static void copyRowByName(ViewModel srcDataModel, int srcRowIndex, ViewModel dstDataModel, int dstRowIndex,
									 String... excludeColumns) {
		final int columns = srcDataModel.getColumnCount();
		for (int index = 0; index < columns; index++) {
			if (isColumnIndexAnyOf(srcDataModel, index, excludeColumns)) {
				continue;
			}
			final Object value = srcDataModel.getValueAt(srcRowIndex, index);
			ViewModels.setValueAt(dstDataModel, value, dstRowIndex, srcDataModel.getColumnName(index));
		}
	}

	public static AbstractColumnDesc findColumnDesc(ViewModel viewModel, String qualifiedColumnName) {
		return viewModel.getColumnDesc(findColumn(viewModel, qualifiedColumnName));
	}

	/**
	 * Unlike findColumnDesc, an unknown name (negative index) gives an empty Optional instead of a
	 * lookup with a bad index.
	 */
	public static Optional<AbstractColumnDesc> findColumnDescQuitely(ViewModel viewModel, String qualifiedColumnName) {
		final int columnIndex = viewModel.findColumn(qualifiedColumnName);
		if (columnIndex < 0) {
			return Optional.empty();
		}
		return Optional.of(viewModel.getColumnDesc(columnIndex));
	}

	public static EditDesc findEditDesc(IDataModel dataModel, String qualifiedColumnName) {
		return dataModel.getEditDesc(TableModels.findColumn(dataModel, qualifiedColumnName));
	}

	public static boolean isCellEditable(ViewModel dataModel, int rowIndex, String qualifiedColumnNames) {
		return dataModel.isCellEditable(rowIndex, findColumn(dataModel, qualifiedColumnNames));
	}

	public static boolean sort(ViewModel dataModel, String qualifiedColumnName, boolean rowIndex) {
		return dataModel.sort(findColumn(dataModel, qualifiedColumnName), rowIndex);
	}

	public static void sort(ViewModel dataModel, String qualifiedColumnName, boolean rowIndex, Object[] list) {
		dataModel.sort(findColumn(dataModel, qualifiedColumnName), rowIndex, list);
	}

	public static boolean isColumnIndexAnyOf(ViewModel viewModel, int columnIndex, String... colNames) {
		return TableModels.isColumnIndexAnyOf(viewModel, columnIndex, colNames);
	}

	public static String buildAndComparison(ViewModel viewModel, Comparison... comparisons) {
		// Zero comparisons yield an empty string, since String.join on an empty array returns "".
		return appendAndComparisonTo(new StringBuilder(), viewModel, comparisons).toString();
	}

	/**
	 * Appends to the supplied builder and returns that same builder so further text can be
	 * chained.
	 */
	public static StringBuilder appendAndComparisonTo(StringBuilder stringBuilder, ViewModel viewModel, Comparison... comparisons) {
		return stringBuilder.append(String.join(" and ", buildComparisonsStream(viewModel, comparisons).toArray(String[]::new)));
	}

	private static Stream<String> buildComparisonsStream(ViewModel viewModel, Comparison... comparisons) {
		return Arrays.stream(comparisons)
				.map(comparison -> comparison.whereClauseFor(viewModel));
	}

	/**
	 * An immutable column/operator/value triple. Its text is resolved against a view model only
	 * when whereClauseFor is called.
	 */
	public static final class Comparison {
		final String columnName;
		final String compareOperator;
		final Object value;

		private Comparison(String columnName, String compareOperator, Object value) {
			this.columnName = columnName;
			this.compareOperator = compareOperator;
			this.value = value;
		}

		/**
		 * Concatenates the qualified column name, the operator and the value rendered by the
		 * column's storeValue, with no spaces added. For example, equal("id", 5) gives the
		 * qualified name of id, then "=", then storeValue(5).
		 */
		String whereClauseFor(ViewModel viewModel) {
			return qualifiedColumnNameOf(viewModel, columnName) +
					compareOperator +
					findColumnDesc(viewModel, columnName).storeValue(value);
		}

		public static Comparison of(String columnName, String compareOperator, Object value) {
			return new Comparison(columnName, compareOperator, value);
		}

		public static Comparison equal(String columnName, Object value) {
			return of(columnName, "=", value);
		}
	}

	public static void refreshModelInBackground(ViewModel modelToRefresh) throws ExecutionException {
		// Runs refresh(null) through a cancellable SwingWorkers call, passing the model's window
		// and view title. rethrowFunction lets the lambda be used as a Function even though
		// refresh may throw.
		SwingWorkers.doInBackgroundCancellable(Lambdas.rethrowFunction(unused -> {
			modelToRefresh.refresh(null);
			return null;
		}), findWindow(modelToRefresh), getViewTitle(modelToRefresh));
	}

}
